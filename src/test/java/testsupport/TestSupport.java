/*
 * Shared helpers for Robolectric tests: they drive the main looper, poll conditions, read private
 * fields by reflection, rebuild the waypoint manager and its static dependencies, load waterway
 * networks, fill the chart index, and find, click and read views and dialogs. Work posted to the
 * main looper runs on the test thread when idle or await is called. Background work, such as a
 * network read, is waited for by sleeping and idling in turn. restart and clearIndex reset
 * process-wide singletons, so tests that call them start from stored data rather than from state
 * left in memory.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ixtatro.AppUtils;
import app.waypoint.WaypointManager;
import chart.AppContext;
import licensing.ChartIndex;
import storage.ServiceLocator;

/** The helpers several tests share. */
public final class TestSupport {

    /**
     * Only static helpers are offered, so no instance is ever made.
     */
    private TestSupport() {
    }

    /** Runs the tasks posted to the main thread. */
    public static void idle() {
        // Robolectric's shadow of the main looper runs the tasks due on it here, on the calling
        // test thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to five seconds for the condition, running the main thread's tasks meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give the five-second limit; the condition is checked before each
        // round, so one already true returns at once without sleeping.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The sleep lets background threads progress, and the idle that follows delivers what
            // they posted to the main looper.
            Thread.sleep(10);
            idle();
        }
        // A last check after the loop lets a condition that turned true on the final idle pass;
        // otherwise the test fails here.
        assertTrue(done.getAsBoolean());
    }

    /** The value of a private field; target is null for a static one. */
    public static Object field(Class<?> owner, Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared by owner itself, not inherited ones, and
        // throws NoSuchFieldException for an unknown name.
        Field f = owner.getDeclaredField(name);
        // Without this, reading a private field throws IllegalAccessException.
        f.setAccessible(true);
        return f.get(target);
    }

    /** A new waypoint manager that loads what is stored, as in a new process. */
    public static WaypointManager restart(Handler handler) throws Exception {
        // The static state the manager is built from is set up again first, all from the
        // Robolectric application: the app context for AppUtils, the service locator and the chart
        // index.
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.appContext = context;
        ServiceLocator.init(context);
        ChartIndex.getInstance().init(context);
        // Nulling the private static instance field drops the earlier singleton, so createInstance
        // cannot find the manager an earlier test built.
        Field instance = WaypointManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return WaypointManager.createInstance(context, handler, AppContext.getInstance());
    }

    public static WaypointManager restart() throws Exception {
        // The handler is bound to the main looper, so what is posted to it runs when a test calls
        // idle or await.
        return restart(new Handler(Looper.getMainLooper()));
    }

    /** Writes a waterway network file and waits until the map store has loaded it. */
    public static void loadNetwork(String text) throws Exception {
        // createTempFile gives each call a unique name in the app's files folder, so repeated
        // loads do not overwrite each other; the files are not deleted.
        File file = File.createTempFile("network", ".txt", RuntimeEnvironment.getApplication().getFilesDir());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // With a null handler no completion message is sent, so the end of the read is found by
        // polling isLoading.
        AppContext.loadNetwork(file.getPath(), null);
        // loadNetwork sets the loading flag before it starts the task, so this wait cannot end
        // before the read has begun.
        await(() -> !AppContext.getInstance().isLoading());
        // The flag also clears when the read fails, so this check is what tells a loaded file from
        // a missing or malformed one.
        assertTrue(AppContext.getInstance().isNetworkLoaded());
    }

    /** Empties the process-wide chart index. */
    public static void clearIndex() {
        Context app = RuntimeEnvironment.getApplication();
        // commit, unlike apply, finishes writing the cleared preferences before init runs again.
        app.getSharedPreferences("licensing.ChartIndex", Context.MODE_PRIVATE).edit().clear().commit();
        ChartIndex.getInstance().init(app);
    }

    /** Stores a chart set with its files as the status check does. */
    public static void storeSet(int productId, int category, String name, boolean isNew, String stamp,
            String... files) {
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        cell.productId = productId;
        cell.category = category;
        cell.name = name;
        cell.isNew = isNew;
        cell.updateStamp = stamp;
        // The set is added first, and its file list follows under the same product id and
        // category.
        ChartIndex.getInstance().addChartSet(cell);
        // The varargs are copied into a new ArrayList, so the index gets a list it can change, and
        // no files gives an empty list.
        ChartIndex.getInstance().setChartFiles(productId, category, new ArrayList<String>(Arrays.asList(files)));
    }

    /** A string resource of the app. */
    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of the view with the id. */
    public static String text(View root, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // no view has the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // The search starts at the window's decor view, so it reaches every view in the window,
        // not only the content layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Clicks the view showing the text. */
    public static void click(View view, String text) {
        // A Button is a TextView too, so buttons match by their label; the text must match
        // exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        // Every descendant is visited depth first after the view itself, so all views with the
        // text are clicked, and none found means nothing happens.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The message of the dialog shown last. */
    public static String alertMessage() {
        // A dialog must have been shown already; its message is read through Robolectric's shadow.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses a button of the dialog shown last and runs what it posted. */
    public static void press(int button) {
        // button is a DialogInterface constant such as BUTTON_POSITIVE; the idle that follows runs
        // the work the click posted to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }
}
