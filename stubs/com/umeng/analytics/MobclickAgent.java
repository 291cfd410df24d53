// Stand-in for Umeng analytics (an outside service): events are counted in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MobclickAgent {
    private static final Map<String, Integer> EVENTS = new ConcurrentHashMap<>();

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.merge(eventId, 1, Integer::sum);
    }
}
