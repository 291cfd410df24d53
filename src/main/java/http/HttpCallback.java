package http;

import android.content.Context;
import android.util.ArrayMap;

import util.AppUtils;

/**
 * The answer of an HttpRequest, on the main thread: onSuccess with the envelope's data, the
 * refusal onError(reply, context) with the whole reply (code, message, details), onError() for
 * a network or parse error, then onFinish.
 */
public class HttpCallback {
    public void onSuccess(ArrayMap<String, Object> data) {
    }

    /**
     * By default shows the reply's message as a toast, or nothing when it has none.
     */
    public void onError(ArrayMap<String, Object> reply, Context context) {
        Object message = reply.get("message");
        if (message != null) AppUtils.showToast(context, String.valueOf(message));
    }

    public void onError() {
    }

    /**
     * Runs after either outcome, success or error.
     */
    public void onFinish() {
    }
}
