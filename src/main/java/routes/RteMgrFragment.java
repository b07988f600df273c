/*
 * Builds a read-only route sheet. It looks the route up by its id argument and shows an
 * empty-state view if that fails. Otherwise it inflates one row per point, carrying the previous
 * point through the loop so that each later row shows the leg from its predecessor. The running
 * sum of those legs becomes the total. Units and coordinate format come from the arguments,
 * defaulting to kilometres, metres and format 0.
 */
package routes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.UUID;

import app.ixtatro.CoordinateFormat;
import app.ixtatro.DistanceFormatter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.waypoint.Route;
import app.waypoint.RoutePoint;
import app.waypoint.WaypointManager;
import geo.GeoPoint;

/**
 * Shows one route: its name, then each point in order with its position and the length of the leg
 * that ends there, then the total length. Arguments: "RteGUID", "UnitDistLarge"/"UnitDistSmall"
 * (DistanceUnit ids) and "PosFormat" (CoordinateFormat.Format index).
 */
public class RteMgrFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(LayoutIds.rteMgr, container, false);
        // Missing arguments become an empty bundle, so each get below returns its default.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();

        final Route route = findRoute(args.getString("RteGUID"));
        // With no route, only the empty-state view is made visible; the name, points and total
        // keep their inflated content.
        if (route == null) {
            root.findViewById(ViewIds.rteEmpty).setVisibility(View.VISIBLE);
            return root;
        }

        // The large and small units are passed together to DistanceFormatter.format for every
        // distance shown.
        final DistanceFormatter.DistanceUnit large = DistanceFormatter.DistanceUnit.fromId(
                args.getInt("UnitDistLarge", DistanceFormatter.DistanceUnit.KM.getId()));
        final DistanceFormatter.DistanceUnit small = DistanceFormatter.DistanceUnit.fromId(
                args.getInt("UnitDistSmall", DistanceFormatter.DistanceUnit.M.getId()));
        final CoordinateFormat.Format format = CoordinateFormat.Format.fromIndex(args.getInt("PosFormat", 0));
        // The precision is the table entry at the format's own index, so format and precision
        // always agree.
        final int precision = CoordinateFormat.formatPrecision[format.getIndex()];

        ((TextView) root.findViewById(ViewIds.rteName)).setText(route.getName());

        final LinearLayout list = root.findViewById(ViewIds.rtePoints);
        double total = 0;
        GeoPoint previous = null;
        for (int i = 0; i < route.getPointCount(); i++) {
            final RoutePoint point = route.getPoint(i);
            // attachToRoot false lets inflate use the list's layout parameters without adding the
            // row; addView below adds it once filled.
            final View row = inflater.inflate(LayoutIds.rteMgrRow, list, false);

            String name = point.getName();
            // Null or empty names show the noName text, numbered like the others: the third point
            // reads "3. " followed by it.
            if (name == null || name.length() == 0) {
                name = getString(ResourceIds.noName);
            }
            ((TextView) row.findViewById(ViewIds.rtePointName)).setText((i + 1) + ". " + name);
            ((TextView) row.findViewById(ViewIds.rtePointPosition)).setText(
                    CoordinateFormat.format(point.getLatitude(), precision, 'N', 'S', format,
                            CoordinateFormat.AngleWrap.AWMLIMIT90) + "  "
                    + CoordinateFormat.format(point.getLongitude(), precision, 'E', 'W', format,
                            CoordinateFormat.AngleWrap.AWMWRAP180));

            // Route points are stored in radians.
            final GeoPoint here = new GeoPoint(Math.toDegrees(point.getLatitude()),
                    Math.toDegrees(point.getLongitude()));
            final TextView leg = row.findViewById(ViewIds.rtePointLeg);
            // The first point has no leg, so its leg text is hidden; every later point adds its
            // leg to total.
            if (previous != null) {
                // Legs of 1200 and 800 give a total of 2000 in distanceTo's unit, which is
                // formatted once after the loop.
                final double distance = previous.distanceTo(here);
                total += distance;
                leg.setText(getString(ResourceIds.rteLegFormat, DistanceFormatter.format(distance, large, small)));
            } else {
                leg.setVisibility(View.GONE);
            }
            // Carried to the next iteration so that each leg runs from the previous point to this
            // one.
            previous = here;
            list.addView(row);
        }
        ((TextView) root.findViewById(ViewIds.rteTotal)).setText(
                getString(ResourceIds.rteTotalFormat, DistanceFormatter.format(total, large, small)));
        return root;
    }

    /* The route with this id, or null when the id is missing or malformed or no route has it. */
    private static Route findRoute(String guid) {
        final WaypointManager manager = WaypointManager.getInstance();
        // A missing manager or id gives null, which onCreateView shows as the empty state.
        if (guid == null || manager == null) {
            return null;
        }
        try {
            // UUID.fromString throws IllegalArgumentException on malformed text; that is caught
            // below and also reported as null.
            return manager.findRoute(UUID.fromString(guid));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
