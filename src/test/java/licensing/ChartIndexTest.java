/*
 * Checks the process-wide chart index. What it stores about the account, licences, chart sets and
 * their files must be read back by a second index built from stored state. A paid edition must
 * come only from a licence stored for this package and this install. The network path lookup and
 * the weather region task must pick the newest downloaded file. setUp initialises the shared
 * instance for the test application before each test.
 */
package licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.await;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.AppSettings;
import chart.AppContext;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChartIndexTest {

    /**
     * Edition value the tests pass as the default and expect back whenever no valid licence
     * applies.
     */
    private static final int LITE = 65536;

    private Context context;
    private String pkg;
    private String identity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        pkg = context.getPackageName();
        // Identity of this install, compared against the install named in stored licences.
        identity = PackageIdentity.getIdentity(context);
        ChartIndex.getInstance().init(context);
    }

    /** Leaves the process-wide index empty for the tests that follow. */
    @After
    public void tearDown() {
        TestSupport.clearIndex();
    }

    /** A second index loaded from the stored state, as a new process would. */
    private ChartIndex reloaded() throws Exception {
        // The constructor is private, so reflection is used to make an instance apart from the
        // singleton.
        Constructor<ChartIndex> make = ChartIndex.class.getDeclaredConstructor();
        make.setAccessible(true);
        ChartIndex index = make.newInstance();
        index.init(context);
        return index;
    }

    @Test
    public void accountLicenceAndChartSetsAreReadBackByANewIndex() throws Exception {
        ChartIndex index = ChartIndex.getInstance();
        index.setCredentials("skipper", "secret");
        index.setAccountId("skipper@example.org");
        index.setLicense(pkg, new PackageIdentity(context).getId(), "S1", 69632);
        // the status check reuses one cell and one list for every set
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        ArrayList<String> files = new ArrayList<>(Arrays.asList("area.DB", "area.png"));
        cell.productId = 11;
        cell.category = 2;
        cell.name = "Coast";
        cell.isNew = true;
        index.addChartSet(cell);
        // Files are set only for product 11 in category 2; product 12 gets none.
        index.setChartFiles(11, 2, files);
        cell.productId = 12;
        cell.name = "Lakes";
        index.addChartSet(cell);
        // Clearing the shared list after the calls does not change what the reloaded index reads.
        files.clear();

        ChartIndex again = reloaded();
        assertTrue(again.hasCredentials());
        assertEquals("secret", again.getPassword());
        assertEquals("skipper@example.org", again.getAccountId());
        // The licence key reads back as the stored key and edition joined by an underscore.
        assertEquals("S1_69632", again.getLicenseKey(pkg, PackageIdentity.getDeviceId(context)));
        assertEquals(69632, again.getEdition(pkg, identity, LITE));
        assertEquals(2, again.getChartSetCount());
        ChartIndex.ChartCell read = new ChartIndex.ChartCell();
        // Set 0 still reads Coast with isNew, although the cell was changed to Lakes after being
        // added. So each add kept the values it had at that moment.
        again.getChartSet(0, read);
        assertEquals("Coast", read.name);
        assertTrue(read.isNew);
        assertEquals(2, again.getFileCount(11, 2));
        assertEquals("area.DB", again.getFileName(11, 2, 0));
        assertEquals(0, again.getFileCount(12, 2));
        // Sets keep the order in which they were added, so product 12 is at position 1.
        assertEquals(1, again.indexOf(12, 2));
    }

    @Test
    public void aPaidEditionComesOnlyFromALicenceTheIndexStored() throws Exception {
        ChartIndex index = ChartIndex.getInstance();
        // With nothing stored, the status falls back to the default passed in, and the app id is
        // empty.
        assertEquals(LITE, index.getLicenseStatus(pkg, PackageIdentity.getLicenseTag(context), LITE));
        assertEquals("", index.getAppId(pkg, identity));

        // records of paid product ids and licences of other installs or packages change nothing
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        cell.pid = 69633;
        cell.expiry = "1600000000_3600";
        index.add(cell);
        cell.productId = 102403;
        index.addLicense(cell);
        index.setAppId(pkg, "other-install", "A7", 69633);
        index.setAppId("other.package", identity, "A7", 69633);
        // None of these records counts: the default comes back from this index and from a reloaded
        // one.
        assertEquals(LITE, index.findCode(pkg, identity, LITE));
        assertEquals(LITE, reloaded().getAppNumber(pkg, identity, LITE));
        // the promo code's expiry is read back as the update stamp
        ChartIndex.ChartCell read = new ChartIndex.ChartCell();
        index.fillCell(index.indexOf(69633, 0), read);
        assertEquals("1600000000_3600", read.updateStamp);

        // the purchase screen's store call after a success answer
        index.setAppId(pkg, PackageIdentity.getId(context), "A7", 69633);
        // Once stored for this package and this install's id, the app id reads back as code and
        // edition joined by an underscore. The edition also holds for a reloaded index.
        assertEquals("A7_69633", index.getAppId(pkg, identity));
        assertEquals(69633, reloaded().getProductCode(pkg, identity, LITE));

        // Clearing the licence of one package leaves another package's licence in place.
        index.clearLicense(pkg);
        assertEquals(LITE, reloaded().getEdition(pkg, identity, LITE));
        assertEquals(69633, index.getEdition("other.package", identity, LITE));
    }

    @Test
    public void theWeatherRegionTaskLoadsTheNewestNetworkFileAndNotesIt() throws Exception {
        AppSettings.getInstance().initialize(context);
        ChartIndex index = ChartIndex.getInstance();
        // With false the call gives the network folder; with true it gives the newest file in it.
        File dir = new File(index.getNetworkPath(context, false));
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "old.txt").toPath(), "junk".getBytes());
        File network = new File(dir, "net.txt");
        Files.write(network.toPath(), "map 6f1c2a7e-0000-4000-8000-000000000001 1.0 Waal\nsection 0 10\n".getBytes());
        // The file is dated a minute ahead, so it is newer than old.txt written just before it.
        network.setLastModified(System.currentTimeMillis() + 60000);
        // a download still in progress is no network file
        new File(dir, "next.txt.tmp").createNewFile();
        assertEquals(network.getPath(), index.getNetworkPath(context, true));

        // The task runs through AppContext. await then waits until the settings flag marks the
        // network as loaded.
        AppContext.execute(index.createWeatherRegionTask(context, true), null);
        await(() -> AppSettings.getInstance().isLoadWWNetworkOk());
    }
}
