package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.wingps_marine_lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.resources.ResourceIds;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class NoGpsDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearMainActivity() {
        MainActivity.activeInstance = null;
    }

    private NoGpsDialog open(Intent intent) {
        return Robolectric.buildActivity(NoGpsDialog.class, intent).setup().get();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void alarmShowsMinutesAndNotifiesWhenMainScreenIsNotInFront() {
        NoGpsDialog dialog = open(new Intent(app, NoGpsDialog.class).putExtra("NOGPSTIME", 7));

        String message = app.getString(ResourceIds.noGpsAlarmMessage, "7");
        assertEquals(message, ((TextView) dialog.findViewById(ViewIds.noGpsMessage)).getText().toString());
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals(message, posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // prepareActivity: full screen and keep-screen-on are on by default
        int flags = dialog.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void defaultsToTenMinutesAndPostsNothingWhenMainScreenIsInFront() {
        NoGpsDialog dialog = open(new Intent(app, NoGpsDialog.class).putExtra("MainactivityInForeground", true));

        assertEquals(app.getString(ResourceIds.noGpsAlarmMessage, "10"),
                ((TextView) dialog.findViewById(ViewIds.noGpsMessage)).getText().toString());
        assertTrue(notifications().isEmpty());
    }

    private static android.view.View child(android.app.Activity activity) {
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void clickText(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clickText(group.getChildAt(i), text);
            }
        }
    }

    @Test
    public void backFrameTapAndSnoozeBroadcastTheAlarmAndClose() {
        for (int way = 0; way < 3; way++) {
            NoGpsDialog dialog = open(new Intent(app, NoGpsDialog.class).putExtra("MainactivityInForeground", true));
            if (way == 0) {
                dialog.onBackPressed();
            } else if (way == 1) {
                child(dialog).performClick();
            } else {
                clickText(child(dialog), app.getString(R.string.snoozeButton));
            }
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
        storage.ServiceLocator.init(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoGpsDialog dialog = open(new Intent(app, NoGpsDialog.class).putExtra("MainactivityInForeground", true));

        clickText(child(dialog), app.getString(R.string.settingsButton));

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsFragmentsAdaptiveActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        assertEquals(0, started.intent.getIntExtra("settingsDirectToPage", -1));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void settingsButtonWithoutMainScreenOnlyCloses() {
        NoGpsDialog dialog = open(new Intent(app, NoGpsDialog.class).putExtra("MainactivityInForeground", true));

        dialog.onGpsAlarmSettingsClick(null);

        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(dialog.isFinishing());
    }
}
