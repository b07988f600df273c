package com.seltefen.instruments;

import android.app.Activity;

/**
 * Screen for the instrument settings, opened from the settings screen's Instrument page. It shows
 * its title (the manifest's label).
 */
public class InstrumentSettingsActivity extends Activity {
}
