/*
 * Lazily created singleton that answers whether the rating prompt is finished, by reading a run
 * count from the shared settings store.
 */
package rating;

import android.content.Context;

import app.settings.AppSettings;

/**
 * Keeps the rating status. The rating prompt's "Rate" and "No" answers store Integer.MAX_VALUE
 * as the run count to ask at; from then on the status is 1 and the prompt is not shown again.
 */
public class RatingHelper {

    private static RatingHelper instance;

    public static synchronized RatingHelper getInstance() {
        if (instance == null) {
            instance = new RatingHelper();
        }
        return instance;
    }

    /** 1 when the user has rated or declined, else 0. */
    public int getRatingStatus(Context context) {
        AppSettings settings = AppSettings.getInstance();
        // Initializes the store with the application context if nothing else has yet, so the call
        // works from any screen.
        if (!settings.isInitialized()) {
            settings.initialize(context.getApplicationContext());
        }
        // Any other run count, 0 included, gives 0.
        return settings.getRunCountToAskForRating() == Integer.MAX_VALUE ? 1 : 0;
    }
}
