/*
 * Handles the reward count response fetched by RewardPollTask. When count is below max, it adds
 * the bd_news_plugin overlay on top of the host activity, stores the interval on the owning
 * activity, fills the reward texts in both, and starts the progress ring. Otherwise it marks the
 * owner finished.
 */
package cn.norlelia.wz.view.activity.bdnews;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import http.HttpCallback;

import top.torlemex.ydcy.R;

/**
 * 任务计数回调
 */
class RewardCountCallback extends HttpCallback {
    final RewardPollTask task;
    /**
     * The foreground activity that receives the overlay, which can differ from task.owner.
     */
    final Activity hostActivity;

    RewardCountCallback(RewardPollTask task, Activity activity) {
        this.task = task;
        this.hostActivity = activity;
    }

    @Override
    public void onError(ArrayMap<String, Object> object, Context context) {
        super.onError(object, context);
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> object) {
        if (task.owner.parseint(object.get("count")) < task.owner.parseint(object.get("max"))) {
            LayoutInflater inflater = (LayoutInflater) task.owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.bd_news_plugin, null, false);
            hostActivity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // readInterval must be stored before startProgress, which returns early while it is
            // -1.
            task.owner.readInterval = task.owner.parseint(object.get("interval"));
            TextView tv_rw = view.findViewById(R.id.pro_rw_text);
            TextView tv_tips = view.findViewById(R.id.pro_tip_text);
            tv_tips.setText("(小提示：每篇文章至少阅读" + task.owner.readInterval + "秒)");
            tv_rw.setText("看" + object.get("max") + "篇可完成任务，已看" + object.get("count") + "篇，加油！");
            task.owner.setText(R.id.pro_rw_text, "看" + object.get("max") + "篇可完成任务，已看" + object.get("count") + "篇，加油！");
            task.owner.startProgress(hostActivity, view.findViewById(R.id.pro_cpv), view.findViewById(R.id.pro_text), tv_rw);
        } else {
            // Marks the task done, so the owner ignores later landing-page jumps.
            task.owner.finished = true;
        }
    }
}
