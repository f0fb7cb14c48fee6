/*
 * Draws a grey full circle with a progress-coloured arc over it, inside the largest square centred
 * in the view. setProgressValue stores the clamped value and redraws.
 */
package com.evmero.redgreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evmero.redgreen.R;

/**
 * A ring filled clockwise from the top by the progress value, 0..100.
 */
public class RoundProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.greenColor));
    }

    /**
     * Values outside 0..100 are held at the nearer end.
     */
    public void setProgressValue(Integer value) {
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // The ring is inset by half the stroke on each side so the stroke stays inside the square.
        // A 120 px square gives a 10 px stroke and a 110 px ring box.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        ring.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(ring, trackPaint);
        if (progress > 0) {
            // Starts at -90 degrees, the top, and sweeps 3.6 degrees per point, so 25 gives 90
            // degrees. A value of zero draws only the track.
            canvas.drawArc(ring, -90f, progress * 3.6f, false, progressPaint);
        }
    }
}
