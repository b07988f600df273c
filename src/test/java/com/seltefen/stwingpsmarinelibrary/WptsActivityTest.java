/*
 * Drives the waypoint detail screen through Robolectric. Each test stores a waypoint in a
 * WaypointManager, opens the screen with the waypoint's id and a position format in the intent,
 * and reads the shown texts, the edit form and the options menu. Positions go in and out of the
 * manager in radians, while the screen shows degrees. setUp gets a fresh manager from restart()
 * before each test. Tests call restart() again wherever they need to read back what the screen
 * stored.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.restart;
import static testsupport.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import app.resources.ViewIds;
import app.waypoint.Waypoint;
import app.waypoint.WaypointManager;

@RunWith(RobolectricTestRunner.class)
public class WptsActivityTest {

    /**
     * Allowed error for radian round trips: three units of the fifth decimal of a degree, which is
     * the precision the default format shows, as in 52.00000° N.
     */
    private static final double TOLERANCE = Math.toRadians(3E-5);
    private WaypointManager manager;

    @Before
    public void setUp() throws Exception {
        Locale.setDefault(Locale.US);
        manager = restart();
    }

    /**
     * Builds the least the screen needs: the waypoint id as a string and the position format
     * index, which the tests set to 0, 1 or 2.
     */
    private static Intent intent(Waypoint wpt, int posFormat) {
        return new Intent().putExtra("WptGUID", wpt.getId().toString()).putExtra("PosFormat", posFormat);
    }

    private static WptsActivity open(Intent intent) {
        return Robolectric.buildActivity(WptsActivity.class, intent).setup().get();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void edit(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
    /**
     * Creates a RoboMenu and lets the activity fill it. The tests later call onPrepareOptionsMenu
     * on this same menu to see the enabled states and titles after a change.
     */
    private static Menu menu(Activity a) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void showsEditsAndSavesAWaypoint() throws Exception {
        Waypoint wpt = manager.addWaypoint(Math.toRadians(52.0), Math.toRadians(5.0), false);
        wpt.setDescription("Harbour entrance");
        // The device location lies 0.1° due south of the waypoint on the same meridian. So the
        // expected bearing is 0.0° and the distance about 11.1 km, which these unit extras show in
        // km.
        Intent intent = intent(wpt, 0)
                .putExtra("LocLat", Math.toRadians(51.9)).putExtra("LocLon", Math.toRadians(5.0))
                .putExtra("UnitDistLarge", 1).putExtra("UnitDistSmall", 0);
        WptsActivity a = open(intent);
        assertEquals("Default type", text(a, ViewIds.typeText));
        assertEquals("Wpt1", text(a, ViewIds.nameText));
        assertEquals("Harbour entrance", text(a, ViewIds.descriptionText));
        // The waypoint was given no comment, so its row is hidden.
        assertEquals(View.GONE, visibility(a, ViewIds.commentRow));
        assertEquals("52.00000° N", text(a, ViewIds.latitudeText));
        assertEquals("5.00000° E", text(a, ViewIds.longitudeText));
        assertEquals("0.0°", text(a, ViewIds.bearingText));
        assertEquals("11.13 km", text(a, ViewIds.distanceText));

        // Edit shows the button bar and fills the edit fields with the same texts the display
        // shows.
        shadowOf(a).clickMenuItem(ViewIds.menuEdit);
        assertEquals(View.VISIBLE, visibility(a, ViewIds.buttonBar));
        assertEquals("Wpt1", text(a, ViewIds.nameEdit));
        assertEquals("52.00000° N", text(a, ViewIds.latitudeEdit));
        edit(a, ViewIds.nameEdit, "Pier");
        // The latitude is typed with a decimal comma and no degree sign while the locale is US.
        // The parser still accepts it, and the display then shows 52.50000° N.
        edit(a, ViewIds.latitudeEdit, "52,5 N");
        a.findViewById(ViewIds.submitButton).performClick();

        assertEquals(View.GONE, visibility(a, ViewIds.buttonBar));
        assertEquals("Pier", text(a, ViewIds.nameText));
        assertEquals("52.50000° N", text(a, ViewIds.latitudeText));
        // A fresh manager reads the stored waypoint, so this checks that submit wrote the change
        // to storage and not only to the display.
        Waypoint stored = restart().findWaypoint(wpt.getId());
        assertEquals("Pier", stored.getName());
        assertEquals(Math.toRadians(52.5), stored.getLatitude(), TOLERANCE);

        // home goes up to the parent the manifest names (the framework's task switch is not run here)
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals("com.seltefen.stwingpsmarinelibrary.MainActivity", NavUtils.getParentActivityName(a));
    }

    @Test
    public void withoutLocationOrNameTheRowsAreHiddenAndTheNoNameTextShown() {
        // These positions are radians. Without LocLat and LocLon extras the bearing and distance
        // rows must be hidden, and the emptied name shows the placeholder text.
        Waypoint wpt = manager.addWaypoint(0.9, 0.1, false);
        wpt.setName("");
        WptsActivity a = open(intent(wpt, 0));
        assertEquals("(no name)", text(a, ViewIds.nameText));
        assertEquals(View.GONE, visibility(a, ViewIds.bearingRow));
        assertEquals(View.GONE, visibility(a, ViewIds.distanceRow));
    }

    @Test
    public void everyFormatParsesBackToTheShownPosition() {
        double lat = Math.toRadians(-52.123456);
        double lon = Math.toRadians(-4.56789);
        // For each of the three formats, submitting the form unchanged must reproduce the shown
        // text exactly and keep the stored position within TOLERANCE. Any format whose output its
        // own parser cannot read back fails here.
        for (int format = 0; format < 3; format++) {
            Waypoint wpt = manager.addWaypoint(lat, lon, false);
            WptsActivity a = open(intent(wpt, format));
            String shownLat = text(a, ViewIds.latitudeText);
            String shownLon = text(a, ViewIds.longitudeText);
            shadowOf(a).clickMenuItem(ViewIds.menuEdit);
            a.findViewById(ViewIds.submitButton).performClick();
            assertEquals(shownLat, text(a, ViewIds.latitudeText));
            assertEquals(shownLon, text(a, ViewIds.longitudeText));
            assertEquals(lat, wpt.getLatitude(), TOLERANCE);
            assertEquals(lon, wpt.getLongitude(), TOLERANCE);
        }
    }

    @Test
    public void aRejectedCoordinateKeepsItsValue() {
        Waypoint wpt = manager.addWaypoint(Math.toRadians(52.0), Math.toRadians(5.0), false);
        WptsActivity a = open(intent(wpt, 0));
        shadowOf(a).clickMenuItem(ViewIds.menuEdit);
        // An unreadable latitude is rejected, while the valid longitude in the same submit is
        // still taken. So each coordinate is applied on its own.
        edit(a, ViewIds.latitudeEdit, "north of here");
        edit(a, ViewIds.longitudeEdit, "6.25 E");
        a.findViewById(ViewIds.submitButton).performClick();
        assertEquals(Math.toRadians(52.0), wpt.getLatitude(), TOLERANCE);
        assertEquals(Math.toRadians(6.25), wpt.getLongitude(), TOLERANCE);
        assertEquals("52.00000° N", text(a, ViewIds.latitudeText));
        assertEquals("6.25000° E", text(a, ViewIds.longitudeText));
    }

    @Test
    public void editAndLockFollowTheWaypointAndTheEditing() throws Exception {
        Waypoint wpt = manager.addWaypoint(0.9, 0.1, false);
        WptsActivity a = open(intent(wpt, 0));
        Menu menu = menu(a);
        assertTrue(menu.findItem(ViewIds.menuEdit).isEnabled());
        assertEquals("Lock", menu.findItem(ViewIds.menuLock).getTitle().toString());
        // While editing, both Edit and Lock are disabled. After submit, Edit is enabled again.
        shadowOf(a).clickMenuItem(ViewIds.menuEdit);
        a.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(ViewIds.menuEdit).isEnabled());
        assertFalse(menu.findItem(ViewIds.menuLock).isEnabled());
        a.findViewById(ViewIds.submitButton).performClick();
        a.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(ViewIds.menuEdit).isEnabled());

        shadowOf(a).clickMenuItem(ViewIds.menuLock);       // locking closes the screen
        assertTrue(wpt.isLocked());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        manager = restart();                               // the lock is stored
        a = open(intent(wpt, 0));
        menu = menu(a);
        assertFalse(menu.findItem(ViewIds.menuEdit).isEnabled());
        assertEquals("Unlock", menu.findItem(ViewIds.menuLock).getTitle().toString());
        shadowOf(a).clickMenuItem(ViewIds.menuLock);       // unlocking stays
        assertFalse(a.isFinishing());
        a.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(ViewIds.menuEdit).isEnabled());
        assertEquals("Lock", menu.findItem(ViewIds.menuLock).getTitle().toString());
        // Reloading once more confirms that the unlock was stored as well.
        manager = restart();
        assertFalse(manager.findWaypoint(wpt.getId()).isLocked());

        // A waypoint made by createAnchor does not offer Edit even when unlocked, but its Lock
        // item stays enabled.
        Waypoint bearingPoint = manager.createAnchor(0.9, 0.1);
        bearingPoint.setLocked(false);
        menu = menu(open(intent(bearingPoint, 0)));
        assertFalse(menu.findItem(ViewIds.menuEdit).isEnabled());
        assertTrue(menu.findItem(ViewIds.menuLock).isEnabled());
    }

    @Test
    public void anIdOfNoWaypointShowsTheMenuWithoutEdit() {
        // An id that matches no stored waypoint, with no PosFormat extra either, still opens the
        // screen. Edit is disabled because there is nothing to edit.
        WptsActivity a = open(new Intent().putExtra("WptGUID", UUID.randomUUID().toString()));
        assertFalse(menu(a).findItem(ViewIds.menuEdit).isEnabled());
    }
}
