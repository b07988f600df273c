package app.waypoint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ixtatro.DatabaseFile;
import app.resources.DrawableIds;
import app.resources.IntegerIds;
import app.resources.ResourceIds;

import licensing.ChartIndex;
import chart.AppContext;
import chart.ChartMap;
import chart.DefaultSettings;
import display.DisplaySettings;
import display.RouteUpdateTask;
import geo.GeoPoint;
import registry.MapRegistry;
import storage.ServiceLocator;
import results.IndexResult;
import view.MapView;

/**
 * Central database manager class.
 * <p>
 * Use the {@code getInstance} method instead of constructing instances
 * of this class directly.
 */
public class WaypointManager {

    private static WaypointManager instance = null;   ///< Singleton instance
    private Handler handler;                          ///< Handler that updated objects get posted to
    private RouteUpdateTask routeTask;                ///< Task for updating route graphics
    Hashtable<Route, RouteUpdateTask> routeTasks;     ///< Table with route update tasks for routes
    private NavigationState navigation;               ///< Navigation state (may be null)
    private boolean followMode;                       ///< Is map display following the active route?
    private RoutePoint trackedPoint;                  ///< Currently tracked route point
    /**
     * Static and shared. clearBusyFlag clears it only while an instance exists, while
     * clearMobWaypoint and stopNavigation clear it directly.
     */
    public static boolean busy;                       ///< Manager is busy with internal update
    private DisplaySettings displaySettings = new DisplaySettings();
    private float scale = 3.0f;                       ///< Scale for waypoint icons
    private WaypointGroup userGroup;                  ///< Waypoints without a database
    private int waterbodyMask;                        ///< Current area mask
    private List<WaypointGroup> groups;               ///< Groups of waypoints
    private SharedPreferences settingsPrefs;
    private SharedPreferences groupPrefs;
    // DatabaseLoader adds to it from a background thread while the main thread reads it.
    private List<WaypointDatabase> databases = new CopyOnWriteArrayList<>();
    private Waypoint startWaypoint;                   ///< Current starting point
    private Waypoint endWaypoint;                     ///< Current ending point
    private WaypointStorage waypointStore;            ///< User waypoint table
    private ArrayList<Route> routes;
    private GeoPoint currentPosition = null;  ///< Current position
    private Waypoint selectedWaypoint;                ///< Currently selected waypoint (or null if none)
    private Waypoint mobWaypoint;                     ///< Current MOB (or null)
    private boolean loadingDatabases = false;         ///< Are databases being loaded in the background?
    private boolean active;                           ///< Is bearing display active?
    private WaypointStyle defaultStyle;
    private WaypointStyle bearingStyle;

    /**
     * Retrieve singleton instance of the manager class.<br/>
     * If you want to be sure the instance exists, call
     * {@code createInstance} explicitly first.
     */
    public static synchronized WaypointManager getInstance() {
        // Returns null until createInstance has run.
        return instance;
    }

    /**
     * Create the singleton instance of the manager class if it does not exist yet.
     * @param context       Context used for loading settings and databases
     * @param handler       Handler that updated objects get posted to
     * @param appContext    Application context object
     * @return              The singleton instance
     */
    public static synchronized WaypointManager createInstance(Context context, Handler handler, AppContext appContext) {
        if (instance == null) {
            // The instance is assigned before initialize runs, so getInstance calls made on this
            // thread during initialization already see it. Other threads wait on the class lock
            // until createInstance returns.
            instance = new WaypointManager(handler, appContext);
            instance.initialize(context);
        }
        return instance;
    }

    /*
     * Private constructor, called from createInstance.
     */
    private WaypointManager(Handler handler, AppContext appContext) {
        this.handler = handler;
        routeTask = null;
        routeTasks = new Hashtable<>();
        navigation = null;
        routes = new ArrayList<>();
        followMode = true;
        trackedPoint = null;
        settingsPrefs = null;
        groupPrefs = null;
        waterbodyMask = 0;
        active = false;
        // A synchronized list still needs its lock held while iterating. Every loop over groups
        // takes it, because DatabaseLoader adds groups from a background thread.
        groups = Collections.synchronizedList(new ArrayList<WaypointGroup>());
        selectedWaypoint = null;
        mobWaypoint = null;
    }

    /**
     * Retrieve currently active waterbody mask
     * @return          Current waterbody mask (setting)
     */
    public int getWaterbodyMask() {
        return waterbodyMask;
    }

    /**
     * Set the waterbody mask.
     * @param mask      New waterbody mask
     */
    public void setWaterbodyMask(int mask) {
        this.waterbodyMask = mask;
    }

    /**
     * Get the currently tracked route point.
     * @return          Tracked route point (or null)
     */
    public RoutePoint getTrackedPoint() {
        return trackedPoint;
    }

    /**
     * Get the currently active navigation object.
     * @return        Object containing active navigation data (or null)
     */
    public NavigationState getNavigation() {
        return navigation;
    }

    /**
     * Retrieve the current list of routes.
     * @return          The current list of routes.
     */
    public ArrayList<Route> getRoutes() {
        return routes;
    }

    /**
     * Is 'follow mode' active? (active route, auto pan)
     * @return          Follow mode status
     */
    boolean isFollowMode() {
        return followMode;
    }

    /**
     * Get the user waypoint group.
     * @return              User group
     */
    public WaypointGroup getUserGroup() {
        return userGroup;
    }

    /**
     * Get the default waypoint style
     * @return              Default style
     */
    public WaypointStyle getDefaultStyle() {
        return defaultStyle;
    }

    /**
     * Is waypoint display active (bearing display?).
     * @return              true if bearing display active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Get the currently selected waypoint.
     * @return          Selected waypoint (or null)
     */
    public Waypoint getSelectedWaypoint() {
        return selectedWaypoint;
    }

    /**
     * Get the current MOB waypoint.
     * @return          MOB (or null)
     */
    public Waypoint getMobWaypoint() {
        return mobWaypoint;
    }

    /**
     * Set the current position
     * @param position          The current position
     */
    public void setCurrentPosition(GeoPoint position) {
        currentPosition = position;
        if (navigation != null) {
            navigation.updatePosition(position);
            // Arrival ends navigation at once, and stopNavigation then rebuilds the route
            // graphics.
            if (navigation.hasArrived(position)) {
                stopNavigation();
            }
        }
    }

    /**
     * Attach the route points to their maps again and update their radius for the map scale.
     */
    public void updateWaypointScale() {
        AppContext cacheManager = AppContext.getInstance();
        IndexResult indexResult = new IndexResult();
        // Update routes
        for (int i = 0; i < routes.size(); i++) {
            Route route = routes.get(i);
            for (int j = 0; j < route.getPointCount(); j++) {
                RoutePoint pnt = route.getPoint(j);
                UUID mapId = pnt.mapId;
                // Points without a map id, or whose map is not found, keep their current map and
                // radius.
                if (mapId != null) {
                    if (cacheManager.findMap(mapId, indexResult)) {
                        ChartMap m = cacheManager.getMap(indexResult.intValue());
                        // The stored radius is multiplied by the map scale, e.g. radius 2.0 on a
                        // map with scale 1.5 gives 3.0.
                        pnt.setMap(m, pnt.radius * m.getScale());
                    }
                }
            }
        }
    }

    /**
     * Are the databases still being loaded?
     * @return              True if loading
     */
    public boolean isLoadingDatabases() {
        return loadingDatabases;
    }

    /*
     * Get the index of a loaded database with a certain UUID identifier.
     */
    private boolean findDatabaseIndex(UUID id, IndexResult result) {
        for (int i = 0; i < databases.size(); i++) {
            WaypointDatabase db = databases.get(i);
            // The first database with the id wins, and result is only written on a match.
            if (db.getId().equals(id)) {
                result.setIndex(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Clear the 'busy' flag.<br/>
     * Called when the busy operation has finished.
     */
    public static void clearBusyFlag() {
        WaypointManager dbManager = getInstance();
        if (dbManager != null) {
            busy = false;
        }
    }

    /*
     * Initialize the manager: load settings, databases and routes
     */
    private void initialize(Context context) {
        settingsPrefs = context.getSharedPreferences("Seltefen.WptDB.Settings", 0);
        groupPrefs = context.getSharedPreferences("Seltefen.WptDB.VisibleGroups", 0);
        // Falls back to DefaultSettings when no mask has been stored.
        waterbodyMask = settingsPrefs.getInt("WATERBODYMASK", DefaultSettings.DEFAULT_WATERBODY_MASK);
        // Create auxiliary point styles
        Date styleDate = new Date();
        Drawable image = context.getResources().getDrawable(DrawableIds.waypoint);
        Drawable bearingImage = context.getResources().getDrawable(DrawableIds.bearingPoint);
        // The anchor is the image centre less half a pixel. Width/2 is integer division, so a
        // 33-pixel wide image gives 16 - 0.5 = 15.5.
        defaultStyle = new WaypointStyle(null, "Default type", styleDate, styleDate,
                image,
                (image.getIntrinsicWidth() / 2) - 0.5f,
                (image.getIntrinsicHeight() / 2) - 0.5f,
                (byte) 11, Color.BLACK,
                (byte) 8, Color.BLACK,
                (byte) 9, Color.BLACK,
                false);
        defaultStyle.setEditable(false);
        bearingStyle = new WaypointStyle(null,"Bearing point",styleDate,styleDate,bearingImage,
                bearingImage.getIntrinsicWidth()/2 - 0.5f,bearingImage.getIntrinsicHeight()/2-0.5f,
                (byte) 11, Color.BLACK,
                (byte) 8, Color.BLACK,
                (byte) 9, Color.BLACK,
                false);
        bearingStyle.setEditable(false);
        // Databases load first and may continue in a background task. Routes must be loaded before
        // loadRouteStates reads their stored state.
        loadDatabases(context);
        loadRoutes();
        loadRouteStates();
        // Add user group and waypoint storage
        userGroup = new WaypointGroup(null, "User database", true);
        waypointStore = new WaypointStorage(this, context);
        // Add waypoints
        ArrayList<Waypoint> waypoints = new ArrayList<Waypoint>();
        waypointStore.loadAll(waypoints, defaultStyle);
        userGroup.addWaypoints(waypoints);
        // This group is added after the loader may have started, so the loader's preference pass
        // covers it only if that pass runs after this point.
        synchronized (groups) {
            groups.add(userGroup);
        }
        AppContext dataManager = AppContext.getInstance();
        // Map lookups need a loaded AppContext, so the scale update is skipped here while it is
        // still loading.
        if (dataManager != null && !dataManager.isLoading()) {
            updateWaypointScale();
        }
    }

    /*
     * Load the array of routes.
     */
    private boolean loadRoutes() {
        RouteStorage storage = new RouteStorage(this, AppContext.getInstance(), "seltefen/Seltefen.WptDB.Routes");
        try {
            // The list is emptied before loading, so a failed load does not bring back the
            // previous routes.
            routes.clear();
            if (storage.load()) {
                return true;
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /*
     * Load the route and route point state.
     */
    private void loadRouteStates() {
        for (Route route : routes) {
            int state = settingsPrefs.getInt("RTESTATE" + route.getId(), 0);
            // Bit 0 of the stored state marks a visible route. Routes without a stored state stay
            // as created.
            if ((state & 1) == 1) {
                route.setVisible(true);
            }
        }
    }

    /**
     * Method to load all databases available on the device.<br/>
     * Databases that are no longer found are removed.
     */
    @TargetApi(11)
    public boolean loadDatabases(Context context) {
        DatabaseFile baseDir = ServiceLocator.getInstance().getBaseDirectory();
        if (!baseDir.exists()) {
            return false;
        }
        // The row and column name one chart index cell, or all cells when they are -1 and 999.
        int row = context.getResources().getInteger(IntegerIds.defaultRow);
        int column = context.getResources().getInteger(IntegerIds.defaultColumn);
        ArrayList<ChartIndex.ChartCell> dbTypes = new ArrayList<>();
        ChartIndex index = ChartIndex.getInstance();
        // Check for the setting that selects all cells
        if ((row == -1) && (column == 999)) {
            // Add all cells
            int areaCount = index.getChartSetCount();
            for (int i = 0; i < areaCount; i++) {
                ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
                index.getChartSet(i, cell);
                dbTypes.add(cell);
            }
        } else {
            // Add the configured cell only
            ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
            cell.column = column;
            cell.row = row;
            dbTypes.add(cell);
        }
        // Remove any invalid entries
        int i = 0;
        // The index only advances when an entry is kept, because remove shifts the remaining
        // entries down.
        while (i < dbTypes.size()) {
            ChartIndex.ChartCell dbType = dbTypes.get(i);
            if (index.hasCell(dbType.row, dbType.column)) {
                i++;
            } else {
                dbTypes.remove(i);
            }
        }
        boolean existingDatabase;
        // Set all scanned bits to false
        for (WaypointDatabase db : databases) {
            // Mark phase: databases found again below are flagged, and the rest are removed after
            // the scan.
            db.setScanned(false);
        }
        ArrayList<PendingDatabase> pendingDatabases = new ArrayList<PendingDatabase>();
        IndexResult result = new IndexResult();
        for (int typeNo = 0; typeNo < dbTypes.size(); typeNo++) {
            ChartIndex.ChartCell dbType = dbTypes.get(typeNo);
            int dbCount = index.getFileCount(dbType.row, dbType.column);
            for (int dbNo = 0; dbNo < dbCount; dbNo++) {
                String indexChartName = index.getFileName(dbType.row, dbType.column, dbNo);
                // With no dot, lastIndexOf returns -1 and the whole name is compared. E.g.
                // "area.DB" passes as "DB".
                int dotIdx = indexChartName.lastIndexOf(".");
                String indexChartExt = indexChartName.substring(dotIdx + 1);
                if (!indexChartExt.equalsIgnoreCase("db")) {
                    continue;
                }
                DatabaseFile dbFile = new DatabaseFile(baseDir, indexChartName);
                if (dbFile.exists()) {
                    DatabaseHeader dbInfo = new DatabaseHeader();
                    if (!WaypointDatabase.readHeader(dbFile, dbInfo)) {
                        continue;
                    }
                    if (AppContext.getInstance() != null) {
                        // Ignore databases which hold network data
                        String dbComment = dbInfo.getComment();
                        if (dbComment != null) {
                            // Exact, case-sensitive match. These databases are skipped only while
                            // AppContext exists.
                            if (dbComment.equals("WinGPS5 WWNetwork Database")) {
                                continue;
                            }
                        }
                    }
                    String docTitle = dbInfo.getTitle();
                    // A database without a title is skipped; the scan goes on with the others.
                    if (docTitle == null) {
                        continue;
                    }
                    int idLen = docTitle.length();
                    // Remove surrounding curly brackets (range exclusive last index)
                    String uuidStr = docTitle.substring(1, idLen - 1);
                    UUID uuid = UUID.fromString(uuidStr);
                    existingDatabase = findDatabaseIndex(uuid, result);
                    if (!existingDatabase) {
                        // Acquire new database
                        PendingDatabase pendingDatabase = new PendingDatabase();
                        pendingDatabase.file = dbFile;
                        // The cell column becomes the group id and the row becomes the type id.
                        pendingDatabase.groupId = dbType.column;
                        pendingDatabase.typeId = dbType.row;
                        pendingDatabases.add(pendingDatabase);
                    } else {
                        // Existing database, mark it as still present
                        databases.get(result.intValue()).setScanned(true);
                    }
                }
            }
        }
        if (pendingDatabases.size() > 0) {
            // Stays true until the loader's onPostExecute runs.
            loadingDatabases = true;
            DatabaseLoader task = new DatabaseLoader(this, context, pendingDatabases);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        i = 0;
        // Remove old databases
        while (i < databases.size()) {
            WaypointDatabase db = databases.get(i);
            if (!db.isScanned()) {
                removeDatabase(i);
            } else {
                i++;
            }
        }
        return true;
    }

    /**
     * (Re-)construct the graphics for a route.  Async internally.
     * @param route         A route from this database.
     */
    public void updateRoute(Route route) {
        if (route == null) {
            return;
        }
        // The navigated route is recalculated from the current position instead of being rebuilt.
        // Without a position it is rebuilt like any other route.
        boolean isNavigated = (navigation != null) && (route == navigation.getRoute());
        if (isNavigated && (currentPosition != null)) {
            navigation.recalculate(currentPosition);
        } else {
            // The serial executor runs rebuilds one at a time, in submission order.
            new RouteUpdateTask(AppContext.getInstance(), handler, displaySettings, route)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * (Re-)construct the graphics for the routes in this database.
     * @param updateRouteOnly   If true, only visible routes are updated
     */
    public void updateAllRoutes(boolean updateRouteOnly) {
        for (int i = 0; i < routes.size(); i++) {
            Route route = routes.get(i);
            // Equivalent to !updateRouteOnly || route.isVisible().
            if (!updateRouteOnly || (updateRouteOnly && route.isVisible())) {
                updateRoute(route);
            }
        }
    }

    /**
     * Clear the MOB waypoint and the busy state.
     */
    void resetNavigation() {
        // Also clears the tracked point when a MOB was set, and always clears busy.
        clearMobWaypoint();
    }

    /**
     * Save the routes in this database.
     * @return              True if routes were saved successfully
     */
    public boolean saveRoutes() {
        RouteStorage storage = new RouteStorage(this, AppContext.getInstance(), "seltefen/Seltefen.WptDB.Routes");
        try {
            return storage.save(routes);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Store the current group visibility and database enable settings.
     */
    public void saveGroupVisibility() {
        SharedPreferences.Editor prefEditor = groupPrefs.edit();
        // Clearing first drops the keys of groups that no longer exist before the current set is
        // written.
        prefEditor.clear();

        synchronized (groups) {
            for (WaypointGroup group : groups) {
                if (group.getName() != null) {
                    // Every named group must belong to a database, since getDatabase() is used
                    // without a check.
                    prefEditor.putBoolean("DB" + group.getDatabase().getId(), group.getDatabase().isEnabled());
                    prefEditor.putBoolean("Grp" + group.getName(), group.isEnabled());
                } else {
                    // All groups with a null name share this one key, and the last one written
                    // wins.
                    prefEditor.putBoolean("GrpNull", group.isEnabled());
                }
            }
        }
        // commit writes synchronously, and its result is ignored.
        prefEditor.commit();
    }

    /**
     * Store the current route enabled state.
     */
    void saveRouteStates() {
        SharedPreferences.Editor prefEditor = settingsPrefs.edit();
        prefEditor.clear();
        // Store enabled state of routes
        for (Route route : routes) {
            // loadRouteStates reads bit 0 of this value back as visibility.
            prefEditor.putInt("RTESTATE" + route.getId(), route.getState());
        }
        prefEditor.commit();
    }

    /**
     * Update the scaling factor of the waypoint icons.
     * @param sc            New scale factor
     * @param refreshRoutes Reconstruct all routes?
     */
    public void setScale(float sc, boolean refreshRoutes) {
        scale = sc;
        if (refreshRoutes) {
            updateAllRoutes(false);
        }
    }

    /**
     * Set the currently selected waypoint.
     * @param wpt Waypoint to mark as selected
     */
    public void setSelectedWaypoint(Waypoint wpt) {
        this.selectedWaypoint = wpt;
    }

    /**
     * Set the currently tracked route point.
     * @param rp            Point to track
     */
    public void setTrackedPoint(RoutePoint rp) {
        this.trackedPoint = rp;
    }

    /**
     * Enable or disable follow mode.
     * @param enable          Follow mode enable state
     */
    public void setFollowMode(boolean enable) {
        this.followMode = enable;
    }

    /**
     * Create a new bearing point pair.
     */
    public Waypoint[] createAnchorPair(double lat1, double lon1, double lat2, double lon2) {
        // anchor1 is built at the second coordinate pair and becomes startWaypoint. anchor2, at
        // the first pair, becomes endWaypoint. The returned array holds anchor2 first.
        Waypoint anchor1 = createAnchor(lat2,lon2);
        UUID wptId = UUID.randomUUID();
        Date created = new Date();
        Waypoint anchor2 = new Waypoint(this, wptId, created, created, lat1, lon1,
                "", "", null, 3, 0, 0, false, false);
        anchor2.setStyle(bearingStyle);
        endWaypoint = anchor2;
        return new Waypoint[]{anchor2, anchor1};
    }

    /**
     * Create a first bearing point for a pair.
     */
    public Waypoint createAnchor(double latitude, double longitude) {
        UUID wptId = UUID.randomUUID();
        Date created = new Date();
        Waypoint anchor = new Waypoint(this, wptId, created, created, latitude, longitude,
                "", "", null, 3, 0, 0, false, false);
        anchor.setStyle(bearingStyle);
        startWaypoint = anchor;
        return anchor;
    }

    /**
     * Show or hide the bearing display.
     * Ends the active route when showing it.
     * @param value      The new status of the bearing display.
     * (true = visible, false = hidden)
     */
    public void setActive(boolean value) {
        // Showing the bearing display ends the active route first, while hiding it leaves routes
        // alone.
        if ((value == true) && (getActiveRoute() != null)) {
            endActiveRoute();
        }
        active = value;
    }

    /**
     * Start navigation.
     * @param referencePoint        Route point to navigate to
     * @param startTime             Start time
     */
    public void startNavigation(RoutePoint referencePoint, long startTime) {
        // currentPosition may still be null here.
        navigation = new NavigationState(instance,
                currentPosition, routeTask,
                displaySettings, referencePoint, 0.0, startTime, 200.0f,
                handler);
        // Starting navigation clears any MOB waypoint and the busy flag.
        resetNavigation();
        clearBusyFlag();
        // referencePoint must belong to a route.
        referencePoint.getRoute().setNavigating(true);
    }

    /**
     * Stop navigation.
     * <p>
     * Will update the graphics of the navigated route.
     * </p>
     */
    public void stopNavigation() {
        if (navigation != null) {
            Route route = navigation.getRoute();
            // Cleared before updateRoute so the route no longer counts as navigated. It then gets
            // a full rebuild instead of a recalculation.
            navigation = null;
            updateRoute(route);
            WaypointManager.busy = false;
        }
    }

    /**
     * Create a route starting at the given position, add it and save the routes.
     * @param startLat          Starting latitude
     * @param startLon          Starting longitude
     * @param wbMask            Waterbody filter for the route.
     * @param chart             Map on which pick was done
     * @param radius            Pick radius
     */
    public Route createRoute(double startLat, double startLon, int wbMask, ChartMap chart, double radius) {
        Route route = new Route(this, wbMask);
        // The name comes from the list size, e.g. "Route3" with two routes, so names can repeat
        // after a removal.
        route.setName("Route" + String.valueOf(routes.size() + 1));
        route.addPoint(startLat, startLon, "", chart, radius);
        routes.add(route);
        saveRoutes();
        return route;
    }

    /**
     * Set the current MOB waypoint.
     */
    public void setMobWaypoint(Waypoint mob) {
        this.mobWaypoint = mob;
    }

    /**
     * Create a new temporary route that is not added to the route list.
     * @return New route
     */
    public Route newRoute() {
        Route route = new Route(this, waterbodyMask);
        // Not added to routes, so it is neither saved nor found by findRoute.
        route.temporary = true;
        return route;
    }

    /**
     * Create a new route, add it to the route list and save the routes.
     * @return The created route
     */
    public Route addNewRoute() {
        Route route = new Route(this, waterbodyMask);
        route.setName("Route" + String.valueOf(routes.size() + 1));
        routes.add(route);
        saveRoutes();
        return route;
    }

    /*
     * Create a route and add it to the manager.
     */
    Route loadRoute(UUID id, String name, long creationTime, int waterbodyMask) {
        // Used while loading, and does not save.
        Route route = new Route(this, id, name, creationTime, waterbodyMask);
        routes.add(route);
        return route;
    }

    /**
     * End the active route.
     * <p>
     * Removes the route if it has no points.
     * </p>
     */
    public void endActiveRoute() {
        Route route = getActiveRoute();
        if (route != null) {
            // Deactivated first so getActiveRoute no longer returns it. An empty route is then
            // removed, which saves, and any other route is saved directly.
            route.setActive(false);
            if (route.getPointCount() == 0) {
                removeRoute(route.getId());
            } else {
                saveRoutes();
            }
        }
    }

    /**
     * Create and add a user waypoint.  It will be stored.
     * @param latitude      Waypoint coordinates
     * @param longitude     Waypoint coordinates
     * @param isMob        If true, a MOB waypoint is created
     * @return              Created waypoint
     */
    public Waypoint addWaypoint(double latitude, double longitude, boolean isMob) {
        UUID wptId = UUID.randomUUID();
        Date created = new Date();
        Waypoint wpt;

        if (isMob) {
            // An existing MOB waypoint is moved and reused, and the new id is then unused.
            wpt = findMobWaypoint();
            if (wpt == null) {
                wpt = new Waypoint(this, wptId, created, created, latitude, longitude,
                        "MOB", "", null, 5, 0, 0, true, true);
            } else {
                wpt.setPosition(latitude, longitude);
            }
        } else {
            // The name comes from the user group size, e.g. "Wpt4" with three waypoints, so names
            // can repeat after deletions.
            String wptName = "Wpt" + String.valueOf(userGroup.getWaypointCount() + 1);
            wpt = new Waypoint(this, wptId, created, created, latitude, longitude,
                    wptName, "", null, 5, 0, 0, true, false);
        }
        waypointStore.save(wpt);
        wpt.setStyle(defaultStyle);
        // A reused MOB waypoint is in the user group already.
        if (!userGroup.getWaypoints().contains(wpt)) {
            userGroup.addWaypoint(wpt);
        }
        if (isMob) {
            setMobWaypoint(wpt);
        }
        return wpt;
    }

    /**
     * Remove a route.
     * @param rteId               ID of the route to look for
     */
    public void removeRoute(UUID rteId) {
        Route rte = findRoute(rteId);
        if (rte != null) {
            routes.remove(rte);
            saveRoutes();
        }
    }

    /*
     * Clear the active MOB waypoint.
     */
    public void clearMobWaypoint() {
        if (mobWaypoint != null) {
            mobWaypoint.setMob(false);
            mobWaypoint = null;
            trackedPoint = null;
        }
        busy = false;
    }

    /**
     * Set new display settings.
     * @param fixedScale    Fixed scale setting
     * @param scaleFactor   Scale factor
     * @param minScale      Minimum scale
     * @param minIconScale  Minimum icon scale
     * @param maxTextDetail Maximum text detail
     * @param refreshRoutes Reconstruct all routes?
     */
    public void setDisplaySettings(boolean fixedScale, float scaleFactor,
                                   float minScale, float minIconScale, float maxTextDetail,
                                   boolean refreshRoutes) {
        displaySettings.setFixedScale(fixedScale);
        displaySettings.setScaleFactor(scaleFactor);
        displaySettings.setMinScale(minScale);
        displaySettings.setMinIconScale(minIconScale);
        displaySettings.setMaxTextDetail(maxTextDetail);
        if (refreshRoutes) {
            updateAllRoutes(false);
        }
    }

    /**
     * Delete a user waypoint.
     * @param wptId            Waypoint ID to look for
     */
    public void removeWaypoint(UUID wptId) {
        Waypoint wpt = findWaypoint(wptId);
        if (wpt != null) {
            if (wpt.isUserWaypoint() || wpt.isDeletable()) {
                // Unlike clearMobWaypoint, this leaves the waypoint's MOB flag, the tracked point
                // and busy unchanged.
                if ((mobWaypoint != null) && wpt.getId().equals(mobWaypoint.getId())) {
                    setMobWaypoint(null);
                }
                waypointStore.delete(wpt);
                userGroup.removeWaypoint(wpt);
            }
        }
    }

    /*
     * Remove a database and its groups from the manager.
     */
    private void removeDatabase(int databaseIndex) {
        WaypointDatabase db = databases.get(databaseIndex);
        // Remove groups
        ArrayList<WaypointGroup> dbGroups = db.getGroups();
        // Groups leave the shared list before the database itself is dropped.
        for (WaypointGroup group : dbGroups) {
            synchronized (groups) {
                groups.remove(group);
            }
        }
        databases.remove(databaseIndex);

    }

    /**
     * Reload all databases from disk. The handler will be notified when done loading.
     * @param context           Context
     */
    public void reloadDatabases(Context context) {
        // The handler is only notified when new databases were queued for loading.
        loadDatabases(context);
    }

    /**
     * Retrieve a database route.
     * @param uuid                Unique identifier of the route
     * @return                    Matching route, null if not found
     */
    public Route findRoute(UUID uuid) {
        for (Route route : routes) {
            if (route.getId().equals(uuid)) {
                return route;
            }
        }

        return null;
    }

    /**
     * Apply the settings of the registered maps to their databases.
     */
    public void applyRegistrySettings() {
        MapRegistry mapManager = MapRegistry.getInstance();
        for (WaypointDatabase db : databases) {
            // Databases without a registry entry keep their current enable state.
            MapRegistry.MapEntry entry = mapManager.findEntry(db.getTypeId(), db.getGroupId());
            if (entry != null) {
                db.setEnabled(entry.enabled);
            }
        }
    }

    /**
     * Retrieve a waypoint.
     * @param wptId            Waypoint ID to search for
     * @return                    The found waypoint, or null
     */
    public Waypoint findWaypoint(UUID wptId) {
        // Search user database first
        for (Waypoint wpt : userGroup.getWaypoints()) {
            // The search order decides which waypoint wins when ids collide: user group, then
            // loaded databases, then the two bearing points.
            if (wpt.getId().equals(wptId)) {
                return wpt;
            }
        }
        // Search loaded databases
        for (WaypointDatabase db : databases) {
            ArrayList<Waypoint> waypoints = db.getWaypoints();
            for (Waypoint wpt : waypoints) {
                if (wpt.getId().equals(wptId)) {
                    return wpt;
                }
            }
        }
        // Search bearing points
        if (startWaypoint != null && startWaypoint.getId().equals(wptId)) {
            return startWaypoint;
        }
        if (endWaypoint != null && endWaypoint.getId().equals(wptId)) {
            return endWaypoint;
        }
        return null;
    }

    /**
     * Save a user waypoint.
     * @param waypoint                Waypoint to save
     * @return                        True if the waypoint is a user waypoint and was saved
     */
    public boolean saveWaypoint(Waypoint waypoint) {
        // Only user waypoints are stored; any other waypoint returns false without being saved.
        if( waypoint.isUserWaypoint() ) {
            waypointStore.save(waypoint);
            return true;
        }
        return false;
    }

    /**
     * Retrieve the currently active MOB waypoint.
     * @return          The MOB waypoint, or null
     */
    public Waypoint findMobWaypoint() {
        // Checks the MOB flag of user waypoints, not the mobWaypoint field.
        for (Waypoint wpt : userGroup.getWaypoints()) {
            if (wpt.isMob()) {
                return wpt;
            }
        }
        return null;
    }

    /**
     * Get the currently set endWaypoint (2nd bearing point).
     */
    public Waypoint getEndWaypoint() {
        return endWaypoint;
    }

    /**
     * Get the currently set startWaypoint (1st bearing point).
     */
    public Waypoint getStartWaypoint() {
        return startWaypoint;
    }

    /**
     * Collect the waypoints of all enabled groups and the anchor points for display.
     * <p>
     * The given waypoints array will be cleared first.
     * </p>
     * @param context           Context, used for showing alerts (or null for no alerts)
     * @param mapView           Map view (will be turned off on out-of-memory errors)
     * @param waypoints         A copy of the available waypoints
     */
    public void collectWaypoints(Context context, MapView mapView,
                                 ArrayList<Waypoint> waypoints) {
        waypoints.clear();
        synchronized (groups) {
            for (WaypointGroup group : groups) {
                if (group.isEnabled()) {
                    // If the group is user-defined, always display it (otherwise use db setting)
                    if (group.getDatabase() == null) {
                        waypoints.addAll(group.getWaypoints());
                    }
                    else {
                        boolean databaseEnabled = group.getDatabase().isEnabled();
                        if (databaseEnabled) {
                            try {
                                waypoints.addAll(group.getWaypoints());
                            } catch (OutOfMemoryError ex) {
                                // An out-of-memory error turns waypoint display off and shows an
                                // alert when a context is given. The loop then continues with the
                                // next group.
                                if (context != null) {
                                    Toast.makeText(context, context.getString(ResourceIds.outOfMemory),
                                            Toast.LENGTH_LONG).show();
                                }
                                // set mapview to off
                                if (mapView != null) {
                                    mapView.setWaypointsEnabled(false);
                                }
                                System.gc();
                            }
                        }
                    }
                }
            }
            // add anchor points last
            if (startWaypoint != null) {
                // The end point is only added when a start point exists.
                waypoints.add(startWaypoint);
                if (endWaypoint != null) {
                    waypoints.add(endWaypoint);
                }
            }
        }
    }

    /**
     * Convenience method, call {@link #collectWaypoints}.
     */
    public void collectAllWaypoints(ArrayList<Waypoint> waypoints) {
        collectWaypoints(null, null, waypoints);
    }

    /*
     * Information about a database that still has to be loaded.
     */
    private class PendingDatabase {
        DatabaseFile file;
        int groupId;
        /**
         * Holds the cell row, which is narrowed to int when the database is created.
         */
        long typeId;
    }

    /*
     * Asynchronous (background) load task.
     * Loads the pending databases and adds their groups to the manager.
     */
    private class DatabaseLoader extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<PendingDatabase> pending;
        private Context context;
        private SharedPreferences prefs;
        private WaypointManager manager;

        public DatabaseLoader(WaypointManager manager, Context context, ArrayList<PendingDatabase> pending) {
            super();
            this.manager = manager;
            this.context = context;
            this.pending = pending;
            this.prefs = context.getSharedPreferences("Seltefen.WptDB.VisibleGroups", 0);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread.
            for (int dbIdx = 0; dbIdx < pending.size(); dbIdx++) {
                PendingDatabase dbEntry = pending.get(dbIdx);
                WaypointDatabase db = new WaypointDatabase(manager, context, (int) dbEntry.typeId, dbEntry.groupId);
                if (db.load(dbEntry.file)) {
                    databases.add(db);
                    synchronized (groups) {
                        groups.addAll(db.getGroups());
                        // After each load, preferences are reapplied to every group in the list. A
                        // group with no stored key defaults to enabled.
                        for (WaypointGroup group : groups) {
                            if (group.getName() != null) {
                                group.getDatabase().setEnabled(
                                        prefs.getBoolean("DB" + group.getDatabase().getId(), true));
                                group.setEnabled(prefs.getBoolean("Grp" + group.getName(), true));
                            } else {
                                group.setEnabled(prefs.getBoolean("GrpNull", true));
                            }
                        }
                    }
                }
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after the background pass, so registry settings override the
            // database flags read from preferences.
            applyRegistrySettings();
            loadingDatabases = false;
            // doInBackground always returns TRUE, so the handler is notified whenever it is set.
            if (result && handler != null) {
                Message msg = Message.obtain();
                msg.what = 30;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Retrieve the active route (if available).
     * @return          Route that is currently active (or null)
     */
    public Route getActiveRoute() {
        // The first active route wins.
        for (Route route : routes) {
            if (route.isActive()) {
                return route;
            }
        }
        return null;
    }

    /**
     * Retrieve display settings for waypoint icons and labels.
     * @return          Initialized display settings
     */
    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    /**
     * Get the scale factor applied to the waypoint icons.
     * @return          Scale factor
     */
    public float getScale() {
        return scale;
    }

    /**
     * Get the current list of loaded databases.
     */
    public List<WaypointDatabase> getDatabases() {
        return databases;
    }
}
