package app.waypoint;

import android.os.Handler;
import android.os.Message;

import display.DisplaySettings;
import display.RouteUpdateTask;
import geo.GeoPoint;

/**
 * Navigation towards a route point: distance from the own position, and arrival.
 */
public class NavigationState {

    private final RoutePoint target;
    private final GeoPoint targetPosition;
    private final float arrivalDistance;
    private final Handler handler;
    private double distance = -1;       ///< Metres to the target (-1 while no position is known)

    /**
     * @param position          Own position (may be null)
     * @param task              Route graphics task, settings, distance covered and start time:
     *                          kept by the map display, not needed for the leg to the target
     * @param target            Route point to navigate to
     * @param arrivalDistance   Metres from the target that count as arrived
     * @param handler           Gets RouteUpdateTask.ROUTE_UPDATED when the leg is recalculated
     */
    public NavigationState(WaypointManager manager, GeoPoint position, RouteUpdateTask task,
                           DisplaySettings settings, RoutePoint target, double travelled,
                           long startTime, float arrivalDistance, Handler handler) {
        this.target = target;
        // GeoPoint is built from degrees here, while RoutePoint keeps radians.
        this.targetPosition = new GeoPoint(Math.toDegrees(target.getLatitude()),
                Math.toDegrees(target.getLongitude()));
        this.arrivalDistance = arrivalDistance;
        this.handler = handler;
        // Without a position, distance keeps -1 until updatePosition or recalculate is called.
        if (position != null) {
            updatePosition(position);
        }
    }

    public Route getRoute() {
        return target.getRoute();
    }

    /** Take a new own position: update the distance to the target. */
    public void updatePosition(GeoPoint position) {
        distance = position.distanceTo(targetPosition);
    }

    /** True when the position is within the arrival distance of the target. */
    public boolean hasArrived(GeoPoint position) {
        // Inclusive: with an arrival distance of 50, exactly 50 m counts as arrived. The cached
        // distance is left unchanged.
        return position.distanceTo(targetPosition) <= arrivalDistance;
    }

    /** Recalculate the leg to the target from the position and tell the handler. */
    public void recalculate(GeoPoint position) {
        updatePosition(position);
        // Without a handler, only the distance is refreshed.
        if (handler != null) {
            // Message.obtain takes a pooled message with what set to ROUTE_UPDATED and obj set to
            // the route; the handler's thread receives it.
            handler.sendMessage(Message.obtain(handler, RouteUpdateTask.ROUTE_UPDATED, getRoute()));
        }
    }

    public double getDistance() {
        return distance;
    }
}
