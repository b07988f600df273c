/*
 * A mutable geographic position kept as double degrees. It converts to and from integer
 * micro-degrees and computes the distance and initial bearing to another point on a sphere.
 */
package geo;

/**
 * A position on the earth, kept in degrees and also read and set in micro-degrees (degrees x 1E6).
 */
public class GeoPoint {

    /** Equatorial radius in metres, the sphere AppUtils.computeDestination uses too. */
    private static final double EARTH_RADIUS = 6378137.0;

    private double latitude;
    private double longitude;

    /** Position in degrees. */
    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Position in micro-degrees. */
    public GeoPoint(int latitudeE6, int longitudeE6) {
        setCoordsE6(latitudeE6, longitudeE6);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLatitudeE6() {
        // Rounds rather than truncates: 52.5000004 gives 52500000 and 52.5000006 gives 52500001.
        return (int) Math.round(latitude * 1E6);
    }

    public int getLongitudeE6() {
        return (int) Math.round(longitude * 1E6);
    }

    public void setCoordsE6(int latitudeE6, int longitudeE6) {
        // Dividing by the double 1E6 keeps the fraction, so 52500000 becomes 52.5.
        latitude = latitudeE6 / 1E6;
        longitude = longitudeE6 / 1E6;
    }

    /** Great-circle distance to the other position, in metres. */
    public double distanceTo(GeoPoint other) {
        final double lat1 = Math.toRadians(latitude);
        final double lat2 = Math.toRadians(other.latitude);
        final double sinLat = Math.sin((lat2 - lat1) / 2);
        final double sinLon = Math.sin(Math.toRadians(other.longitude - longitude) / 2);
        // Haversine formula: h is the squared sine of half the central angle between the two
        // points.
        final double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        // Math.min keeps rounding from pushing sqrt(h) slightly above 1 for nearly opposite
        // points, where asin would give NaN. Example: points one degree of latitude apart give
        // about 111319 m with this radius.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Initial great-circle bearing to the other position, in degrees clockwise from north, 0 to 360. */
    public double bearingTo(GeoPoint other) {
        final double lat1 = Math.toRadians(latitude);
        final double lat2 = Math.toRadians(other.latitude);
        final double dLon = Math.toRadians(other.longitude - longitude);
        final double y = Math.sin(dLon) * Math.cos(lat2);
        final double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        final double bearing = Math.toDegrees(Math.atan2(y, x));
        // atan2 gives values from -180 to 180, and negatives are shifted by 360, so due west comes
        // out as 270. Two identical points give atan2(0,0), which is 0.
        return bearing < 0 ? bearing + 360.0 : bearing;
    }
}
