package app.ixtatro;

/** A point in a local frame: x north, y east, z up. */
public class Point3 {

    public double x;
    public double y;
    public double z;

    /** The point seen from above: its (x, y) in the horizontal plane. */
    public Vector2 project() {
        return new Vector2(x, y);
    }
}
