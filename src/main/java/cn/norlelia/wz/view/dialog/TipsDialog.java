/*
 * Shows a modal tip with an optional title and a message taken from intent extras. The OK button
 * and the close button both just finish the activity, and back presses are ignored.
 */
package cn.norlelia.wz.view.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import cn.norlelia.wz.view.BaseActivity;

import com.kwad.sdk.R;

public class TipsDialog extends BaseActivity {

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Without the title extra, the layout's default title stays.
        if (getIntent().hasExtra("title")) {
            setText(R.id.title, getIntent().getStringExtra("title"));
        }

        setText(R.id.message, getIntent().getStringExtra("message"));

        findViewById(top.torlemex.ydcy.R.id.ok).setOnClickListener(v -> onOkClick(v));
        findViewById(top.torlemex.ydcy.R.id.channel).setOnClickListener(v -> onCloseClick(v));
    }

    @Override
    protected void onLoadContentView() {
        setContentView(top.torlemex.ydcy.R.layout.dialog_tips);
        setStatusBarFullTransparent(false);

        // Dims the screen behind the tip with translucent black.
        findViewById(top.torlemex.ydcy.R.id.bg).setBackgroundColor(Color.parseColor("#99000000"));
    }

    private void onOkClick(View v) {
        finish();
    }

    private void onCloseClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
    }

}
