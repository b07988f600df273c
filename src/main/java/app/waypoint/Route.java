package app.waypoint;

import java.util.ArrayList;
import java.util.UUID;

import chart.ChartMap;

/**
 * A route: an ordered list of route points.
 */
public class Route {

    /** Bits of getState: visible, active (being edited), navigated. */
    static final int STATE_VISIBLE = 1;
    /**
     * The bits combine: a visible route that is being navigated gives 1 | 4 = 5.
     */
    static final int STATE_ACTIVE = 2;
    static final int STATE_NAVIGATING = 4;

    private final UUID id;
    private String name;
    /**
     * Milliseconds since the epoch; package-visible for RouteStorage, which writes it as a double.
     */
    final long creationTime;
    /**
     * Stored and written as given; nothing in this class reads its bits.
     */
    final int waterbodyMask;
    /**
     * Package-visible so RouteStorage can append loaded points directly, without addPoint and its
     * chart handling.
     */
    final ArrayList<RoutePoint> points = new ArrayList<>();
    private boolean visible;
    private boolean active;
    private boolean navigating;
    /**
     * Kept on the route only; nothing in this class reads it.
     */
    public boolean temporary;          ///< Not part of the manager's route list

    /**
     * A new route: visible, and active (being edited) until the manager ends it.
     */
    public Route(WaypointManager manager, int waterbodyMask) {
        // A fresh random id, an empty name and the current time; the manager argument is not kept.
        this(manager, UUID.randomUUID(), "", System.currentTimeMillis(), waterbodyMask);
        visible = true;
        active = true;
    }

    /**
     * A stored route, hidden and inactive until its state is restored.
     */
    public Route(WaypointManager manager, UUID id, String name, long creationTime, int waterbodyMask) {
        this.id = id;
        this.name = name;
        this.creationTime = creationTime;
        this.waterbodyMask = waterbodyMask;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPointCount() {
        return points.size();
    }

    public RoutePoint getPoint(int index) {
        return points.get(index);
    }

    /**
     * Append a point picked on a map.
     * @param chart         Map of the pick (may be null)
     * @param radius        Pick radius
     */
    public void addPoint(double latitude, double longitude, String name, ChartMap chart, double radius) {
        // Without a chart, the point has no map id and its map radius stays the raw radius.
        RoutePoint point = new RoutePoint(this, latitude, longitude, name,
                chart != null ? chart.getId() : null, radius);
        if (chart != null) {
            // The map radius is the pick radius times the chart's scale: radius 10 on a chart of
            // scale 2 gives 20, while radius keeps 10 for storage.
            point.setMap(chart, radius * chart.getScale());
        }
        points.add(point);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * This flag can be read only through getState.
     */
    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    /** The STATE_ bits of the route. */
    public int getState() {
        // An active route that is not shown gives 2; all three flags together give 7.
        return (visible ? STATE_VISIBLE : 0) | (active ? STATE_ACTIVE : 0)
                | (navigating ? STATE_NAVIGATING : 0);
    }
}
