/*
 * Static lookups only, with no instances: getWeatherFlags ORs the bits of every weather box
 * containing a position in degrees, and getNetworkFlags asks ChartIndex whether a product is a
 * chart product.
 */
package chart;

import licensing.ChartIndex;

/**
 * Default chart settings, and the lookups that tell which optional data a chart needs.
 */
public final class DefaultSettings {

    /** Every waterbody class is shown and routed over until the user picks others. */
    public static final int DEFAULT_WATERBODY_MASK = 0xFFFFFFFF;

    /** Weather region bits; a region is a latitude/longitude box. */
    public static final int WEATHER_NORTH_SEA = 1;
    public static final int WEATHER_INLAND = 2;

    /** Network bit: the chart set is routed over the waterway network. */
    public static final int NETWORK_WATERWAYS = 1;

    /**
     * Each row is the region bit followed by its bounds, which are inclusive; the two boxes
     * overlap.
     */
    private static final double[][] WEATHER_REGIONS = {
        // bit, south, north, west, east (degrees)
        {WEATHER_NORTH_SEA, 50.9, 61.0, -4.0, 9.0},
        {WEATHER_INLAND, 50.7, 53.6, 3.3, 7.3},
    };

    private DefaultSettings() {
    }

    /**
     * The weather regions that cover the position, OR-ed; 0 for none.
     */
    public static int getWeatherFlags(double lat, double lon) {
        int flags = 0;
        for (double[] region : WEATHER_REGIONS) {
            // Latitude 52.0, longitude 5.0 lies in both boxes and gives 1 | 2 = 3; latitude 58.0,
            // longitude 5.0 gives 1 only.
            if (lat >= region[1] && lat <= region[2] && lon >= region[3] && lon <= region[4]) {
                flags |= (int) region[0];
            }
        }
        return flags;
    }

    /**
     * The network data a chart set needs: chart products are routed over the waterway network;
     * editions and data products need none.
     */
    public static int getNetworkFlags(int productId, int category) {
        // Only productId decides; category is not used.
        return ChartIndex.getInstance().isChartProduct(productId) ? NETWORK_WATERWAYS : 0;
    }
}
