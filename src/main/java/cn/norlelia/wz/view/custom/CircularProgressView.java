/*
 * Draws a ring as two stroked arcs: a faint full circle behind, and a solid arc that starts at the
 * top and sweeps progress/100 of the circle. setProgress stores the value and redraws.
 * animateProgress drives setProgress from a linear ValueAnimator and reports each step, then the
 * finish, to the listener. A new animation or reset cancels the previous one, so only one animator
 * moves the value at a time.
 */
package cn.norlelia.wz.view.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that fills from 0 to 100, set at once or animated over a time.
 */
public class CircularProgressView extends View {
    /** The course of an animated fill; each hook does nothing unless overridden. */
    public abstract static class ProgressListener {
        public void onProgress(int progress) {
        }

        public void onFinish() {
        }
    }

    private final Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint front = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private ValueAnimator animator;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four density-independent pixels in real pixels, so the stroke keeps its visual thickness
        // on any screen density; both paints share it.
        float width = 4 * getResources().getDisplayMetrics().density;
        back.setStyle(Paint.Style.STROKE);
        back.setStrokeWidth(width);
        back.setColor(Color.parseColor("#33FFB300"));
        front.setStyle(Paint.Style.STROKE);
        front.setStrokeWidth(width);
        front.setColor(Color.parseColor("#FFB300"));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void animateProgress(int target, int durationMillis, ProgressListener listener) {
        if (animator != null) animator.cancel();
        // Starts from the current value, not from zero, so a canceled fill continues where it
        // stopped: 40 animated to 100 over 3000 ms advances about one unit every 50 ms.
        animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            setProgress((Integer) a.getAnimatedValue());
            listener.onProgress(progress);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel too, so without this
            // per-animator flag a canceled fill would still report onFinish.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) listener.onFinish();
            }
        });
        animator.start();
    }

    /** Stops any fill and empties the ring. */
    public void reset() {
        if (animator != null) animator.cancel();
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by the stroke width keeps it from
        // being clipped at the view's bounds.
        float inset = back.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, back);
        // -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees clockwise to three o'clock,
        // and values outside 0 to 100 are not clamped here.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, front);
    }
}
