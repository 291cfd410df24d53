// Stand-in for the Baidu content feed SDK (an outside content and ad service, not rebuilt
// here): a few plain items for the channel asked; opening one starts the landing page
// AppActivity, which reports jump, scroll, video completion and exit to the feed's listener.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The feed's landing page: the article, a link to the next one ("jump"), scrolling ("scroll"),
 * and for a video a player whose tap plays it through ("vcomplete"); leaving reports exit.
 */
public final class AppActivity extends Activity {
    interface Events {
        void on(String act);

        void exit();
    }

    private static final Map<Integer, Events> OPEN = new HashMap<>();
    private static int next;
    private Events events;

    static void open(Context context, String title, boolean video, Events events) {
        int key;
        synchronized (OPEN) {
            key = ++next;
            OPEN.put(key, events);
        }
        Intent intent = new Intent(context, AppActivity.class).putExtra("title", title).putExtra("video", video).putExtra("key", key);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (OPEN) {
            events = OPEN.remove(getIntent().getIntExtra("key", 0));
        }
        // This stub builds a plain page of text views; the Baidu SDK's landing page shows web
        // content.
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        page.addView(title);
        if (getIntent().getBooleanExtra("video", false)) {
            TextView player = new TextView(this);
            player.setText("▶ 播放");
            player.setOnClickListener(v -> report("vcomplete"));
            page.addView(player);
        }
        TextView nextArticle = new TextView(this);
        nextArticle.setText("下一篇");
        nextArticle.setOnClickListener(v -> report("jump"));
        page.addView(nextArticle);
        ScrollView scroll = new ScrollView(this);
        scroll.setOnScrollChangeListener((v, x, y, ox, oy) -> report("scroll"));
        scroll.addView(page);
        setContentView(scroll);
    }

    private void report(String act) {
        if (events != null) events.on(act);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (events != null) events.exit();
    }
}
