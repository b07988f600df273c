/*
 * Tests whether an angle lies on a directed arc by measuring both the angle and the arc's end from
 * the start, each folded into one turn.
 */
package utils;

/**
 * Angle helpers. Angles are in radians.
 */
public final class AngleUtils {
    private static final double FULL_CIRCLE = 2 * Math.PI;

    private AngleUtils() {
    }

    /**
     * True when angle lies on the arc that runs from start in the positive direction to end, both
     * ends included. Any multiple of a full turn is ignored, so -pi/8 to pi/8 contains 2 pi.
     */
    public static boolean isInRange(float start, float end, float angle) {
        // Example: start -pi/8, end pi/8, angle 2 pi gives normalize(2 pi + pi/8) = pi/8, which is
        // not above normalize(pi/4) = pi/4, so the result is true.
        return normalize((double) angle - start) <= normalize((double) end - start);
    }

    /* Maps an angle onto [0, 2 pi). */
    private static double normalize(double angle) {
        double a = angle % FULL_CIRCLE;
        return (a < 0) ? a + FULL_CIRCLE : a;
    }
}
