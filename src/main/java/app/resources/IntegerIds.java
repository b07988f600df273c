package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's integer resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class IntegerIds {

    public static final int editionCode;
    public static final int appEditionCode;
    public static final int platformCode;

    static {
        editionCode = R.integer.editionCode;
        appEditionCode = R.integer.appEditionCode;
        platformCode = R.integer.platformCode;
    }
}
