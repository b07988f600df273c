package com.seltefen.connection;

import android.app.Activity;

/**
 * Stand-in for the connection settings screen of the instrument-connection module (the link to GPS, AIS
 * and depth instruments, devices that are not here). Opened from the settings screen, it shows
 * only its title (the manifest's label).
 */
public class ConnectionSettingsActivity extends Activity {
}
