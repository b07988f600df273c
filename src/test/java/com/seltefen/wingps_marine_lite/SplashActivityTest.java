/*
 * Exercises the launch screen: its texts, and the advertisement slideshow with its indicator dots,
 * arrows and swipe. It also covers the one-time move of old external data, the low-memory check
 * for the network download, and the Continue button's run counting and rating prompt. Each test
 * starts the activity from the package's launch intent, with AppSettings initialised for the test
 * application. Where the screen goes next is read from Robolectric's record of started activities,
 * as a class name or as the URI scheme of an implicit intent.
 */
package com.seltefen.wingps_marine_lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.alertMessage;
import static testsupport.TestSupport.press;
import static testsupport.TestSupport.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import app.ixtatro.AppUtils;
import app.settings.AppSettings;
import licensing.ChartIndex;
import rating.RatingHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Class name of the activity that Continue leads to in every path of these tests.
     */
    private static final String STATUS = "com.seltefen.stwingpsmarinelibrary.StatusCheckActivityAccountNew";
    private final AppSettings settings = AppSettings.getInstance();

    @Before
    public void setUp() {
        settings.initialize(RuntimeEnvironment.getApplication());
    }

    private static SplashActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /**
     * Takes the next recorded start. It returns the target class name for an explicit intent, the
     * data scheme for an implicit one such as http or market, or null when nothing more was
     * started. Each call consumes one entry.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getData().getScheme() : i.getComponent().getClassName();
    }

    /**
     * The drawable of the i-th slide indicator; comparing them shows which dot marks the current
     * slide.
     */
    private static Object dot(Activity a, int i) {
        return ((ImageView) ((ViewGroup) a.findViewById(R.id.advertisement_indicators)).getChildAt(i)).getDrawable();
    }

    @Test
    public void startScreenShowsItsTextsSlideshowAndButtons() {
        // A fixed last-update time in milliseconds lets the chart date be compared with the system
        // long date format for the same instant.
        settings.setLastUpdate(1780000000000L);
        SplashActivity a = start();
        assertTrue(text(a, R.id.tvDeveloper).contains("" + Calendar.getInstance().get(Calendar.YEAR)));
        assertEquals("1.0 (" + a.getString(R.string.versionbuilddate) + ")", text(a, R.id.tvAppVersionValue));
        assertEquals(android.text.format.DateFormat.getLongDateFormat(a).format(new Date(1780000000000L)),
                text(a, R.id.Chartdate));

        ViewFlipper flipper = (ViewFlipper) ((ViewGroup) a.findViewById(R.id.advertisement_features)).getChildAt(0);
        assertEquals(4, flipper.getChildCount());
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.advertisement_indicators)).getChildCount());
        // Slide 0 is shown, so its dot differs from the others, which compare equal to each other.
        assertNotSame(dot(a, 0), dot(a, 1));
        assertEquals(dot(a, 1), dot(a, 3));
        // Robolectric leaves the window's visibility at GONE; a device shows it, as here
        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Just over five seconds of idle time advances the flipper by one slide, from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(1, flipper.getDisplayedChild());
        // Right, right, left from slide 1 gives 1 + 1 + 1 − 1 = 2.
        a.findViewById(R.id.advertisement_right).performClick();
        a.findViewById(R.id.advertisement_right).performClick();
        a.findViewById(R.id.advertisement_left).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        // A drag from x = 100 to x = 300 over 100 ms is a 200-pixel move to the right.
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 50, 0));
        assertEquals(1, flipper.getDisplayedChild());       // swiped right: the slide before

        a.findViewById(R.id.splash_website).performClick();
        // The website button starts an implicit intent, so next() returns its scheme.
        assertEquals("http", next(a));

        // a purchase (IABResult 1) rebuilds the screen: one flipper, one indicator per slide
        a.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("IABResult", 1));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.advertisement_features)).getChildCount());
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.advertisement_indicators)).getChildCount());
    }

    @Test
    public void startMovesOldDataOnceAndSwitchesTheNetworkOffOnLowMemory() throws Exception {
        settings.setRunCount(2);
        File old = new File(Environment.getExternalStorageDirectory(), "seltefen/tides/a.tid");
        old.getParentFile().mkdirs();
        old.createNewFile();
        // The test expects the low-memory toast once a chart set lies in a weather region, so such
        // a set is registered before start.
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        cell.productId = 11;
        cell.lat = 53;      // in a weather region
        cell.lon = 5;
        ChartIndex.getInstance().init(RuntimeEnvironment.getApplication());
        ChartIndex.getInstance().addChartSet(cell);
        SplashActivity a = start();
        // The old file now lies under the app's data path, and the old top folder is gone
        // entirely.
        assertTrue(new File(AppUtils.getDataPath(a), "tides/a.tid").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "seltefen").exists());
        // Robolectric's large memory class is under 300 MB
        assertEquals(a.getString(R.string.error_wwnetwork_memory), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isLoadWWNetwork());

        // The old file is made again and the screen started again. The file stays where it is,
        // which shows the move ran on the first start only.
        old.getParentFile().mkdirs();
        old.createNewFile();
        start();
        assertTrue(old.exists());       // moved once only
    }

    /** Continue with run count and time at the given distance from their thresholds. */
    private SplashActivity continueWith(int runsLeft, long msLeft) {
        // Continue raises the count from 20 to 21. With runsLeft 0 the threshold is 21 and is met;
        // with runsLeft 1 it is 22 and one run short. A negative msLeft puts the ask time in the
        // past.
        settings.setRunCount(20);
        settings.setRunCountToAskForRating(21 + runsLeft);
        settings.setRunTimeToAskForRating(System.currentTimeMillis() + msLeft);
        SplashActivity a = start();
        a.findViewById(R.id.splash_continue).performClick();
        return a;
    }

    /**
     * Reaches the rating prompt with both thresholds passed, checks its message and presses the
     * given dialog button.
     */
    private SplashActivity answerRating(int button) {
        SplashActivity a = continueWith(0, -1000);
        assertEquals(a.getString(R.string.main_rating_message), alertMessage());
        press(button);
        return a;
    }

    @Test
    public void continueCountsTheRunAndAsksForARatingOnlyPastBothThresholds() {
        settings.setRunCount(0);
        SplashActivity a = start();
        a.findViewById(R.id.splash_continue).performClick();       // first run: asks in 5 days
        assertEquals(1, settings.getRunCount());
        // The ask time lies five days (432000000 ms) after the click. The bound of 431000000 ms
        // leaves room for time spent in the test.
        assertTrue(settings.getRunTimeToAskForRating() > System.currentTimeMillis() + 431000000L);
        assertEquals(STATUS, next(a));
        assertTrue(a.isFinishing());

        // First only the time threshold is missing, then only the run threshold. Neither shows a
        // dialog, and both go straight on to the status check.
        assertEquals(STATUS, next(continueWith(0, 60000)));
        assertEquals(STATUS, next(continueWith(1, -1000)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The reference time is taken just before the click, so the new ask time should be five
        // days later to within a second.
        long asked = System.currentTimeMillis() - 1000;
        a = answerRating(DialogInterface.BUTTON_NEUTRAL);      // later
        // Later moves the run threshold ten runs on, from 21 to 31, and leaves the rating status
        // at 0.
        assertEquals(31, settings.getRunCountToAskForRating());
        assertTrue(Math.abs(settings.getRunTimeToAskForRating() - asked - 432000000L) < 1000);
        assertEquals(STATUS, next(a));
        assertEquals(0, RatingHelper.getInstance().getRatingStatus(a));

        a = answerRating(DialogInterface.BUTTON_NEGATIVE);                  // no
        // No stops all further prompts by setting Integer.MAX_VALUE and records status 1.
        assertEquals(Integer.MAX_VALUE, settings.getRunCountToAskForRating());
        assertEquals(STATUS, next(a));
        assertEquals(1, RatingHelper.getInstance().getRatingStatus(a));

        a = answerRating(DialogInterface.BUTTON_POSITIVE);                  // rate
        // Rate opens the store for a result, with request code 18.
        ShadowActivity.IntentForResult market = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("market", market.intent.getData().getScheme());
        assertEquals(18, market.requestCode);
        // Even a cancelled store result moves on. Any further market starts are passed over until
        // the status check appears, and prompting is stopped as for No.
        a.onActivityResult(18, Activity.RESULT_CANCELED, null);
        String n;
        while ((n = next(a)) != null && !n.equals(STATUS)) {
            assertEquals("market", n);
        }
        assertEquals(STATUS, n);
        assertEquals(Integer.MAX_VALUE, settings.getRunCountToAskForRating());
    }

    @Test
    public void rateWithoutAnAppStoreGoesOnToTheStatusCheck() {
        // With activity checking on, Robolectric throws for an intent that no installed activity
        // handles, so the market intent cannot start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SplashActivity a = answerRating(DialogInterface.BUTTON_POSITIVE);
        assertEquals(STATUS, next(a));
        assertTrue(a.isFinishing());
    }
}
