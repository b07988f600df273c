/*
 * Checks the no-GPS alarm screen in Robolectric by opening it with intent extras for the number of
 * minutes without a fix and for whether the main screen is in front. The first test checks the
 * message text, that a notification is posted only when the main screen is not in front, and that
 * the window opens full screen with the screen kept on. The second test checks that the three
 * dismissals each send the alarm broadcast once. The last test checks that the settings button
 * opens connection settings through the running main screen and sends no broadcast.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.text;

import android.app.*;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.wingps_marine_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.resources.*;
import storage.ServiceLocator;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NoGpsDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and fully starts the dialog with a fixed gap of 7 minutes, so every message check can
     * expect the text "7".
     */
    private NoGpsDialog open(boolean inForeground) {
        return Robolectric.buildActivity(NoGpsDialog.class, new Intent(app, NoGpsDialog.class)
                .putExtra("NOGPSTIME", 7).putExtra("MainactivityInForeground", inForeground)).setup().get();
    }

    /**
     * Finds the button by its visible label under the content root rather than by id, so a test
     * matches whatever view shows that string.
     */
    private static void click(Activity dialog, int text) {
        TestSupport.click(dialog.findViewById(android.R.id.content), dialog.getString(text));
    }

    @Test
    public void alarmShowsMinutesAndNotifiesOnlyWhenMainScreenIsNotInFront() {
        NoGpsDialog dialog = open(false);

        String message = app.getString(ResourceIds.noGpsAlarmMessage, "7");
        assertEquals(message, text(dialog, ViewIds.noGpsMessage));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Only one notification can exist at this point, because this is the first open in the
        // test and the main screen was reported as not in front.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(message, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // prepareActivity: full screen and keep-screen-on are on by default
        assertEquals(LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON, dialog.getWindow()
                .getAttributes().flags & (LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON));

        // Opening again with the main screen in front must not post anything, so the count stays
        // at the single notification from the first open.
        open(true);
        assertEquals(1, shadowOf(notifications).size());
        // Built with no intent extras, the dialog shows 10 minutes, so 10 is the value used when
        // NOGPSTIME is missing.
        dialog = Robolectric.buildActivity(NoGpsDialog.class).setup().get();
        assertEquals(app.getString(ResourceIds.noGpsAlarmMessage, "10"), text(dialog, ViewIds.noGpsMessage));
    }

    @Test
    public void backFrameTapAndSnoozeBroadcastTheAlarmAndClose() {
        // Way 0 presses back, way 1 taps the frame that fills the content root, and way 2 presses
        // the snooze button; each must give the same result.
        for (int way = 0; way < 3; way++) {
            NoGpsDialog dialog = open(true);
            if (way == 0) {
                dialog.onBackPressed();
            } else if (way == 1) {
                ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
            } else {
                click(dialog, R.string.snoozeButton);
            }
            // Each pass expects exactly one broadcast, which holds only because the list is
            // cleared at the end of the previous pass.
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals(1, sent.size());
            assertEquals("actionGpsAlarm", sent.get(0).getAction());
            assertTrue(sent.get(0).getBooleanExtra("actionGpsAlarmExtra", false));
            assertTrue(dialog.isFinishing());
            shadowOf(app).clearBroadcastIntents();
        }
    }

    @Test
    public void settingsButtonOpensConnectionSettingsFromMainScreenWithoutBroadcast() {
        NoGpsDialog dialog = open(true);
        // No main screen has been built yet, so the button has nothing to start settings from and
        // only closes the dialog.
        click(dialog, R.string.settingsButton); // no main screen: it only closes
        assertTrue(dialog.isFinishing());

        // The main screen needs the service locator before it can be built, so it is set up first.
        ServiceLocator.init(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = open(true);
        click(dialog, R.string.settingsButton);

        // The settings screen is started from the main screen, not from the dialog, so its shadow
        // is checked; request code 2 and page 0 select the connection page.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsFragmentsAdaptiveActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        assertEquals(0, started.intent.getIntExtra("settingsDirectToPage", -1));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(dialog.isFinishing());
        // The running main screen is kept in a static field, so it is reset here to keep it from
        // leaking into later tests.
        MainActivity.activeInstance = null;
    }
}
