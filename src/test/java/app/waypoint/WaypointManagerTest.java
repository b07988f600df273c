/*
 * Drives WaypointManager under Robolectric. User waypoints, the man-overboard waypoint, bearing
 * points and routes are created, saved and read back by a fresh manager from restart. Meanwhile a
 * handler on the main looper records posted messages, so the tests can wait for route updates and
 * database loads. The later tests write binary waypoint databases built by database() into the
 * chart folder, register them through storeSet, and check scanning, enabling, visibility storage
 * and removal.
 */
package app.waypoint;

import static org.junit.Assert.*;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loadNetwork;
import static testsupport.TestSupport.restart;
import static testsupport.TestSupport.storeSet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ixtatro.AppUtils;
import chart.AppContext;
import chart.ChartMap;
import display.RouteUpdateTask;
import geo.GeoPoint;
import licensing.ChartIndex;
import registry.MapRegistry;
import results.IndexResult;
import storage.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class WaypointManagerTest {

    /**
     * The chart-set owner id that the database tests register their files under.
     */
    private static final int PID = 900100;
    private Context context;
    private final ArrayList<Message> messages = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // AppUtils, ServiceLocator and ChartIndex are process-wide and must hold this context
        // before any manager starts.
        AppUtils.appContext = context;
        ServiceLocator.init(context);
        ChartIndex.getInstance().init(context);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
    }

    private int count(int what) {
        int n = 0;
        for (Message m : messages) {
            n += m.what == what ? 1 : 0;
        }
        return n;
    }

    @Test
    public void userWaypointsAreStoredAndLoadedBack() throws Exception {
        WaypointManager wm = restart(handler);
        Waypoint first = wm.addWaypoint(0.9, 0.1, false);
        Waypoint second = wm.addWaypoint(0.8, 0.2, false);
        assertEquals("Wpt1", first.getName());
        assertEquals("Wpt2", second.getName());
        first.setName("Harbour");
        assertTrue(wm.saveWaypoint(first));
        wm.removeWaypoint(second.getId());
        assertNull(wm.findWaypoint(second.getId()));

        // A second restart finds only what was saved: the new name, the position and the default
        // type survive, and the removed waypoint does not.
        Waypoint back = restart(handler).findWaypoint(first.getId());
        assertEquals("Harbour", back.getName());
        assertEquals(0.9, back.getLatitude(), 0);
        assertEquals("Default type", back.getType().getName());
        assertNull(WaypointManager.getInstance().findWaypoint(second.getId()));
    }

    @Test
    public void manOverboardIsOneWaypointThatMoves() throws Exception {
        WaypointManager wm = restart(handler);
        Waypoint mob = wm.addWaypoint(0.9, 0.1, true);
        Waypoint again = wm.addWaypoint(0.91, 0.11, true);
        // A second MOB request moves the existing waypoint instead of adding another one.
        assertSame(mob, again);
        assertEquals(0.91, mob.getLatitude(), 0);
        assertSame(mob, wm.findMobWaypoint());
        // busy is set beforehand, so the test shows that clearMobWaypoint resets it.
        WaypointManager.busy = true;
        wm.clearMobWaypoint();
        assertNull(wm.findMobWaypoint());
        assertNull(wm.getMobWaypoint());
        assertFalse(WaypointManager.busy);
        // Clearing ends only the MOB role: the waypoint itself stays, and a restarted manager has
        // no MOB.
        assertNotNull(wm.findWaypoint(mob.getId()));
        assertNull(restart(handler).findMobWaypoint());
    }

    @Test
    public void bearingPointsAreFoundAndCollectedLast() throws Exception {
        WaypointManager wm = restart(handler);
        wm.addWaypoint(0.9, 0.1, false);
        // The second coordinate pair becomes the start point, held in pair[1] at 0.7, and the
        // first pair becomes the end point in pair[0].
        Waypoint[] pair = wm.createAnchorPair(0.5, 0.6, 0.7, 0.8);
        assertSame(wm.getEndWaypoint(), pair[0]);
        assertSame(wm.getStartWaypoint(), pair[1]);
        assertEquals(0.7, pair[1].getLatitude(), 0);
        assertEquals("Bearing point", pair[0].getType().getName());
        assertSame(pair[1], wm.findWaypoint(pair[1].getId()));
        ArrayList<Waypoint> shown = new ArrayList<>();
        wm.collectAllWaypoints(shown);
        // After the user waypoint at index 0, the collection holds the start point and then the
        // end point.
        assertEquals(Arrays.asList(pair[1], pair[0]), shown.subList(1, 3));
    }

    @Test
    public void routesAreSavedWithTheirStateAndLoadedBack() throws Exception {
        WaypointManager wm = restart(handler);
        Route shown = wm.createRoute(0.9, 0.1, 3, null, 2.0);
        Route empty = wm.addNewRoute();
        Route hidden = wm.createRoute(0.8, 0.1, 3, null, 2.0);
        assertEquals("Route2", empty.getName());
        // newRoute gives a temporary route that is not counted, since getRoutes still holds three
        // routes.
        assertTrue(wm.newRoute().temporary);
        assertEquals(3, wm.getRoutes().size());
        wm.endActiveRoute();                      // ends the first active route: it has a point
        wm.endActiveRoute();                      // the empty one is removed
        assertNull(wm.findRoute(empty.getId()));
        hidden.setVisible(false);
        wm.saveRoutes();
        SharedPreferences prefs = context.getSharedPreferences("Seltefen.WptDB.Settings", 0);
        assertEquals(Route.STATE_VISIBLE, prefs.getInt("RTESTATE" + shown.getId(), -1));
        // shown was ended by the first endActiveRoute and is stored as visible, while hidden was
        // never ended and so keeps STATE_ACTIVE.
        assertEquals(Route.STATE_ACTIVE, prefs.getInt("RTESTATE" + hidden.getId(), -1));

        wm = restart(handler);
        assertEquals(2, wm.getRoutes().size());
        Route back = wm.findRoute(shown.getId());
        assertTrue(back.isVisible());
        assertEquals("Route1", back.getName());
        assertEquals(0.9, back.getPoint(0).getLatitude(), 0);
        assertFalse(wm.findRoute(hidden.getId()).isVisible());
        // Even with a stored STATE_ACTIVE, the restarted manager has no active route.
        assertNull(wm.getActiveRoute());
        wm.removeRoute(hidden.getId());
        assertEquals(1, restart(handler).getRoutes().size());
    }

    @Test
    public void navigationEndsOnArrival() throws Exception {
        WaypointManager wm = restart(handler);
        Route route = wm.createRoute(Math.toRadians(52.0), Math.toRadians(5.0), 3, null, 2.0);
        WaypointManager.busy = true;
        wm.startNavigation(route.getPoint(0), 1000L);
        assertFalse(WaypointManager.busy);
        // 0.002 degrees of latitude is about 222 m, 0.0013 about 145 m
        wm.setCurrentPosition(new GeoPoint(52.002, 5.0));
        assertSame(route, wm.getNavigation().getRoute());
        assertEquals(222, wm.getNavigation().getDistance(), 2);
        wm.updateRoute(route);                    // navigated and a position: recalculated
        await(() -> count(RouteUpdateTask.ROUTE_UPDATED) == 1);
        wm.setCurrentPosition(new GeoPoint(52.0013, 5.0));
        // At 145 m the navigation is over, while at 222 m it was still running.
        assertNull(wm.getNavigation());
        await(() -> count(RouteUpdateTask.ROUTE_UPDATED) == 2);   // rebuilt by the renderer

        Route other = wm.addNewRoute();
        other.setVisible(false);
        wm.updateAllRoutes(true);
        await(() -> count(RouteUpdateTask.ROUTE_UPDATED) == 3);
        // The hidden route gets no update, so the third message carries the navigated route.
        assertSame(route, messages.get(messages.size() - 1).obj);
    }

    // --- waypoint databases ---

    private static void guid(ByteBuffer b, UUID id) {
        // The first three GUID groups go out little-endian and the last eight bytes big-endian;
        // the byte order is then switched back so later writes stay little-endian.
        b.putInt((int) (id.getMostSignificantBits() >>> 32));
        b.putShort((short) (id.getMostSignificantBits() >>> 16));
        b.putShort((short) id.getMostSignificantBits());
        b.order(ByteOrder.BIG_ENDIAN).putLong(id.getLeastSignificantBits()).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void text(ByteBuffer b, String s) {
        // A length byte followed by Latin-1 bytes; the char count equals the byte count in Latin-1
        // and fits in one byte up to 255 chars.
        b.put((byte) s.length()).put(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A database file with one group holding the given waypoints; returns their ids. */
    static byte[] database(UUID id, String comment, String group, UUID... points) {
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // Header layout: first-table reference 7, eight zero bytes, the GUID, a zero int, the
        // created and modified seconds, record count 1, flags 3, record size 64, key count 1,
        // major version 2 and a byte 1; DatabaseHeaderTest reads these values back.
        b.putInt(7).putLong(0);
        guid(b, id);
        b.putInt(0).putInt(86400).putInt(2 * 86400).putInt(1).putShort((short) 3).putShort((short) 64)
                .putShort((short) 1).put((byte) 2).put((byte) 1);
        text(b, comment);
        b.put(Arrays.copyOf(group.getBytes(StandardCharsets.ISO_8859_1), 16));
        // The third int is the number of points written after the label.
        b.putInt(0).putInt(0).putInt(points.length).putInt(0);
        text(b, group + " label");
        for (UUID p : points) {
            guid(b, p);
            // Each point is a GUID, the doubles 0.9 and 0.1, the int 86400, the name P and an
            // empty text.
            b.putDouble(0.9).putDouble(0.1).putInt(86400);
            text(b, "P");
            text(b, "");
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    private void write(String name, byte[] data) throws IOException {
        // Files go into the chart folder, where the manager looks for waypoint databases.
        File dir = ServiceLocator.getInstance().getBaseDirectory().getFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
    }

    private WaypointManager loadedManager() throws Exception {
        messages.clear();
        WaypointManager wm = restart(handler);
        // Waits until exactly one message with what 30 has been posted after the restart; messages
        // is cleared first, so earlier ones do not count.
        await(() -> count(30) == 1);
        return wm;
    }

    @Test
    public void databasesAreScannedLoadedAndSwept() throws Exception {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), pa = UUID.randomUUID(), pb = UUID.randomUUID();
        write("a.db", database(a, "Marinas", "Harbours", pa));
        // The upper-case .DB extension is still picked up.
        write("b.DB", database(b, "", "Bridges", pb));
        // These 20 bytes end inside the GUID that starts at offset 12; this file and notes.txt are
        // left out, so two databases load.
        write("cut.db", Arrays.copyOf(database(UUID.randomUUID(), "", "C"), 20));   // title missing
        write("notes.txt", database(UUID.randomUUID(), "", "T"));
        storeSet(PID, 1, "", false, "", "a.db", "cut.db", "notes.txt");
        storeSet(PID, 2, "", false, "", "b.DB");
        // Set 2 stays loaded but disabled, so b's waypoints can be found yet are not collected for
        // display.
        MapRegistry.getInstance().setEnabled(PID, 2, false);

        WaypointManager wm = loadedManager();
        assertEquals(2, wm.getDatabases().size());
        // The load order is not fixed, so a is picked out by its id.
        WaypointDatabase dbA = wm.getDatabases().get(wm.getDatabases().get(0).getId().equals(a) ? 0 : 1);
        assertEquals(a, dbA.getId());
        assertEquals("Harbours", dbA.getGroups().get(0).getName());
        assertEquals("Harbours label", dbA.getGroups().get(0).getLabel());
        assertEquals("P", wm.findWaypoint(pa).getName());
        assertFalse(wm.findWaypoint(pa).isUserWaypoint());
        assertFalse(wm.isLoadingDatabases());

        ArrayList<Waypoint> shown = new ArrayList<>();
        wm.collectAllWaypoints(shown);           // b's chart is disabled in the registry
        assertEquals(Arrays.asList(wm.findWaypoint(pa)), shown);

        // mark and sweep: a stays the same object, b is dropped with its groups
        ChartIndex.getInstance().removeChartSet(PID, 2);
        // loadDatabases is called directly here, and the final assertion expects it to post no
        // message with what 30.
        messages.clear();
        assertTrue(wm.loadDatabases(context));
        assertEquals(Arrays.asList(dbA), wm.getDatabases());
        assertNull(wm.findWaypoint(pb));
        assertEquals(0, count(30));
    }

    @Test
    public void groupVisibilityIsSavedAndReadBack() throws Exception {
        UUID a = UUID.randomUUID();
        write("a.db", database(a, "", "Harbours", UUID.randomUUID()));
        storeSet(PID, 1, "", false, "", "a.db");
        WaypointManager wm = loadedManager();
        WaypointGroup group = wm.getDatabases().get(0).getGroups().get(0);
        group.setEnabled(false);
        wm.getUserGroup().setEnabled(false);
        wm.saveGroupVisibility();
        SharedPreferences prefs = context.getSharedPreferences("Seltefen.WptDB.VisibleGroups", 0);
        assertFalse(prefs.getBoolean("GrpHarbours", true));
        // The user group is stored under GrpNull, other groups under Grp plus their name, and each
        // database under DB plus its id.
        assertFalse(prefs.getBoolean("GrpNull", true));
        assertTrue(prefs.getBoolean("DB" + a, false));

        wm = loadedManager();
        // After a restart the group is still disabled, and with the user group off as well,
        // nothing is collected.
        assertFalse(wm.getDatabases().get(0).getGroups().get(0).isEnabled());
        ArrayList<Waypoint> shown = new ArrayList<>();
        wm.collectAllWaypoints(shown);
        assertTrue(shown.isEmpty());
    }

    @Test
    public void displaySettingsAndMapScale() throws Exception {
        UUID mapId = UUID.randomUUID();
        loadNetwork("map " + mapId + " 1.5 River\n");
        IndexResult index = new IndexResult();
        // findMap puts the map's index into the IndexResult, and getMap turns that index into the
        // ChartMap.
        AppContext.getInstance().findMap(mapId, index);
        ChartMap map = AppContext.getInstance().getMap(index.intValue());

        WaypointManager wm = restart(handler);
        Route route = wm.createRoute(0.9, 0.1, 3, map, 2.0);
        route.addPoint(0.8, 0.1, "no map", null, 4.0);
        wm.saveRoutes();
        RoutePoint point = restart(handler).getRoutes().get(0).getPoint(0);
        // The restarted point has the map again with 3.0 as its radius, while the point added with
        // a null map stays without one.
        assertSame(map, point.getMap());          // attached again when the manager starts
        assertEquals(3.0, point.getMapRadius(), 0);
        assertNull(WaypointManager.getInstance().getRoutes().get(0).getPoint(1).getMap());

        wm = WaypointManager.getInstance();
        messages.clear();
        // Changing the display settings rebuilds the routes, which shows up as one ROUTE_UPDATED
        // message.
        wm.setDisplaySettings(true, 2f, 0.5f, 0.25f, 3f, true);
        await(() -> count(RouteUpdateTask.ROUTE_UPDATED) == 1);
    }
}
