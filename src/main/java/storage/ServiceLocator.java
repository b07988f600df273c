/*
 * Resolves the app's data root from a stored flag and the storage volumes the context reports,
 * builds the database folders beneath it, and keeps three booleans in a private preferences file.
 * One process-wide instance lives in a static field and is rebuilt when a different application
 * context is passed in. Moves between volumes run in turn on one daemon thread and flip the flag
 * only after a complete copy; the callbacks come back through a handler on the main looper.
 */
package storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.ixtatro.DatabaseFile;

/**
 * Where the app keeps its data: the app's folder on the primary storage, or on a secondary (SD)
 * volume once the data was moved there. It also keeps the "permission denied" answers the user
 * gave, and posts work to the main thread.
 */
public class ServiceLocator {

    private static final String PREFS = "storage.ServiceLocator";
    private static final String KEY_ON_SD_CARD = "onSdCard";
    private static final String KEY_STORAGE_DENIED = "storagePermissionDenied";
    private static final String KEY_LOCATION_DENIED = "locationPermissionDenied";

    /**
     * Shared by both getInstance overloads and init; those calls are synchronized on the class, so
     * only one instance is built at a time.
     */
    private static ServiceLocator instance;
    // moves run one after another, off the main thread
    private static final ExecutorService mover = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "storage move");
            // A daemon thread, so a queued or running move does not keep the process alive on its
            // own.
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;
    private final SharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A storage: its root folder under both names the callers use.
     */
    public static class StorageInfo {
        /**
         * path and directory always hold the same root File.
         */
        public final File path;
        public final File directory;

        StorageInfo(File root) {
            path = root;
            directory = root;
        }
    }

    private ServiceLocator(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ServiceLocator getInstance(Context context) {
        // Comparing with the stored context means a different application context replaces the
        // instance instead of reusing one built on the old context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ServiceLocator(app);
        }
        return instance;
    }

    /**
     * The locator made by init or getInstance(Context), which the start screen calls first.
     */
    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ServiceLocator used before init");
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    private File primaryRoot() {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files folder is then used instead.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    // the app's folder on the first secondary volume, as AppUtils.getSecondaryDir finds it
    private File secondaryRoot() {
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary volume, so only a second entry counts; an entry may itself be
        // null for a volume that is not mounted, and that null is returned as is.
        return dirs != null && dirs.length > 1 ? dirs[1] : null;
    }

    private File root() {
        File secondary = secondaryRoot();
        // A stored flag with no secondary volume falls back to the primary root, so a removed SD
        // card sends reads back to the primary folder.
        return preferences.getBoolean(KEY_ON_SD_CARD, false) && secondary != null ? secondary : primaryRoot();
    }

    public StorageInfo getStorage() {
        return new StorageInfo(root());
    }

    /**
     * The internal (primary) storage, wherever the data is.
     */
    public StorageInfo getStorageInfo() {
        return new StorageInfo(primaryRoot());
    }

    public DatabaseFile getDataPath() {
        return new DatabaseFile(root());
    }

    public DatabaseFile getChartDirectory() {
        // mkdirs runs on every call, so callers can write into the charts folder straight away.
        DatabaseFile dir = new DatabaseFile(getDataPath(), "charts");
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder of the chart index files, where the waypoint databases are found too.
     */
    public DatabaseFile getBaseDirectory() {
        return getChartDirectory();
    }

    /**
     * True when a secondary (SD) volume is there for the data.
     */
    public boolean isUsingSdCard() {
        return secondaryRoot() != null;
    }

    /**
     * True when the data is on the secondary volume.
     */
    public boolean isOnSdCard() {
        return preferences.getBoolean(KEY_ON_SD_CARD, false) && secondaryRoot() != null;
    }

    public void moveToSdCard(Runnable afterMove) {
        moveStorage(true, afterMove);
    }

    /**
     * As moveToSdCard; afterMove runs only while the fragment that asked is still added.
     */
    public void moveToSdCardWithFragment(final Runnable afterMove, final Fragment fragment) {
        moveStorage(true, new Runnable() {
            @Override
            public void run() {
                // A null fragment counts as still present, so afterMove always runs in that case.
                if (fragment == null || fragment.isAdded()) {
                    afterMove.run();
                }
            }
        });
    }

    /**
     * Copies the data to the secondary volume (toSdCard) or back to the primary one, and on
     * success deletes the old copy and switches to the new place. afterMove then runs on the main
     * thread, whether the move was done or not.
     */
    public void moveStorage(final boolean toSdCard, final Runnable afterMove) {
        mover.execute(new Runnable() {
            @Override
            public void run() {
                File secondary = secondaryRoot();
                // Nothing is copied when there is no secondary volume or the data is already where
                // toSdCard asks; afterMove is still posted below.
                if (secondary != null && toSdCard != isOnSdCard()) {
                    // The source is always the current place: the primary folder when moving to
                    // the SD volume, and the SD volume when moving back.
                    File from = toSdCard ? primaryRoot() : secondary;
                    File to = toSdCard ? secondary : primaryRoot();
                    if (moveContents(from, to)) {
                        // The flag changes only after moveContents reports every entry copied, so
                        // a failed move leaves root() on the old place; commit writes before
                        // afterMove is posted.
                        preferences.edit().putBoolean(KEY_ON_SD_CARD, toSdCard).commit();
                    }
                }
                if (afterMove != null) {
                    post(afterMove);
                }
            }
        });
    }

    private static boolean moveContents(File from, File to) {
        DatabaseFile target = new DatabaseFile(to);
        // A false from mkdirs stops the move before anything is copied or deleted.
        if (!target.mkdirs()) {
            return false;
        }
        DatabaseFile source = new DatabaseFile(from);
        for (DatabaseFile entry : source.listFiles()) {
            // The first failed copy ends the method with false before the delete pass, so the
            // source keeps all its entries; entries already copied stay in the target.
            if (!DatabaseFile.copy(entry, new DatabaseFile(target, entry.getName()))) {
                return false;
            }
        }
        // Deleting is a separate pass that runs only after every copy succeeded; the delete
        // results are not looked at, and the method returns true.
        for (DatabaseFile entry : source.listFiles()) {
            entry.delete();
        }
        return true;
    }

    /**
     * Runs r on the main thread.
     */
    public void post(Runnable r) {
        // The handler was bound to the main looper at construction, so this works from the mover
        // thread.
        mainHandler.post(r);
    }

    /**
     * The result of request 16. This locator starts no such request (the app's folders on a
     * secondary volume need no grant), so there is nothing to pick up.
     */
    public void handleActivityResult(int resultCode, Intent data) {
    }

    public boolean isStoragePermissionDenied() {
        return preferences.getBoolean(KEY_STORAGE_DENIED, false);
    }

    public void setStoragePermissionDenied(boolean denied) {
        // commit writes synchronously, so the answer is stored before the call returns.
        preferences.edit().putBoolean(KEY_STORAGE_DENIED, denied).commit();
    }

    public boolean isLocationPermissionDenied() {
        return preferences.getBoolean(KEY_LOCATION_DENIED, false);
    }

    public void setLocationPermissionDenied(boolean denied) {
        preferences.edit().putBoolean(KEY_LOCATION_DENIED, denied).commit();
    }
}
