package app.waypoint;

import java.util.UUID;

import chart.ChartMap;

/**
 * A point of a route, picked on a map. Latitude and longitude are in radians.
 */
public class RoutePoint {

    private final Route route;
    final double latitude;
    final double longitude;
    final String name;
    public UUID mapId;                 ///< Map the point was picked on (may be null)
    public double radius;              ///< Pick radius as stored
    private ChartMap map;              ///< Map the point is attached to (null until found)
    private double mapRadius;          ///< Pick radius on that map

    RoutePoint(Route route, double latitude, double longitude, String name, UUID mapId, double radius) {
        this.route = route;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.mapId = mapId;
        this.radius = radius;
        // Starts equal to the stored radius, so getMapRadius has a value before any map is
        // attached.
        this.mapRadius = radius;
    }

    public Route getRoute() {
        return route;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    /**
     * Attach the point to a map.
     * @param map           Map (may be null)
     * @param radius        Pick radius on that map
     */
    public void setMap(ChartMap map, double radius) {
        // A null map detaches the point but still sets the radius.
        this.map = map;
        this.mapRadius = radius;
    }

    public ChartMap getMap() {
        return map;
    }

    public double getMapRadius() {
        return mapRadius;
    }
}
