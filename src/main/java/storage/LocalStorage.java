/*
 * Wraps one private SharedPreferences file, reached through the application context. Each
 * getInstance call makes a new wrapper over the same file. Writes are applied asynchronously, and
 * a missing key reads as the empty string.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string values kept on the device.
 */
public class LocalStorage {
    private final SharedPreferences prefs;

    private LocalStorage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("local_storage", Context.MODE_PRIVATE);
    }

    public static LocalStorage getInstance(Context context) {
        return new LocalStorage(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void delete(String key) {
        prefs.edit().remove(key).apply();
    }
}
