/*
 * Tests the screen that lists the chart sets offered to an account and returns the picked set to
 * its caller. openForResult builds the screen with user and password extras and a calling
 * activity. answer feeds the list fragment's handler a reply made in the test, so no server is
 * involved. Row text and row counts come from helpers shared with ChartManagerActivityTest.
 */
package com.seltefen.stwingpsmarinelibrary;

import static com.seltefen.stwingpsmarinelibrary.ChartManagerActivityTest.row;
import static com.seltefen.stwingpsmarinelibrary.ChartManagerActivityTest.rowCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.field;
import static testsupport.TestSupport.text;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.seltefen.fragments.AvailableChartSetsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceIds;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AvailableChartSetsActivityTest {

    /** Opens the screen with the intent the status check sends for request 6. */
    private AvailableChartSetsActivity openForResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvailableChartSetsActivity.class)
                .putExtra("User", "skipper").putExtra("Pass", "secret");
        AvailableChartSetsActivity activity =
                Robolectric.buildActivity(AvailableChartSetsActivity.class, intent).setup().get();
        // The calling activity is set after setup, so only the result-returning step depends on
        // it. The plain screen at the end of the file has no caller.
        shadowOf(activity).setCallingActivity(
                new ComponentName(RuntimeEnvironment.getApplication(),
                        "com.seltefen.stwingpsmarinelibrary.StatusCheckActivityAccountNew"));
        return activity;
    }

    private static View page(Activity activity) {
        return activity.findViewById(ViewIds.availableChartSets);
    }

    private static void pick(Activity activity, int position) {
        ListView list = (ListView) page(activity).findViewById(ViewIds.chartList);
        // performItemClick needs the row's view, so it is taken from the adapter, and the position
        // is passed as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Hands the list an answer the test makes in place of the server's, as the status check tests do. */
    private static void answer(AvailableChartSetsActivity activity, String data) throws Exception {
        // The handler is a private field of the fragment and is reached by reflection. A reply is
        // message 0 carrying its text under CheckData.
        Handler handler = (Handler) field(AvailableChartSetsFragment.class,
                activity.getSupportFragmentManager().findFragmentById(ViewIds.availableChartSets), "handler");
        Message m = handler.obtainMessage(0);
        m.getData().putString("CheckData", data);
        handler.dispatchMessage(m);
    }

    @Test
    public void theServersRefusalIsShownWithItsCode() {
        View page = page(openForResult());
        // No reply has been handed over here, yet the empty view already shows the text for error
        // 13 with its code appended.
        assertEquals(0, rowCount(page));
        assertEquals(text(ResourceIds.errorCode13) + " (code: 13)", text(page, ViewIds.chartListEmpty));
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.chartListEmpty).getVisibility());
    }

    @Test
    public void offeredSetsAreListedAndPickingOneAnswersCsResult() throws Exception {
        AvailableChartSetsActivity activity = openForResult();
        // The reply is a count followed by, for each set, its id, a second number and its name:
        // 5001, 0, Wadden Sea and then 5002, 3, IJsselmeer.
        answer(activity, "2\n5001\n0\nWadden Sea\n5002\n3\nIJsselmeer");
        assertEquals("Wadden Sea | ", row(page(activity), 0));
        assertEquals("IJsselmeer | ", row(page(activity), 1));

        pick(activity, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result joins the picked set's id and its second number with an underscore, so row 1
        // gives 5002 and 3, which makes "5002_3".
        assertEquals("5002_3", shadowOf(activity).getResultIntent().getStringExtra("CSResult"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAnswersCanceledAndPickingWithoutCallerKeepsTheScreen() throws Exception {
        AvailableChartSetsActivity activity = openForResult();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // A screen opened with no calling activity stays open when a set is picked, unlike the one
        // opened for a result.
        AvailableChartSetsActivity plain = Robolectric.buildActivity(AvailableChartSetsActivity.class).setup().get();
        answer(plain, "1\n5001\n0\nWadden Sea");
        pick(plain, 0);
        assertFalse(plain.isFinishing());
    }
}
