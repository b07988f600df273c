package com.seltefen.stwingpsmarinelibrary;

import static com.seltefen.stwingpsmarinelibrary.ChartManagerActivityTest.row;
import static com.seltefen.stwingpsmarinelibrary.ChartManagerActivityTest.rowCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.storeSet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.resources.ViewIds;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AvailableChartSetsActivityTest {

    private ActivityController<AvailableChartSetsActivity> controller;

    @Before
    @After
    public void clearIndex() {
        TestSupport.clearIndex();
    }

    /** Opens the screen with the intent the status check sends for request 6. */
    private AvailableChartSetsActivity openForResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvailableChartSetsActivity.class)
                .putExtra("User", "skipper").putExtra("Pass", "secret");
        controller = Robolectric.buildActivity(AvailableChartSetsActivity.class, intent).setup();
        shadowOf(controller.get()).setCallingActivity(
                new ComponentName(RuntimeEnvironment.getApplication(),
                        "com.seltefen.stwingpsmarinelibrary.StatusCheckActivityAccountNew"));
        return controller.get();
    }

    private static View page(Activity activity) {
        return activity.findViewById(ViewIds.availableChartSets);
    }

    private static void pick(Activity activity, int position) {
        ListView list = (ListView) page(activity).findViewById(ViewIds.chartList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void pickingASetAnswersCsResult() {
        storeSet(5001, 0, "Wadden Sea", false, "");
        storeSet(5002, 3, "IJsselmeer", true, "");
        AvailableChartSetsActivity activity = openForResult();
        assertEquals("Wadden Sea | ", row(page(activity), 0));
        assertEquals("IJsselmeer | New", row(page(activity), 1));

        pick(activity, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("5002_3", shadowOf(activity).getResultIntent().getStringExtra("CSResult"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAnswersCanceledAndPickingWithoutCallerKeepsTheScreen() {
        storeSet(5001, 0, "Wadden Sea", false, "");
        AvailableChartSetsActivity activity = openForResult();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        AvailableChartSetsActivity plain = Robolectric.buildActivity(AvailableChartSetsActivity.class).setup().get();
        pick(plain, 0);
        assertFalse(plain.isFinishing());
    }

    @Test
    public void emptyTextUntilASetIsStoredThenResumeRereads() {
        AvailableChartSetsActivity activity = openForResult();
        assertEquals(0, rowCount(page(activity)));
        assertEquals(View.VISIBLE, page(activity).findViewById(ViewIds.chartListEmpty).getVisibility());

        storeSet(5001, 0, "Wadden Sea", false, "");
        controller.pause().resume();
        assertEquals(1, rowCount(page(activity)));
        assertEquals(View.GONE, page(activity).findViewById(ViewIds.chartListEmpty).getVisibility());
    }
}
