/*
 * Holds one double that a parser writes and its caller reads back; it is 0.0 until set.
 */
package parsing;

/**
 * Out-parameter of CoordinateFormat.parse: the parsed angle in radians.
 */
public class ParsedCoordinate {
    private double value;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
