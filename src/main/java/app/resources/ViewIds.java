package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's view and menu-item resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class ViewIds {

    public static final int chartManagerPager;
    public static final int chartFragmentPane;
    public static final int availableChartSets;
    public static final int chartList;
    public static final int chartListEmpty;

    static {
        chartManagerPager = R.id.chartManagerPager;
        chartFragmentPane = R.id.chartFragmentPane;
        availableChartSets = R.id.availableChartSets;
        chartList = R.id.chartList;
        chartListEmpty = R.id.chartListEmpty;
    }
}
