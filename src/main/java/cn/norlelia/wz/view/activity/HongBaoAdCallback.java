/*
 * Carries one list entry into the reward-ad flow. Whether the ad reports onPreload or onFailed,
 * the entry at position in list is claimed through the activity's requestHongBao, using that
 * entry's id.
 */
package cn.norlelia.wz.view.activity;

import android.util.ArrayMap;

import app.rewardvideo.RewardVideoManager;

import java.util.List;

class HongBaoAdCallback extends RewardVideoManager.RewardCallback {
    final HongBaoListCallback listCallback;
    final List list;
    final int position;

    HongBaoAdCallback(HongBaoListCallback listCallback, List list, int position){
        this.listCallback = listCallback;
        this.list = list;
        this.position = position;
    }

    @Override
    public void onPreload() {
        listCallback.activity.requestHongBao(listCallback.activity.parseint(((ArrayMap)(list.get(position))).get("id")));
    }

    @Override
    public void onFailed() {
        listCallback.activity.requestHongBao(listCallback.activity.parseint(((ArrayMap)(list.get(position))).get("id")));
    }
}
