/*
 * On start, makes sure a random device id exists in local storage, publishes it in
 * AppConfig.deviceInfo and registers for activity lifecycle callbacks. Created activities are kept
 * in creation order, and the static current field follows the last resumed one. When that activity
 * is destroyed, current falls back to the most recently created activity still alive, or to null
 * when none is left.
 */
package cn.norlelia.wz.view.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.norlelia.wz.view.activity.LingQuanActivity;
import config.AppConfig;
import storage.LocalStorage;
import util.PrefsHelper;

/**
 * Keeps the device id and the list of open activities, the last resumed one on top.
 */
public class CustomApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private final List<Activity> activities = new ArrayList<>();
    private static Activity current;

    @Override
    public void onCreate() {
        super.onCreate();
        LocalStorage storage = LocalStorage.getInstance(this);
        // LocalStorage returns the empty string for an absent key, so the id is generated on first
        // launch only and reused afterwards.
        if (storage.getString("uuid").isEmpty()) storage.putString("uuid", UUID.randomUUID().toString());
        AppConfig.deviceInfo = new ArrayMap<>();
        AppConfig.deviceInfo.put("uuid", storage.getString("uuid"));
        PrefsHelper.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    /** Opens the task list. */
    public void jumpToTask() {
        // NEW_TASK is required because this starts from the application context rather than from
        // an activity.
        startActivity(new Intent(this, LingQuanActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The activity in front, or null when none is open. */
    public static Activity getActivity() {
        return current;
    }

    public boolean hasActivity(Class<?> cls) {
        for (Activity a : activities) {
            // Exact class match, so an instance of a subclass of cls does not count.
            if (a.getClass() == cls) return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        // Falls back by creation order, not by resume order, since the list is never reordered on
        // resume.
        if (current == activity) current = activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
