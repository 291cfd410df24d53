package util;

import android.content.Context;

import storage.LocalStorage;

/**
 * Settings kept on the device, reachable without a context once the app has started.
 */
public class PrefsHelper {
    private static Context appContext;

    public static void init(Context context) {
        // Only the application context is held, so no activity leaks. init must run before any get
        // or put.
        appContext = context.getApplicationContext();
    }

    public static PrefsHelper getInstance() {
        // A new instance on every call; it keeps no state of its own.
        return new PrefsHelper();
    }

    public String getString(String key) {
        return LocalStorage.getInstance(appContext).getString(key);
    }

    public void putString(String key, String value) {
        LocalStorage.getInstance(appContext).putString(key, value);
    }
}
