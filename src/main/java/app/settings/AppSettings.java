/*
 * Keeps the app's user settings in one private shared-preferences file and reads and writes them
 * through a single lazily created instance. initialize(Context) must run first, because it binds
 * the context and opens the file. Before that, every getter returns a hard-coded fallback, every
 * setter returns without writing, and getEditor throws. After initialization, each getter reads
 * one key. Its default is either a constant or a value taken from app resources, and several
 * display defaults depend on the product code returned by ChartIndex. Each setter writes one key
 * and commits it at once.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import app.resources.BooleanResources;
import app.ixtatro.CoordinateFormat;
import app.ixtatro.DistanceFormatter;
import app.resources.IntegerIds;
import app.resources.ResourceIds;

import licensing.PackageIdentity;
import licensing.ChartIndex;

import chart.DefaultSettings;

/**
 * Wrapper around shared preferences
 */
public class AppSettings {
	/**
	 * The one shared object. getInstance creates it on first use, and no method replaces it
	 * afterwards.
	 */
	private static AppSettings instance;
	/**
	 * Set only by initialize. It is used to read resource defaults and the package name for the
	 * product-code lookup. It is null until then, so every method that touches it checks
	 * initialized first.
	 */
	private Context context;
	/**
	 * Once initialize sets this to true, no method sets it back to false. While it is false,
	 * getters return their own fallback and setters do nothing.
	 */
	private boolean initialized = false;
	/**
	 * Opened by initialize. Every read and write below goes through this single file.
	 */
	private SharedPreferences preferences = null;
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private AppSettings() {
	}
	
	/**
	 * Synchronized so that threads calling this for the first time at the same moment still create
	 * just one object. It does not initialize the object, so the caller must still call
	 * initialize.
	 */
	public static synchronized AppSettings getInstance() {
		if(instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}
	
	public int getNumberOfCircles() {
		if(!initialized)
			return 5;
		// After initialization the default comes from an integer resource, so it can differ from
		// the fallback of 5 used before initialization.
		int nDefault=context.getResources().getInteger(IntegerIds.numberOfCircles);
		return preferences.getInt("numberOfCircles", nDefault);
	}

	public boolean isShowLabelBackground() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showLabelBackground", true);
	}

	public void setLoadWWNetworkOk(boolean ok) {
		if(!initialized)
			return;	
		// Setters follow this pattern: commit() writes synchronously and returns a success flag,
		// which is ignored here.
		preferences.edit().putBoolean("loadWWNetworkOk", ok).commit();
	}
	
	public float getCircleDistance() {
		if(!initialized)
			return 1852.0f;
		// The default is kept as a string resource and parsed on each call. A resource such as
		// "12.5" becomes 12.5f, and text that is not a number makes Float.parseFloat throw
		// NumberFormatException.
		String def = context.getString(ResourceIds.circleDistance);
		float dCircle = Float.parseFloat(def);
		return preferences.getFloat("circleDistance", dCircle);
	}
	
	public boolean isShowMeteoTides() {
		if(!initialized)
			return false;
		// Looks up the product code from the package name, the package identity and the
		// default-product-code integer resource. The lookup runs on every call.
		int navMode = ChartIndex.getInstance().getProductCode(context.getPackageName(), 
				PackageIdentity.getIdentity(context),
				context.getResources().getInteger(IntegerIds.defaultProductCode));
		// If the key is absent, the default is true only when the product code equals one of the
		// four listed values. Any stored value overrides this default.
		return preferences.getBoolean("showMeteoTides", 
				navMode==69632 ||
				navMode==102402 ||
				navMode==69633 ||
				navMode==102403
		);
	}

	/**
	 * Paired with getCenterX(float), whose caller supplies the default when the key has never been
	 * written.
	 */
	public void setCenterX(float value) {
		if(!initialized)
			return;
		preferences.edit().putFloat("centerX", value).commit();
	}

	public boolean isCompassApplyDeclination() {
		if(!initialized)
			return true;
		return preferences.getBoolean("COMPASS_APPLY_DECLINATION", true);
	}

	public boolean isShowNewsAtStart() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showNewsAtStart", true);
	}

	public void setCenterY(float value) {
		if(!initialized)
			return;
		preferences.edit().putFloat("centerY", value).commit();
	}

	public long getRunTimeToAskForRating() {
		// Long.MAX_VALUE as the default keeps any real timestamp below this threshold until
		// setRunTimeToAskForRating stores a value.
		if(!initialized)
			return Long.MAX_VALUE;
		return preferences.getLong("RUN_TIME_TO_ASK_FOR_RATING", Long.MAX_VALUE);
	}

	public boolean isShowOnChartDimscreen() {
		if(!initialized)
			return false;
		return preferences.getBoolean("showOnChartDimscreen", false);
	}

	public void setZoomLevel(int value) {
		if(!initialized)
			return;
		preferences.edit().putInt("zoomLevel", value).commit();
	}

	public boolean isDisplayCog() {
		if(!initialized)
			return true;
		return preferences.getBoolean("displayCog", true);
	}

	public boolean isShowOnChartHideUi() {
		if(!initialized)
			return false;
		return preferences.getBoolean("SHOWONCHART_HIDE_UI", false);
	}

	/**
	 * Stores 1 for class one-flag true and 2 for false. isOwnShipShippingClassTwo treats only 2 as
	 * true, so any other stored int reads back as class one.
	 */
	public void setOwnShipShippingClass(boolean shippingClass1) {
		if(!initialized)
			return;
		// The shipping class is stored as the int 1 or 2 rather than as a boolean.
		preferences.edit().putInt("ownShipShippingClass", (shippingClass1 ? 1 : 2)).commit();
	}

	public boolean isDisplayCogSog() {
		if(!initialized)
			return true;
		return preferences.getBoolean("displayCogSog", true);
	}

	public boolean isShowRoute() {
		if(!initialized)
			return false;
		
		int navMode = ChartIndex.getInstance().getProductCode(context.getPackageName(), 
				PackageIdentity.getIdentity(context),
				context.getResources().getInteger(IntegerIds.defaultProductCode));
		
		// This has the same four-code default as the other product-dependent flags, plus one more
		// code read from the route-product-code resource. For example, if that resource equals the
		// current product code, routes are shown by default.
		return preferences.getBoolean("showRoute", 
				navMode==69632 ||
				navMode==102402 ||
				navMode==69633 ||
				navMode==102403 ||
				navMode==context.getResources().getInteger(IntegerIds.routeProductCode)
		);
	}

	public void setRealtimeMode(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("REALTIME_MODE", value).commit();
	}

	public boolean isDisplayPos() {
		if(!initialized)
			return true;
		return preferences.getBoolean("displayPos", true);
	}

	public boolean isShowScaleBar() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showScaleBar", true);
	}

	public void setRunCount(int runCount) {
		if(!initialized)
			return;
		preferences.edit().putInt("RUN_COUNT", runCount).commit();
	}

	public boolean isDisplaySog() {
		if(!initialized)
			return true;
		return preferences.getBoolean("displaySog", true);
	}

	public boolean isShowSmartLabels() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showSmartLabels", true);
	}

	public void setRunCountToAskForRating(int value) {
		if(!initialized)
			return;
		preferences.edit().putInt("RUN_COUNT_TO_ASK_FOR_RATING", value).commit();
	}

	public SharedPreferences.Editor getEditor() {
		// Unlike the other accessors, this has no fallback and throws instead. The caller must
		// commit or apply the returned editor, and writes made through it skip the checks some
		// getters apply, such as the limit in getTrackInterval.
		if(!this.initialized)
			throw new RuntimeException("StSettingsInterface not initialized.");
		return preferences.edit();
	}

	/**
	 * Reads the same key as isShowSmartLabels, but the caller chooses the default both before
	 * initialization and when the key is absent.
	 */
	public boolean isShowSmartLabelsOrDefault(boolean defaultValue) {
		if(!initialized)
			return defaultValue;
		return preferences.getBoolean("showSmartLabels", defaultValue);
	}

	public void setRunningTrackFilename(String filename) {
		// A null filename leaves the previously stored name in place. An empty string is stored.
		if(!initialized || filename == null)
			return;
		preferences.edit().putString("running track filename", filename).commit();		
	}
	
	/**
	 * A one-time check: it returns true only on the first call that finds a run count above 1 and
	 * the flag absent or true, and then clears the flag. For example, with a run count of 5 and no
	 * flag, the first call returns true and later calls return false.
	 */
	public boolean isFirstRunDkwFolderCheck() {
		if(!initialized)
			return false;

		// never on the very first run
		if(this.getRunCount() <= 1) {
			preferences.edit().putBoolean("FIRST_RUN_TARGET_API30_CHECK_DKW_FOLDER", false).commit();
			return false;
		}
		
		// The default of true makes an absent key count as a pending check.
		if(preferences.getBoolean("FIRST_RUN_TARGET_API30_CHECK_DKW_FOLDER", true)) {
			// disable first run flag
			preferences.edit().putBoolean("FIRST_RUN_TARGET_API30_CHECK_DKW_FOLDER", false).commit();
			return true;
		}
		return false;
	}

	public boolean isShowTimebar() {
		if(!this.initialized)
			return false;

		ChartIndex.getInstance().getProductCode(context.getPackageName(), 
				PackageIdentity.getIdentity(context),
				context.getResources().getInteger(IntegerIds.defaultProductCode));

		// The default is false whatever the product code is, unlike the defaults in isShowRoute or
		// isShowCompass.
		return preferences.getBoolean("showTimebar", 
				false);
	}

	public void setShowMeteoTides(boolean showMeteoTides) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("showMeteoTides", showMeteoTides).commit();
	}

	/**
	 * Uses the same one-time logic as isFirstRunDkwFolderCheck but keeps its own flag key, so each
	 * check fires independently.
	 */
	public boolean isFirstRunVendorFolderCheck() {
		if(!initialized)
			return false;

		// never on the very first run
		if(this.getRunCount() <= 1) {
			preferences.edit().putBoolean("FIRST_RUN_TARGET_API30_CHECK_SELTEFEN_FOLDER", false).commit();
			return false;
		}
		
		if(preferences.getBoolean("FIRST_RUN_TARGET_API30_CHECK_SELTEFEN_FOLDER", true)) {
			// disable first run flag
			preferences.edit().putBoolean("FIRST_RUN_TARGET_API30_CHECK_SELTEFEN_FOLDER", false).commit();
			return true;
		}
		return false;
	}

	public boolean isShowTrack() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showTrack", true);
	}

	public void setShowOnChartDimscreen(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("showOnChartDimscreen", value).commit();
	}

	public boolean isFullscreen() {
		if(!initialized)
			return true;
		return preferences.getBoolean("fullscreen", true);
	}

	public boolean isShowTrackNames() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showTrackNames", true);
	}

	public void setShowRoute(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("showRoute", value).commit();
	}

	public boolean hasFullscreenChanged() {
		if(!initialized)
			return false;
		// Tests only whether the key exists, not its value. setFullscreenChanged writes 1 to mark
		// a change and removes the key to clear it.
		return preferences.contains("fullscreenChanged");
	}

	public boolean isShowUserWptNames() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showUserWptNames", true);
	}

	public void setShowTrack(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("showTrack", value).commit();
	}

	public boolean isSoundAlarm() {
		if(!initialized)
			return false;
		return preferences.getBoolean("soundAlarm", false);
	}

	public boolean isShowWWNetwork() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showWWNetwork", true);
	}

	public void setShowWaypoints(boolean isChecked) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("showWaypoints", isChecked).commit();
	}

	public boolean isGpsFilter() {
		if(!initialized)
			return false;
		return preferences.getBoolean("gpsFilter", false);
	}

	public boolean isShowWWSectionKms() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showWWSectionKms", true);
	}

	public void setTimebarValue(long value) {
		if(!initialized)
			return;
		preferences.edit().putLong("TIMEBAR_VALUE", value).commit();
	}

	public boolean isGpsFollow() {
		if(!initialized)
			return false;
		return preferences.getBoolean("gpsFollow", false);
	}

	public boolean isShowWWStructureLabels() {
		if(!initialized)
			return false;
		return preferences.getBoolean("showWWStructureLabels", false);
	}

	public void setTrackingStatus(int value) {
		if(!initialized)
			return;
		preferences.edit().putInt("tracking_status", value).commit();
	}

	public int getFollowMode(int defaultValue) {
		if(!initialized)
			return defaultValue;
		return preferences.getInt("FOLLOW_MODE", defaultValue);
	}

	public boolean isShowWWStructureNameLabels() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showWWStructureNameLabels", true);
	}

	public long getLastUpdate() {
		if(!initialized)
			return 0;
		return preferences.getLong("lastUpdate", 0);
	}

	public boolean isShowWWStructures() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showWWStructures", true);
	}

	public float getLightenFactor() {
		if(!initialized)
			return 0.5f;
		return preferences.getFloat("lightenFactor", 0.5f);
	}

	public boolean isShowWaypoints() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showWaypoints", true);
	}

	public boolean isLoadWWNetwork() {
		if(!initialized)
			return true;
		// If nothing is stored, the default comes from a boolean resource. The separate flag read
		// by isLoadWWNetworkOk is not consulted here.
		return preferences.getBoolean("loadWWNetwork",
				context.getResources().getBoolean(BooleanResources.loadWWNetwork));
	}

	public boolean isShowWindVector() {
		if(!initialized)
			return false;
		int navMode = ChartIndex.getInstance().getProductCode(context.getPackageName(), 
				PackageIdentity.getIdentity(context),
				context.getResources().getInteger(IntegerIds.defaultProductCode));
		// Defaults to true for only two of the four codes that the other product-dependent flags
		// accept.
		return preferences.getBoolean("showWindVector", 
				navMode==69633 ||
				navMode==102403
		);
	}

	public boolean isLoadWWNetworkOk() {
		if(!initialized)
			return false;
		return preferences.getBoolean("loadWWNetworkOk", false);
	}

	public boolean isShowWptNames() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showWptNames", true);
	}

	public float getCenterX(float defaultValue) {
		if(!initialized)
			return defaultValue;
		return preferences.getFloat("centerX", defaultValue);
	}

	public boolean isShowWptSubNames() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showWptSubNames", true);
	}

	public float getCenterY(float defaultValue) {
		if(!initialized)
			return defaultValue;
		return preferences.getFloat("centerY", defaultValue);
	}

	public float getSounderOffsetKeel() {
		// Both sounder offsets fall back to 0 before initialization. After initialization the
		// default is parsed from a string resource, as in getCircleDistance.
		if(!initialized)
			return 0;
		String def = context.getString(ResourceIds.sounderOffsetKeel);
		float defaultValue = Float.parseFloat(def);
		return preferences.getFloat("SOUNDER_OFFSET_KEEL", defaultValue);
	}

	public int getZoomLevel() {
		if(!initialized)
			return 12;
		return preferences.getInt("zoomLevel", 12);
	}

	public float getSounderOffsetSurface() {
		if(!initialized)
			return 0;
		String def = context.getString(ResourceIds.sounderOffsetSurface);
		float defaultValue = Float.parseFloat(def);
		return preferences.getFloat("SOUNDER_OFFSET_SURFACE", defaultValue);
	}

	public float getOwnShipCruisingSpeed() {
		if(!initialized)
			return 3.0f;
		return preferences.getFloat("ownShipCruisingSpeed", 3.0f);
	}

	public long getTimebarValueOrNow() {
		// The default is the current time in epoch milliseconds, computed on each call. An unset
		// value therefore returns a different number each time, both before and after
		// initialization.
		long defaultValue=Calendar.getInstance().getTimeInMillis();
		if(!initialized)
			return defaultValue;
		return preferences.getLong("TIMEBAR_VALUE", defaultValue);
	}

	public float getOwnShipDepth() {
		if(!initialized)
			return 1.7f;
		String def = context.getString(ResourceIds.ownShipDepth);
		float defaultValue = Float.parseFloat(def);
		return preferences.getFloat("ownShipDepth", defaultValue);
	}

	public int getTrackInterval() {
		if(!initialized)
			return 2000;
		int value = preferences.getInt("trackInterval", 
				context.getResources().getInteger(IntegerIds.trackInterval));
		// A stored value above 600000 is replaced by the resource default and written back, so the
		// correction is saved once and later calls read the corrected value. There is no lower
		// limit, so 0 or a negative value is returned unchanged.
		if (value > 600000) { // reset values above the maximum to the default
			value = context.getResources().getInteger(IntegerIds.trackInterval);
			preferences.edit().putInt("trackInterval", value).commit();
		}
		return value;
	}

	public boolean isAisCpaAlarm() {
		if(!initialized)
			return true;
		return preferences.getBoolean("aisCpaAlarm", true);
	}

	public float getOwnShipGpsPositionX() {
		if(!initialized)
			return 5.4f;
		return preferences.getFloat("ownShipGpsPositionX", 5.4f);
	}

	public int getTrackingStatus(int defaultValue) {
		if(!initialized)
			return defaultValue;
		return preferences.getInt("tracking_status", defaultValue);
	}

	public int getAisCpaCritical() {
		if(!initialized)
			return 1000;
		return preferences.getInt("aisCpaCritical", 1000);
	}

	public float getOwnShipGpsPositionY() {
		if(!initialized)
			return 0;
		return preferences.getFloat("ownShipGpsPositionY", 0);
	}

	public DistanceFormatter.DistanceUnit getUnitDistanceLarge() {
		DistanceFormatter.DistanceUnit defaultValue = DistanceFormatter.DistanceUnit.KM;
		if(!initialized)
			return defaultValue;
		// Units are stored as ints through getValue() and turned back into enum constants by
		// fromValue.
		return DistanceFormatter.DistanceUnit.fromValue(
				preferences.getInt("unitDistanceLarge", defaultValue.getValue()));
	}

	public int getAisTcpaCritical() {
		if(!initialized)
			return 6;
		return preferences.getInt("aisTCpaCritical", 6);
	}

	public float getOwnShipHeight() {
		if(!initialized)
			return 3.3f;
		String def = context.getString(ResourceIds.ownShipHeight);
		float defaultValue = Float.parseFloat(def);
		return preferences.getFloat("ownShipHeight", defaultValue);
	}

	public DistanceFormatter.DistanceUnit getUnitDistanceSmall() {
		DistanceFormatter.DistanceUnit defaultValue = DistanceFormatter.DistanceUnit.M;
		if(!initialized)
			return defaultValue;
		return DistanceFormatter.DistanceUnit.fromValue(
				preferences.getInt("unitDistanceSmall", defaultValue.getValue()));
	}

	public boolean isAisfilterDistanceOn() {
		if(!initialized)
			return false;
		return preferences.getBoolean("aisfilterDistanceOn", false);
	}

	public boolean isOwnShipShippingClassTwo() {
		if(!initialized)
			return false;
		int def = 1; // class one = default
		// An absent key reads as 1, so the method returns false. Only a stored 2 returns true.
		int value =preferences.getInt("ownShipShippingClass", def);
		if(value==2)
			return true;
		else
			return false;
	}

	public DistanceFormatter.DistanceUnit getUnitSpeed() {
		DistanceFormatter.DistanceUnit defaultValue = DistanceFormatter.DistanceUnit.KNOT;
		if(!initialized)
			return defaultValue;
		return DistanceFormatter.DistanceUnit.fromValue(
				preferences.getInt("unitSpeed", defaultValue.getValue()));
	}

	public float getAisFilterDistance() {
		if(!initialized)
			return 18520.0f;
		// The default is parsed from a string resource on each call, while the fallback before
		// initialization is the constant above.
		String def = context.getString(ResourceIds.aisFilterDistance);
		float defaultValue = Float.parseFloat(def);
		return preferences.getFloat("aisFilterDistance", defaultValue);
	}

	public float getOwnShipLength() {
		if(!initialized)
			return 10.8f;
		String def = context.getString(ResourceIds.ownShipLength);
		float defaultValue = Float.parseFloat(def);
		return preferences.getFloat("ownShipLength", defaultValue);
	}

	/**
	 * Before initialize there is no context: the fallback is the resource's own value, nautical.
	 */
	public boolean isUnitsNautical() {
		if(!initialized)
			return true;
		// Once initialized, the default comes from a boolean resource, so a build whose resource
		// is false defaults to non-nautical units.
		boolean defaultValue = context.getResources().getBoolean(BooleanResources.unitsNautical);
		return preferences.getBoolean("unitsNautical", defaultValue);
	}

	public boolean isAisFilterMovingShips() {
		if(!initialized)
			return false;
		return preferences.getBoolean("aisFilterMovingShips", false);
	}

	public int getOwnShipMmsi() {
		if(!initialized)
			return 0;
		return preferences.getInt("ownShipMmsi", 0);
	}

	public int getWwNetworkWaterbodyMask() {
		// The same constant serves both before initialization and when the key is absent.
		if(!initialized)
			return DefaultSettings.DEFAULT_WATERBODY_MASK;
		return preferences.getInt("wwNetworkWaterbodyMask", DefaultSettings.DEFAULT_WATERBODY_MASK);
	}

	public boolean isAisFilterMovingShipsLabel() {
		if(!initialized)
			return true;
		return preferences.getBoolean("aisFilterMovingShipsLabel", true);
	}

	public float getOwnShipMinDepthTolerance() {
		if(!initialized)
			return 0.2f;
		return preferences.getFloat("ownShipMinDepthTolerance", 0.2f);
	}

	/**
	 * Must be called before any stored value can be read or written. Calling it again replaces the
	 * context and reopens the file.
	 */
	public void initialize(Context context) {
		this.context = context;
		// MODE_PRIVATE keeps the file private to this app, and the fixed file name means every
		// instance reads the same stored values.
		this.preferences = context.getSharedPreferences("Seltefen.DKW1800.Settings", android.content.Context.MODE_PRIVATE);
		// Set last, so within the calling thread a true flag means context and preferences are
		// already assigned.
		this.initialized = true;
	}

	public boolean isAisFilterNames() {
		if(!initialized)
			return true;
		return preferences.getBoolean("aisFilterNames", true);
	}

	public String getOwnShipName() {
		if(!initialized)
			return "My Ship";
		return preferences.getString("ownShipName", "My Ship");
	}

	public boolean isInitialized() {
		// Lets callers tell whether a getter's result comes from stored settings or from a
		// hard-coded fallback.
		return initialized;
	}

	public boolean isAisFilterOwnShip() {
		if(!initialized)
			return true;
		return preferences.getBoolean("aisFilterOwnShip", true);
	}

	public float getOwnShipWidth() {
		if(!initialized)
			return 3.6f;
		String def = context.getString(ResourceIds.ownShipWidth);
		float defaultValue = Float.parseFloat(def);
		return preferences.getFloat("ownShipWidth", defaultValue);
	}

	public void setAlarmDepthOn(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("ALARM_DEPTH_ON", value).commit();
	}

	public boolean isAisFilterSpeed() {
		if(!initialized)
			return true;
		return preferences.getBoolean("aisFilterSpeed", true);
	}

	public CoordinateFormat.Format getPositionFormat() {
		CoordinateFormat.Format defaultValue = CoordinateFormat.Format.AFDEGMIN;
		if(!initialized)
			return defaultValue;
		// The position format is stored as its int value and converted back by fromValue, like the
		// distance units.
		return CoordinateFormat.Format.fromValue(
				preferences.getInt("positionFormat", defaultValue.getValue()));
	}

	public void setAlarmDepthSoundEnabled(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("ALARM_DEPTH_SOUND_ENABLED", value).commit();
	}

	public float getHalfKnotSpeedMps() {
		// A constant that does not depend on initialization: half a knot is 0.5 × 1852 m ÷ 3600 s,
		// which is about 0.25722 m/s.
		return 0.25722f;
	}

	public boolean isPreventSleep() {
		if(!initialized)
			return true;
		return preferences.getBoolean("preventSleep", true);
	}

	public void setAlarmDepthThresholdM(float value) {
		if(!initialized)
			return;
		preferences.edit().putFloat("ALARM_DEPTH_THRESHOLD_M", value).commit();
	}

	public int getAisTimeOut() {
		if(!initialized)
			return 6;
		return preferences.getInt("aisTimeOut", 6);
	}

	public boolean isRealtimeMode() {
		if(!initialized)
			return true;
		return preferences.getBoolean("REALTIME_MODE", true);
	}

	public void setAlarmDepthVisualEnabled(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("ALARM_DEPTH_VISUAL_ENABLED", value).commit();
	}

	public boolean isAisShipsOnScale() {
		if(!initialized)
			return true;
		return preferences.getBoolean("aisShipsOnScale", true);
	}

	public boolean isRouteAutoSwitchPoints() {
		if(!initialized)
			return true;
		return preferences.getBoolean("routeAutoSwitchPoints", true);
	}

	public void setNavigationWaypointAlarmDistanceM(int value) {
		if(!initialized)
			return;
		preferences.edit().putInt("navigationWaypointAlarmDistanceM", value).commit();
	}

	public boolean isAisShowPredictedTrack() {
		if(!initialized)
			return true;
		return preferences.getBoolean("aisShowPredictedTrack", true);
	}

	public boolean isRouteShowDistances() {
		if(!initialized)
			return true;
		return preferences.getBoolean("routeShowDistances", true);
	}

	public void setNavigationWaypointAlarmOn(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("navigationWaypointAlarmOn", value).commit();
	}

	public boolean isAisShowVrel() {
		if(!initialized)
			return true;
		return preferences.getBoolean("aisShowVrel", true);
	}

	public boolean isRouteShowNameLabel() {
		if(!initialized)
			return true;
		return preferences.getBoolean("routeShowNameLabel", true);
	}

	public void setNavigationWaypointAlarmSound(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("navigationWaypointAlarmSound", value).commit();
	}

	public boolean isAlarmDepthOn() {
		if(!initialized)
			return false;
		return preferences.getBoolean("ALARM_DEPTH_ON", false);
	}

	public boolean isRouteShowTimings() {
		if(!initialized)
			return false;
		return preferences.getBoolean("routeShowTimings", false);
	}

	public void setNavigationWaypointAlarmVisual(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("navigationWaypointAlarmVisual", value).commit();
	}

	public boolean isAlarmDepthSoundEnabled() {
		if(!initialized)
			return true;
		return preferences.getBoolean("ALARM_DEPTH_SOUND_ENABLED", true);
	}

	public int getRunCount() {
		// Before initialization this returns Integer.MAX_VALUE, and after it an absent key returns
		// 0. Nothing here increments the count; setRunCount stores whatever the caller passes.
		if(!initialized)
			return Integer.MAX_VALUE;
		return preferences.getInt("RUN_COUNT", 0);
	}

	public void setAlarmRouteswitchOn(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("ALARM_ROUTESWITCH_ON", value).commit();
	}

	public float getAlarmDepthThresholdM() {
		if(!initialized)
			return 2.0f;
		return preferences.getFloat("ALARM_DEPTH_THRESHOLD_M", 2.0f);
	}

	public int getRunCountToAskForRating() {
		// The fallbacks differ: -1 before initialization, but 10 when the key is absent after it.
		if(!initialized)
			return -1;
		return preferences.getInt("RUN_COUNT_TO_ASK_FOR_RATING", 10);
	}

	public void setAlarmRouteswitchSoundEnabled(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("ALARM_ROUTESWITCH_SOUND_ENABLED", value).commit();
	}

	public boolean isAlarmDepthVisualEnabled() {
		if(!initialized)
			return true;
		return preferences.getBoolean("ALARM_DEPTH_VISUAL_ENABLED", true);
	}

	public String getRunningTrackFilename() {
		if(!initialized)
			return "";
		// An empty string means no running-track filename has been stored.
		return preferences.getString("running track filename", "");
	}

	public void setAlarmRouteswitchVisualEnabled(boolean value) {
		if(!initialized)
			return;
		preferences.edit().putBoolean("ALARM_ROUTESWITCH_VISUAL_ENABLED", value).commit();
	}

	public int getNavigationWaypointAlarmDistanceM() {
		if(!initialized)
			return 50;
		return preferences.getInt("navigationWaypointAlarmDistanceM", 50);
	}

	public int getScreenupdateInterval() {
		if(!initialized)
			return 1000;
		// After initialization the default comes from an integer resource, so it can differ from
		// the fallback of 1000.
		int nDefault=context.getResources().getInteger(IntegerIds.screenUpdateInterval);
		return preferences.getInt("screenupdateInterval", nDefault);
	}
	
	public void setFirstRunTimeInMillis(long value) {
		if(!initialized)
			return;
		preferences.edit().putLong("FIRST_RUN_TIME_IN_MILLIS", value).commit();
	}

	public boolean isNavigationWaypointAlarmOn() {
		if(!initialized)
			return false;
		return preferences.getBoolean("navigationWaypointAlarmOn", false);
	}

	public boolean isShowAisTargets() {
		if(!initialized)
			return false;
		int navMode = ChartIndex.getInstance().getProductCode(context.getPackageName(), 
				PackageIdentity.getIdentity(context),
				context.getResources().getInteger(IntegerIds.defaultProductCode));
		// Uses the same four-code default as isShowMeteoTides.
		return preferences.getBoolean("showAisTargets", 
				navMode==69632 ||
				navMode==102402 ||
				navMode==69633 ||
				navMode==102403
		);
	}

	public void setRunTimeToAskForRating(long nRunTimeToAskForRating) {
		if(!initialized) 
			return;
		preferences.edit().putLong("RUN_TIME_TO_ASK_FOR_RATING", nRunTimeToAskForRating).commit();
	}

	public boolean isNavigationWaypointAlarmSound() {
		if(!initialized)
			return true;
		return preferences.getBoolean("navigationWaypointAlarmSound", true);
	}

	public boolean isShowCenterButton() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showCenterButton", true);
	}
	
	public void setFullscreenChanged(boolean changed) {
		if(!initialized)
			return;
		// Marks a change by writing 1 and clears it by removing the key, because
		// hasFullscreenChanged checks only whether the key exists.
		if(changed) {
			preferences.edit().putInt("fullscreenChanged", 1).commit();
		} else {
			preferences.edit().remove("fullscreenChanged").commit();
		}
	}

	public boolean isNavigationWaypointAlarmVisual() {
		if(!initialized)
			return true;
		return preferences.getBoolean("navigationWaypointAlarmVisual", true);
	}

	public boolean isShowChartBorders() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showChartBorders", true);
	}

	public void setGpsFollow(boolean gpsFollow) {
		if(!initialized)
			return;	
		preferences.edit().putBoolean("gpsFollow", gpsFollow).commit();
	}

	public boolean isAlarmRouteswitchOn() {
		if(!initialized)
			return false;
		return preferences.getBoolean("ALARM_ROUTESWITCH_ON", false);
	}

	public boolean isShowCompass() {
		if(!initialized)
			return false;
		int navMode = ChartIndex.getInstance().getProductCode(context.getPackageName(), 
				PackageIdentity.getIdentity(context),
				context.getResources().getInteger(IntegerIds.defaultProductCode));
		// Also uses the four-code default. Because the product-code lookup runs on every call, a
		// changed product code changes the default for users who never stored a value.
		return preferences.getBoolean("showCompass", 
				navMode==69632 ||
				navMode==102402 ||
				navMode==69633 ||
				navMode==102403
		);
	}

	public void setFollowMode(int followMode) {
		if(!initialized)
			return;
		preferences.edit().putInt("FOLLOW_MODE", followMode).commit();
	}

	public boolean isAlarmRouteswitchSoundEnabled() {
		if(!initialized)
			return true;
		return preferences.getBoolean("ALARM_ROUTESWITCH_SOUND_ENABLED", true);
	}

	public boolean isShowDepthLabel() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showDepthLabel", true);
	}

	public void setLastUpdate(long timeInMillis) {
		if(!initialized)
			return;
		preferences.edit().putLong("lastUpdate", timeInMillis).commit();
	}

	public boolean isAlarmRouteswitchVisualEnabled() {
		if(!initialized)
			return true;
		return preferences.getBoolean("ALARM_ROUTESWITCH_VISUAL_ENABLED", true);
	}

	public boolean isShowDistCircles() {
		if(!initialized)
			return true;
		return preferences.getBoolean("showDistCircles", true);
	}

	public void setLoadWWNetwork(boolean value) {
		if(!initialized)
			return;
		// Writes only the load flag. The flag read by isLoadWWNetworkOk is set separately through
		// setLoadWWNetworkOk.
		preferences.edit().putBoolean("loadWWNetwork", value).commit();		
	}

}
