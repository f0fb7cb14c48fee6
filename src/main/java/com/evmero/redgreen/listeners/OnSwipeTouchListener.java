/*
 * Feeds every touch to a GestureDetector whose inner listener claims the down event, then
 * classifies a fling by its start point, end point and speed. Subclasses override only the hooks
 * they need; the others stay empty no-ops.
 */
package com.evmero.redgreen.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into onSwipeLeft/Right/Top/Bottom, which a subclass overrides. It consumes
 * the touches it sees, so the view itself does not scroll; the subclass moves it.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    // A fling counts as a swipe when it travels and moves at least this much along its main axis.
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Distances are in pixels and velocities in pixels per second, not dp, so the same swipe needs
     * less physical finger travel on a denser screen.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns what the detector returns; because onDown always answers true, every gesture on
        // the view is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Without claiming the down event the detector never sees the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The detector can pass a null start event when it did not see the down; no swipe is
            // reported then.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger of the two movements decides between a horizontal and a vertical swipe.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Both limits are strict, so a diffX of exactly 100 fails. For example, diffX
                // -150, diffY 40, velocityX -800 is horizontal, passes both limits, and has a
                // negative diffX, so onSwipeLeft runs.
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            // A fling too short or too slow on its main axis is left unhandled by this listener.
            return false;
        }
    }
}
