/*
 * Robolectric tests of the chart updates screen. A test stores sets, launches the activity with a
 * "Source" extra, and reads the single hosted fragment, whose list should hold only the sets
 * stored with the new flag. It reuses the row helpers of ChartManagerActivityTest, and clears the
 * shared chart index around each test.
 */
package com.seltefen.stwingpsmarinelibrary;

import static com.seltefen.stwingpsmarinelibrary.ChartManagerActivityTest.row;
import static com.seltefen.stwingpsmarinelibrary.ChartManagerActivityTest.rowCount;
import static org.junit.Assert.assertEquals;
import static testsupport.TestSupport.storeSet;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;
import testsupport.TestSupport;
import pages.ChartUpdatesFragment;

@RunWith(RobolectricTestRunner.class)
public class ChartUpdatesActivityTest {

    @Before
    @After
    public void clearIndex() {
        TestSupport.clearIndex();
    }

    private static Fragment open() {
        // The extra is passed on to the fragment as an argument, as listsTheSetsMarkedNew checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartUpdatesActivity.class)
                .putExtra("Source", "test");
        ChartUpdatesActivity activity = Robolectric.buildActivity(ChartUpdatesActivity.class, intent).setup().get();
        // There is no idle here, so the rows are expected to be filled during setup. The screen's
        // fragment is taken to be the first one in the manager.
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void listsTheSetsMarkedNew() {
        storeSet(5001, 0, "Wadden Sea", false, "");
        // The fourth argument is true only for this set, and only this set is listed, with "New"
        // as its detail.
        storeSet(5002, 3, "IJsselmeer", true, "");
        Fragment fragment = open();
        assertEquals(ChartUpdatesFragment.class, fragment.getClass());
        assertEquals("test", fragment.getArguments().getString("Source"));
        assertEquals(1, rowCount(fragment.getView()));
        assertEquals("IJsselmeer | New", row(fragment.getView(), 0));
    }

    @Test
    public void emptyTextWhenNoSetIsNew() {
        storeSet(5001, 0, "Wadden Sea", false, "");
        View page = open().getView();
        TextView empty = (TextView) page.findViewById(ViewIds.chartListEmpty);
        assertEquals(0, rowCount(page));
        // With zero rows, the empty text view is shown in place of the list.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No new chart sets.", empty.getText().toString());
    }
}
