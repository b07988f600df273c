package com.seltefen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.seltefen.fragments.SettingsGeneralFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ixtatro.AppUtils;
import app.resources.ViewIds;
import app.settings.AppSettings;
import licensing.ChartIndex;
import licensing.PackageIdentity;
import pages.AboutFragment;
import pages.ConnectionFragment;

/**
 * The settings layout without a pager (res/layout-w600dp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class SettingsFragmentsAdaptiveActivityWideTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        SettingsFragmentsAdaptiveActivity.currentPage = 0;
        AppUtils.appContext = app;
        AppSettings.getInstance().initialize(app);
        ChartIndex.getInstance().init(app);
    }

    private static Fragment shown(SettingsFragmentsAdaptiveActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    @Test
    public void liteButtonsHideTheNinePageOnlyOnesAndSwapPages() {
        SettingsFragmentsAdaptiveActivity activity = SettingsFragmentsAdaptiveActivityTest.open(
                new Intent(app, SettingsFragmentsAdaptiveActivity.class));

        assertNull(activity.findViewById(ViewIds.pagerView));
        for (int id : new int[] {ViewIds.buttonCharts, ViewIds.buttonMap, ViewIds.buttonNavigation}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertTrue(activity.findViewById(ViewIds.buttonGeneral).isPressed());
        assertTrue(shown(activity) instanceof SettingsGeneralFragment);

        activity.findViewById(ViewIds.buttonAbout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(5, SettingsFragmentsAdaptiveActivity.currentPage);
        assertTrue(shown(activity) instanceof AboutFragment);
        assertFalse(activity.findViewById(ViewIds.buttonGeneral).isPressed());
        activity.highlightCurrentButton();
        assertTrue(activity.findViewById(ViewIds.buttonAbout).isPressed());
    }

    @Test
    public void directToPageOpensConnection() {
        SettingsFragmentsAdaptiveActivity activity = SettingsFragmentsAdaptiveActivityTest.open(
                new Intent(app, SettingsFragmentsAdaptiveActivity.class).putExtra("settingsDirectToPage", 0));

        assertEquals(2, SettingsFragmentsAdaptiveActivity.currentPage);
        assertTrue(activity.findViewById(ViewIds.buttonConnection).isPressed());
        assertTrue(shown(activity) instanceof ConnectionFragment);
    }

    @Test
    public void activeLicenceUsesTheSixPageOrderToo() {
        ChartIndex.getInstance().setLicense(app.getPackageName(), PackageIdentity.getLicenseTag(app), "1", 69632);
        SettingsFragmentsAdaptiveActivity activity = SettingsFragmentsAdaptiveActivityTest.open(
                new Intent(app, SettingsFragmentsAdaptiveActivity.class).putExtra("settingsDirectToPage", 0));

        assertEquals(2, SettingsFragmentsAdaptiveActivity.currentPage);
        assertTrue(activity.findViewById(ViewIds.buttonConnection).isPressed());
        assertTrue(shown(activity) instanceof ConnectionFragment);
        for (int id : new int[] {ViewIds.buttonCharts, ViewIds.buttonMap, ViewIds.buttonNavigation}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        activity.findViewById(ViewIds.buttonAbout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(activity) instanceof AboutFragment);
        activity.findViewById(ViewIds.buttonGeneral).performClick();
        assertEquals(0, SettingsFragmentsAdaptiveActivity.currentPage);
    }
}
