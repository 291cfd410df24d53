package cn.norlelia.wz.view.activity.bdnews;

import android.view.View;

import top.torlemex.ydcy.R;

/**
 * A news feed row with three pictures.
 */
public class ThreePicsViewHolder extends AbstractViewHolder {
    /**
     * Binds the row's three picture views, image1 to image3, in that order.
     */
    public ThreePicsViewHolder(View root) {
        super(root, R.id.image1, R.id.image2, R.id.image3);
    }
}
