/*
 * Each call runs on a shared thread pool. call builds the URL, writes the form body for POST,
 * reads the whole reply and converts its JSON into ArrayMaps and Lists. The result is posted to
 * the main looper, where deliver picks the callback. Any exception on the worker becomes a null
 * reply and so onError(): network, parsing, or a reply that is not a JSON object. When a callback
 * is set, onFinish follows every outcome.
 */
package http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import config.AppConfig;

/**
 * One backend call: GET or POST (the default) with form parameters, on a worker thread. The
 * reply is the envelope {code, message, data, details}; code 0 hands data to onSuccess, any
 * other code hands the whole reply to onError(reply, context). When the system property
 * "api.server" is set, the request goes there in place of the URL's scheme and host.
 */
public class HttpRequest {
    /**
     * A cached pool reuses idle threads and creates new ones as needed, so concurrent requests do
     * not queue behind one another.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private final Context context;
    private final HttpCallback callback;
    private final String method;

    public HttpRequest(Context context, HttpCallback callback) {
        this(context, callback, "POST");
    }

    public HttpRequest(Context context, HttpCallback callback, String method) {
        this.context = context;
        this.callback = callback;
        this.method = method;
    }

    public void request(String url, String params) {
        request(url, params, "15000");
    }

    public void request(String url, String params, String timeoutMillis) {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread called
        // request.
        Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            ArrayMap<String, Object> reply;
            try {
                // A timeout string that is not a number throws here and ends in onError().
                reply = call(url, params, Integer.parseInt(timeoutMillis));
            } catch (Exception e) {
                reply = null;
            }
            // Copied to an effectively final local so the posted lambda can capture it.
            ArrayMap<String, Object> answer = reply;
            main.post(() -> deliver(answer));
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(ArrayMap<String, Object> reply) {
        if (callback == null) return;
        if (reply == null) {
            callback.onError();
        } else if ("0".equals(String.valueOf(reply.get("code")))) {
            Object data = reply.get("data");
            // A data field that is missing, null or not an object, an array for example, arrives
            // as an empty map.
            callback.onSuccess(data instanceof ArrayMap ? (ArrayMap<String, Object>) data : new ArrayMap<>());
        } else {
            callback.onError(reply, context);
        }
        callback.onFinish();
    }

    private ArrayMap<String, Object> call(String url, String params, int timeout) throws Exception {
        boolean get = "GET".equalsIgnoreCase(method);
        String target = target(url);
        if (get && params != null && !params.isEmpty()) {
            // Parameters are appended as given, after & when the URL already has a query; encoding
            // them is up to the caller.
            target += (target.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(get ? "GET" : "POST");
            // Once signed in, every request carries the session token in a header named token.
            if (AppConfig.token != null) conn.setRequestProperty("token", AppConfig.token);
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status 400 or above reads the error stream, so an envelope sent with an error status
            // still reaches onError(reply, context).
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
            Object json = new JSONTokener(body.toString("UTF-8")).nextValue();
            // A top-level array or scalar fails this cast and ends in onError().
            return (ArrayMap<String, Object>) convert(json);
        } finally {
            conn.disconnect();
        }
    }

    static String target(String url) {
        String server = System.getProperty("api.server");
        if (server == null || server.isEmpty()) return url;
        // The URL's scheme and host are replaced by the server value and the path with its query
        // is kept; a URL with no path after the host, or without "://", gets only a slash.
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    private static Object convert(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            ArrayMap<String, Object> map = new ArrayMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(convert(array.get(i)));
            return list;
        }
        // JSONObject.NULL becomes Java null, so explicit nulls read the same as absent keys in the
        // maps.
        return json == JSONObject.NULL ? null : json;
    }
}
