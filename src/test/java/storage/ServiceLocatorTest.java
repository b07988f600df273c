/*
 * Checks where the storage locator puts its folders and how it moves the app data between the
 * primary and a secondary external volume. Each move runs asynchronously, and the tests wait for
 * its completion runnable, which must run on the main thread. Permission answers are checked with
 * a second locator created through the private constructor, which must read what the first one
 * stored.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.await;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ixtatro.DatabaseFile;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs a move and waits until its runnable ran on the main thread. */
    private static void move(ServiceLocator locator, boolean toSdCard) throws Exception {
        // A one-element array lets the lambda set a flag. The flag only turns true when the
        // runnable runs on the main looper, so a run on another thread leaves await waiting.
        final boolean[] ran = {false};
        locator.moveStorage(toSdCard, () -> ran[0] = Looper.myLooper() == Looper.getMainLooper());
        await(() -> ran[0]);
    }

    private static File chart(ServiceLocator locator) {
        // A file inside the chart directory, used to see that content follows each move.
        return new File(locator.getChartDirectory().getFile(), "area.db");
    }

    @Test
    public void foldersLieInTheStorageInUse() throws Exception {
        ServiceLocator.init(context);
        ServiceLocator locator = ServiceLocator.getInstance();
        // The storage info, the storage directory and the data path all name one root, and charts
        // lies directly below it.
        File root = locator.getStorageInfo().path;
        assertEquals(root, locator.getStorage().directory);
        assertEquals(root, locator.getDataPath().getFile());
        assertEquals(new File(root, "charts"), locator.getBaseDirectory().getFile());
        assertTrue(locator.getChartDirectory().isDirectory());
        assertFalse(locator.isUsingSdCard());
        assertFalse(locator.isOnSdCard());

        // without a secondary volume nothing moves, and the runnable still runs
        Files.write(chart(locator).toPath(), "chart".getBytes());
        move(locator, true);
        assertFalse(locator.isOnSdCard());
        assertTrue(chart(locator).exists());
    }

    @Test
    public void movesTheDataToTheSecondaryVolumeAndBack() throws Exception {
        // the app's folder on a second volume, as the system lists it
        final File sd = new File(context.getCacheDir(), "sdcard1/Android/data/files");
        // The wrapper reports the usual external folder plus a folder under the cache as a second
        // volume.
        Context withSd = new ContextWrapper(context) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] {getExternalFilesDir(type), sd};
            }

            @Override
            public Context getApplicationContext() {
                // Returning itself keeps a lookup of the application context from reaching the
                // unwrapped application, which would report only one volume.
                return this;
            }
        };
        ServiceLocator locator = ServiceLocator.getInstance(withSd);
        assertTrue(locator.isUsingSdCard());
        File primary = locator.getStorage().directory;
        Files.write(chart(locator).toPath(), "chart".getBytes());
        // A user database folder is made so the move is checked for directories as well as files.
        new DatabaseFile(locator.getDataPath(), "User").mkdirs();

        move(locator, true);
        assertTrue(locator.isOnSdCard());
        assertNotEquals(primary, locator.getStorage().directory);
        assertEquals("chart", new String(Files.readAllBytes(chart(locator).toPath())));
        assertTrue(new DatabaseFile(locator.getDataPath(), "User").isDirectory());
        // The primary charts folder is removed after the move, not left behind as a copy.
        assertFalse(new File(primary, "charts").exists());

        move(locator, false);
        assertFalse(locator.isOnSdCard());
        // Moving back restores the original directory along with the chart content.
        assertEquals(primary, locator.getStorage().directory);
        assertEquals("chart", new String(Files.readAllBytes(chart(locator).toPath())));
    }

    @Test
    public void permissionAnswersAreKeptForTheNextStart() throws Exception {
        ServiceLocator.getInstance(context).setStoragePermissionDenied(true);

        // Reflection builds a new locator instead of the shared one, so the answer must come from
        // what was stored.
        Constructor<ServiceLocator> make = ServiceLocator.class.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        ServiceLocator next = make.newInstance(context);
        assertTrue(next.isStoragePermissionDenied());
        // Only the storage answer was set; the location answer stays false.
        assertFalse(next.isLocationPermissionDenied());
    }
}
