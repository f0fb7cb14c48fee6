/*
 * Draws a filled greenColor circle; its size in pixels and its colour are fixed once in the
 * constructor.
 */
package com.evmero.redgreen.homefloatingbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evmero.redgreen.R;

/**
 * A round floating button: a disc of 56dp (or of the view's size, if smaller) drawn at the
 * centre of the view.
 */
public class ActionButton extends View {

    private static final float BUTTON_SIZE_DP = 56;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float buttonRadius;

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels and halves for the radius: density 2 gives 56 * 2 / 2 = 56 px.
        buttonRadius = BUTTON_SIZE_DP * getResources().getDisplayMetrics().density / 2f;
        paint.setColor(getResources().getColor(R.color.greenColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clamped so the disc fits the view: on an 80 x 100 px view the radius is min(56, 40) = 40
        // px.
        float radius = Math.min(buttonRadius, Math.min(getWidth(), getHeight()) / 2f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
