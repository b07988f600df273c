/*
 * Immutable pair of integer angles. The constructor stores both values as given, with no wrap into
 * a single turn and no check of their order.
 */
package geo;

/** A turn from a start angle to an end angle, both in micro-degrees (a full circle is 360000000). */
public class AngleRange {

    private final int startAngle;
    private final int endAngle;

    public AngleRange(int startAngle, int endAngle) {
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public int getEndAngle() {
        return endAngle;
    }
}
