package com.evmero.redgreen.speedbooster.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The push rule the speed booster's bubbles move by: the offset between two centres, made a unit
 * vector and scaled by half the overlap.
 */
public class Vector2DTest {

    private static Vector2D vector(double dX, double dY) {
        Vector2D v = new Vector2D();
        v.dX = dX;
        v.dY = dY;
        return v;
    }

    @Test
    public void normalizeThenScalePushesAlongTheOffset() {
        // Centres 50 apart at (30, 40), radii summing to 20: half of 20 - 50 is -15 along (0.6, 0.8).
        Vector2D offset = vector(30, 40);
        Vector2D shift = offset.normalize().scale(0.5 * (20 - Math.sqrt(30 * 30 + 40 * 40)));
        assertEquals(-9, shift.dX, 1e-9);
        assertEquals(-12, shift.dY, 1e-9);
        // The offset itself is left as it was.
        assertEquals(30, offset.dX, 0);
        assertEquals(40, offset.dY, 0);
    }

    @Test
    public void zeroOffsetGivesNoPush() {
        Vector2D shift = vector(0, 0).normalize().scale(7.5);
        assertEquals(0, shift.dX, 0);
        assertEquals(0, shift.dY, 0);
    }
}
