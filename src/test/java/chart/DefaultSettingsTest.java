/*
 * Checks the static lookups of DefaultSettings: which weather-region bits a latitude and longitude
 * pair yields, and which network bits an edition code yields, with no activity involved.
 */
package chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultSettingsTest {

    @Test
    public void defaultsAndLookups() {
        // a chart position on the inland waters lies in both regions, one off the coast only in one
        assertEquals(DefaultSettings.WEATHER_NORTH_SEA | DefaultSettings.WEATHER_INLAND,
                DefaultSettings.getWeatherFlags(52.37, 4.9));
        assertEquals(DefaultSettings.WEATHER_NORTH_SEA, DefaultSettings.getWeatherFlags(56.0, 3.0));
        // The position (0, 0) lies in neither region, so the flags come back as zero rather than
        // as some default region.
        assertEquals(0, DefaultSettings.getWeatherFlags(0, 0));

        // chart sets need the waterway network; editions and data products do not
        assertEquals(DefaultSettings.NETWORK_WATERWAYS, DefaultSettings.getNetworkFlags(11, 0));
        assertEquals(0, DefaultSettings.getNetworkFlags(69633, 0));
    }
}
