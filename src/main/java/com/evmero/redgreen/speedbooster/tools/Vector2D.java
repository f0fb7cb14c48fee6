package com.evmero.redgreen.speedbooster.tools;

/**
 * A 2D vector for pushing the speed booster's bubbles apart. normalize and scale return new
 * vectors and leave this one as it is.
 */
public class Vector2D {

    public double dX;
    public double dY;

    /**
     * The unit vector of the same direction; a zero vector has no direction and gives (0, 0).
     */
    public Vector2D normalize() {
        Vector2D unit = new Vector2D();
        double length = Math.sqrt(dX * dX + dY * dY);
        if (length != 0) {
            unit.dX = dX / length;
            unit.dY = dY / length;
        }
        return unit;
    }

    public Vector2D scale(double factor) {
        Vector2D scaled = new Vector2D();
        scaled.dX = dX * factor;
        scaled.dY = dY * factor;
        return scaled;
    }
}
