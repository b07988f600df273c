package app.ixtatro;

/** Lengths on the earth's surface. */
public class Geodesy {

    /** Equatorial radius in metres, the sphere AppUtils.computeDestination uses too. */
    public static final double EARTH_RADIUS = 6378137.0;

    /**
     * Length in metres of the great-circle arc from the origin of a local frame (where its z axis,
     * up, meets the surface) to the surface point in the direction of p.
     */
    public static double length(Point3 p) {
        // The angle from the z axis times the radius: p = (1, 0, 1) gives atan2(1, 1) = pi/4,
        // about 5009377 m; the length of p does not matter.
        return EARTH_RADIUS * Math.atan2(Math.hypot(p.x, p.y), p.z);
    }
}
