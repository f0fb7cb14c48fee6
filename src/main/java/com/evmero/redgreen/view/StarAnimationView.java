/*
 * Moves STAR_COUNT dots down the view by elapsed time on each frame and wraps them to the top when
 * they fall off. onSizeChanged scatters the stars over the new size. onDraw advances and paints
 * them and, while running, schedules the next frame itself. So pause() takes effect at the next
 * draw, and resume() restarts the loop through invalidate().
 */
package com.evmero.redgreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Stars streaming down the view, as seen from the boosting rocket. The stars move from the start;
 * pause() stops them and resume() sets them going again.
 */
public class StarAnimationView extends View {

    private static final int STAR_COUNT = 40;
    private static final int STAR_COLOR = 0xFFFFC107;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float[] starX;
    private float[] starY;
    private float[] starRadius;
    /**
     * Speed in pixels per second; the bigger (nearer) stars move faster.
     */
    private float[] starSpeed;
    private boolean running = true;
    private long lastFrameTime;

    public StarAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(STAR_COLOR);
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
        lastFrameTime = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        starX = new float[STAR_COUNT];
        starY = new float[STAR_COUNT];
        starRadius = new float[STAR_COUNT];
        starSpeed = new float[STAR_COUNT];
        for (int i = 0; i < STAR_COUNT; i++) {
            starX[i] = random.nextFloat() * w;
            starY[i] = random.nextFloat() * h;
            // Radius is 1 to 3 dp, and speed is 60 radii per second, so with density 2 a 4 px star
            // falls at 240 px/s.
            starRadius[i] = (1 + random.nextFloat() * 2) * density;
            starSpeed[i] = starRadius[i] * 60;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (starX == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // There is no movement on the first frame after start, after resume(), or on a paused
        // draw, because lastFrameTime is 0 then. This keeps a long gap from making the stars jump.
        float seconds = running && lastFrameTime != 0 ? (now - lastFrameTime) / 1000f : 0f;
        lastFrameTime = now;
        for (int i = 0; i < STAR_COUNT; i++) {
            starY[i] += starSpeed[i] * seconds;
            if (starY[i] - starRadius[i] > getHeight()) {
                // Gone off the bottom: comes back in at the top somewhere else.
                starY[i] = -starRadius[i];
                starX[i] = random.nextFloat() * getWidth();
            }
            canvas.drawCircle(starX[i], starY[i], starRadius[i], paint);
        }
        if (running) {
            postInvalidateOnAnimation();
        } else {
            // Cleared so the first frame after resume() measures from that moment, not from before
            // the pause.
            lastFrameTime = 0;
        }
    }
}
