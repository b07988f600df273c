/*
 * Checks the screen that shows the river section at a position on a loaded network map. A text
 * network with one map and five sections, each 1000 long, is loaded before every test; the intent
 * carries the map id, the position, the units and the heading angle. The section the position
 * falls in decides what is shown: rows with values are filled in, and rows whose values are zero,
 * 1E37, negative, "-" or missing are hidden. When only one side's clearance is given, its
 * direction is shown as a compass heading taken from the angle, with the right side turned round.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.*;
import static testsupport.TestSupport.loadNetwork;
import static testsupport.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SectionInfoActivityTest {

    /**
     * The screen finds the network map by this id, which the first line of NETWORK declares.
     */
    private static final String MAP = "6f1c2a7e-0000-4000-8000-000000000001";
    /**
     * Each "section a b" line starts a section covering positions a up to b, and the lines after
     * it until the next section give its values.
     */
    private static final String NETWORK = "map " + MAP + " 1.0 Test river\n"
            + "title Rivers of the east\n"
            + "section 0 1000\n"                          // everything known
            + "distance 12500\nspeed 2.5\ndepthIndex 0\nmeasures 3.5 120 8000 12000\n"
            + "clearance left 40 Main opening\nclearance right 35 Side opening\n"
            + "clearance vertical 9 Railway bridge\n"
            + "section 1000 2000\n"                       // nothing known
            + "section 2000 3000\n"                       // values that count as absent
            + "speed 0\ndepthIndex 3\nmeasures 0 1E37 - -5\nclearance left 40\nclearance vertical 5\n"
            + "section 3000 4000\ndistance 2300\n"
            + "speed 1E37\ndepthIndex 2\nmeasures 3.5 - 0 -\nclearance right 35 Side opening\n"
            + "section 4000 5000\ndepthIndex 5\n";

    @Before
    public void setUp() throws Exception {
        // US locale fixes the decimal point in values like "12.5 km".
        Locale.setDefault(Locale.US);
        loadNetwork(NETWORK);
    }

    /**
     * The angle is the heading in radians, 0 for north; the units are ids of speed, depth and
     * small-distance units.
     */
    private static Activity open(double pos, float angle) {
        Intent intent = new Intent().putExtra("SectionInfoUUID", MAP).putExtra("SectionInfoPos", pos)
                .putExtra("SectionInfoUnitSpeed", 2).putExtra("SectionInfoUnitDepth", 0)
                .putExtra("SectionInfoUnitDistanceSmall", 0).putExtra("SectionInfoAngle", angle);
        return Robolectric.buildActivity(SectionInfoActivity.class, intent).setup().get();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheDataOfTheSectionAtThePosition() {
        // Position 500 falls in the first section, where every value is known.
        Activity a = open(500, 0);
        assertEquals("Test river", text(a, ViewIds.sectionMapName));
        assertEquals("Rivers of the east", text(a, ViewIds.sectionChartDescription));
        // A distance of 12500 with the large unit in kilometres shows as 12.5 km.
        assertEquals("12.5 km", text(a, ViewIds.sectionDistanceValue));
        // 2.5 × 1.944 ≈ 4.86, shown as 4.9 kn, which fits the speed being stored in metres per
        // second and shown in knots.
        assertEquals("4.9 kn", text(a, ViewIds.sectionSpeedValue));
        assertEquals("Normal depth", text(a, ViewIds.sectionDepthIndexValue));
        assertEquals("3.5 m", text(a, ViewIds.sectionDepthValue));
        assertEquals("120.0 m", text(a, ViewIds.sectionCableLengthValue));
        assertEquals("8000.0 m", text(a, ViewIds.sectionDioptricRangeValue));
        assertEquals("12000.0 m", text(a, ViewIds.sectionLightRangeValue));
        // both sides: the left one, without a direction
        assertEquals("40", text(a, ViewIds.sectionClearanceValue));
        assertEquals("Main opening", text(a, ViewIds.sectionClearanceName));
        assertFalse(shown(a, ViewIds.sectionDirection));
        assertEquals("9", text(a, ViewIds.sectionVerticalClearanceValue));
        assertEquals("Railway bridge", text(a, ViewIds.sectionVerticalClearanceName));
    }

    @Test
    public void rowsWithoutAUsableValueAreHidden() throws Exception {
        // Position 1500 falls in a section with no values at all, so every row and frame is
        // hidden.
        Activity none = open(1500, 0);
        for (int id : new int[] {ViewIds.sectionDistanceRow, ViewIds.sectionSpeedRow,
                ViewIds.sectionDepthIndexRow, ViewIds.sectionMeasuresFrame, ViewIds.sectionClearanceFrame,
                ViewIds.sectionVerticalClearanceFrame}) {
            assertFalse(shown(none, id));
        }
        Activity absent = open(2500, 0);                  // 0, 1E37 and negative values, index 3
        assertFalse(shown(absent, ViewIds.sectionSpeedRow));
        assertFalse(shown(absent, ViewIds.sectionDepthIndexRow));
        assertFalse(shown(absent, ViewIds.sectionMeasuresFrame));
        assertFalse(shown(absent, ViewIds.sectionClearanceNameRow));
        assertFalse(shown(absent, ViewIds.sectionVerticalClearanceNameRow));
        // Vertical clearance 5 with no name is shown, only its name row being hidden.
        assertEquals("5", text(absent, ViewIds.sectionVerticalClearanceValue));

        Activity some = open(3500, 0);
        assertEquals("2.3 km", text(some, ViewIds.sectionDistanceValue));   // 2.3 % 1 is 0.29999...
        assertFalse(shown(some, ViewIds.sectionSpeedRow));
        assertFalse(shown(some, ViewIds.sectionCableLengthRow));
        assertFalse(shown(some, ViewIds.sectionDioptricRangeRow));
        assertFalse(shown(some, ViewIds.sectionLightRangeRow));
        // Depth index 2 shows limited depth, 5 shows that the depth varies, 0 shows normal depth,
        // and 3 hides the row.
        assertEquals("Limited depth", text(some, ViewIds.sectionDepthIndexValue));
        assertEquals("Depth varies", text(open(4500, 0), ViewIds.sectionDepthIndexValue));

        // Taking out the title line removes the chart info, and the distance is then hidden even
        // though the section has one.
        loadNetwork(NETWORK.replace("title Rivers of the east\n", ""));   // no chart info: no distance
        Activity noInfo = open(500, 0);
        assertEquals("", text(noInfo, ViewIds.sectionChartDescription));
        assertFalse(shown(noInfo, ViewIds.sectionDistanceRow));
    }

    @Test
    public void oneSidedClearanceShowsItsDirection() {
        // π/2 radians is a heading of east.
        float east = (float) (Math.PI / 2);
        // Position 2500 has only a left clearance, so a direction is shown, following the heading
        // itself.
        Activity left = open(2500, 0);
        assertTrue(shown(left, ViewIds.sectionDirection));
        assertEquals("Passage heading north", text(left, ViewIds.sectionDirection));
        assertEquals("Passage heading east", text(open(2500, east), ViewIds.sectionDirection));

        // Position 3500 has only a right clearance, whose direction is the heading turned by 180°,
        // so north becomes south and east becomes west.
        Activity right = open(3500, 0);                   // the right side looks the other way
        assertEquals("Passage heading south", text(right, ViewIds.sectionDirection));
        assertEquals("35", text(right, ViewIds.sectionClearanceValue));
        assertEquals("Passage heading west", text(open(3500, east), ViewIds.sectionDirection));
    }
}
