/*
 * Drives the data plotter screen. It keeps the chosen date across recreation, and each time it
 * resumes or the date changes it rebuilds the whole display. First it reloads the parameter and
 * data-source selections from preferences into the shared trees. Then it requests one point list
 * for every selected parameter and source pair, writes a coloured legend line per pair, and hands
 * the lists to PlotView. A pair's legend colour comes from its position in the value list. That is
 * the same index PlotView draws it with, so text and line match.
 */
package plotter;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltefen.dataplotter.DataPlotterSettings;
import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity;
import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity.TreeNode;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import cloud.CloudDataService;

/**
 * The plot of the data plotter: the date it plots (today at first) and one series per parameter
 * and data source selected in the settings, downloaded from the data service for that date. The
 * list of series is the plot's legend, each in its line's colour.
 */
public class DataPlotterFragment extends Fragment {

    /**
     * Starts at the current moment. setDate replaces it with midnight of the picked day, and
     * onCreate restores it from the saved state.
     */
    private final Calendar date = Calendar.getInstance();
    private TextView dateText;
    private TextView seriesText;
    private TextView noDataText;
    private PlotView plot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the picked date outlives a recreated screen
        if (savedInstanceState != null)
            date.setTimeInMillis(savedInstanceState.getLong("date"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", date.getTimeInMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentDataPlotter, container, false);
        dateText = view.findViewById(ViewIds.plotDateText);
        seriesText = view.findViewById(ViewIds.plotSeriesText);
        noDataText = view.findViewById(ViewIds.plotNoDataText);
        // Cached because reloadData runs on every resume and every date change and needs all four
        // views.
        plot = view.findViewById(ViewIds.plotView);
        return view;
    }

    /**
     * Plots at the start and again on coming back from the settings, with their selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared once the view is gone. reloadData then returns early, so a date set while no
        // view exists only updates the field.
        dateText = null;
        seriesText = null;
        noDataText = null;
        plot = null;
    }

    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        // clear() zeroes the time fields first, so the stored time is midnight of that day. The
        // month is zero-based, as Calendar expects and DatePickerDialog delivers it.
        date.clear();
        date.set(year, monthOfYear, dayOfMonth);
        reloadData();
    }

    /**
     * Re-reads the selections the settings screen stored, downloads each selected series for the
     * date and plots them.
     */
    public void reloadData() {
        // Skips all work when there is no view or the parameter tree has not been built yet.
        if (dateText == null || DataPlotterActivity.parameterTree.children == null)
            return;

        dateText.setText(getString(ResourceIds.plotDateFormat,
                DateFormat.getDateInstance(DateFormat.FULL).format(date.getTime())));

        // Both shared trees are refreshed from the same preferences before they are read, so
        // selections changed on the settings screen take effect on the next resume.
        DataPlotterActivity.loadSelections(DataPlotterSettings.getPreferences(requireContext()),
                DataPlotterActivity.parameterTree);
        DataPlotterActivity.loadSelections(DataPlotterSettings.getPreferences(requireContext()),
                DataPlotterActivity.dataSourceTree);

        ArrayList<String> sources = new ArrayList<String>();
        // Collects the titles of the selected sources across all groups; only the group's children
        // are checked for selection.
        for (TreeNode group : DataPlotterActivity.dataSourceTree.children)
            for (TreeNode source : group.children)
                if (source.selected)
                    sources.add(source.title);

        SpannableStringBuilder series = new SpannableStringBuilder();
        ArrayList<List<float[]>> values = new ArrayList<List<float[]>>();
        boolean loaded = false;
        for (TreeNode category : DataPlotterActivity.parameterTree.children)
            for (TreeNode parameter : category.children)
                if (parameter.selected)
                    for (String source : sources) {
                        // One request per selected parameter and source pair: 2 parameters with 3
                        // sources give 6 requests, 6 legend lines and 6 series. Each result is
                        // used before the loop moves on, on the thread that called reloadData.
                        List<float[]> points = CloudDataService.request(requireContext(), source,
                                category.title, parameter.title, date);
                        // The plot shows if at least one series has points. Empty series still get
                        // a legend line and a slot in values.
                        loaded |= !points.isEmpty();
                        if (series.length() > 0)
                            series.append('\n');
                        int start = series.length();
                        series.append(getString(ResourceIds.plotSeriesFormat,
                                category.title, parameter.title, source));
                        // values.size() is the index this series gets once it is added below, so
                        // the span colour equals the colour PlotView draws it with. The colours
                        // repeat after seven series.
                        series.setSpan(new ForegroundColorSpan(PlotView.colour(values.size())),
                                start, series.length(), 0);
                        values.add(points);
                    }

        // With no selected pair the legend shows the plotNoSeries text instead.
        seriesText.setText(series.length() > 0 ? series : getString(ResourceIds.plotNoSeries));
        plot.setSeries(values);
        // Exactly one of the plot and the no-data text is visible at a time.
        plot.setVisibility(loaded ? View.VISIBLE : View.GONE);
        noDataText.setVisibility(loaded ? View.GONE : View.VISIBLE);
    }
}
