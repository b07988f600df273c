/*
 * Holds a latitude and longitude in radians as two public, mutable fields.
 */
package app.ixtatro;

/** A position in radians. */
public class RadianPoint {

    public double lat;
    public double lon;

    public RadianPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
