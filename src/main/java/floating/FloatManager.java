/*
 * Keeps one FloatingMagnetView and the settings for it. The setters only store values for attach;
 * the enabled flag and the listener also reach an existing view at once. getContainer must run
 * before attach, which otherwise returns without doing anything. attach builds the view once and
 * moves it into the most recently fetched container.
 */
package floating;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norlelia.wz.fview.FloatingMagnetView;

/**
 * Puts one floating widget (a layout in a FloatingMagnetView) over an activity's content.
 */
public class FloatManager {
    private int layoutRes;
    private int edgeMargin;
    private boolean draggable;
    private boolean enabled = true;
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout container;
    private FloatingMagnetView floatView;
    private FloatListener listener;

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setEdgeMargin(int edgeMargin) {
        this.edgeMargin = edgeMargin;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /** Shows or hides the widget. */
    public void setFloatEnabled(boolean enabled) {
        this.enabled = enabled;
        // Uses GONE rather than INVISIBLE, so a hidden widget takes no space and gets no touches.
        if (floatView != null) floatView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** The activity's content frame; attach() puts the widget there. */
    public ViewGroup getContainer(Activity activity) {
        // Stored for attach; calling this with another activity makes the next attach move the
        // widget there.
        container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return container;
    }

    public void attach() {
        if (container == null) return;
        // Layout, drag and margin are applied only when the view is first built, so changing them
        // later does not affect an existing view.
        if (floatView == null) {
            floatView = new FloatingMagnetView(container.getContext());
            LayoutInflater.from(container.getContext()).inflate(layoutRes, floatView, true);
            floatView.setDraggable(draggable);
            floatView.setEdgeMargin(edgeMargin);
            floatView.setFloatListener(listener);
        }
        // A view can have only one parent, so it is removed from the previous container first;
        // addView would throw otherwise.
        if (floatView.getParent() instanceof ViewGroup) ((ViewGroup) floatView.getParent()).removeView(floatView);
        container.addView(floatView, layoutParams != null ? layoutParams
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Reapplies the stored visibility to the newly attached view.
        setFloatEnabled(enabled);
    }

    public void setFloatListener(FloatListener listener) {
        this.listener = listener;
        if (floatView != null) floatView.setFloatListener(listener);
    }

    public FloatingMagnetView getFloatView() {
        return floatView;
    }
}
