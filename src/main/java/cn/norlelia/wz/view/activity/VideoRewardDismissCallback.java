package cn.norlelia.wz.view.activity;

import cn.norlelia.wz.view.dialog.RewardDialog;

/**
 * After the video reward dialog is dismissed,
 * resume the parent activity to refresh the page.
 */
class VideoRewardDismissCallback extends RewardDialog.RewardListener {
    final VideoRewardCallback videoReward;

    VideoRewardDismissCallback(VideoRewardCallback videoReward) {
        this.videoReward = videoReward;
    }

    @Override
    public void onComplete() {
        // onResume reloads the task list and sends any pending trial result.
        videoReward.videoEnd.activity.onResume();
    }
}
