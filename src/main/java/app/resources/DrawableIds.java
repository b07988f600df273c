package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's drawable resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class DrawableIds {

    public static final int waypoint;
    public static final int bearingPoint;

    static {
        waypoint = R.drawable.waypoint;
        bearingPoint = R.drawable.bearingPoint;
    }
}
