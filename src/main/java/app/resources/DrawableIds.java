package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's drawable resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class DrawableIds {

    public static final int waypoint;
    public static final int bearingPoint;
    public static final int noPurchaseIcon;
    public static final int defaultIcon;
    public static final int actionButtonBackground;

    static {
        waypoint = R.drawable.waypoint;
        bearingPoint = R.drawable.bearingPoint;
        noPurchaseIcon = R.drawable.noPurchaseIcon;
        defaultIcon = R.drawable.defaultIcon;
        actionButtonBackground = R.drawable.actionButtonBackground;
    }
}
