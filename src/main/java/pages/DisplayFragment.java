/*
 * Builds the Display settings page. Each of five switches (waypoints, route, track, meteo tides,
 * dim screen) starts at its stored value and writes its new state back as soon as it is toggled.
 */
package pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.settings.AppSettings;

/**
 * Settings page "Display": what the chart shows.
 */
public class DisplayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.pageDisplay, container, false);
        // Gets the shared store, initializing it with the application context if no other screen
        // has yet. Every binding below reads and writes this one instance.
        AppSettings settings = SettingControls.settings(inflater.getContext());
        SettingControls.bindSwitch(view, ViewIds.showWaypointsSwitch, settings.isShowWaypoints(),
                settings::setShowWaypoints);
        SettingControls.bindSwitch(view, ViewIds.showRouteSwitch, settings.isShowRoute(), settings::setShowRoute);
        SettingControls.bindSwitch(view, ViewIds.showTrackSwitch, settings.isShowTrack(), settings::setShowTrack);
        SettingControls.bindSwitch(view, ViewIds.showMeteoTidesSwitch, settings.isShowMeteoTides(),
                settings::setShowMeteoTides);
        SettingControls.bindSwitch(view, ViewIds.dimScreenSwitch, settings.isShowOnChartDimscreen(),
                settings::setShowOnChartDimscreen);
        return view;
    }
}
