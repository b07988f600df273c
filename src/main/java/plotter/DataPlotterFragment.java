package plotter;

import android.os.Bundle;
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

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

/**
 * The plot of the data plotter: the date it plots (today at first) and the series it would plot,
 * one per parameter and data source selected in the settings. No weather-data source is known, so
 * no data is loaded and the screen says so.
 */
public class DataPlotterFragment extends Fragment {

    private final Calendar date = Calendar.getInstance();
    private TextView dateText;
    private TextView seriesText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentDataPlotter, container, false);
        dateText = view.findViewById(ViewIds.plotDateText);
        seriesText = view.findViewById(ViewIds.plotSeriesText);
        reloadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dateText = null;
        seriesText = null;
    }

    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        date.clear();
        date.set(year, monthOfYear, dayOfMonth);
        reloadData();
    }

    /**
     * Re-reads the selections the settings screen stored and redraws.
     */
    public void reloadData() {
        if (dateText == null || DataPlotterActivity.parameterTree.children == null)
            return;

        dateText.setText(getString(ResourceIds.plotDateFormat,
                DateFormat.getDateInstance(DateFormat.FULL).format(date.getTime())));

        DataPlotterActivity.loadSelections(DataPlotterSettings.getPreferences(requireContext()),
                DataPlotterActivity.parameterTree);
        DataPlotterActivity.loadSelections(DataPlotterSettings.getPreferences(requireContext()),
                DataPlotterActivity.dataSourceTree);

        ArrayList<String> sources = new ArrayList<String>();
        for (TreeNode group : DataPlotterActivity.dataSourceTree.children)
            for (TreeNode source : group.children)
                if (source.selected)
                    sources.add(source.title);

        StringBuilder series = new StringBuilder();
        for (TreeNode category : DataPlotterActivity.parameterTree.children)
            for (TreeNode parameter : category.children)
                if (parameter.selected)
                    for (String source : sources)
                        series.append(getString(ResourceIds.plotSeriesFormat,
                                category.title, parameter.title, source)).append('\n');

        seriesText.setText(series.length() > 0
                ? series.toString().trim() : getString(ResourceIds.plotNoSeries));
    }
}
