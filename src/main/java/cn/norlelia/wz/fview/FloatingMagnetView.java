/*
 * A movable frame that follows the finger once a touch moves past the touch slop and, on release,
 * snaps to the left or right edge of its parent, kept edgeMargin from the top and bottom. track
 * records the down point and moves the view, and both touch hooks feed it. A drag over child views
 * is taken from them, and a touch that never moved reaches the FloatListener as a click.
 */
package cn.norlelia.wz.fview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import floating.FloatListener;

/**
 * A floating widget that can be dragged and, let go, snaps to the nearer side of its parent.
 */
public class FloatingMagnetView extends FrameLayout {
    private FloatListener listener;
    private boolean draggable = true;
    /**
     * Vertical clearance kept from the parent's top and bottom after a snap; it does not affect
     * the horizontal position.
     */
    private int edgeMargin;
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    /**
     * Set once the finger passes the slop and cleared only on the next ACTION_DOWN, so a single
     * gesture is either a drag or a click.
     */
    private boolean moved;

    public FloatingMagnetView(Context context) {
        super(context);
    }

    public void setFloatListener(FloatListener listener) {
        this.listener = listener;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setEdgeMargin(int edgeMargin) {
        this.edgeMargin = edgeMargin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        // Children keep taps; the gesture is stolen only after a drag has started.
        return moved;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (moved) {
                snap();
            } else if (listener != null) {
                listener.onClick(this);
            }
        }
        // Consuming every event keeps the rest of the gesture coming here, including the ACTION_UP
        // that ends it.
        return true;
    }

    private void track(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves, and view-local
                // coordinates would shift with it.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once a drag has started the slop is no longer checked, so small moves still
                // follow. With a slop of 8 px, a move of (6, 6) has length 8.49 and starts a drag.
                if (draggable && (moved || Math.hypot(dx, dy) > slop)) {
                    moved = true;
                    setX(startX + dx);
                    setY(startY + dy);
                }
                break;
            default:
                break;
        }
    }

    private void snap() {
        View parent = (View) getParent();
        if (parent == null) return;
        // The view's centre is compared with the parent's centre. Parent 1080 wide, view 200 wide:
        // at x=400 the centre is 500 and it snaps to 0; at x=500 the centre is 600 and it snaps to
        // 880.
        boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        setX(left ? 0 : parent.getWidth() - getWidth());
        // Clamps y to [edgeMargin, parentHeight - height - edgeMargin]; in a parent too short for
        // that range, max wins and y becomes edgeMargin.
        float y = Math.max(edgeMargin, Math.min(getY(), parent.getHeight() - getHeight() - edgeMargin));
        setY(y);
        if (listener != null) listener.onPositionChanged((int) getX(), (int) y);
    }
}
