package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's menu resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class MenuIds {
    public static final int wptsMenu;

    public static final int dataPlotter;

    static {
        // The assignment order differs from the declaration order, which does no harm since each
        // field is set once.
        dataPlotter = R.menu.dataPlotter;
        wptsMenu = R.menu.wptsMenu;
    }
}
