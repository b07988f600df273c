package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's integer resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class IntegerIds {
    public static final int defaultEdition;

    public static final int numberOfCircles;
    public static final int defaultProductCode;
    public static final int routeProductCode;
    public static final int trackInterval;
    public static final int screenUpdateInterval;
    public static final int defaultRow;
    public static final int defaultColumn;
    public static final int license_request_code;
    public static final int license_active_status;
    public static final int tabCountFlag;
    public static final int tabLayoutFlag;
    public static final int EnableIAB;
    public static final int DisableIAB;
    static {
        numberOfCircles = R.integer.numberOfCircles;
        defaultProductCode = R.integer.defaultProductCode;
        routeProductCode = R.integer.routeProductCode;
        trackInterval = R.integer.trackInterval;
        screenUpdateInterval = R.integer.screenUpdateInterval;
        defaultRow = R.integer.defaultRow;
        defaultColumn = R.integer.defaultColumn;
        license_request_code = R.integer.license_request_code;
        license_active_status = R.integer.license_active_status;
        tabCountFlag = R.integer.tabCountFlag;
        tabLayoutFlag = R.integer.tabLayoutFlag;
        defaultEdition = R.integer.defaultEdition;
        EnableIAB = R.integer.EnableIAB;
        DisableIAB = R.integer.DisableIAB;
    }
}
