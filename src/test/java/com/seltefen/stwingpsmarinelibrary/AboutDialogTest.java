package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.seltefen.wingps_marine_lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import app.ixtatro.AppUtils;
import app.resources.IntegerIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import licensing.ChartIndex;
import licensing.PackageIdentity;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The about screen, noting the layout it chose. */
    public static class RecordingAboutDialog extends AboutDialog {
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

    private String text(AboutDialog about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    private String opened(AboutDialog about, int buttonText) {
        NoGpsDialogTest.clickText(about.findViewById(android.R.id.content), app.getString(buttonText));
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    @Test
    public void liteAboutShowsItsFactsAndButtons() {
        RecordingAboutDialog about = open();

        assertEquals(LayoutIds.aboutStandard, about.layout);
        assertTrue(text(about, ViewIds.aboutCopyright).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertEquals(app.getString(R.string.lastUpdateNever), text(about, ViewIds.lastUpdateValue));
        assertEquals("1.0 (" + app.getString(ResourceIds.versionSuffix) + ")", text(about, ViewIds.aboutVersion));
        assertEquals(PackageIdentity.getIdentity(app), text(about, ViewIds.aboutBuild));
        assertEquals(View.GONE, about.findViewById(ViewIds.aboutNoteContainer).getVisibility());
        assertEquals(View.GONE, about.findViewById(ViewIds.aboutLastUpdateContainer).getVisibility());

        assertEquals("http://www.chartvendor.example", opened(about, R.string.aboutUrlButton));
        assertEquals(app.getString(ResourceIds.helpUrl), opened(about, R.string.faqButton));
        // the lite edition bundles no help file
        assertEquals(app.getString(ResourceIds.helpUrl), opened(about, R.string.helpButton));
        NoGpsDialogTest.clickText(about.findViewById(android.R.id.content), app.getString(R.string.okButtonText));
        assertTrue(about.isFinishing());
    }

    @Test
    public void storedDatesAreShown() {
        long lastUpdate = 1600000000000L;
        app.getSharedPreferences("Seltefen.DKW1800.Settings", Context.MODE_PRIVATE).edit()
                .putLong("lastUpdate", lastUpdate).commit();
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        cell.productId = app.getResources().getInteger(IntegerIds.editionCode);
        cell.updateStamp = "1600000000_3600";
        ChartIndex.getInstance().addLicense(cell);

        AboutDialog about = open();

        assertEquals(DateFormat.getLongDateFormat(app).format(new Date(lastUpdate)), text(about, ViewIds.lastUpdateValue));
        assertEquals(View.VISIBLE, about.findViewById(ViewIds.aboutLastUpdateContainer).getVisibility());
        Date stamp = new Date(1600003600000L);
        assertEquals(app.getString(ResourceIds.lastUpdateLabel) + " " + DateFormat.getLongDateFormat(app).format(stamp)
                + " " + DateFormat.getTimeFormat(app).format(stamp), text(about, ViewIds.aboutLastUpdate));
    }

    private void license(int edition) {
        ChartIndex.getInstance().setLicense(app.getPackageName(), PackageIdentity.getLicenseTag(app), "1", edition);
    }

    @Test
    public void layoutFollowsTheEditionCode() {
        int[][] choices = {{69632, LayoutIds.aboutMarine}, {102402, LayoutIds.aboutMarine},
                {69633, LayoutIds.aboutMarinePlus}, {102403, LayoutIds.aboutMarinePlus},
                {899923, LayoutIds.about899923}, {899924, LayoutIds.aboutGeneric}, {899922, LayoutIds.about899922},
                {app.getResources().getInteger(IntegerIds.platformCode), LayoutIds.aboutPlatform},
                {12345, LayoutIds.aboutGeneric}};
        for (int[] choice : choices) {
            license(choice[0]);
            assertEquals("edition " + choice[0], choice[1], open().layout);
        }
        // a licence record with an expiry stamp makes a trial
        assertTrue(!AppUtils.isTrial());
        ChartIndex.ChartCell trial = new ChartIndex.ChartCell();
        trial.productId = 899922;
        trial.updateStamp = "1600000000_0";
        ChartIndex.getInstance().addLicense(trial);
        license(899922);
        assertTrue(AppUtils.isTrial());
        assertEquals(LayoutIds.about899922Trial, open().layout);
    }
}
