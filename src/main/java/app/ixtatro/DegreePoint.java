package app.ixtatro;

/** A position in degrees with a height in metres. */
public class DegreePoint {

    public double lat;
    public double lon;
    public double height;

    public DegreePoint(double lat, double lon, double height) {
        this.lat = lat;
        this.lon = lon;
        this.height = height;
    }
}
