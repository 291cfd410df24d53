package e;

import android.content.Context;

import http.HttpCallback;
import http.HttpRequest;

/**
 * Fetches the signed-in user's progress towards a withdrawal and a phone (coins, fragments).
 */
public class ProfileUpdater {
    private final Context context;
    private final HttpCallback callback;

    public ProfileUpdater(Context context, HttpCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each call sends a new GET, and replies go to the callback given at construction.
     */
    public void update() {
        new HttpRequest(context, callback, "GET").request("https://api.example/api/v2/user/progress", null);
    }
}
