/*
 * Draws RIPPLE_COUNT rings from one repeating animator. startRippleAnimation() creates it once,
 * each update stores the fraction in phase and invalidates, and onDraw turns phase into each
 * ring's radius and opacity. Detaching cancels and drops the animator, so starting again after
 * reattaching builds a new one.
 */
package com.evmero.redgreen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.evmero.redgreen.R;

/**
 * A RelativeLayout that draws rings spreading from its centre behind its children once
 * startRippleAnimation() is called.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION_MS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout draws nothing of its own unless told to.
        setWillNotDraw(false);
        paint.setColor(getResources().getColor(R.color.greenColor));
        paint.setStyle(Paint.Style.STROKE);
    }

    public void startRippleAnimation() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // The easing applies to the shared phase, so all rings speed up and slow down together in
        // each cycle.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view group runs onDraw before drawing its children, so the rings end up behind them.
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStrokeWidth(maxRadius / 20f);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Rings are a third of a cycle apart: phase 0.5 puts them at 0.5, 0.83 and 0.17 of the
            // largest radius.
            float progress = (phase + i / (float) RIPPLE_COUNT) % 1f;
            paint.setAlpha((int) (255 * (1f - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * progress, paint);
        }
    }
}
