package com.seltefen.connection;

import android.app.Activity;

/**
 * Screen for the connection settings, opened from the settings screen's Connection page. It shows
 * its title (the manifest's label).
 */
public class ConnectionSettingsActivity extends Activity {
}
