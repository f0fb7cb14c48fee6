/*
 * Builds PIN_LENGTH PinDot children in a centred row and keeps them in pins. Each dot's fill state
 * is its View selected flag, which fillPin and unfillPin set and PinDot reads when drawing.
 * hasNewPin and hasFinishedTyping compare lengths given by the caller with the number of filled
 * dots and the dot count, and keep no state of their own.
 */
package com.evmero.redgreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evmero.redgreen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of 4 dots that shows how many PIN digits are typed. The screens keep the digits in a
 * hidden EditText and mirror its length here: a dot is filled (selected) per digit.
 */
public class TypeYourPinLayout extends LinearLayout {

    private static final int PIN_LENGTH = 4;

    /**
     * Told the whole PIN once all dots are filled.
     */
    public interface PinInterface {
        void onPinTyped(String pin);
    }

    /**
     * The dots, left to right.
     */
    public List<View> pins = new ArrayList<>(PIN_LENGTH);

    public PinInterface pinInterface;

    public TypeYourPinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled to pixels: with density 2, each dot is 32 px square with 20 px
        // margins on every side.
        int size = (int) (16 * density);
        int margin = (int) (10 * density);
        for (int i = 0; i < PIN_LENGTH; i++) {
            View pin = new PinDot(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(pin, params);
            pins.add(pin);
        }
    }

    /**
     * Fills the dot with a short pop.
     */
    public void fillPin(View pin) {
        // An already filled dot is left alone, so a repeat call doesn't replay the pop.
        if (!pin.isSelected()) {
            pin.setSelected(true);
            pin.setScaleX(1.4f);
            pin.setScaleY(1.4f);
            // Starts 1.4 times larger and shrinks back to normal size over 150 ms.
            pin.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
    }

    public void unfillPin(View pin) {
        pin.setSelected(false);
    }

    /**
     * Whether the text, read from position start, has length characters reaching past the dots
     * already filled, i.e. a digit was added rather than removed.
     */
    public boolean hasNewPin(int start, int length) {
        // Example: with 2 dots filled and the text now 3 long from start 0, 3 - 0 > 2 is true.
        // After a deletion to length 1 it is false.
        return length - start > filledPins();
    }

    /**
     * Whether length digits make a whole PIN.
     */
    public boolean hasFinishedTyping(int length) {
        // Compares with the dot count, so a text longer than 4 also counts as finished.
        return length >= pins.size();
    }

    private int filledPins() {
        int filled = 0;
        for (View pin : pins) {
            if (pin.isSelected()) {
                filled++;
            }
        }
        return filled;
    }

    /**
     * One dot: a ring while empty, a solid disc once filled.
     */
    private static class PinDot extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int filledColor;

        PinDot(Context context) {
            super(context);
            filledColor = getResources().getColor(R.color.greenColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // An empty ring is drawn at the radius less half the stroke so the stroke fits in the
            // bounds. A 32 px dot has a 4 px stroke centred on radius 14.
            float stroke = getWidth() / 8f;
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            if (isSelected()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(filledColor);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(Color.GRAY);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke / 2f, paint);
            }
        }
    }
}
