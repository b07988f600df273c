/*
 * Robolectric tests of the data plotter and meteogram screen. Before each test, three chart sets
 * are stored, and their names become the data sources. Tests open the activity with the
 * isMeteogram extra, write semicolon-separated data files into a clouddata folder under the
 * service's data path, and set selection flags in the plotter preferences. They then read back the
 * date text, the series text and PlotView.series. parameterTree and dataSourceTree are static
 * fields of DataPlotterActivity, so every activity and the settings screen share the same TreeNode
 * objects. Selections are stored under the keys that prefKey builds.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.storeSet;
import static testsupport.TestSupport.text;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NavUtils;

import com.seltefen.dataplotter.DataPlotterSettings;
import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity.TreeNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import app.ixtatro.AppUtils;
import app.resources.ViewIds;
import app.settings.AppSettings;
import licensing.ChartIndex;
import plotter.DataPlotterFragment;
import plotter.PlotView;
import storage.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class DataPlotterActivityTest {

    @Before
    public void storeChartSets() throws Exception {
        // The index must be initialised before storeSet can add to it.
        ChartIndex.getInstance().init(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"Zeeland", "Baltic", "Markermeer"}) {
            // The id is 500 plus the name length: Zeeland gives 507, Baltic 506 and Markermeer
            // 510, so all three ids differ. The second argument is the first letter widened to an
            // int, for example 'Z' gives 90.
            storeSet(500 + name.length(), name.charAt(0), name, false, "");
        }
    }

    private ActivityController<DataPlotterActivity> open(boolean meteogram) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataPlotterActivity.class)
                .putExtra("isMeteogram", meteogram);
        // Returns the controller and not the activity, so tests can recreate, pause or resume the
        // same screen.
        return Robolectric.buildActivity(DataPlotterActivity.class, intent).setup();
    }

    // a data file of the data service stand-in
    private static void writeSource(String name, String lines) throws Exception {
        // The file is named after the set with ".txt" appended. mkdirs creates the folder on first
        // use, and writeString replaces any earlier content.
        File dir = new File(ServiceLocator.getInstance(RuntimeEnvironment.getApplication())
                .getDataPath().getFile(), "clouddata");
        dir.mkdirs();
        Files.writeString(new File(dir, name + ".txt").toPath(), lines);
    }

    private static String plotted(DataPlotterActivity activity) {
        ArrayList<String> series = new ArrayList<String>();
        // Each series is a list of [x, y] points. Its points are joined with no separator, and the
        // series are then listed with commas, for example "[[6.0, 7.5][12.5, 9.0], [18.0, 4.0]]".
        for (List<float[]> points : ((PlotView) activity.findViewById(ViewIds.plotView)).series) {
            String line = "";
            for (float[] point : points)
                line += Arrays.toString(point);
            series.add(line);
        }
        return series.toString();
    }

    private static int noDataShown(DataPlotterActivity activity) {
        return activity.findViewById(ViewIds.plotNoDataText).getVisibility();
    }

    private static String dateText(int year, int month, int day) {
        // Months are zero-based, so (2025, 5, 1) is 1 June 2025. The default-locale FULL format
        // gives the same text the activity shows.
        Date date = new GregorianCalendar(year, month, day).getTime();
        return "Date: " + DateFormat.getDateInstance(DateFormat.FULL).format(date);
    }

    private static SharedPreferences prefs() {
        return DataPlotterSettings.getPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void plotterShowsTodayWithoutSeriesAndOnePlotAfterRecreation() {
        ActivityController<DataPlotterActivity> screen = open(true);
        DataPlotterActivity activity = screen.get();

        assertEquals("Meteogram", activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.dataPlotterFragment)
                instanceof DataPlotterFragment);
        Calendar today = Calendar.getInstance();
        assertEquals(dateText(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH)), text(activity, ViewIds.plotDateText));
        ArrayList<View> noData = new ArrayList<View>();
        // Exactly one view carries the no-data message, so the screen holds a single plot.
        activity.getWindow().getDecorView().findViewsWithText(noData,
                "No data is loaded for this date.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, noData.size());
        assertEquals("No series selected. Choose parameters and a data source in the settings.",
                text(activity, ViewIds.plotSeriesText));

        // a second screen has its own plot; a recreated screen (rotation) holds one plot and its date
        DataPlotterActivity second = open(false).get();
        // The null picker is enough because only the date numbers are used; month 5 is June.
        activity.onDateSet(null, 2025, 5, 1);
        assertEquals(dateText(2025, 5, 1), text(activity, ViewIds.plotDateText));
        // The second screen keeps today's date, so a picked date is not shared between instances.
        assertNotEquals(dateText(2025, 5, 1), text(second, ViewIds.plotDateText));
        // Recreation (as on rotation) must not add a second plot fragment to the container, and
        // the picked date must survive it.
        activity = screen.recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(ViewIds.dataPlotterFragment)).getChildCount());
        assertEquals(dateText(2025, 5, 1), text(activity, ViewIds.plotDateText));
    }

    @Test
    public void downloadPlotsTheSelectedSeriesOfThePickedDateFromTheDataFiles() throws Exception {
        DataPlotterActivity activity = open(false).get();
        assertEquals("Data plotter", activity.getTitle().toString());

        assertTrue(shadowOf(activity).clickMenuItem(ViewIds.cloudDataDate));
        // The date dialog is only shown after the main looper runs.
        ShadowLooper.idleMainLooper();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.updateDate(2025, 5, 1);
        // The positive button delivers the updated date to the activity, the same as calling
        // onDateSet.
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(dateText(2025, 5, 1), text(activity, ViewIds.plotDateText));

        // Each line is date time;category;parameter;value. The 2 June line is dropped because it
        // falls outside the picked day. Baltic's 12:30 wind speed becomes x 12.5, and it is
        // plotted after the 06:00 point, so points are ordered by time, not by file order.
        writeSource("Baltic", "2025-06-01 12:30;Wind;Speed;9\n2025-06-01 06:00;Wind;Speed;7.5\n"
                + "2025-06-02 06:00;Wind;Speed;3\n2025-06-01 06:00;Air;Pressure - Observed;1013\n");
        // Only selected parameters are plotted, so the 270 direction line adds nothing. The "#
        // knots" line adds no point either.
        writeSource("Zeeland", "# knots\n2025-06-01 18:00;Wind;Speed;4\n"
                + "2025-06-01 00:00;Air;Pressure - Observed;1009\n2025-06-01 03:00;Wind;Direction;270\n");
        prefs().edit().putBoolean("Params_Wind_Speed", true).putBoolean("Params_Air_Pressure - Observed", true)
                .putBoolean("Sources_Chart sets_Baltic", true).putBoolean("Sources_Chart sets_Zeeland", true)
                .commit();
        shadowOf(activity).clickMenuItem(ViewIds.cloudDataDownload);

        // Series are grouped by parameter, then by source, which gives four series and five points
        // in the expected plot.
        assertEquals("Wind: Speed (Baltic)\nWind: Speed (Zeeland)\nAir: Pressure - Observed (Baltic)\n"
                + "Air: Pressure - Observed (Zeeland)", text(activity, ViewIds.plotSeriesText));
        assertEquals("[[6.0, 7.5][12.5, 9.0], [18.0, 4.0], [6.0, 1013.0], [0.0, 1009.0]]", plotted(activity));
        assertEquals(View.GONE, noDataShown(activity));

        // No line is dated 3 June, so the no-data text replaces the plot view.
        activity.onDateSet(null, 2025, 5, 3);
        assertEquals(View.VISIBLE, noDataShown(activity));
        assertEquals(View.GONE, activity.findViewById(ViewIds.plotView).getVisibility());
    }

    @Test
    public void settingsStoreEachTickAndTheMeteogramPlotsItOnComingBack() throws Exception {
        // %tF formats today as yyyy-MM-dd, so this point lands on the meteogram's default date; %n
        // ends the line.
        writeSource("Zeeland", String.format("%tF 09:00;Swell;Period;8%n", Calendar.getInstance()));
        ActivityController<DataPlotterActivity> screen = open(true);
        DataPlotterActivity activity = screen.get();
        AppUtils.appContext = RuntimeEnvironment.getApplication();

        assertTrue(shadowOf(activity).clickMenuItem(ViewIds.cloudDataSettings));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataPlotterSettings.class.getName(), started.getComponent().getClassName());
        // The meteogram flag is carried over to the settings screen.
        assertTrue(started.getBooleanExtra("isMeteogram", false));
        assertTrue(AppSettings.getInstance().isInitialized());

        // Built from the captured intent, so the settings screen gets the same extras and shows
        // the meteogram title.
        DataPlotterSettings settings = Robolectric.buildActivity(DataPlotterSettings.class, started)
                .setup().get();
        assertEquals("Meteogram settings", settings.getTitle().toString());
        // Swell is category 2 and Period is its item 4. Zeeland is child 2 of the only source
        // category because sources are sorted (Baltic, Markermeer, Zeeland). The labelView fields
        // are set by the settings screen.
        TreeNode swellPeriod = DataPlotterActivity.parameterTree.children.get(2).children.get(4);
        TreeNode zeeland = DataPlotterActivity.dataSourceTree.children.get(0).children.get(2);
        assertEquals("Period", swellPeriod.labelView.getText().toString());
        // Each click stores its flag at once; the preferences are checked below without leaving
        // the settings screen.
        swellPeriod.labelView.performClick();
        zeeland.labelView.performClick();

        assertTrue(prefs().getBoolean("Params_Swell_Period", false));
        assertTrue(prefs().getBoolean("Sources_Chart sets_Zeeland", false));
        // Coming back re-reads the selections and replots. The 09:00 line becomes the point [9.0,
        // 8.0].
        screen.pause().resume();
        assertEquals("Swell: Period (Zeeland)", text(activity, ViewIds.plotSeriesText));
        assertEquals("[[9.0, 8.0]]", plotted(activity));
    }

    @Test
    public void homeNavigatesUpToTheManifestParent() {
        DataPlotterActivity activity = open(false).get();

        // navigateUpFromSameTask hands this intent to the system, which Robolectric does not follow.
        assertEquals("com.seltefen.stwingpsmarinelibrary.MainActivity",
                NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        // Only checks that the home item is handled.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
    }

    @Test
    public void treesHaveSixCategoriesWithTheirItemsAndSortedSources() {
        open(false);

        TreeNode params = DataPlotterActivity.parameterTree;
        assertEquals("Params", params.title);
        ArrayList<String> categories = new ArrayList<String>();
        ArrayList<Integer> sizes = new ArrayList<Integer>();
        for (TreeNode category : params.children) {
            categories.add(category.title);
            sizes.add(category.children.size());
            assertEquals(1, category.level);
            // Categories sit at level 1 and their items at level 2.
            for (TreeNode item : category.children)
                assertEquals(2, item.level);
        }
        assertEquals(Arrays.asList("Wind", "Waves", "Swell", "Wind sea", "Air", "Water"), categories);
        // 31 parameters in all; Air is the largest category, with 8.
        assertEquals(Arrays.asList(4, 5, 5, 5, 8, 4), sizes);
        assertEquals("Pressure - Observed", params.children.get(4).children.get(1).title);
        assertEquals("Water level - Forecast", params.children.get(5).children.get(2).title);

        // All three stored sets fall under one source category and are listed in alphabetical
        // order, not in the order they were stored.
        assertEquals(1, DataPlotterActivity.dataSourceTree.children.size());
        assertEquals("[Baltic, Markermeer, Zeeland]",
                DataPlotterActivity.dataSourceTree.children.get(0).children.toString());
    }

    @Test
    public void prefKeyJoinsTheTitlesAndSelectionsRoundTrip() {
        open(false);
        TreeNode params = DataPlotterActivity.parameterTree;
        // Arguments are the tree, a category index and an item index. The three titles are joined
        // with underscores, and their spaces are kept, as in "Params_Air_Humidity - Observed".
        assertEquals("Params_Wind_Speed", DataPlotterActivity.prefKey(params, 0, 0));
        assertEquals("Params_Air_Humidity - Observed", DataPlotterActivity.prefKey(params, 4, 5));
        assertEquals("Sources_Chart sets_Markermeer",
                DataPlotterActivity.prefKey(DataPlotterActivity.dataSourceTree, 0, 1));

        // Loads the stored state first, so the test starts from what is saved; Wind sea's second
        // item is not selected there.
        DataPlotterActivity.loadSelections(prefs(), params);
        assertFalse(params.children.get(3).children.get(1).selected);
        params.children.get(3).children.get(1).selected = true;
        params.children.get(5).children.get(3).selected = true;
        // Saves every item's flag under its prefKey. Clearing all flags in memory and loading
        // again then proves that exactly the two set flags come back.
        DataPlotterActivity.saveSelections(prefs(), params);
        for (TreeNode category : params.children)
            for (TreeNode item : category.children)
                item.selected = false;

        DataPlotterActivity.loadSelections(prefs(), params);
        int selected = 0;
        for (TreeNode category : params.children)
            for (TreeNode item : category.children)
                selected += item.selected ? 1 : 0;
        assertEquals(2, selected);
        assertTrue(params.children.get(3).children.get(1).selected);
        // Item 3 of Water is "Water level - Observed", so its key holds the second saved flag.
        assertTrue(prefs().getBoolean("Params_Water_Water level - Observed", false));
    }
}
