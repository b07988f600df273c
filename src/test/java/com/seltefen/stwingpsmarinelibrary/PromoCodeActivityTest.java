/*
 * Tests the promo-code screen, which first gets an account login through a sub-screen for a result
 * and then sends a three-part code. The login result is stored in the shared chart index
 * singleton, which setUp resets before every test so no credentials carry over. Replies are fed to
 * the screen's static handler as messages: a what code selects an error, and what 0 carries the
 * chart data as text in the "CheckData" bundle entry. The tests check the refusal alert, the
 * toasts for a bad login, a cancelled login and no network, the added chart set and the chart
 * manager preferences it writes.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.alertMessage;
import static testsupport.TestSupport.field;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.press;
import static testsupport.TestSupport.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;

import com.seltefen.wingps_marine_lite.R;
import com.seltefen.wingps_marine_lite.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import app.resources.ResourceIds;
import app.resources.ViewIds;
import licensing.ChartIndex;

@RunWith(RobolectricTestRunner.class)
public class PromoCodeActivityTest {

    private final ChartIndex index = ChartIndex.getInstance();

    /**
     * Re-initialises the singleton index and clears its credentials, so each test starts with no
     * stored login and the screen asks for one.
     */
    @Before
    public void setUp() {
        index.init(RuntimeEnvironment.getApplication());
        index.clearCredentials();
    }

    @Test
    public void promoButtonAsksForTheAccountThenSendsTheCodeAndShowsTheRefusal() {
        // The screen is reached from the splash promo button, so the intent under test is the one
        // the splash screen really builds.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_promo).performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        PromoCodeActivity activity = Robolectric.buildActivity(PromoCodeActivity.class, open).setup().get();
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult account = screen.getNextStartedActivityForResult();
        assertEquals(UserAccountActivity.class.getName(), account.intent.getComponent().getClassName());
        assertEquals(5, account.requestCode);
        assertTrue(account.intent.getBooleanExtra("UACancelable", false));
        // Returning RESULT_OK with a user and password stores the password in the index, which the
        // next assertion reads back.
        screen.receiveResult(account.intent, Activity.RESULT_OK, login("secret"));
        assertEquals("secret", index.getPassword());

        EditText part2 = activity.findViewById(ViewIds.promoCodePart2);
        EditText part3 = activity.findViewById(ViewIds.promoCodePart3);
        // Filling a part with four characters moves focus to the next part, so the code can be
        // typed without tapping each field.
        activity.<EditText>findViewById(ViewIds.promoCodePart1).setText("AAAA");
        assertTrue(part2.hasFocus());
        part2.setText("BBBB");
        assertTrue(part3.hasFocus());
        part3.setText("CCCC");
        View button = activity.findViewById(ViewIds.promoActivateButton);
        button.performClick();
        // The button stays disabled while the request is running, which keeps the same code from
        // being sent twice.
        assertFalse(button.isEnabled());
        // Runs the queued work, which delivers the refusal with code 13 and shows its alert; OK
        // then enables the button again.
        idle();
        assertEquals(text(ResourceIds.promoErrorCode13), alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(button.isEnabled());
    }

    @Test
    public void invalidOrCancelledAccountAndNoNetwork() {
        PromoCodeActivity activity = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);
        // An empty password is rejected with a toast and the login is asked for again, so a second
        // login request is waiting to be answered.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, login(""));
        assertEquals(text(ResourceIds.accountResultInvalid), ShadowToast.getTextOfLatestToast());
        // Cancelling the login closes the screen, since nothing can be sent without an account.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        index.setCredentials("skipper", "secret");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With stored credentials no login is asked for, but with no active network the screen
        // shows a toast and never sets up the code entry, so the button is absent.
        activity = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
        assertEquals(text(ResourceIds.noInternetConnection), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(ViewIds.promoActivateButton));
    }

    @Test
    public void chartDataRepliesAddTheSetAndMinusOneGivesTheToast() throws Exception {
        index.setCredentials("skipper", "secret");
        PromoCodeActivity activity = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
        activity.findViewById(ViewIds.promoActivateButton).performClick();
        // Removes the queued refusal (what 13) and sends what -1 in its place, which gives a toast
        // joined from a message and its detail with one space.
        handler().removeMessages(13);
        handler().sendEmptyMessage(-1);
        idle();
        assertEquals(text(ResourceIds.promoErrorCodeMinus1) + " " + text(ResourceIds.promoErrorCodeMinus1Detail),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(ViewIds.promoActivateButton).isEnabled());

        SharedPreferences shown = activity.getSharedPreferences("Seltefen.Navigation.ChartManager", 0);
        // Reply lines are a file name, an expiry (-1 for none) and the set as set_module; "7_2"
        // adds set 7 module 2 and, with no third part, shows product 7.
        reply("set7.dat\n-1\n7_2");
        assertTrue(index.indexOf(7, 2) != -1);
        assertEquals(7, shown.getInt("CHARTMANAGER_PIDTOSHOW", 0));
        assertEquals(text(ResourceIds.promoSuccessMessage), alertMessage());

        // Expiry "1600000000_86400" is start seconds plus duration seconds: 1600000000 + 86400 =
        // 1600086400 s, shown as 1600086400000 ms; "12_3_45" adds set 12 module 3 and shows
        // product 45, module 3.
        reply("set12.dat\n1600000000_86400\n12_3_45");
        assertTrue(index.indexOf(12, 3) != -1);
        assertEquals(45, shown.getInt("CHARTMANAGER_PIDTOSHOW", 0));
        assertEquals(3, shown.getInt("CHARTMANAGER_MODTOSHOW", 0));
        assertTrue(alertMessage().startsWith(text(ResourceIds.promoSuccessMessage) + "\n\n"
                + text(ResourceIds.promoValidUntil) + " "
                + DateFormat.getLongDateFormat(activity).format(new Date(1600086400000L))));
        // OK on the success alert closes the screen, unlike OK on a refusal, which only enables
        // the button again.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** The activation server's chart-data answer as the test makes it. */
    private static void reply(String checkData) throws Exception {
        // Message what 0 carries chart data; it is queued and then run by idle(), as it would be
        // when it comes from the network thread.
        Message message = handler().obtainMessage(0);
        message.getData().putString("CheckData", checkData);
        message.sendToTarget();
        idle();
    }

    private static Handler handler() throws Exception {
        // The handler is a static field, so it is read with a null instance and lives as long as
        // the class is loaded.
        return (Handler) field(PromoCodeActivity.class, null, "handler");
    }

    private static Intent login(String password) {
        // The login screen returns its result as a two-element array of user then password under
        // "UAResult".
        return new Intent().putExtra("UAResult", new String[] {"skipper", password});
    }
}
