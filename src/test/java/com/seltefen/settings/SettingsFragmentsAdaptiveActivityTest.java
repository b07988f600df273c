package com.seltefen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.viewpager.widget.ViewPager;

import com.seltefen.connection.ConnectionSettingsActivity;
import com.seltefen.fragments.SettingsGeneralFragment;
import com.seltefen.instruments.InstrumentSettingsActivity;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.UserAccountActivity;
import com.seltefen.wingps_marine_lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

import app.ixtatro.AppUtils;
import app.resources.ResourceIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;
import app.settings.AppSettings;
import licensing.ChartIndex;
import licensing.PackageIdentity;
import pages.AboutFragment;
import pages.AlarmFragment;
import pages.ChartFragment;
import pages.ConnectionFragment;
import pages.DisplayFragment;
import pages.InstrumentFragment;
import pages.MapFragment;
import pages.NavigationFragment;
import storage.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentsAdaptiveActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        SettingsFragmentsAdaptiveActivity.currentPage = 0;
        AppUtils.appContext = app;
        AppSettings.getInstance().initialize(app);
        ChartIndex.getInstance().init(app);
    }

    private void license(int edition) {
        ChartIndex.getInstance().setLicense(app.getPackageName(), PackageIdentity.getLicenseTag(app), "1", edition);
    }

    static SettingsFragmentsAdaptiveActivity open(Intent intent) {
        return Robolectric.buildActivity(SettingsFragmentsAdaptiveActivity.class, intent).setup().get();
    }

    static View page(SettingsFragmentsAdaptiveActivity activity, int position) {
        ViewPager pager = activity.findViewById(ViewIds.pagerView);
        pager.setCurrentItem(position);
        return ((SettingsFragmentsAdaptiveActivity.SettingsPagerAdapter) pager.getAdapter())
                .getFragmentAt(position).getView();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String startedBy(Activity activity, View page, int text) {
        withText(page, app.getString(text)).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void liteEditionSwipesThroughSixPagesAndGoesUp() {
        SettingsFragmentsAdaptiveActivity activity = open(new Intent(app, SettingsFragmentsAdaptiveActivity.class));

        assertEquals(ThemeIds.settingsTheme, (int) shadowOf(activity).callGetThemeResId());
        assertNotNull(activity.getActionBar());
        ViewPager pager = activity.findViewById(ViewIds.pagerView);
        int[] titles = {ResourceIds.titleGeneral, ResourceIds.titleDisplay, ResourceIds.titleConnection,
                ResourceIds.titleInstrument, ResourceIds.titleAlarm, ResourceIds.titleAbout};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(app.getString(titles[i]), pager.getAdapter().getPageTitle(i).toString());
        }
        // the General page filled its storage section when it resumed
        TextView storage = page(activity, 0).findViewById(ViewIds.storageMainText);
        assertTrue(storage.getText().toString().startsWith("Internal storage"));
        // no SD volume: only the internal line
        View general = page(activity, 0);
        for (int id : new int[] {ViewIds.storageLabelText, ViewIds.storageSubText, ViewIds.storageActionButton}) {
            assertEquals(View.GONE, general.findViewById(id).getVisibility());
        }

        storage.setText("");
        page(activity, 3);
        assertEquals(3, SettingsFragmentsAdaptiveActivity.currentPage);
        page(activity, 0);
        assertTrue(storage.getText().length() > 0);

        // up goes to the parent the manifest names (NavUtils throws without one)
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }

    @Test
    public void pagesOpenTheirScreensAndStoreTheirSwitches() {
        AppSettings settings = AppSettings.getInstance();
        settings.setShowRoute(false);
        settings.setAlarmDepthOn(true);
        SettingsFragmentsAdaptiveActivity activity = open(new Intent(app, SettingsFragmentsAdaptiveActivity.class)
                .putExtra("settingsDirectToPage", 0));
        assertEquals(2, ((ViewPager) activity.findViewById(ViewIds.pagerView)).getCurrentItem());

        View connection = page(activity, 2);
        assertEquals(ConnectionSettingsActivity.class.getName(),
                startedBy(activity, connection, R.string.connectionSettingsButton));
        assertEquals(UserAccountActivity.class.getName(), startedBy(activity, connection, R.string.connectAccountButton));
        assertEquals(InstrumentSettingsActivity.class.getName(),
                startedBy(activity, page(activity, 3), R.string.instrumentSettingsButton));
        withText(page(activity, 5), app.getString(R.string.helpButton)).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        CompoundButton route = page(activity, 1).findViewById(ViewIds.showRouteSwitch);
        assertFalse(route.isChecked());
        route.performClick();
        assertTrue(settings.isShowRoute());
        View alarm = page(activity, 4);
        CompoundButton depth = alarm.findViewById(ViewIds.depthAlarmSwitch);
        assertTrue(depth.isChecked());
        depth.performClick();
        assertFalse(settings.isAlarmDepthOn());
        ((EditText) alarm.findViewById(ViewIds.depthAlarmThresholdEdit)).setText("3.5");
        ((EditText) alarm.findViewById(ViewIds.waypointAlarmDistanceEdit)).setText("120");
        assertEquals(3.5f, settings.getAlarmDepthThresholdM(), 0f);
        assertEquals(120, settings.getNavigationWaypointAlarmDistanceM());

        withText(page(activity, 5), app.getString(R.string.newscenterButton)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("SettingsResultNewscenter", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidEditionsOpenConnectionInTheirOrder() {
        license(69633);
        ViewPager pager = open(new Intent(app, SettingsFragmentsAdaptiveActivity.class)
                .putExtra("settingsDirectToPage", 0)).findViewById(ViewIds.pagerView);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(6, pager.getCurrentItem());
        assertEquals(app.getString(ResourceIds.titleCharts), pager.getAdapter().getPageTitle(2).toString());

        license(69632); // the active licence keeps the six-page order
        pager = open(new Intent(app, SettingsFragmentsAdaptiveActivity.class)
                .putExtra("settingsDirectToPage", 0)).findViewById(ViewIds.pagerView);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    private static void assertOrder(boolean wide, int[] buttons, Class<?>... pages) {
        for (int i = 0; i < pages.length; i++) {
            assertEquals(buttons[i], SettingsFragmentsAdaptiveActivity.getButtonIdForPage(i, wide));
            assertEquals(i, SettingsFragmentsAdaptiveActivity.getPageForButtonId(buttons[i], wide));
            assertEquals(pages[i], SettingsFragmentsAdaptiveActivity.createFragment(i, wide).getClass());
        }
        assertEquals(-1, SettingsFragmentsAdaptiveActivity.getButtonIdForPage(pages.length, wide));
        assertEquals(-1, SettingsFragmentsAdaptiveActivity.getPageForButtonId(-1, wide));
        assertNull(SettingsFragmentsAdaptiveActivity.createFragment(pages.length, wide));
    }

    @Test
    public void buttonsPagesAndFragmentsAgreeInBothOrders() {
        int[] six = {ViewIds.buttonGeneral, ViewIds.buttonDisplay, ViewIds.buttonConnection,
                ViewIds.buttonInstrument, ViewIds.buttonAlarm, ViewIds.buttonAbout};
        Class<?>[] sixPages = {SettingsGeneralFragment.class, DisplayFragment.class, ConnectionFragment.class,
                InstrumentFragment.class, AlarmFragment.class, AboutFragment.class};
        assertOrder(true, six, sixPages);
        assertOrder(false, new int[] {ViewIds.buttonGeneral, ViewIds.buttonDisplay, ViewIds.buttonCharts,
                ViewIds.buttonNavigation, ViewIds.buttonMap, ViewIds.buttonAlarm, ViewIds.buttonConnection,
                ViewIds.buttonInstrument, ViewIds.buttonAbout}, SettingsGeneralFragment.class, DisplayFragment.class,
                ChartFragment.class, NavigationFragment.class, MapFragment.class, AlarmFragment.class,
                ConnectionFragment.class, InstrumentFragment.class, AboutFragment.class);
        license(69632);
        assertOrder(false, six, sixPages);
    }

    /** A device with an SD card: the app's folder on a second volume named ABCD-1234. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowSdCardContext extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File primary = super.getExternalFilesDirs(type)[0];
            return new File[] {primary, new File(primary.getParentFile().getParentFile(),
                    "storage/ABCD-1234/Android/data/com.seltefen.wingps_marine_lite/files")};
        }
    }

    @Test
    @Config(shadows = ShadowSdCardContext.class)
    public void storageMovesToTheSdCardAndBack() throws Exception {
        SettingsFragmentsAdaptiveActivity activity = open(new Intent(app, SettingsFragmentsAdaptiveActivity.class));
        View general = page(activity, 0);
        Button move = general.findViewById(ViewIds.storageActionButton);
        TextView main = general.findViewById(ViewIds.storageMainText);
        TextView sub = general.findViewById(ViewIds.storageSubText);
        assertEquals(app.getString(ResourceIds.storageMoveToSdCard), move.getText().toString());
        assertTrue(main.getText().toString().startsWith("Internal storage"));
        assertTrue(sub.getText().toString().startsWith("SD card ABCD-1234: "));
        assertEquals(View.VISIBLE, general.findViewById(ViewIds.storageLabelText).getVisibility());

        for (int step = 0; step < 2; step++) {
            move.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(step == 0 ? ResourceIds.messageMoveToSdCard : ResourceIds.messageMoveToInternal),
                    shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(move, step == 0 ? ResourceIds.storageMoveToInternal : ResourceIds.storageMoveToSdCard);
            assertEquals(step == 0, ServiceLocator.getInstance(app).isOnSdCard());
            assertEquals(step == 0, main.getText().toString().startsWith("SD card ABCD-1234: "));
        }
        assertEquals(app.getString(ResourceIds.storageMoveToSdCard), move.getText().toString());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("chartManagerResult", 0));
    }

    private void waitFor(Button move, int text) throws InterruptedException {
        for (int i = 0; i < 1000 && !move.getText().toString().equals(app.getString(text)); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
