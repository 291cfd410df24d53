/*
 * Shows the number of spins left, fetched with GET from the wheel endpoint. Each tap asks the same
 * address, this time without the "GET" argument, for a draw. The count is then reloaded, and the
 * coins, red packet amount and prize text from the draw are passed to the reward dialog.
 */
package cn.norlelia.wz.view.activity;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.dialog.RewardDialog;
import http.HttpCallback;
import http.HttpRequest;

import top.torlemex.ydcy.R;

/**
 * The prize wheel: each spin is drawn by the backend and its prize shown in the reward dialog.
 */
public class ZhuanPanActivity extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_zhuanpan);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setOnClickListener(new int[]{R.id.back, R.id.btn});
        load();
    }

    private void load() {
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The chances value is inserted as given into the tip text.
                setText(R.id.tip, "今日还可抽奖" + data.get("chances") + "次");
            }
        }, "GET").request("https://game.example/api/v3/zhuanpan/index", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The count is reloaded after each spin so the tip stays current.
                load();
                // Coins are read as an int and the red packet as a float; the prize text goes in
                // the slot where the task screen passes its message, and no listener is given.
                RewardDialog.getInstance().requestAndShow(mContext, 0, parseint(data.get("coin")), 0,
                        Float.parseFloat(tostring(data.get("redbag"))), "", tostring(data.get("prize")), null);
            }
        }).request("https://game.example/api/v3/zhuanpan/index", null);
    }
}
