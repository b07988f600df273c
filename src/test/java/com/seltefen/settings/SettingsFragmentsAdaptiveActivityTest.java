package com.seltefen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import androidx.viewpager.widget.ViewPager;

import com.seltefen.connection.ConnectionSettingsActivity;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.ixtatro.AppUtils;
import app.resources.ResourceIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;
import app.settings.AppSettings;
import storage.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentsAdaptiveActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        SettingsFragmentsAdaptiveActivity.currentPage = 0;
        AppUtils.appContext = app;
        AppSettings.getInstance().initialize(app);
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

        assertEquals(ThemeIds.settingsTheme, shadowOf(activity).callGetThemeResId());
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

        storage.setText("");
        page(activity, 3);
        assertEquals(3, SettingsFragmentsAdaptiveActivity.currentPage);
        page(activity, 0);
        assertTrue(storage.getText().length() > 0);

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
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
    public void storageMovesToTheSdCardAndBack() throws Exception {
        ShadowEnvironment.addExternalDir("primary");
        ShadowEnvironment.addExternalDir("ABCD-1234");
        SettingsFragmentsAdaptiveActivity activity = open(new Intent(app, SettingsFragmentsAdaptiveActivity.class));
        View general = page(activity, 0);
        Button move = general.findViewById(ViewIds.storageActionButton);
        assertEquals(app.getString(ResourceIds.storageMoveToSdCard), move.getText().toString());

        for (int step = 0; step < 2; step++) {
            move.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(step == 0 ? ResourceIds.messageMoveToSdCard : ResourceIds.messageMoveToInternal),
                    shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(activity, step == 0);
        }
        assertEquals(app.getString(ResourceIds.storageMoveToSdCard), move.getText().toString());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("chartManagerResult", 0));
    }

    private void waitFor(Activity activity, boolean onSdCard) throws InterruptedException {
        for (int i = 0; i < 500 && ServiceLocator.getInstance(app).isOnSdCard() != onSdCard; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(onSdCard, ServiceLocator.getInstance(app).isOnSdCard());
    }
}
