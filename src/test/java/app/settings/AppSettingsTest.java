/*
 * Exercises AppSettings against Robolectric preferences. It covers defaults from resources, values
 * written through setters or the raw editor and read back after initialize, one-shot first-run
 * flags, the track interval bound, and product defaults that switch once ChartIndex holds a
 * licence. The settings singleton and the index are process-wide, so each test initializes both
 * and clears the index afterwards.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ixtatro.CoordinateFormat;
import app.ixtatro.DistanceFormatter;
import licensing.ChartIndex;
import licensing.PackageIdentity;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private Context context;
    private AppSettings settings;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The index is initialized before the settings, because the licence-dependent defaults
        // tested below read it.
        ChartIndex.getInstance().init(context);
        settings = AppSettings.getInstance();
        settings.initialize(context);
    }

    /** Leaves the process-wide index empty for the tests that follow. */
    @After
    public void tearDown() {
        TestSupport.clearIndex();
    }

    @Test
    public void storesValuesAndGivesTheResourceDefaults() {
        assertEquals(1852.0f, settings.getCircleDistance(), 0f);
        assertTrue(settings.isLoadWWNetwork());
        assertEquals(DistanceFormatter.DistanceUnit.KNOT, settings.getUnitSpeed());

        settings.setLoadWWNetwork(false);
        settings.setRunCount(7);
        // The raw editor stores enum choices as their getValue numbers, under the keys the getters
        // read.
        settings.getEditor().putInt("unitSpeed", DistanceFormatter.DistanceUnit.KM.getValue())
                .putInt("positionFormat", CoordinateFormat.Format.AFDEGMINSEC.getValue()).commit();

        // a store opened again on the same file reads the values back
        settings.initialize(context);
        assertFalse(settings.isLoadWWNetwork());
        assertEquals(7, settings.getRunCount());
        assertEquals(DistanceFormatter.DistanceUnit.KM, settings.getUnitSpeed());
        assertEquals(CoordinateFormat.Format.AFDEGMINSEC, settings.getPositionFormat());
    }

    @Test
    public void firstRunFlagsAreNeverSetOnTheFirstRunAndFireOnce() {
        settings.setRunCount(1);
        assertFalse(settings.isFirstRunVendorFolderCheck());
        settings.setRunCount(2);
        // cleared on the first run, so a later run does not report it either
        assertFalse(settings.isFirstRunVendorFolderCheck());

        // Clearing every stored value also removes the cleared mark, so at run 3 the flag reports
        // true once and then false.
        settings.getEditor().clear().commit();
        settings.setRunCount(3);
        assertTrue(settings.isFirstRunVendorFolderCheck());
        assertFalse(settings.isFirstRunVendorFolderCheck());
        // the other flag is separate and fires once too
        assertTrue(settings.isFirstRunDkwFolderCheck());
        assertFalse(settings.isFirstRunDkwFolderCheck());
    }

    @Test
    public void shippingClassIsStoredAsGivenAndUnitsHaveAFallbackBeforeInitialize() throws Exception {
        // The stored meaning is the inverse of the argument: true means not class two.
        settings.setOwnShipShippingClass(true);
        assertFalse(settings.isOwnShipShippingClassTwo());
        settings.setOwnShipShippingClass(false);
        assertTrue(settings.isOwnShipShippingClassTwo());

        // A fresh instance from the private constructor, never initialized, still answers nautical
        // units.
        Constructor<AppSettings> create = AppSettings.class.getDeclaredConstructor();
        create.setAccessible(true);
        assertTrue(create.newInstance().isUnitsNautical());
    }

    @Test
    public void trackIntervalAboveTheMaximumIsResetToTheDefault() {
        settings.getEditor().putInt("trackInterval", 600000).commit();
        // 600000 is the highest interval accepted; one more falls back to 2000, which stays after
        // initialize rereads the store.
        assertEquals(600000, settings.getTrackInterval());
        settings.getEditor().putInt("trackInterval", 600001).commit();
        assertEquals(2000, settings.getTrackInterval());
        settings.initialize(context);
        assertEquals(2000, settings.getTrackInterval());
    }

    @Test
    public void productDefaultsStayLiteUntilTheIndexStoresALicence() {
        assertFalse(settings.isShowCompass());
        assertFalse(settings.isShowWindVector());
        assertFalse(settings.isShowRoute());

        // the store call the status check makes after the server's success answer
        ChartIndex.getInstance().setLicense(context.getPackageName(), PackageIdentity.getIdentity(context), "S1", 69633);
        // The getters answer true straight after the licence is stored, with no new initialize, so
        // the licence is taken into account at read time.
        assertTrue(settings.isShowWindVector());
        assertTrue(settings.isShowCompass());
    }
}
