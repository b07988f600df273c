package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's layout resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class LayoutIds {
    public static final int statusCheck;
    public static final int user_account;
    public static final int activityWpts;
    public static final int rteManager;
    public static final int sectionInfo;
    public static final int rteMgr;
    public static final int rteMgrRow;
    public static final int activityChartManager;
    public static final int activityAvailableChartSets;
    public static final int activityChartUpdates;
    public static final int chartList;

    public static final int activityDataPlotter;
    public static final int fragmentDataPlotter;
    public static final int dataPlotterSettings;
    public static final int iabActivity;
    public static final int productRow;
    public static final int licenseDialog;
    public static final int promoCode;

    static {
        statusCheck = R.layout.statusCheck;
        user_account = R.layout.user_account;
        activityDataPlotter = R.layout.activityDataPlotter;
        fragmentDataPlotter = R.layout.fragmentDataPlotter;
        dataPlotterSettings = R.layout.dataPlotterSettings;
        activityWpts = R.layout.activityWpts;
        rteManager = R.layout.rteManager;
        sectionInfo = R.layout.sectionInfo;
        rteMgr = R.layout.rteMgr;
        rteMgrRow = R.layout.rteMgrRow;
        activityChartManager = R.layout.activityChartManager;
        activityAvailableChartSets = R.layout.activityAvailableChartSets;
        activityChartUpdates = R.layout.activityChartUpdates;
        chartList = R.layout.chartList;
        iabActivity = R.layout.iabActivity;
        productRow = R.layout.productRow;
        licenseDialog = R.layout.licenseDialog;
        promoCode = R.layout.promoCode;
    }
}
