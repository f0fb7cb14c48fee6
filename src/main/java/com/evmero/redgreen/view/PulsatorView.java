/*
 * Draws PULSE_COUNT filled discs whose radius and opacity come from one repeating linear animator.
 * start() creates the animator once, and each update stores the fraction in phase and redraws.
 * Detaching cancels and drops the animator, so start() works again afterwards.
 */
package com.evmero.redgreen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evmero.redgreen.R;

/**
 * Discs that keep growing out of the view's centre and fading, one after another, once start()
 * is called.
 */
public class PulsatorView extends View {

    private static final int PULSE_COUNT = 4;
    private static final long PULSE_DURATION_MS = 2400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public PulsatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.greenColor));
    }

    public void start() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PULSE_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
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
        if (animator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < PULSE_COUNT; i++) {
            // Discs are spaced a quarter cycle apart. With phase 0.9, disc 1 is at (0.9 + 0.25) %
            // 1 = 0.15, so it is just restarting, small and nearly opaque.
            float progress = (phase + i / (float) PULSE_COUNT) % 1f;
            // Fades to nothing as the disc reaches full radius, capped at 60% opacity: 153 at
            // progress 0 and about 76 at progress 0.5.
            paint.setAlpha((int) (255 * (1f - progress) * 0.6f));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * progress, paint);
        }
    }
}
