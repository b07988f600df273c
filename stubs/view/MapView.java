// Stand-in for the chart renderer's map view (the real chart engine is not part of this project).
// It is a plain View that only holds the waypoints-enabled flag the waypoint manager switches.
package view;

import android.content.Context;
import android.view.View;

public class MapView extends View {

    private boolean waypointsEnabled = true;

    public MapView(Context context) {
        super(context);
    }

    public void setWaypointsEnabled(boolean enabled) {
        waypointsEnabled = enabled;
    }
}
