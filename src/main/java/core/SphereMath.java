/*
 * Converts latitude and longitude into unit-sphere vectors, and builds the rotation between a
 * point's local north-east-up frame and the earth-centred frame. fillCartesian and rotationFor
 * write into objects the caller passes, so repeated calls need not allocate; toCartesian allocates
 * a new vector on each call.
 */
package core;

import app.ixtatro.DegreePoint;
import app.ixtatro.Matrix3;
import app.ixtatro.RadianPoint;
import app.ixtatro.Vector3d;

/** Points of the unit sphere and the local frame at a point. */
public class SphereMath {

    /**
     * Fills m with the rotation from the local frame at the point (x north, y east, z up) to the
     * earth frame (x towards 0/0, y towards 0/90 east, z towards the north pole): its columns are
     * the north, east and up directions of the point.
     */
    public static void rotationFor(Matrix3 m, DegreePoint point) {
        // Example: at lat 0 and lon 0 the columns come out as north (0,0,1), east (0,1,0) and up
        // (1,0,0).
        final double lat = Math.toRadians(point.lat);
        final double lon = Math.toRadians(point.lon);
        final double sinLat = Math.sin(lat);
        final double cosLat = Math.cos(lat);
        final double sinLon = Math.sin(lon);
        final double cosLon = Math.cos(lon);
        m.m[0][0] = -sinLat * cosLon;
        m.m[1][0] = -sinLat * sinLon;
        m.m[2][0] = cosLat;
        m.m[0][1] = -sinLon;
        m.m[1][1] = cosLon;
        // The east direction is always horizontal in the earth frame, so its z component is zero
        // at every point.
        m.m[2][1] = 0.0;
        m.m[0][2] = cosLat * cosLon;
        m.m[1][2] = cosLat * sinLon;
        m.m[2][2] = sinLat;
    }

    /** The point on the unit sphere, in the earth frame. */
    public static Vector3d toCartesian(RadianPoint point) {
        final Vector3d out = new Vector3d();
        fillCartesian(point, out);
        return out;
    }

    /**
     * The input is already in radians, unlike rotationFor, which converts from degrees. The result
     * has length 1; for example, lat pi/2 gives about (0,0,1) for any longitude.
     */
    public static void fillCartesian(RadianPoint point, Vector3d out) {
        out.x = Math.cos(point.lat) * Math.cos(point.lon);
        out.y = Math.cos(point.lat) * Math.sin(point.lon);
        out.z = Math.sin(point.lat);
    }
}
