/*
 * Lists the user's records of the kind named by the "act" extra, fetched from the backend and
 * drawn as rows. For "kankan" the rows are browse tasks fetched from a different host. Tapping a
 * task opens it for a result; a successful return shows the reward dialog, and when that dialog
 * completes the list reloads.
 */
package cn.norlelia.wz.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.dialog.RewardDialog;
import http.HttpCallback;
import http.HttpRequest;

import top.torlemex.ydcy.R;

/**
 * The user's records of one kind (extra "act": jinbi coins, suipian fragments, tixian
 * withdrawals), or for "kankan" the browse tasks, each opening its page and paying on return.
 */
public class DetailActivity extends BaseActivity {
    /**
     * Read once in onLoad; it chooses the title, the endpoint, how rows are filled and whether
     * rows can be tapped.
     */
    private String act;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_detail);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        act = getIntent().getStringExtra("act");
        // Any act other than kankan, jinbi or suipian, including a missing one, gets the
        // withdrawals title.
        setText(R.id.name, "kankan".equals(act) ? "趣看看" : "jinbi".equals(act) ? "金币明细" : "suipian".equals(act) ? "碎片明细" : "提现记录");
        setOnClickListener(new int[]{R.id.back});
        load();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) finish();
    }

    private void load() {
        String url = "kankan".equals(act) ? "https://api.task-center.example/api/v2/kan/index"
                : "https://api.example/api/v2/user/records?act=" + act;
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                LinearLayout content = findViewById(R.id.content);
                // Old rows are cleared first, so a reload after a reward does not duplicate them.
                content.removeAllViews();
                for (Object o : (List<?>) data.get("items")) {
                    ArrayMap<?, ?> item = (ArrayMap<?, ?>) o;
                    View row = View.inflate(mContext, R.layout.item_detail, null);
                    setText(row, R.id.title, item.get("title"));
                    if ("kankan".equals(act)) {
                        // is_ok equal to 1 shows the done label; otherwise the coin reward is
                        // shown, e.g. jinbi 50 gives "+50金币".
                        setText(row, R.id.money, parseint(item.get("is_ok")) == 1 ? "已完成" : "+" + item.get("jinbi") + "金币");
                        // Only task rows can be tapped.
                        row.setOnClickListener(v -> openTask(item));
                    } else {
                        // Record rows show their value and time as given.
                        setText(row, R.id.money, item.get("value"));
                        setText(row, R.id.time, item.get("time"));
                    }
                    content.addView(row);
                }
            }
        }, "GET").request(url, null);
    }

    private void openTask(ArrayMap<?, ?> item) {
        Intent intent = new Intent(mContext, KanKanDetailActivity.class);
        // Fields are copied as typed extras; missing numbers become 0 through parseint and missing
        // text becomes "".
        intent.putExtra("id", parseint(item.get("id")));
        intent.putExtra("is_ok", parseint(item.get("is_ok")));
        intent.putExtra("ref", tostring(item.get("ref")));
        intent.putExtra("jinbi", parseint(item.get("jinbi")));
        intent.putExtra("title", tostring(item.get("title")));
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data leads to a reward.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) return;
        // The fb_* extras from the task screen fill the reward dialog, with missing numbers
        // defaulting to 0; onComplete reloads the list so the task's finished state shows.
        RewardDialog.getInstance().requestAndShow(this, data.getIntExtra("fb_num", 0), data.getIntExtra("fb_jinbi", 0), 0, 0,
                data.getStringExtra("fb_str"), data.getStringExtra("fb_msg"), new RewardDialog.RewardListener() {
                    @Override
                    public void onComplete() {
                        load();
                    }
                });
    }
}
