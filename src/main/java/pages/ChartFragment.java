/*
 * Lists every chart file of every chart set in the chart index: one row per file, with the file
 * name as title and the set's name as detail. It also marks the row whose file matches the
 * "ChartGUID" argument. readRows walks the index and records the matching position in
 * markedPosition. showRows then lets the base class build the adapter and checks that row
 * afterwards. isLoaded asks the app context whether the argument's map is in its store.
 */
package pages;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.ResourceIds;

import chart.AppContext;

import licensing.ChartIndex;

import results.IndexResult;

/**
 * The chart files of every chart set in ChartIndex: the chart manager's charts tab and the settings
 * screen's Charts page. A chart file's id is its name less the extension; the file whose id is the
 * "ChartGUID" argument is marked.
 */
public class ChartFragment extends ChartListFragment {

    /**
     * Row index of the file matching "ChartGUID", or -1 when none matches. readRows sets it and
     * showRows reads it straight after.
     */
    private int markedPosition = -1;

    /** The "ChartGUID" argument, or null. */
    private String getChartGuid() {
        Bundle args = getArguments();
        return args == null ? null : args.getString("ChartGUID");
    }

    /**
     * True when the map of the "ChartGUID" chart is loaded in the map store.
     */
    public boolean isLoaded() {
        String guid = getChartGuid();
        if (guid == null)
            return false;
        try {
            // UUID.fromString throws IllegalArgumentException on a malformed argument, which is
            // reported as not loaded. The IndexResult out-parameter is discarded.
            return AppContext.getInstance().findMap(UUID.fromString(guid), new IndexResult());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Re-reads the chart files from ChartIndex. */
    public void refresh() {
        showRows();
    }

    @Override
    protected int getEmptyText() {
        return ResourceIds.noCharts;
    }

    @Override
    protected List<String[]> readRows() {
        ChartIndex index = ChartIndex.getInstance();
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        String guid = getChartGuid();
        List<String[]> rows = new ArrayList<String[]>();
        // Reset before each read so that a mark never survives a refresh in which the matching
        // file is gone.
        markedPosition = -1;
        for (int i = 0; i < index.getChartSetCount(); i++) {
            index.getChartSet(i, cell);
            for (int f = 0; f < index.getFileCount(cell.productId, cell.category); f++) {
                String fileName = index.getFileName(cell.productId, cell.category, f);
                int dot = fileName.lastIndexOf('.');
                // The id is the name before the last dot, compared ignoring case: "ABC.000" gives
                // "ABC", so a guid "abc" marks it. A name without a dot is compared whole. If
                // several files match, the last one wins.
                if (guid != null && guid.equalsIgnoreCase(dot < 0 ? fileName : fileName.substring(0, dot)))
                    markedPosition = rows.size();
                rows.add(new String[] { fileName, cell.name });
            }
        }
        return rows;
    }

    @Override
    protected void showRows() {
        super.showRows();
        // super.showRows calls readRows, so markedPosition is current here. listView is null
        // before onCreateView and after onDestroyView, and then nothing is marked.
        if (listView != null && markedPosition >= 0) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(markedPosition, true);
        }
    }
}
