/*
 * Wraps a ListView and watches it for two requests. Scrolling to the last item asks the listener
 * for more, and a downward pull of more than a fifth of the view's height, starting from the top,
 * asks for a refresh. Each request sets a busy flag that blocks repeats of either kind until the
 * caller calls finishRefresh.
 */
package cn.norlelia.wz.view.activity.bdnews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list that asks for a refresh when pulled down at its top, and for more when its end shows.
 */
public class RefreshAndLoadMoreView extends FrameLayout {
    public interface LoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private final ListView listView;
    private LoadListener listener;
    /**
     * While either flag is set, neither request fires again.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last item is on screen: first 10, visible 5, total 15 gives 15 >=
                // 15. An empty list never triggers it, and since onScroll repeats, the flag keeps
                // it to one call.
                if (total > 0 && first + visible >= total && !loadingMore && !refreshing && listener != null) {
                    loadingMore = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setLoadAndRefreshListener(LoadListener listener) {
        this.listener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends a refresh or a load of more. */
    public void finishRefresh() {
        // One call ends either kind of request, so both flags are cleared.
        refreshing = false;
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The list counts as at the top when it has no rows, or when its first row is fully in
            // view.
            boolean atTop = listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
            // The pull must exceed a fifth of the height: with a height of 1000 px, the finger
            // must travel more than 200 px down.
            if (atTop && event.getY() - downY > getHeight() / 5f && !refreshing && listener != null) {
                refreshing = true;
                listener.onRefresh();
            }
        }
        // Nothing is ever intercepted, so the list scrolls normally and the gesture is only
        // observed.
        return false;
    }
}
