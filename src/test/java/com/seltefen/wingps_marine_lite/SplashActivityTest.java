package com.seltefen.wingps_marine_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.seltefen.stwingpsmarinelibrary.IabActivity;
import com.seltefen.stwingpsmarinelibrary.PromoCodeActivity;
import com.seltefen.stwingpsmarinelibrary.StatusCheckActivityAccountNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import app.settings.AppSettings;
import rating.RatingHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private AppSettings settings;

    @Before
    public void setUp() {
        settings = AppSettings.getInstance();
        settings.initialize(RuntimeEnvironment.getApplication());
    }

    private SplashActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ImageView dot(Activity a, int i) {
        return (ImageView) ((ViewGroup) a.findViewById(R.id.advertisement_indicators)).getChildAt(i);
    }

    private static Class<?> started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? Intent.class : classOf(next);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startScreenShowsLiteTextsSlideshowAndButtons() {
        long chartDate = 1780000000000L;
        settings.setLastUpdate(chartDate);
        SplashActivity a = start();

        assertTrue(text(a, R.id.tvDeveloper).contains("" + Calendar.getInstance().get(Calendar.YEAR)));
        assertEquals("1.0 (" + a.getString(R.string.versionbuilddate) + ")", text(a, R.id.tvAppVersionValue));
        assertEquals(android.text.format.DateFormat.getLongDateFormat(a).format(new Date(chartDate)),
                text(a, R.id.Chartdate));

        ViewFlipper flipper = (ViewFlipper) ((ViewGroup) a.findViewById(R.id.advertisement_features)).getChildAt(0);
        assertEquals(4, flipper.getChildCount());
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.advertisement_indicators)).getChildCount());
        assertNotSame(dot(a, 0).getDrawable(), dot(a, 1).getDrawable());     // the first is on
        assertSame(dot(a, 1).getDrawable(), dot(a, 3).getDrawable());

        // Robolectric leaves the window's visibility at GONE; a device shows it, so do that here
        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(android.view.View.VISIBLE);
        idle(5100);     // auto flip every 5 s
        assertEquals(1, flipper.getDisplayedChild());
        a.findViewById(R.id.advertisement_right).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        a.findViewById(R.id.advertisement_left).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        long t = SystemClock.uptimeMillis();    // swipe to the left: next slide
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
        assertEquals(2, flipper.getDisplayedChild());

        a.findViewById(R.id.splash_promo).performClick();
        assertEquals(PromoCodeActivity.class, started(a));
        a.findViewById(R.id.advertisement_button).performClick();
        ShadowActivity.IntentForResult iab = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(IabActivity.class, classOf(iab.intent));
        assertEquals(14, iab.requestCode);
        a.findViewById(R.id.splash_website).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());

        // a purchase (IABResult 1) rebuilds the screen: one flipper, one indicator per slide
        a.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("IABResult", 1));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.advertisement_features)).getChildCount());
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.advertisement_indicators)).getChildCount());
    }

    @Test
    public void continueCountsTheRunAndGoesToTheStatusCheck() {
        settings.setRunCount(0);
        SplashActivity a = start();
        a.findViewById(R.id.splash_continue).performClick();

        assertEquals(1, settings.getRunCount());
        assertTrue(settings.getRunTimeToAskForRating() > System.currentTimeMillis() + 431000000L);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(StatusCheckActivityAccountNew.class, started(a));
        assertTrue(a.isFinishing());
    }

    /** Runs continue with both thresholds passed and answers the rating prompt with the button. */
    private SplashActivity answerRating(int button) {
        settings.setRunCount(20);
        settings.setRunCountToAskForRating(21);
        settings.setRunTimeToAskForRating(System.currentTimeMillis() - 1000);
        SplashActivity a = start();
        a.findViewById(R.id.splash_continue).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.main_rating_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void ratingPromptNeedsBothThresholdsAndHasThreeAnswers() {
        // run count passed, time not yet: straight on
        settings.setRunCount(20);
        settings.setRunCountToAskForRating(21);
        settings.setRunTimeToAskForRating(System.currentTimeMillis() + 60000);
        SplashActivity a = start();
        a.findViewById(R.id.splash_continue).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(StatusCheckActivityAccountNew.class, started(a));

        // time passed, run count not yet: straight on
        settings.setRunCount(5);
        settings.setRunTimeToAskForRating(System.currentTimeMillis() - 1000);
        a = start();
        a.findViewById(R.id.splash_continue).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // later: 10 more runs and 5 more days
        long before = System.currentTimeMillis() - 1000;
        a = answerRating(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(31, settings.getRunCountToAskForRating());
        assertTrue(Math.abs(settings.getRunTimeToAskForRating() - (before + 432000000L)) < 1000);
        assertEquals(StatusCheckActivityAccountNew.class, started(a));
        assertEquals(0, RatingHelper.getInstance().getRatingStatus(a));

        // no: never again
        a = answerRating(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Integer.MAX_VALUE, settings.getRunCountToAskForRating());
        assertEquals(StatusCheckActivityAccountNew.class, started(a));
        assertEquals(1, RatingHelper.getInstance().getRatingStatus(a));

        // rate: the market page, then the status check when it returns
        a = answerRating(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult market = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("market", market.intent.getData().getScheme());
        assertEquals(18, market.requestCode);
        a.onActivityResult(18, Activity.RESULT_CANCELED, null);
        assertEquals(StatusCheckActivityAccountNew.class, started(a));
        assertEquals(1, RatingHelper.getInstance().getRatingStatus(a));
    }
}
