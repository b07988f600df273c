package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import com.seltefen.wingps_marine_lite.R;
import com.seltefen.wingps_marine_lite.SplashActivity;

import app.ixtatro.AppUtils;
import app.waypoint.WaypointManager;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.settings.AppSettings;
import licensing.ChartIndex;
import licensing.PackageIdentity;
import storage.ServiceLocator;
import view.MapView;

@RunWith(RobolectricTestRunner.class)
public class StatusCheckActivityAccountNewTest {

    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private Application app;
    private ChartIndex index;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.appContext = app;
        AppSettings.getInstance().initialize(app);
        index = ChartIndex.getInstance();
        index.init(app);
        shadowOf(AccountManager.get(app)).addAccount(new Account("skipper@example.org", "com.google"));
        File storage = ServiceLocator.getInstance(app).getStorage().directory;
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 20, 1 << 20);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static Handler handler() throws Exception {
        Field f = StatusCheckActivityAccountNew.class.getDeclaredField("messageHandler");
        f.setAccessible(true);
        return (Handler) f.get(null);
    }

    /** Drops the stand-in's refusal and hands the activity a reply the test makes instead. */
    private static void reply(int what, String data) throws Exception {
        Handler h = handler();
        h.removeMessages(13);
        Message m = h.obtainMessage(what);
        m.getData().putString("CheckData", data);
        h.dispatchMessage(m);
    }

    /** Stored login, permission granted after the explanation: ends with the status request sent. */
    private StatusCheckActivityAccountNew behindLogin() throws Exception {
        index.setCredentials("skipper", "secret");
        StatusCheckActivityAccountNew a = open(null);
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(LOCATION);
        a.onRequestPermissionsResult(120, new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        while (!handler().hasMessages(13)) {      // the account check's answer, then the status request
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return a;
    }

    private static StatusCheckActivityAccountNew open(Intent intent) {
        return Robolectric.buildActivity(StatusCheckActivityAccountNew.class, intent).setup().get();
    }

    private static void assertNoMainScreen(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(),
                    i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }

    private static File file(File dir, String name, int length) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(length);
        }
        return f;
    }

    @Test
    public void statusCheckGoesFromPermissionAndLoginToTheServersRefusal() {
        SplashActivity start = Robolectric.buildActivity(SplashActivity.class).setup().get();
        start.findViewById(R.id.splash_continue).performClick();
        StatusCheckActivityAccountNew a = open(shadowOf(start).getNextStartedActivity());
        assertEquals(app.getString(ResourceIds.locationPermissionMessage), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(120, asked.requestCode);
        assertArrayEquals(new String[]{LOCATION}, asked.requestedPermissions);

        shadowOf(app).grantPermissions(LOCATION);
        a.onRequestPermissionsResult(120, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(ResourceIds.appTitle), ((TextView) a.findViewById(ViewIds.titleText)).getText());
        idle();     // the account check finds the device's account; no login is stored, so it is asked for
        assertEquals("skipper@example.org", index.getAccountId());
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UserAccountActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(5, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("UACancelable", false));

        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("UAResult", new String[]{"skipper", "secret"}));
        assertEquals("skipper", index.getUser());
        idle();     // the status request is refused by the stand-in
        assertEquals(app.getString(ResourceIds.errorCode13) + " (code: 13)", dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertNoMainScreen(a);
        assertEquals("", index.getLicenseKey(app.getPackageName(), PackageIdentity.getIdentity(app)));
    }

    @Test
    public void noNetworkBackAndChartSetLaunchEndings() {
        shadowOf(app).grantPermissions(LOCATION);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        StatusCheckActivityAccountNew a = open(null);
        assertEquals(app.getString(ResourceIds.errorNoNetwork), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertNoMainScreen(a);

        shadowOf(cm).setActiveNetworkInfo(network);
        a = open(null);
        a.onBackPressed();      // asks first; yes cancels before the licence is known: no main screen
        assertEquals(app.getString(ResourceIds.cancelMessage), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertNoMainScreen(a);

        // started for chart sets: the refusal still ends with OK, "Success" and the sets as "Data"
        index.setCredentials("skipper", "secret");
        a = open(new Intent(app, StatusCheckActivityAccountNew.class).putExtra("CSResult", "11_0"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("Success", false));
        assertEquals("11_0", shadowOf(a).getResultIntent().getStringExtra("Data"));
        assertNoMainScreen(a);
    }

    @Test
    public void repliesOfEveryStepQueueTheFilesAndSuccessOpensTheMainScreen() throws Exception {
        StatusCheckActivityAccountNew a = behindLogin();
        String pkg = app.getPackageName();

        // status: edition 69633, serial S1, one set; that edition checks tides next
        reply(0, "69633\nS1\n1\n11\nHarbour charts");
        assertEquals("S1_69633", index.getLicenseKey(pkg, new PackageIdentity(app).getId()));
        assertNotEquals(-1, index.indexOf(11, 0));

        // tides: a short .tmp resumes, an over-long one is dropped, a ".." name is skipped
        File tides = new File(AppUtils.getExternalStoragePath() + "/seltefen/tides/");
        File resumed = file(tides, "a.tid.tmp", 2000);
        File tooLong = file(tides, "b.tid.tmp", 6000);
        reply(0, "3\na.tid\n5000\n1\n../up.tid\n10\n1\nb.tid\n4000\n1");
        assertTrue(resumed.exists());
        assertFalse(tooLong.exists());

        // charts: files of set 11; files the server no longer lists are deleted later
        File charts = ServiceLocator.getInstance(app).getChartDirectory().getFile();
        File stale = file(charts, "old.db", 10);
        File kept = file(charts, "keep.db", 10);
        reply(0, "1\n11\n0\nDesc\nSrc\n0\nHarbour charts\n3\nc1.db\n1000\n1\nkeep.db\n10\n1\n..\\evil.db\n10\n1");
        assertTrue(stale.exists());

        // network (a chart set uses it): name, time, size
        reply(0, "1\nnet.dat\n1\n500");
        assertFalse(stale.exists());
        assertTrue(kept.exists());
        idle();
        // a.tid 3000 left, b.tid 4000, c1.db 1000, net.dat 500: four of the seven listed files
        assertEquals(String.format(app.getString(ResourceIds.downloadSomeFiles), "4", AppUtils.formatBytes(8500)),
                dialogMessage());

        click(DialogInterface.BUTTON_NEGATIVE);     // no download: on to the main screen
        assertTrue(a.isFinishing());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(screen, MainActivity.activeInstance);
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof MapView);
        assertNotNull(WaypointManager.getInstance());
    }

    @Test
    public void errorCodesGetTheirMessages() throws Exception {
        StatusCheckActivityAccountNew a = behindLogin();
        int[] codes = {-8, -7, 1, 6, 7, 10, 12, 13, 19, 97, 3257, 2111, 5000, 42, 4};
        int[] texts = {ResourceIds.errorInvalidData, ResourceIds.errorAccount, ResourceIds.errorCode1Status,
                ResourceIds.errorCode6Status, ResourceIds.errorCode7, ResourceIds.errorCode10,
                ResourceIds.errorCode12, ResourceIds.errorCode13, ResourceIds.errorCode19,
                ResourceIds.errorLicense, ResourceIds.errorNoLicense, ResourceIds.errorAccount,
                ResourceIds.errorGeneral, ResourceIds.errorGeneral, ResourceIds.errorLogin};
        for (int i = 0; i < codes.length; i++) {
            reply(codes[i], null);
            assertEquals(app.getString(texts[i]) + " (code: " + codes[i] + ")", dialogMessage());
        }
        // 4: the login was refused; OK asks for it again
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }
}
