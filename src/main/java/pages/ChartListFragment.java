/*
 * Base of the chart list screens. It inflates a list with an empty-text view and turns the rows a
 * subclass reads into a two-line SimpleAdapter. Subclasses supply the empty text and readRows.
 * showRows is the one path that reloads the list: it runs once when the view is created and again
 * whenever a subclass wants fresh data. formatStamp is shared by subclasses to turn update stamps
 * into dates.
 */
package pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * The list the chart screens share: one row (title, detail) per item and a text when there is none.
 */
public abstract class ChartListFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView; showRows checks it to skip work when
     * no view exists.
     */
    protected ListView listView;

    /** The string shown when there are no rows. */
    protected abstract int getEmptyText();

    /** Reads the rows to show, each a title and a detail line. */
    protected abstract List<String[]> readRows();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.chartList, container, false);
        listView = (ListView) view.findViewById(ViewIds.chartList);
        TextView emptyText = (TextView) view.findViewById(ViewIds.chartListEmpty);
        emptyText.setText(getEmptyText());
        // The list shows emptyText by itself when the adapter has no rows, so no row count check
        // is needed.
        listView.setEmptyView(emptyText);
        showRows();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment does not hold the destroyed view, and so that later showRows
        // calls do nothing.
        listView = null;
        super.onDestroyView();
    }

    /** Re-reads the rows into the list; does nothing before the view exists. */
    protected void showRows() {
        if (listView == null)
            return;
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (String[] row : readRows()) {
            Map<String, String> item = new HashMap<String, String>();
            // Each row array needs at least two entries; a shorter one throws
            // ArrayIndexOutOfBoundsException here.
            item.put("title", row[0]);
            item.put("detail", row[1]);
            data.add(item);
        }
        // The activated layout lets a row show as checked, which ChartFragment uses to highlight
        // its marked file.
        listView.setAdapter(new SimpleAdapter(getActivity(), data, android.R.layout.simple_list_item_activated_2,
                new String[] { "title", "detail" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    /**
     * The date of an update stamp "<seconds>_<seconds>" (the two parts add up to epoch seconds), or null
     * for no stamp ("" or "-1").
     */
    protected static String formatStamp(String stamp) {
        if (stamp == null || stamp.length() == 0 || stamp.equals("-1"))
            return null;
        String[] parts = stamp.split("_");
        // Example: "1600000000_86400" gives 1600086400 seconds, and a stamp without an underscore
        // uses its single part. A non-numeric part throws NumberFormatException to the caller.
        long seconds = Long.parseLong(parts[0]) + (parts.length > 1 ? Long.parseLong(parts[1]) : 0);
        // Date takes milliseconds, hence the factor of 1000. The date is formatted in the default
        // locale's medium style.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(seconds * 1000));
    }
}
