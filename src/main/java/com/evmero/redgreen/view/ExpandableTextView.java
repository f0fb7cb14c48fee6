/*
 * Animates a TextView between its layout line limit and its full text by driving its layout
 * height. expand() and collapse() flip the expanded flag first and cancel any running animation.
 * They then remeasure the text at its current width under the other line limit to learn the target
 * height, and pass both heights to animateHeight. The animator writes each frame's height into the
 * layout params. When it ends it returns the height to WRAP_CONTENT, and a collapse only then puts
 * the line limit back. Only one animator runs at a time, held in the animator field.
 */
package com.evmero.redgreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

/**
 * A TextView that shows its android:maxLines while collapsed and animates its height to the full
 * text on expand(), and back on collapse().
 */
public class ExpandableTextView extends TextView {

    /**
     * Length of each expand or collapse in milliseconds. It is read when an animation starts, so a
     * change applies from the next one.
     */
    private long animationDuration = 300L;
    private TimeInterpolator expandInterpolator = new AccelerateDecelerateInterpolator();
    private TimeInterpolator collapseInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Line limit from the layout attributes, taken at construction. collapse() restores it, and
     * expand() lifts it to Integer.MAX_VALUE.
     */
    private final int collapsedMaxLines;
    private boolean expanded;
    private ValueAnimator animator;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedMaxLines = getMaxLines();
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * Sets the interpolator of both directions.
     */
    public void setInterpolator(TimeInterpolator interpolator) {
        expandInterpolator = interpolator;
        collapseInterpolator = interpolator;
    }

    public void setExpandInterpolator(TimeInterpolator expandInterpolator) {
        this.expandInterpolator = expandInterpolator;
    }

    public void setCollapseInterpolator(TimeInterpolator collapseInterpolator) {
        this.collapseInterpolator = collapseInterpolator;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        cancelAnimation();
        int collapsedHeight = getMeasuredHeight();
        setMaxLines(Integer.MAX_VALUE);
        // An unbounded height at the current width makes the text report the height all of its
        // lines need.
        measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(collapsedHeight, getMeasuredHeight(), expandInterpolator, false);
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        cancelAnimation();
        int expandedHeight = getMeasuredHeight();
        setMaxLines(collapsedMaxLines);
        measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int collapsedHeight = getMeasuredHeight();
        // The full text stays laid out while the height shrinks; the line limit returns at the end.
        setMaxLines(Integer.MAX_VALUE);
        animateHeight(expandedHeight, collapsedHeight, collapseInterpolator, true);
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Listeners are removed first so the cancelled animation's end callback cannot reset
            // the height or line limit over the new animation.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void animateHeight(int from, int to, TimeInterpolator interpolator, final boolean collapsing) {
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(animationDuration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                // Clamped at 0 in case an interpolator overshoots below the start or end value.
                params.height = Math.max(0, (Integer) animation.getAnimatedValue());
                setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (collapsing) {
                    setMaxLines(collapsedMaxLines);
                }
                ViewGroup.LayoutParams params = getLayoutParams();
                // WRAP_CONTENT rather than the last animated value, so later text or width changes
                // still resize the view.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(params);
                animator = null;
            }
        });
        animator.start();
    }
}
