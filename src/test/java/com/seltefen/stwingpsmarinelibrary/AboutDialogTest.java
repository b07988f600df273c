/*
 * Opens the about activity under Robolectric and checks the facts it shows, the links its buttons
 * open and the layout it picks for each edition code and for a trial licence. A subclass records
 * the layout id passed to setContentView, so tests assert the choice without inspecting views.
 * ChartIndex is reset before each test, and addRecord puts licence records into it whose stamp
 * strings drive the last-update line and the trial state.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.click;
import static testsupport.TestSupport.text;

import android.app.Application;
import android.text.format.DateFormat;
import android.view.View;

import com.seltefen.settings.SettingsFragmentsAdaptiveActivityTest;
import com.seltefen.wingps_marine_lite.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import app.ixtatro.AppUtils;
import app.resources.*;
import app.settings.AppSettings;
import licensing.*;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The about screen, noting the layout it chose. */
    public static class RecordingAboutDialog extends AboutDialog {
        /**
         * The layout resource id most recently passed to setContentView.
         */
        int layout;

        @Override
        public void setContentView(int layoutResID) {
            layout = layoutResID;
            super.setContentView(layoutResID);
        }
    }

    @Before
    public void reset() {
        AppUtils.appContext = app;
        ChartIndex.getInstance().init(app);
    }

    private RecordingAboutDialog open() {
        return Robolectric.buildActivity(RecordingAboutDialog.class).setup().get();
    }

    /**
     * Clicks the button labelled with the given string and returns the data URI of the intent that
     * button started.
     */
    private static String opened(AboutDialog about, int button) {
        click(about.findViewById(android.R.id.content), about.getString(button));
        return shadowOf(about).getNextStartedActivity().getDataString();
    }

    /**
     * Adds a licence record with the given edition code and update stamp to the shared ChartIndex.
     */
    private static void addRecord(int edition, String stamp) {
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        cell.productId = edition;
        cell.updateStamp = stamp;
        ChartIndex.getInstance().addLicense(cell);
    }

    @Test
    public void liteAboutShowsItsFactsAndButtons() {
        RecordingAboutDialog about = open();

        assertEquals(LayoutIds.aboutStandard, about.layout);
        assertTrue(text(about, ViewIds.aboutCopyright).contains("" + Calendar.getInstance().get(Calendar.YEAR)));
        assertEquals(app.getString(R.string.lastUpdateNever), text(about, ViewIds.lastUpdateValue));
        assertEquals("1.0 (" + app.getString(ResourceIds.versionSuffix) + ")", text(about, ViewIds.aboutVersion));
        assertEquals(PackageIdentity.getIdentity(app), text(about, ViewIds.aboutBuild));
        // With no stored update, both the note container and the last-update container stay
        // hidden.
        assertEquals(View.GONE, about.findViewById(ViewIds.aboutNoteContainer).getVisibility());
        assertEquals(View.GONE, about.findViewById(ViewIds.aboutLastUpdateContainer).getVisibility());

        assertEquals("http://www.chartvendor.example", opened(about, R.string.aboutUrlButton));
        assertEquals(app.getString(ResourceIds.helpUrl), opened(about, R.string.faqButton));
        assertEquals(app.getString(ResourceIds.helpUrl), opened(about, R.string.helpButton)); // no help file
        click(about.findViewById(android.R.id.content), app.getString(R.string.okButtonText));
        assertTrue(about.isFinishing());
    }

    @Test
    public void storedDatesAreShown() {
        // AppSettings is initialized here because reset in this class does not initialize it, and
        // setLastUpdate needs it ready.
        AppSettings.getInstance().initialize(app);
        AppSettings.getInstance().setLastUpdate(1600000000000L);
        // The record uses the edition code from the build's own resources.
        addRecord(app.getResources().getInteger(IntegerIds.editionCode), "1600000000_3600");

        AboutDialog about = open();

        java.text.DateFormat date = DateFormat.getLongDateFormat(app);
        assertEquals(date.format(new Date(1600000000000L)), text(about, ViewIds.lastUpdateValue));
        assertEquals(View.VISIBLE, about.findViewById(ViewIds.aboutLastUpdateContainer).getVisibility());
        // The stamp "1600000000_3600" is read as two numbers of seconds that are added: 1600000000
        // + 3600 = 1600003600 s, which is 1600003600000 ms, shown in the device's date and time
        // formats.
        Date stamp = new Date(1600003600000L);
        assertEquals(app.getString(ResourceIds.lastUpdateLabel) + " " + date.format(stamp) + " "
                + DateFormat.getTimeFormat(app).format(stamp), text(about, ViewIds.aboutLastUpdate));
    }

    @Test
    public void layoutFollowsTheEditionCode() {
        // Each pair is an edition code and the layout it must select. Both 899924 and the unknown
        // 12345 fall back to the generic layout.
        int[][] choices = {{102402, LayoutIds.aboutMarine}, {69633, LayoutIds.aboutMarinePlus},
                {899923, LayoutIds.about899923}, {899924, LayoutIds.aboutGeneric}, {899922, LayoutIds.about899922},
                {app.getResources().getInteger(IntegerIds.platformCode), LayoutIds.aboutPlatform},
                {12345, LayoutIds.aboutGeneric}};
        for (int[] choice : choices) {
            SettingsFragmentsAdaptiveActivityTest.license(choice[0]);
            assertEquals("edition " + choice[0], choice[1], open().layout);
        }
        // the licence record of a trial carries an expiry stamp
        assertFalse(AppUtils.isTrial());
        // Adding a record for 899922 before licensing that edition makes isTrial true and switches
        // to the trial variant of that edition's layout.
        addRecord(899922, "1600000000_0");
        SettingsFragmentsAdaptiveActivityTest.license(899922);
        assertTrue(AppUtils.isTrial());
        assertEquals(LayoutIds.about899922Trial, open().layout);
    }
}
