/*
 * Binds one item of the native news feed to a row view: its title, its pictures, a tap that opens
 * the item and a dislike mark. Subclasses pass the ids of their picture slots. bind must run
 * before setPlaceholder, because the pictures are read from the bound item.
 */
package cn.norlelia.wz.view.activity.bdnews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import top.torlemex.ydcy.R;

/**
 * One row of the native news feed: its title and pictures; a tap opens the item's page, the
 * close mark drops it.
 */
public abstract class AbstractViewHolder {
    public interface ViewHolderListener {
        void onItemClick();
    }

    protected final View root;
    /**
     * One slot per id passed by the subclass, kept in that order; pictures fill the slots in the
     * same order.
     */
    private final ImageView[] images;
    private IBasicCPUData data;
    private ViewHolderListener listener;

    protected AbstractViewHolder(View root, int... imageIds) {
        this.root = root;
        images = new ImageView[imageIds.length];
        for (int i = 0; i < imageIds.length; i++) images[i] = root.findViewById(imageIds[i]);
    }

    public void bind(IBasicCPUData data, int position) {
        // The click handlers read this field, so they always act on the item from the latest bind.
        this.data = data;
        ((TextView) root.findViewById(R.id.title)).setText(data.getTitle());
        root.setOnClickListener(v -> {
            // The item handles its own click first; the listener is then told that an item was
            // opened.
            this.data.handleClick(v);
            if (listener != null) listener.onItemClick();
        });
        // The position captured at bind time goes to the item's dislike handler.
        root.findViewById(R.id.dislike).setOnClickListener(v -> this.data.handleDislikeClick(v, position));
    }

    /** Shows the item's pictures, with the placeholder until each has loaded. */
    public void setPlaceholder(int errorImage, int placeholder) {
        // Small image URLs are used when there are any; otherwise the full-size list is used.
        List<String> urls = data.getSmallImageUrls() != null && !data.getSmallImageUrls().isEmpty() ? data.getSmallImageUrls() : data.getImageUrls();
        // An errorImage of 0 or less falls back to the placeholder.
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(errorImage > 0 ? errorImage : placeholder);
        for (int i = 0; i < images.length; i++) {
            // Slots beyond the URL list, or with empty URLs, load null instead of being skipped,
            // so a picture left from an earlier bind of a reused view is replaced. For example,
            // three slots and one URL give two null loads.
            String url = urls != null && i < urls.size() ? urls.get(i) : null;
            Glide.with(root.getContext()).load(url == null || url.isEmpty() ? null : url).apply(options).into(images[i]);
        }
    }

    public void setListener(ViewHolderListener listener) {
        this.listener = listener;
    }
}
