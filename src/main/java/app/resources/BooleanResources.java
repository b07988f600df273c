package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's bool resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class BooleanResources {

    public static final int loadWWNetwork;
    public static final int unitsNautical;
    static {
        loadWWNetwork = R.bool.loadWWNetwork;
        unitsNautical = R.bool.unitsNautical;
    }
}
