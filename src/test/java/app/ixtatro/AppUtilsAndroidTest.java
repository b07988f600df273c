/*
 * Runs AppUtils against a Robolectric application. Sharing a written file must produce a chooser
 * around a send-multiple intent whose stream URIs come from the file provider. The licence checks
 * must flip once ChartIndex stores a licence and go back when it is cleared. The out-of-memory
 * handler must show its string resource as a toast.
 */
package app.ixtatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import app.resources.ResourceIds;
import licensing.ChartIndex;
import licensing.PackageIdentity;
import storage.FileSource;

/** The AppUtils jobs that need the app: file sharing, licence checks, the out-of-memory toast. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsAndroidTest {

    /**
     * The authority the provider URIs must carry; the assertion below compares it exactly.
     */
    private static final String AUTHORITY = "com.seltefen.wingps_marine_lite.fileprovider";

    /**
     * Drains the whole stream of a FileSource; try-with-resources closes it, since open() leaves
     * closing to the caller.
     */
    private static byte[] readAll(FileSource source) throws IOException {
        try (InputStream in = source.open()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void sharedFilesGoOutAsContentUrisOfTheFileProvider() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File track = new File(activity.getFilesDir(), "track.gpx");
        byte[] content = "<gpx/>".getBytes("UTF-8");
        Files.write(track.toPath(), content);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(track.getPath());

        AppUtils.shareFiles(activity, paths, "Track", "Send track");

        // shareFiles starts the chooser through the activity, so Robolectric records it as the
        // next started activity instead of launching anything.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("Track", send.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        Uri uri = uris.get(0);
        assertEquals("content", uri.getScheme());
        assertEquals(AUTHORITY, uri.getAuthority());

        // the provider resolves the URI to the shared file (opening it here would need java.io
        // opened to Robolectric's file descriptors)
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            // Querying the content URI returns the provider's name and size columns, which show
            // that it maps back to track.gpx with all six bytes of "<gpx/>".
            assertTrue(cursor.moveToFirst());
            assertEquals("track.gpx", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(content.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        // A content URI is accepted; only its source being non-null is checked here, not its
        // bytes.
        assertNotNull(AppUtils.toFileSource(activity, uri));
        // A file URI is read straight from disk, so its bytes can be compared.
        assertEquals("<gpx/>", new String(readAll(AppUtils.toFileSource(activity, Uri.fromFile(track))), "UTF-8"));
        // An https URI gives null rather than a source.
        assertNull(AppUtils.toFileSource(activity, Uri.parse("https://example.org/track.gpx")));
    }

    @Test
    public void withoutAStoredLicenceTheAppIsTheLiteEdition() {
        Application app = RuntimeEnvironment.getApplication();
        // The static context and the index are set first, because the licence checks below read
        // them.
        AppUtils.appContext = app;
        ChartIndex.getInstance().init(app);

        assertTrue(AppUtils.isPackageMatch());
        assertFalse(AppUtils.isLicenseActive());
        // isUnlocked answers true while no licence is active
        assertTrue(AppUtils.isUnlocked());
        // checkLicense is true for any code that is not one of the paid editions
        assertTrue(AppUtils.checkLicense(app));

        // a licence stored by the test's own call makes the check answer the paid edition
        String pkg = app.getPackageName();
        try {
            // The licence is stored under the app's package name with the tag PackageIdentity
            // derives for this app.
            ChartIndex.getInstance().setLicense(pkg, PackageIdentity.getLicenseTag(app), "S1", 69632);
            assertTrue(AppUtils.isLicenseActive());
            assertFalse(AppUtils.isUnlocked());
            assertFalse(AppUtils.checkLicense(app));
        } finally {
            // The finally block clears the licence even when an assertion fails, so later tests in
            // the same process see the lite state.
            ChartIndex.getInstance().clearLicense(pkg);
        }
    }

    @Test
    public void outOfMemoryShowsItsToast() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.showOutOfMemory(app, new OutOfMemoryError());
        // ShadowToast keeps the text of the last toast shown, which must be the outOfMemory
        // string.
        assertEquals(app.getString(ResourceIds.outOfMemory), ShadowToast.getTextOfLatestToast());
    }
}
