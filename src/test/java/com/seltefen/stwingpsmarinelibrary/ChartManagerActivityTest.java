/*
 * Robolectric tests of the chart manager screen. Each test stores chart sets in the shared chart
 * index with storeSet, launches the activity through open (with or without a ChartGUID extra), and
 * then inspects the pager adapter, its pages and their list rows. The chart index and the loaded
 * network are process-wide, so clearIndex resets both before and after every test to keep one
 * test's sets or map from leaking into the next. The static row and rowCount helpers read list
 * rows straight from the adapter and are also used by ChartUpdatesActivityTest.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.loadNetwork;
import static testsupport.TestSupport.storeSet;

import android.app.ActionBar;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.IntegerIds;
import app.resources.ViewIds;
import chart.AppContext;
import licensing.ChartIndex;
import pages.ChartFragment;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChartManagerActivityTest {

    /**
     * Used both as the ChartGUID extra and as the base name of a stored chart file, so a test can
     * check that the launch extra selects the tab and checks the matching row.
     */
    static final String GUID = "6f1c2a7e-0000-4000-8000-000000000001";

    /** Empties the process-wide chart index and the map store (before and after each test). */
    @Before
    @After
    public void clearIndex() {
        TestSupport.clearIndex();
        // Without this, the network that chartGuidMarksItsFileAndIsLoadedFollowsTheMapStore loads
        // would stay loaded and change isLoaded in later tests.
        AppContext.getInstance().unloadNetwork();
    }

    /** The title and detail texts of a list row. */
    static String row(View page, int position) {
        // Reads the adapter item, not a rendered row, so this works for rows that are off screen.
        // Each item must be a Map keyed "title" and "detail", or the cast fails.
        Map<?, ?> item = (Map<?, ?>) ((ListView) page.findViewById(ViewIds.chartList)).getItemAtPosition(position);
        return item.get("title") + " | " + item.get("detail");
    }

    static int rowCount(View page) {
        return ((ListView) page.findViewById(ViewIds.chartList)).getCount();
    }

    private ChartManagerActivity open(String chartGuid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartManagerActivity.class);
        // With no extra, the activity picks its default tab;
        // openingTabForNoChartsChartGuidOrNeither covers both cases.
        if (chartGuid != null)
            intent.putExtra("ChartGUID", chartGuid);
        // setup runs create, start and resume, and idle then runs the posted work, so the pages
        // hold their rows before a test reads them.
        ChartManagerActivity activity = Robolectric.buildActivity(ChartManagerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static ViewPager pager(ChartManagerActivity activity) {
        return (ViewPager) activity.findViewById(ViewIds.chartManagerPager);
    }

    private static ChartManagerActivity.ChartPagerAdapter adapter(ChartManagerActivity activity) {
        return (ChartManagerActivity.ChartPagerAdapter) pager(activity).getAdapter();
    }

    @Test
    public void chartManagerShowsTabsOverviewAndRefreshedCharts() {
        // The expected date below is 1600003600000 ms, which is the sum of the two parts of
        // "1600000000_3600" (1600003600 seconds) in milliseconds. The count in "Files: 2" matches
        // the two file names passed here.
        storeSet(5001, 0, "Wadden Sea", false, "1600000000_3600", "area.DB", "harbour.DB");
        ChartManagerActivity activity = open(null);
        ChartManagerActivity.ChartPagerAdapter adapter = adapter(activity);

        // The action bar must show the up arrow.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(3, adapter.getCount());
        assertEquals("Available chart sets", adapter.getPageTitle(0).toString());
        assertEquals("Overview", adapter.getPageTitle(1).toString());
        assertEquals("Charts", adapter.getPageTitle(2).toString());
        // The expected text is built with the default-locale MEDIUM format, so the assertion holds
        // in any locale the tests run in.
        String date = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM)
                .format(new java.util.Date(1600003600000L));
        assertEquals("Wadden Sea | Files: 2, updated " + date, row(adapter.getExistingFragment(0).getView(), 0));

        // Selecting the charts tab re-reads the files stored since it was made.
        View charts = adapter.getExistingFragment(1).getView();
        // Index 1 returns the charts page, which the third test casts to ChartFragment, although
        // that page sits at pager position 2. It still shows the two files stored above.
        assertEquals(2, rowCount(charts));
        // The files change after the page was built, so the count stays 2 until the tab is
        // selected again.
        ChartIndex.getInstance().setChartFiles(5001, 0, new ArrayList<String>(Arrays.asList("a.DB", "b.DB", "c.DB")));
        pager(activity).setCurrentItem(2);
        // The refresh runs as posted work and is only visible after idle.
        idle();
        assertEquals(3, rowCount(charts));
        // The detail column of a chart row is the name of its set.
        assertEquals("c.DB | Wadden Sea", row(charts, 2));
    }

    @Test
    public void openingTabForNoChartsChartGuidOrNeither() {
        // No sets are stored, so the first tab opens even with a GUID.
        assertEquals(0, pager(open(GUID)).getCurrentItem());
        storeSet(5001, 0, "Wadden Sea", false, "", "area.DB");
        // Once a set exists, no extra opens the overview (position 1) and a GUID opens the charts
        // tab (position 2). Here the set has no file named after the GUID, so only the extra
        // decides.
        assertEquals(1, pager(open(null)).getCurrentItem());
        assertEquals(2, pager(open(GUID)).getCurrentItem());
    }

    @Test
    public void chartGuidMarksItsFileAndIsLoadedFollowsTheMapStore() throws Exception {
        storeSet(5001, 0, "Wadden Sea", false, "", "area.DB", GUID + ".DB");
        ChartFragment charts = (ChartFragment) adapter(open(GUID)).getExistingFragment(1);
        ListView list = (ListView) charts.getView().findViewById(ViewIds.chartList);
        // Row 1 is GUID + ".DB", the file named after the launch extra.
        assertEquals(1, list.getCheckedItemPosition());
        assertFalse(charts.isLoaded());

        // isLoaded turns true after the map is loaded, without the page being rebuilt, so it reads
        // the shared map store each time it is called.
        loadNetwork("map " + GUID + " 1.0 River\nsection 0 10\n");
        assertTrue(charts.isLoaded());
    }

    @Test
    public void tabOrderAndPositionsForThreeAndTwoTabs() {
        ChartManagerActivity activity = open(null);
        ChartManagerActivity.ChartPagerAdapter three = adapter(activity);
        // getTabType maps a position to a tab type (0 overview, 1 charts, 2 chart sets), and
        // getPositionForTab is its inverse.
        assertEquals(2, three.getTabType(0));
        assertEquals(0, three.getTabType(1));
        assertEquals(1, three.getTabType(2));
        assertEquals(0, three.getPositionForTab(2));
        assertEquals(1, three.getPositionForTab(0));
        assertEquals(2, three.getPositionForTab(1));

        // Any other pair of flags gives two tabs: overview, charts.
        final Resources res = activity.getResources();
        // Overrides only tabLayoutFlag, which becomes 0, and delegates every other id, so the
        // adapter built on it takes the two-tab layout.
        final Resources twoTabRes = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getInteger(int id) {
                return id == IntegerIds.tabLayoutFlag ? 0 : res.getInteger(id);
            }
        };
        // Only the new adapter sees the altered resources; the activity and its own three-tab
        // adapter keep theirs.
        Context twoTabContext = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return twoTabRes;
            }
        };
        // ChartPagerAdapter is an inner class, so it needs the activity as its outer instance. The
        // empty Bundle gives it no saved state.
        ChartManagerActivity.ChartPagerAdapter two = activity.new ChartPagerAdapter(
                twoTabContext, activity.getSupportFragmentManager(), new Bundle());
        assertEquals(2, two.getCount());
        assertEquals(0, two.getTabType(0));
        assertEquals(1, two.getTabType(1));
        assertEquals(0, two.getPositionForTab(0));
        assertEquals(1, two.getPositionForTab(1));
        // The chart-sets type has no tab in this layout, so its position is -1.
        assertEquals(-1, two.getPositionForTab(2));
        assertEquals("Overview", two.getPageTitle(0).toString());
        // getItem builds a fresh fragment for a position; position 1 is the charts tab here.
        Fragment item = two.getItem(1);
        assertTrue(item instanceof ChartFragment);
    }
}
