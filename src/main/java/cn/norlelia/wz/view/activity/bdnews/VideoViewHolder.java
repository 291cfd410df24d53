package cn.norlelia.wz.view.activity.bdnews;

import android.view.View;

import top.torlemex.ydcy.R;

/**
 * A news feed row with a video, shown by its cover.
 */
public class VideoViewHolder extends AbstractViewHolder {
    /**
     * Binds only image1, the cover being the row's single picture.
     */
    public VideoViewHolder(View root) {
        super(root, R.id.image1);
    }
}
