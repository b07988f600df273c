/*
 * Lists every chart set in the index, one row per set. The detail line gives the set's file count
 * and, when it has an update stamp, its last update date.
 */
package pages;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds;

import licensing.ChartIndex;

/**
 * The chart manager's overview tab: the chart sets held in ChartIndex with their file counts and update
 * stamps.
 */
public class OverviewFragment extends ChartListFragment {

    @Override
    protected int getEmptyText() {
        return ResourceIds.noChartSets;
    }

    @Override
    protected List<String[]> readRows() {
        ChartIndex index = ChartIndex.getInstance();
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 0; i < index.getChartSetCount(); i++) {
            index.getChartSet(i, cell);
            int files = index.getFileCount(cell.productId, cell.category);
            String updated = formatStamp(cell.updateStamp);
            // With no stamp the detail uses chartSetFiles with only the count. Otherwise
            // chartSetUpdated gets both the count and the formatted date, for example 12 and the
            // date.
            rows.add(new String[] { cell.name, updated == null ? getString(ResourceIds.chartSetFiles, files)
                    : getString(ResourceIds.chartSetUpdated, files, updated) });
        }
        return rows;
    }
}
