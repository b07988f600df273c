/*
 * Builds the Alarm settings page. It inflates the layout, fetches the shared settings store, and
 * ties each switch and number field to one getter and setter pair. Each control starts at the
 * stored value and writes every change straight back. The depth, waypoint and route-switch alarms
 * each get an on switch, a sound switch and a visual switch. Depth and waypoint also get a number
 * field.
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
 * Settings page "Alarm": the depth, waypoint and route-switch alarms.
 */
public class AlarmFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.pageAlarm, container, false);
        // Initializes the store if this page is the first thing to use it, through the context the
        // inflater belongs to.
        AppSettings settings = SettingControls.settings(inflater.getContext());
        SettingControls.bindSwitch(view, ViewIds.depthAlarmSwitch, settings.isAlarmDepthOn(),
                settings::setAlarmDepthOn);
        SettingControls.bindSwitch(view, ViewIds.depthAlarmSoundSwitch, settings.isAlarmDepthSoundEnabled(),
                settings::setAlarmDepthSoundEnabled);
        SettingControls.bindSwitch(view, ViewIds.depthAlarmVisualSwitch, settings.isAlarmDepthVisualEnabled(),
                settings::setAlarmDepthVisualEnabled);
        // The threshold is parsed as a float, so "2.5" stores 2.5. Text such as "" or "2,5" throws
        // NumberFormatException, which bindNumber catches, so the stored threshold stays as it
        // was.
        SettingControls.bindNumber(view, ViewIds.depthAlarmThresholdEdit,
                String.valueOf(settings.getAlarmDepthThresholdM()),
                text -> settings.setAlarmDepthThresholdM(Float.parseFloat(text)));
        SettingControls.bindSwitch(view, ViewIds.waypointAlarmSwitch, settings.isNavigationWaypointAlarmOn(),
                settings::setNavigationWaypointAlarmOn);
        SettingControls.bindSwitch(view, ViewIds.waypointAlarmSoundSwitch, settings.isNavigationWaypointAlarmSound(),
                settings::setNavigationWaypointAlarmSound);
        SettingControls.bindSwitch(view, ViewIds.waypointAlarmVisualSwitch, settings.isNavigationWaypointAlarmVisual(),
                settings::setNavigationWaypointAlarmVisual);
        // The distance is parsed as an integer: "150" stores 150. "150.5" throws and is ignored by
        // bindNumber, so a fractional entry never reaches the store.
        SettingControls.bindNumber(view, ViewIds.waypointAlarmDistanceEdit,
                String.valueOf(settings.getNavigationWaypointAlarmDistanceM()),
                text -> settings.setNavigationWaypointAlarmDistanceM(Integer.parseInt(text)));
        SettingControls.bindSwitch(view, ViewIds.routeSwitchAlarmSwitch, settings.isAlarmRouteswitchOn(),
                settings::setAlarmRouteswitchOn);
        SettingControls.bindSwitch(view, ViewIds.routeSwitchAlarmSoundSwitch, settings.isAlarmRouteswitchSoundEnabled(),
                settings::setAlarmRouteswitchSoundEnabled);
        SettingControls.bindSwitch(view, ViewIds.routeSwitchAlarmVisualSwitch,
                settings.isAlarmRouteswitchVisualEnabled(), settings::setAlarmRouteswitchVisualEnabled);
        return view;
    }
}
