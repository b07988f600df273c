/*
 * Drives the settings activity under Robolectric in both its paged layout and its wide button
 * layout. It checks the page count and order, which screens each page starts, and which settings
 * its controls store. Before every test, reset clears the static currentPage and reinitializes the
 * shared AppSettings and ChartIndex singletons, so state from one test does not carry into the
 * next. The page helper moves the ViewPager and reads the view of that page's fragment from the
 * adapter, while started clicks a labelled control and returns the intent the shadow recorded.
 * license changes the edition that ChartIndex reports, which the tests use to choose between the
 * six-page and nine-page orders.
 */
package com.seltefen.settings;

import static com.seltefen.settings.SettingsFragmentsAdaptiveActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.alertMessage;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.click;
import static testsupport.TestSupport.press;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.seltefen.connection.ConnectionSettingsActivity;
import com.seltefen.fragments.SettingsGeneralFragment;
import com.seltefen.stwingpsmarinelibrary.*;
import com.seltefen.wingps_marine_lite.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;

import app.ixtatro.AppUtils;
import app.resources.*;
import app.settings.AppSettings;
import licensing.*;
import pages.*;
import storage.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentsAdaptiveActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a fresh instance, but within a test this one intent is reused, so an extra
     * put on it for one open carries into every later open in the same test.
     */
    private final Intent intent = new Intent(app, SettingsFragmentsAdaptiveActivity.class);

    @Before
    public void reset() {
        // currentPage is a static of the activity, brought in by the wildcard import, and it
        // outlives a test, so it is zeroed before each one.
        currentPage = 0;
        // The static context must be set before the two singletons below are initialized from it.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().initialize(AppUtils.appContext);
        ChartIndex.getInstance().init(AppUtils.appContext);
    }

    /**
     * Registers a licence for this package with the given edition code, passing the package's
     * licence tag and "1" through unchanged. It is public and static so the about-screen tests can
     * reuse it to choose a layout.
     */
    public static void license(int edition) {
        ChartIndex.getInstance().setLicense(AppUtils.appContext.getPackageName(),
                PackageIdentity.getLicenseTag(AppUtils.appContext), "1", edition);
    }

    static SettingsFragmentsAdaptiveActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so any page that fills
        // itself on resume already shows its content when the test reads it.
        return Robolectric.buildActivity(SettingsFragmentsAdaptiveActivity.class, intent).setup().get();
    }

    /**
     * Moving the pager first makes the page the current one, which the activity records in
     * currentPage and which makes the General page refill its storage text, as the first test
     * shows.
     */
    static View page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(ViewIds.pagerView);
        pager.setCurrentItem(position);
        return ((SettingsFragmentsAdaptiveActivity.SettingsPagerAdapter) pager.getAdapter())
                .getFragmentAt(position).getView();
    }

    /**
     * Clicks the control whose text equals the given string resource on the page, then returns the
     * next intent the activity started, or null if nothing was started.
     */
    private static Intent started(Activity activity, View page, int text) {
        click(page, activity.getString(text));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void liteSettingsSwipeThroughSixPagesAndGoUp() {
        SettingsFragmentsAdaptiveActivity activity = open(intent);

        assertEquals(ThemeIds.settingsTheme, (int) shadowOf(activity).callGetThemeResId());
        assertNotNull(activity.getActionBar());
        ViewPager pager = activity.findViewById(ViewIds.pagerView);
        // With no licence set, the pager holds six pages, and the instrument page sits at index 3.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(app.getString(ResourceIds.titleInstrument), pager.getAdapter().getPageTitle(3));
        // the General page filled its storage section when it resumed; no SD volume: one line
        View general = page(activity, 0);
        TextView storage = general.findViewById(ViewIds.storageMainText);
        assertTrue(storage.getText().toString().startsWith("Internal storage"));
        // With only the primary volume present, both the sub line and the move button stay hidden.
        assertEquals(View.GONE, general.findViewById(ViewIds.storageSubText).getVisibility());
        assertEquals(View.GONE, general.findViewById(ViewIds.storageActionButton).getVisibility());
        // Blanking the text, then swiping away and back, proves that the General page refills it
        // each time it becomes current, not only on its first resume.
        storage.setText("");
        page(activity, 3);
        assertEquals(3, currentPage);
        page(activity, 0);
        assertTrue(storage.getText().length() > 0);

        // up goes to the parent the manifest names (NavUtils throws without one)
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }

    @Test
    public void pagesOpenTheirScreensAndStoreTheirSettings() {
        AppSettings settings = AppSettings.getInstance();
        // Route display is turned off first, so the switch starts unchecked and one click must
        // turn it on.
        settings.setShowRoute(false);
        SettingsFragmentsAdaptiveActivity activity = open(intent.putExtra("settingsDirectToPage", 0));
        View connection = page(activity, 2);
        // The connection button's intent is fed to a new ConnectionSettingsActivity to prove that
        // it builds a screen with the expected title.
        Intent screen = started(activity, connection, R.string.connectionSettingsButton);
        assertEquals(app.getString(R.string.connectionSettingsTitle), Robolectric.buildActivity(
                ConnectionSettingsActivity.class, screen).setup().get().getTitle());
        // The first login is complete and the second has an empty password. After both rounds the
        // stored pair is still the first one, so the incomplete login did not overwrite it.
        for (String[] login : new String[][] {{"skipper@harbour.example", "tide-2026"}, {"deckhand", ""}}) {
            UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class,
                    started(activity, connection, R.string.connectAccountButton)).setup().get();
            ((EditText) account.findViewById(ViewIds.accountUser)).setText(login[0]);
            ((EditText) account.findViewById(ViewIds.accountPassword)).setText(login[1]);
            account.findViewById(R.id.accountOk).performClick();    // only a filled login is kept
            assertEquals("skipper@harbour.example", ChartIndex.getInstance().getUser());
            assertEquals("tide-2026", ChartIndex.getInstance().getPassword());
        }
        // Only the started intent's component name is compared, so the instrument screen is never
        // built here.
        assertEquals("com.seltefen.instruments.InstrumentSettingsActivity", started(activity, page(activity, 3),
                R.string.instrumentSettingsButton).getComponent().getClassName());
        // The help button starts a view intent rather than a screen inside the app.
        assertEquals(Intent.ACTION_VIEW, started(activity, page(activity, 5), R.string.helpButton).getAction());

        // These controls write straight into AppSettings with no save step. A click on a switch
        // flips its stored flag at once.
        CompoundButton route = page(activity, 1).findViewById(ViewIds.showRouteSwitch);
        assertFalse(route.isChecked());
        route.performClick();
        assertTrue(settings.isShowRoute());
        View alarm = page(activity, 4);
        ((CompoundButton) alarm.findViewById(ViewIds.depthAlarmSwitch)).performClick();
        assertTrue(settings.isAlarmDepthOn());
        ((EditText) alarm.findViewById(ViewIds.depthAlarmThresholdEdit)).setText("3.5");
        // Setting the text alone is enough for the threshold to reach AppSettings, parsed from
        // "3.5" into 3.5f.
        assertEquals(3.5f, settings.getAlarmDepthThresholdM(), 0f);

        // The news centre button starts nothing: it sets a boolean result extra and finishes the
        // activity.
        click(page(activity, 5), app.getString(R.string.newscenterButton));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("SettingsResultNewscenter", false));
        assertTrue(activity.isFinishing());
    }

    /** A device with an SD card: the app's folder on a second volume named ABCD-1234. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowSdCardContext extends ShadowContextImpl {
        /**
         * Keeps the primary directory that Robolectric returns and adds a second entry built two
         * levels above it, so the storage code sees an external card alongside internal storage.
         */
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
        // Registers 100 blocks, 50 free and 50 available for the second volume. This must happen
        // before opening, because the General page builds its storage lines on resume.
        ShadowStatFs.registerStats(app.getExternalFilesDirs(null)[1], 100, 50, 50);
        View general = page(open(intent), 0);
        Button move = general.findViewById(ViewIds.storageActionButton);
        TextView main = general.findViewById(ViewIds.storageMainText);
        TextView sub = general.findViewById(ViewIds.storageSubText);
        assertTrue(sub.getText().toString().startsWith("SD card ABCD-1234: "));
        // The internal line is kept so the test can check that it moves into the sub line while
        // the data is on the card, and back into the main line afterwards.
        String internal = main.getText().toString();
        // Step 0 moves the data to the card and step 1 moves it back. Each click first asks for
        // confirmation, with a message that names the direction.
        for (int step = 0; step < 2; step++) {
            String before = move.getText().toString();
            move.performClick();
            assertEquals(app.getString(step == 0 ? ResourceIds.messageMoveToSdCard : ResourceIds.messageMoveToInternal),
                    alertMessage());
            // Confirming the dialog starts the move.
            press(AlertDialog.BUTTON_POSITIVE);
            // The move completes after the click returns, so the test waits for the button label
            // to change before checking where the data lives.
            await(() -> !move.getText().toString().equals(before));
            assertEquals(step == 0, ServiceLocator.getInstance(app).isOnSdCard());
            assertEquals(step == 0, main.getText().toString().startsWith("SD card ABCD-1234: "));
            assertEquals(internal, (step == 0 ? sub : main).getText().toString());
        }
        // After the round trip the button again offers the move to the card.
        assertEquals(app.getString(ResourceIds.storageMoveToSdCard), move.getText().toString());
        // The result code is read from the activity that owns the button, under the
        // chartManagerResult extra.
        assertEquals(2, shadowOf((Activity) move.getContext()).getResultIntent().getIntExtra("chartManagerResult", 0));
    }

    @Test
    public void paidEditionOpensConnectionInTheNinePageOrder() {
        license(69633);
        // This edition gets the nine-page order, and the direct-to-page extra opens the pager at
        // index 6, where the connection page sits in that order.
        ViewPager pager = open(intent.putExtra("settingsDirectToPage", 0)).findViewById(ViewIds.pagerView);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(6, pager.getCurrentItem());
    }

    /**
     * At every position the page-to-button and button-to-page lookups must undo each other, and
     * createFragment must build the listed class. One past the end gives -1 and null, and the
     * unknown button id -1 maps to -1.
     */
    private static void assertOrder(boolean wide, int[] buttons, Class<?>... pages) {
        for (int i = 0; i < pages.length; i++) {
            assertEquals(buttons[i], getButtonIdForPage(i, wide));
            assertEquals(i, getPageForButtonId(buttons[i], wide));
            assertEquals(pages[i], createFragment(i, wide).getClass());
        }
        assertEquals(-1, getButtonIdForPage(pages.length, wide));
        assertEquals(-1, getPageForButtonId(-1, wide));
        assertNull(createFragment(pages.length, wide));
    }

    @Test
    public void buttonsPagesAndFragmentsAgreeInBothOrders() {
        int[] six = {ViewIds.buttonGeneral, ViewIds.buttonDisplay, ViewIds.buttonConnection,
                ViewIds.buttonInstrument, ViewIds.buttonAlarm, ViewIds.buttonAbout};
        Class<?>[] sixPages = {SettingsGeneralFragment.class, DisplayFragment.class, ConnectionFragment.class,
                InstrumentFragment.class, AlarmFragment.class, AboutFragment.class};
        // Wide lookups follow the six-page order.
        assertOrder(true, six, sixPages);
        // With wide false and no licence recorded, the lookups follow the nine-page order, which
        // adds charts, navigation and map and moves alarm ahead of connection.
        assertOrder(false, new int[] {ViewIds.buttonGeneral, ViewIds.buttonDisplay, ViewIds.buttonCharts,
                ViewIds.buttonNavigation, ViewIds.buttonMap, ViewIds.buttonAlarm, ViewIds.buttonConnection,
                ViewIds.buttonInstrument, ViewIds.buttonAbout}, SettingsGeneralFragment.class, DisplayFragment.class,
                ChartFragment.class, NavigationFragment.class, MapFragment.class, AlarmFragment.class,
                ConnectionFragment.class, InstrumentFragment.class, AboutFragment.class);
        // Once this edition is licensed, the narrow lookups switch to the six-page order as well.
        license(69632);
        assertOrder(false, six, sixPages);
    }

    /**
     * Clicks the given page button unless it is 0, then runs the pending fragment transactions so
     * the swap has happened before the container is read. It also asserts that the chart, map and
     * navigation buttons are hidden.
     */
    private static Fragment shown(SettingsFragmentsAdaptiveActivity activity, int button) {
        if (button != 0) {
            activity.findViewById(button).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        for (int id : new int[] {ViewIds.buttonCharts, ViewIds.buttonMap, ViewIds.buttonNavigation}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void wideLayoutShowsSixPageButtonsAndSwapsPages() {
        SettingsFragmentsAdaptiveActivity activity = open(intent);
        // The wide configuration has no pager. Instead, its side buttons swap page fragments into
        // one container.
        assertNull(activity.findViewById(ViewIds.pagerView));
        assertTrue(activity.findViewById(ViewIds.buttonGeneral).isPressed());
        // Passing 0 reads the container without a click, which gives the page the activity opened
        // on.
        assertTrue(shown(activity, 0) instanceof SettingsGeneralFragment);
        assertTrue(shown(activity, ViewIds.buttonAbout) instanceof AboutFragment);
        // Clicking About stores its six-page index, 5, in currentPage.
        assertEquals(5, currentPage);
        // A click does not move the pressed highlight. highlightCurrentButton has to run to press
        // the button that matches currentPage.
        assertFalse(activity.findViewById(ViewIds.buttonGeneral).isPressed());
        activity.highlightCurrentButton();
        assertTrue(activity.findViewById(ViewIds.buttonAbout).isPressed());

        license(69632); // an active licence: the six-page order too
        // The reused intent now carries the direct-to-page extra, so this second activity opens on
        // the connection page with its button pressed.
        activity = open(intent.putExtra("settingsDirectToPage", 0));
        assertTrue(activity.findViewById(ViewIds.buttonConnection).isPressed());
        assertTrue(shown(activity, 0) instanceof ConnectionFragment);
        assertTrue(shown(activity, ViewIds.buttonGeneral) instanceof SettingsGeneralFragment);
    }
}
