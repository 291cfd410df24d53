package cn.norlelia.wz.view.activity.bdnews;

import android.view.View;

import top.torlemex.ydcy.R;

/**
 * A news feed row with a single picture.
 */
public class OnePicViewHolder extends AbstractViewHolder {
    public OnePicViewHolder(View root) {
        // Only image1 gets a picture: the first URL.
        super(root, R.id.image1);
    }
}
