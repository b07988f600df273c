package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's view and menu-item resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class ViewIds {

    public static final int fragmentContainer;
    public static final int pagerView;
    public static final int buttonGeneral;
    public static final int buttonDisplay;
    public static final int buttonInstrument;
    public static final int buttonConnection;
    public static final int buttonAbout;
    public static final int buttonAlarm;
    public static final int buttonCharts;
    public static final int buttonMap;
    public static final int buttonNavigation;
    public static final int storageMainText;
    public static final int storageLabelText;
    public static final int storageSubText;
    public static final int storageActionButton;
    public static final int loadWWNetworkSwitch;
    public static final int showWaypointsSwitch;
    public static final int showRouteSwitch;
    public static final int showTrackSwitch;
    public static final int showMeteoTidesSwitch;
    public static final int dimScreenSwitch;
    public static final int depthAlarmSwitch;
    public static final int depthAlarmSoundSwitch;
    public static final int depthAlarmVisualSwitch;
    public static final int depthAlarmThresholdEdit;
    public static final int waypointAlarmSwitch;
    public static final int waypointAlarmSoundSwitch;
    public static final int waypointAlarmVisualSwitch;
    public static final int waypointAlarmDistanceEdit;
    public static final int routeSwitchAlarmSwitch;
    public static final int routeSwitchAlarmSoundSwitch;
    public static final int routeSwitchAlarmVisualSwitch;
    public static final int aboutCopyright;
    public static final int lastUpdateValue;
    public static final int aboutVersion;
    public static final int aboutBuild;
    public static final int aboutNote;
    public static final int aboutNoteContainer;
    public static final int aboutLastUpdateContainer;
    public static final int aboutLastUpdate;
    public static final int noGpsMessage;

    static {
        fragmentContainer = R.id.fragmentContainer;
        pagerView = R.id.pagerView;
        buttonGeneral = R.id.buttonGeneral;
        buttonDisplay = R.id.buttonDisplay;
        buttonInstrument = R.id.buttonInstrument;
        buttonConnection = R.id.buttonConnection;
        buttonAbout = R.id.buttonAbout;
        buttonAlarm = R.id.buttonAlarm;
        buttonCharts = R.id.buttonCharts;
        buttonMap = R.id.buttonMap;
        buttonNavigation = R.id.buttonNavigation;
        storageMainText = R.id.storageMainText;
        storageLabelText = R.id.storageLabelText;
        storageSubText = R.id.storageSubText;
        storageActionButton = R.id.storageActionButton;
        loadWWNetworkSwitch = R.id.loadWWNetworkSwitch;
        showWaypointsSwitch = R.id.showWaypointsSwitch;
        showRouteSwitch = R.id.showRouteSwitch;
        showTrackSwitch = R.id.showTrackSwitch;
        showMeteoTidesSwitch = R.id.showMeteoTidesSwitch;
        dimScreenSwitch = R.id.dimScreenSwitch;
        depthAlarmSwitch = R.id.depthAlarmSwitch;
        depthAlarmSoundSwitch = R.id.depthAlarmSoundSwitch;
        depthAlarmVisualSwitch = R.id.depthAlarmVisualSwitch;
        depthAlarmThresholdEdit = R.id.depthAlarmThresholdEdit;
        waypointAlarmSwitch = R.id.waypointAlarmSwitch;
        waypointAlarmSoundSwitch = R.id.waypointAlarmSoundSwitch;
        waypointAlarmVisualSwitch = R.id.waypointAlarmVisualSwitch;
        waypointAlarmDistanceEdit = R.id.waypointAlarmDistanceEdit;
        routeSwitchAlarmSwitch = R.id.routeSwitchAlarmSwitch;
        routeSwitchAlarmSoundSwitch = R.id.routeSwitchAlarmSoundSwitch;
        routeSwitchAlarmVisualSwitch = R.id.routeSwitchAlarmVisualSwitch;
        aboutCopyright = R.id.aboutCopyright;
        lastUpdateValue = R.id.lastUpdateValue;
        aboutVersion = R.id.aboutVersion;
        aboutBuild = R.id.aboutBuild;
        aboutNote = R.id.aboutNote;
        aboutNoteContainer = R.id.aboutNoteContainer;
        aboutLastUpdateContainer = R.id.aboutLastUpdateContainer;
        aboutLastUpdate = R.id.aboutLastUpdate;
        noGpsMessage = R.id.noGpsMessage;
    }
}
