/*
 * Checks that the route screen shows one route-manager fragment for the route whose id comes in
 * the intent, with a row for each point giving its number, name, position and leg distance, and a
 * route total. The waypoint manager is restarted and the locale set to US before each test, so
 * route numbering and decimal points are predictable. A route id that is not known gives the empty
 * text and no rows.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.*;
import static testsupport.TestSupport.restart;
import static testsupport.TestSupport.text;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import app.waypoint.Route;
import app.waypoint.WaypointManager;
import routes.RteMgrFragment;

@RunWith(RobolectricTestRunner.class)
public class RteManagerActivityTest {

    private WaypointManager manager;

    @Before
    public void setUp() throws Exception {
        // US locale fixes the decimal point, so distances read "11.13" and not "11,13".
        Locale.setDefault(Locale.US);
        manager = restart();
    }

    /**
     * The route is found by its id as a string; PosValid true lets positions be shown.
     */
    private static Intent intent(String guid) {
        // The caller's extras: units as DistanceUnit ids (1 = km, 0 = m), format 1 = degrees and minutes
        return new Intent().putExtra("RteGUID", guid).putExtra("UnitDistLarge", 1)
                .putExtra("UnitDistSmall", 0).putExtra("PosFormat", 1).putExtra("PosValid", true);
    }

    private static Fragment fragment(RteManagerActivity a) {
        // The fragment is looked up by the tag the screen adds it under, so a changed tag makes
        // this return null.
        return a.getSupportFragmentManager().findFragmentByTag("rteMgrFragment");
    }

    @Test
    public void showsTheRoutePointsAndDistancesInOneFragment() {
        Route route = manager.addNewRoute();
        // Points take latitude and longitude in radians; the first and second points are 0.1° of
        // latitude apart, and the second and third 0.1° of longitude apart at 52.1° N.
        route.addPoint(Math.toRadians(52.0), Math.toRadians(5.0), "Lock", null, 2.0);
        route.addPoint(Math.toRadians(52.1), Math.toRadians(5.0), "", null, 2.0);
        route.addPoint(Math.toRadians(52.1), Math.toRadians(5.1), "Bridge", null, 2.0);
        RteManagerActivity a = Robolectric.buildActivity(RteManagerActivity.class,
                intent(route.getId().toString())).setup().get();

        Fragment f = fragment(a);
        assertTrue(f instanceof RteMgrFragment);
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        View v = f.getView();
        // The first route added after a restart gets the name Route1.
        assertEquals("Route1", text(v, ViewIds.rteName));
        ViewGroup rows = v.findViewById(ViewIds.rtePoints);
        assertEquals(3, rows.getChildCount());
        assertEquals("1. Lock", text(rows.getChildAt(0), ViewIds.rtePointName));
        assertEquals("52°00.000' N  5°00.000' E", text(rows.getChildAt(0), ViewIds.rtePointPosition));
        // The first point has no previous point, so its leg row is hidden.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(ViewIds.rtePointLeg).getVisibility());
        // An empty point name is shown as "(no name)" after the point's number.
        assertEquals("2. (no name)", text(rows.getChildAt(1), ViewIds.rtePointName));
        assertEquals("leg 11.13 km", text(rows.getChildAt(1), ViewIds.rtePointLeg));
        assertEquals("52°06.000' N  5°06.000' E", text(rows.getChildAt(2), ViewIds.rtePointPosition));
        assertEquals("leg 6.84 km", text(rows.getChildAt(2), ViewIds.rtePointLeg));
        // The total is the sum of the legs: 11.13 + 6.84 = 17.97 km.
        assertEquals("Total: 17.97 km", text(v, ViewIds.rteTotal));
    }

    @Test
    public void anUnknownRouteShowsTheEmptyText() {
        // A random id matches no route, so the fragment falls back to the empty state.
        RteManagerActivity a = Robolectric.buildActivity(RteManagerActivity.class,
                intent(UUID.randomUUID().toString())).setup().get();
        View v = fragment(a).getView();
        assertEquals(View.VISIBLE, v.findViewById(ViewIds.rteEmpty).getVisibility());
        assertEquals(0, ((ViewGroup) v.findViewById(ViewIds.rtePoints)).getChildCount());
    }
}
