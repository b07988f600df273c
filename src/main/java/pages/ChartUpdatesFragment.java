/*
 * Lists only the chart sets the index flags as new. Each row shows the set's name and either its
 * formatted update date or a generic "new" label.
 */
package pages;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds;

import licensing.ChartIndex;

/**
 * The chart updates screen: the chart sets that ChartIndex marks as new.
 */
public class ChartUpdatesFragment extends ChartListFragment {

    @Override
    protected int getEmptyText() {
        return ResourceIds.noChartUpdates;
    }

    @Override
    protected List<String[]> readRows() {
        ChartIndex index = ChartIndex.getInstance();
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 0; i < index.getChartSetCount(); i++) {
            index.getChartSet(i, cell);
            if (cell.isNew) {
                String updated = formatStamp(cell.updateStamp);
                // formatStamp returns null for a missing, empty or "-1" stamp, so such sets show
                // the chartSetNew text instead of a date.
                rows.add(new String[] { cell.name, updated == null ? getString(ResourceIds.chartSetNew) : updated });
            }
        }
        return rows;
    }
}
