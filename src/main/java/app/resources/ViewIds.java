package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's view and menu-item resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class ViewIds {

    public static final int dataPlotterFragment;
    public static final int cloudDataDownload;
    public static final int cloudDataDate;
    public static final int cloudDataSettings;
    public static final int plotDateText;
    public static final int plotSeriesText;
    public static final int plotterSettingsList;

    static {
        dataPlotterFragment = R.id.dataPlotterFragment;
        cloudDataDownload = R.id.cloudDataDownload;
        cloudDataDate = R.id.cloudDataDate;
        cloudDataSettings = R.id.cloudDataSettings;
        plotDateText = R.id.plotDateText;
        plotSeriesText = R.id.plotSeriesText;
        plotterSettingsList = R.id.plotterSettingsList;
    }
}
