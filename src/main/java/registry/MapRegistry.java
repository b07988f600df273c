/*
 * Lazily created singleton over the chart index. Counts and cell existence come from ChartIndex,
 * while each cell's enable flag lives in a private preferences file keyed by row and column.
 * findEntry builds a fresh MapEntry on every call, and setEnabled writes straight away. Both
 * depend on AppUtils.appContext: while it is null, reads report enabled and writes are dropped.
 */
package registry;

import android.content.Context;
import android.content.SharedPreferences;

import app.ixtatro.AppUtils;
import licensing.ChartIndex;

/**
 * The charts the app has: one entry per cell of the chart index, with a display enable flag that
 * is stored in the app's preferences (enabled until set otherwise).
 */
public class MapRegistry {

    private static MapRegistry instance;

    /** Entry of one chart index cell. */
    public static class MapEntry {
        public final boolean enabled;

        MapEntry(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static synchronized MapRegistry getInstance() {
        if (instance == null) {
            instance = new MapRegistry();
        }
        return instance;
    }

    /** Number of charts (chart index cells). */
    public int getChartCount() {
        return ChartIndex.getInstance().getChartSetCount();
    }

    /**
     * The entry of a chart index cell.
     * @return              The entry, or null when the index has no such cell
     */
    public MapEntry findEntry(int row, int column) {
        // Cells the index lacks give null rather than an entry, so callers must check before
        // reading enabled.
        if (!ChartIndex.getInstance().hasCell(row, column)) {
            return null;
        }
        SharedPreferences prefs = preferences();
        // A missing key and missing preferences both read as enabled.
        return new MapEntry(prefs == null || prefs.getBoolean(key(row, column), true));
    }

    /** Store the enable flag of a cell's chart. */
    public void setEnabled(int row, int column, boolean enabled) {
        SharedPreferences prefs = preferences();
        if (prefs != null) {
            // commit writes synchronously and blocks until the value is stored.
            prefs.edit().putBoolean(key(row, column), enabled).commit();
        }
    }

    /* The app's preferences, or null before the app has set its context. */
    private static SharedPreferences preferences() {
        Context context = AppUtils.appContext;
        return context == null ? null : context.getSharedPreferences("registry.MapRegistry", Context.MODE_PRIVATE);
    }

    private static String key(int row, int column) {
        // Row 3, column 7 gives "enabled_3_7"; the underscores keep 1/23 and 12/3 on separate
        // keys.
        return "enabled_" + row + "_" + column;
    }
}
