package config;

import android.util.ArrayMap;

import top.torlemex.ydcy.R;

/**
 * The app's static state. The user, the login flag and the switches are filled from the
 * backend's user answer (setUser), which every login and profile refresh goes through.
 */
public class AppConfig {
    public static boolean loggedIn;
    public static String token;
    /**
     * null until the first setUser.
     */
    public static ArrayMap<String, Object> userInfo;
    public static ArrayMap<String, Object> deviceInfo;
    /** The state of the pending WeChat sign-in request. */
    public static String wxLoginState;
    public static boolean wxLoginSuccess;
    /** The state of the pending WeChat bind request. */
    public static String wxState;
    public static boolean agreeProtocol;
    /** The last verified reward ticket of a task ad; read and cleared by the task flows. */
    public static String ticket;

    public static boolean dialogOpen;
    public static boolean dialogShowing;
    public static String multiplierText = "双倍领取";
    public static String shareSource;
    public static boolean shiwanRunning;
    public static boolean videoTaskRunning;

    public static boolean shiwanEnabled;
    public static boolean calendarSync;
    public static boolean useNativeCpu;
    public static boolean hideVideos;
    /** The news feed's picture until the real one has loaded. */
    public static int defaultImage = R.drawable.news_default;

    /** A login answer: the session token and the user. */
    public static void signIn(ArrayMap<String, Object> data) {
        // A sign-in also marks the protocol as agreed and the WeChat sign-in as done.
        token = String.valueOf(data.get("token"));
        agreeProtocol = true;
        wxLoginSuccess = true;
        setUser(data);
    }

    public static void setUser(ArrayMap<String, Object> user) {
        userInfo = user;
        // Any user answer counts as logged in; this class never clears loggedIn.
        loggedIn = true;
        shiwanEnabled = isOn(user, "shiwan_enabled");
        calendarSync = isOn(user, "calendar_sync");
        useNativeCpu = isOn(user, "use_native_cpu");
        hideVideos = isOn(user, "hide_videos");
    }

    private static boolean isOn(ArrayMap<String, Object> user, String key) {
        // On only for the string "1" or the number 1; true, 1.0 or a missing key all count as off.
        return "1".equals(String.valueOf(user.get(key)));
    }
}
