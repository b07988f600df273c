/*
 * Tests the licence status check, which runs in order: location permission explanation, permission
 * request, device account check, login, then server steps for status, tides, charts and network,
 * and finally a download offer before the main screen opens. The server's answers reach the
 * screen's static handler, and the tests put their own replies there in place of the refusal with
 * code 13 that is already queued. The shared chart index, settings and app context are set up
 * before each test, along with one device account and storage with free space. The checks cover
 * licence keys, chart sets added to the index, which files are resumed, dropped or skipped, the
 * download size, the error texts and the endings with or without the main screen.
 */
package com.seltefen.stwingpsmarinelibrary;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.alertMessage;
import static testsupport.TestSupport.field;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.press;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import app.ixtatro.AppUtils;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.settings.AppSettings;
import app.waypoint.WaypointManager;
import licensing.ChartIndex;
import licensing.PackageIdentity;
import storage.ServiceLocator;
import view.MapView;

@RunWith(RobolectricTestRunner.class)
public class StatusCheckActivityAccountNewTest {

    /**
     * Fine location is the only permission the check asks for, under request code 120.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    private final ChartIndex index = ChartIndex.getInstance();

    @Before
    public void setUp() {
        AppUtils.appContext = app;
        AppSettings.getInstance().initialize(app);
        index.init(app);
        shadowOf(AccountManager.get(app)).addAccount(new Account("skipper@example.org", "com.google"));
        // Registers 1 << 20 blocks as total, free and available for the storage directory, so
        // checks on free space see room for the downloads.
        ShadowStatFs.registerStats(ServiceLocator.getInstance(app).getStorage().directory, 1 << 20, 1 << 20, 1 << 20);
    }

    private static StatusCheckActivityAccountNew open(Intent intent) {
        return Robolectric.buildActivity(StatusCheckActivityAccountNew.class, intent).setup().get();
    }

    private static Handler handler() throws Exception {
        // The handler is a static field, read with a null instance.
        return (Handler) field(StatusCheckActivityAccountNew.class, null, "messageHandler");
    }

    /** Drops the stand-in's refusal and hands the activity a reply the test makes instead. */
    private static void reply(int what, String data) throws Exception {
        // Removes the queued code-13 refusal before the test's own message runs, so the refusal
        // cannot run afterwards and replace the reply.
        handler().removeMessages(13);
        Message m = handler().obtainMessage(what);
        m.getData().putString("CheckData", data);
        // dispatchMessage runs the reply on the calling thread right away, so the test's next
        // assertion already sees its effect.
        handler().dispatchMessage(m);
    }

    /** Stored login, the permission granted after its explanation: ends with the status request sent. */
    private StatusCheckActivityAccountNew behindLogin() throws Exception {
        index.setCredentials("skipper", "secret");
        StatusCheckActivityAccountNew a = open(null);
        // Confirms the permission explanation, after which the grant is delivered by hand, as it
        // would come back from the system dialog.
        press(BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(LOCATION);
        a.onRequestPermissionsResult(120, LOCATION, new int[]{0});
        // Runs main-looper tasks one by one until a code-13 message is pending, which is the point
        // at which the status request has been sent and its answer has not yet been handled.
        while (!handler().hasMessages(13)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return a;
    }

    private static void assertNoMainScreen(Activity a) {
        // Drains every started intent and fails if any of them targets the main screen; an intent
        // without a component is compared as null.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }

    /**
     * Makes a file of the given length, creating the directory if needed; setLength fills it
     * without writing any content.
     */
    private static File file(File dir, String name, int length) throws Exception {
        dir.mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(new File(dir, name), "rw")) {
            out.setLength(length);
        }
        return new File(dir, name);
    }

    @Test
    public void checkGoesFromContinueThroughPermissionAndLoginToTheServersRefusal() {
        SplashActivity start = Robolectric.buildActivity(SplashActivity.class).setup().get();
        start.findViewById(R.id.splash_continue).performClick();
        StatusCheckActivityAccountNew a = open(shadowOf(start).getNextStartedActivity());
        // The first thing shown is the explanation for the location permission; the request is
        // made only after it is confirmed.
        assertEquals(app.getString(ResourceIds.locationPermissionMessage), alertMessage());
        press(BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(120, asked.requestCode);
        assertArrayEquals(LOCATION, asked.requestedPermissions);

        shadowOf(app).grantPermissions(LOCATION);
        a.onRequestPermissionsResult(120, LOCATION, new int[]{0});
        idle();     // the account check finds the device's account; no login is stored, so it is asked for
        assertEquals("skipper@example.org", index.getAccountId());
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UserAccountActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(5, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("UACancelable", false));

        // Fills in and confirms the real login screen, then passes its result code and intent back
        // to the check screen as its answer.
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, login.intent).setup().get();
        ((EditText) account.findViewById(ViewIds.accountUser)).setText("skipper");
        ((EditText) account.findViewById(ViewIds.accountPassword)).setText("secret");
        account.findViewById(R.id.accountOk).performClick();
        shadowOf(a).receiveResult(login.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        assertEquals("skipper", index.getUser());
        idle();     // the status request is refused by the stand-in
        assertEquals(app.getString(ResourceIds.errorCode13) + " (code: 13)", alertMessage());
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertNoMainScreen(a);
        // The refusal leaves no licence key, so the key read back for this package is empty.
        assertEquals("", index.getLicenseKey(app.getPackageName(), PackageIdentity.getIdentity(app)));
    }

    @Test
    public void noNetworkBackAndChartSetLaunchEndings() {
        shadowOf(app).grantPermissions(LOCATION);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The network info is kept so it can be put back once the no-network case is done.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        StatusCheckActivityAccountNew a = open(null);
        assertEquals(app.getString(ResourceIds.errorNoNetwork), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertNoMainScreen(a);

        shadowOf(cm).setActiveNetworkInfo(network);
        a = open(null);
        a.onBackPressed();      // asks first; yes cancels before the licence is known: no main screen
        assertEquals(app.getString(ResourceIds.cancelMessage), alertMessage());
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertNoMainScreen(a);

        // started for chart sets: the refusal still ends with OK, "Success" and the sets as "Data"
        index.setCredentials("skipper", "secret");
        // CSResult asks the check for chart sets; its value is handed back unchanged as "Data" in
        // the result.
        a = open(new Intent(app, StatusCheckActivityAccountNew.class).putExtra("CSResult", "11_0"));
        press(BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("Success", false));
        assertEquals("11_0", shadowOf(a).getResultIntent().getStringExtra("Data"));
        assertNoMainScreen(a);
    }

    @Test
    public void repliesOfEveryStepQueueTheFilesAndSuccessOpensTheMainScreen() throws Exception {
        StatusCheckActivityAccountNew a = behindLogin();
        // status: edition, serial, one set; this edition checks tides next
        reply(0, "69633\nS1\n1\n11\nHarbour charts");
        assertEquals("S1_69633", index.getLicenseKey(app.getPackageName(), new PackageIdentity(app).getId()));
        assertNotEquals(-1, index.indexOf(11, 0));

        // tides: a short .tmp resumes, an over-long one is dropped, a ".." name is skipped
        File tides = new File(AppUtils.getExternalStoragePath() + "/seltefen/tides/");
        File resumed = file(tides, "a.tid.tmp", 2000);
        File tooLong = file(tides, "b.tid.tmp", 6000);
        // Each tide file is given as name, size and a flag: a.tid with size 5000, ../up.tid with
        // 10, and b.tid with 4000; a 2000-byte .tmp is kept to resume, and the 6000-byte one is
        // longer than 4000 and is dropped.
        reply(0, "3\na.tid\n5000\n1\n../up.tid\n10\n1\nb.tid\n4000\n1");
        assertTrue(resumed.exists());
        assertFalse(tooLong.exists());

        // charts: set 12 is refused, set 11 after it is read; keep.db is up to date; files no longer
        // listed go after the last step
        File charts = ServiceLocator.getInstance(app).getChartDirectory().getFile();
        File stale = file(charts, "old.db", 10);
        File kept = file(charts, "keep.db", 10);
        File partial = file(charts, "c1.db.tmp", 400);     // resumed: kept, 600 bytes left
        // The chart reply lists two sets and then three files: c1.db of 1000 bytes, keep.db of 10
        // bytes, which matches the file already there, and a name with "..\" that is skipped.
        reply(0, "2\n12\n0\nDesc\nSrc\n7\n11\n0\nDesc\nSrc\n0\nHarbour charts\n3\nc1.db\n1000\n1\nkeep.db\n10\n1\n..\\evil.db\n10\n1");
        assertTrue(stale.exists());

        // network (the chart set uses it): name, time, size
        reply(0, "1\nnet.dat\n1\n500");
        // Files not listed in any step are deleted only after this last step, which is why old.db
        // was still there after the chart reply.
        assertFalse(stale.exists());
        assertTrue(kept.exists());
        assertTrue(partial.exists());
        idle();     // a.tid 3000 left, b.tid 4000, c1.db 600, net.dat 500: four of seven listed files
        // 3000 + 4000 + 600 + 500 = 8100 bytes over the four files, shown in the offer text with a
        // count of "4".
        String text = String.format(app.getString(ResourceIds.downloadSomeFiles), "4", AppUtils.formatBytes(8100));
        assertEquals(text, alertMessage());

        press(BUTTON_NEGATIVE);     // no download: on to the main screen
        assertTrue(a.isFinishing());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Building the intent the check started opens the main screen, which registers itself as
        // the active instance and shows a map view as its content.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(screen, MainActivity.activeInstance);
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof MapView);
        assertNotNull(WaypointManager.getInstance());
    }

    @Test
    public void errorCodesGetTheirMessages() throws Exception {
        StatusCheckActivityAccountNew a = behindLogin();
        // Each code is paired with the text at the same index in texts, and the alert shows that
        // text followed by " (code: N)".
        int[] codes = {-8, -7, 1, 6, 7, 10, 12, 13, 19, 97, 3257, 2111, 5000, 4};
        int[] texts = {ResourceIds.errorInvalidData, ResourceIds.errorAccount, ResourceIds.errorCode1Status,
                ResourceIds.errorCode6Status, ResourceIds.errorCode7, ResourceIds.errorCode10,
                ResourceIds.errorCode12, ResourceIds.errorCode13, ResourceIds.errorCode19,
                ResourceIds.errorLicense, ResourceIds.errorNoLicense, ResourceIds.errorAccount,
                ResourceIds.errorGeneral, ResourceIds.errorLogin};
        for (int i = 0; i < codes.length; i++) {
            // A null data string is enough, since an error code needs no reply data.
            reply(codes[i], null);
            assertEquals(app.getString(texts[i]) + " (code: " + codes[i] + ")", alertMessage());
        }
        press(BUTTON_POSITIVE);     // 4: the login was refused; OK asks for it again
        // Request code 5 is the login request, made again after OK on the code 4 alert.
        assertEquals(5, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }
}
