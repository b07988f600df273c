/*
 * Brings up the main screen: the activity fills itself with a single MapView and gives
 * WaypointManager a handler tied to the main looper. Every message that reaches that handler only
 * invalidates the map, whatever the message holds. onDestroy clears the static reference only
 * while it still points to this instance.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import app.waypoint.WaypointManager;
import chart.AppContext;
import view.MapView;

/**
 * Main screen, opened when the start-up status check succeeds: it sets activeInstance, creates the
 * WaypointManager (its updates redraw the map view) and shows the map view.
 */
public class MainActivity extends FragmentActivity {

    /** The main screen that is alive, or null; other screens start activities on it. */
    public static FragmentActivity activeInstance = null;

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstance = this;

        mapView = new MapView(this);
        setContentView(mapView);

        // The handler is bound to the main looper, so messages sent from any thread are handled on
        // the UI thread, where invalidate may be called.
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mapView.invalidate();
                return true;
            }
        });
        WaypointManager.createInstance(getApplicationContext(), handler, AppContext.getInstance(this));
    }

    @Override
    protected void onDestroy() {
        // If a newer MainActivity was created before this one is destroyed, activeInstance already
        // points to it and must stay set.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }
}
