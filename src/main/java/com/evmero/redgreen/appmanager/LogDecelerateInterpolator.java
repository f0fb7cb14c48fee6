/*
 * Eases animations with a fast-then-slow curve, 1 − base^−v + offset·v, scaled so that input 1
 * maps exactly to 1.
 */
package com.evmero.redgreen.appmanager;

import android.animation.TimeInterpolator;

public class LogDecelerateInterpolator implements android.animation.TimeInterpolator {

    int base;
    int offset;
    final float normalizer;

    public LogDecelerateInterpolator(int base, int offset) {
        this.base = base;
        this.offset = offset;
        this.normalizer = 1 / curve(1, base, offset);
    }

    static float curve(float v, int base, int offset) {
        // With base 60 and offset 0, input 0.5 gives about 0.871, which normalizes to about 0.886.
        return (float) -Math.pow(base, -v) + 1 + offset * v;
    }

    @Override
    public float getInterpolation(float v) {
        return curve(v, base, offset) * normalizer;
    }
}
