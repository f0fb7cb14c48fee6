/*
 * A full-size, empty view that attach2Window adds on top of an activity's content; it draws
 * nothing of its own.
 */
package com.evmero.redgreen.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A transparent layer laid over a whole screen. It takes no touches, so the screen below works as
 * before.
 */
public class ExplosionField extends View {

    public ExplosionField(Context context) {
        this(context, null);
    }

    public ExplosionField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays a new field over the activity's content (android.R.id.content) and returns it.
     */
    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        ExplosionField explosionField = new ExplosionField(activity);
        // Added as the last child of the content frame, so it is drawn above everything already
        // there and fills the frame in both directions.
        rootView.addView(explosionField, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }
}
