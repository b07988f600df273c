/*
 * Builds a list of chart set names from ChartIndex, sorted by name. One ChartCell is filled again
 * for each index, so each name is copied into a new Entry before the next fill overwrites the
 * cell.
 */
package catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import licensing.ChartIndex;

/**
 * The chart sets licensing.ChartIndex holds, by name, sorted. The data plotter offers them as its
 * data sources.
 */
public class ChartSetCatalog {

    public static class Entry {
        public String name;
    }

    public final ArrayList<Entry> entries = new ArrayList<Entry>();

    public ChartSetCatalog() {
        ChartIndex index = ChartIndex.getInstance();
        // Reused for every set; only its name, product id and category are read.
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();

        for (int i = 0; i < index.getChartSetCount(); i++) {
            index.getChartSet(i, cell);
            Entry entry = new Entry();
            // The plotter sorts and keys its tree nodes by this name, so it is never null or empty.
            entry.name = cell.name != null && cell.name.length() > 0
                    ? cell.name : cell.productId + "_" + cell.category;
            entries.add(entry);
        }

        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                // String.compareTo is case-sensitive, so upper-case names sort before lower-case
                // ones.
                return a.name.compareTo(b.name);
            }
        });
    }
}
