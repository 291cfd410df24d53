/*
 * Passes every scroll change to the listener. A touch counts as a tap when the finger lifts within
 * the system touch slop of where it went down, on both axes.
 */
package cn.norlelia.wz.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * A WebView that tells its listener when the reader scrolls or taps the page.
 */
public class WebViewCall extends WebView {
    public interface WebViewListener {
        void onScroll();

        void onTap();
    }

    private WebViewListener listener;
    private float downX;
    private float downY;

    public WebViewCall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) listener.onScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            // The slop is in pixels for this display, matching the event coordinates it is
            // compared with.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) listener.onTap();
        }
        // Every event still goes to the WebView, so scrolling and links keep working; tap
        // detection only observes.
        return super.onTouchEvent(event);
    }
}
