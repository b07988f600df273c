// Stand-in for a map of the chart engine's map store (the real chart engine is not part of this
// project). A ChartMap here is a waterway network read by AppContext.loadNetwork from the
// stand-in's own plain-text format (described in AppContext): an id, a name, a scale, an optional
// chart title and the network's sections, each covering a range of route positions.
package chart;

import java.util.ArrayList;
import java.util.UUID;

import results.FloatResult;
import results.IndexResult;
import results.StringResult;

public class ChartMap {

    /** Value of a section measure that the file does not give. */
    static final float ABSENT = 1E37f;

    /** Descriptive data of the chart a map belongs to. */
    public static class ChartInfo {
        private final String title;

        ChartInfo(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /** One section of the network: its data holds for positions from <= pos < to. */
    static class Section {
        double from;
        double to;
        double distance = -1;
        float speed = ABSENT;
        int depthIndex = -1;
        float[] measures = {ABSENT, ABSENT, ABSENT, ABSENT};
        int[] clearance = {-1, -1, -1};             // left, right, vertical; -1 = none
        String[] clearanceName = {"", "", ""};
    }

    private final UUID id;
    private final String name;
    private final double scale;
    ChartInfo chartInfo;
    final ArrayList<Section> sections = new ArrayList<>();

    ChartMap(UUID id, double scale, String name) {
        this.id = id;
        this.scale = scale;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getScale() {
        return scale;
    }

    /** Chart data, or null when the file gives no chart title. */
    public ChartInfo getChartInfo() {
        return chartInfo;
    }

    private Section findSection(double pos) {
        for (Section section : sections) {
            if (pos >= section.from && pos < section.to) {
                return section;
            }
        }
        return null;
    }

    /** Distance in metres at the position; negative when there is none. */
    public double getDistance(double pos) {
        Section section = findSection(pos);
        return section != null ? section.distance : -1;
    }

    /** Current speed in m/s at the position; 1E37 when there is none. */
    public float getSpeed(double pos) {
        Section section = findSection(pos);
        return section != null ? section.speed : ABSENT;
    }

    public boolean getDepthIndex(double pos, IndexResult out) {
        Section section = findSection(pos);
        if (section == null || section.depthIndex < 0) {
            return false;
        }
        out.setIndex(section.depthIndex);
        return true;
    }

    /** Depth, cable length, dioptric range and light range in metres (1E37 = none). */
    public boolean getSectionMeasures(double pos, FloatResult depth, FloatResult cableLength,
                                      FloatResult dioptricRange, FloatResult lightRange) {
        Section section = findSection(pos);
        if (section == null) {
            return false;
        }
        depth.setValue(section.measures[0]);
        cableLength.setValue(section.measures[1]);
        dioptricRange.setValue(section.measures[2]);
        lightRange.setValue(section.measures[3]);
        return true;
    }

    public boolean getClearance(double pos, boolean left, IndexResult value, StringResult name) {
        return clearance(pos, left ? 0 : 1, value, name);
    }

    public boolean getVerticalClearance(double pos, IndexResult value, StringResult name) {
        return clearance(pos, 2, value, name);
    }

    private boolean clearance(double pos, int kind, IndexResult value, StringResult name) {
        Section section = findSection(pos);
        if (section == null || section.clearance[kind] < 0) {
            return false;
        }
        value.setIndex(section.clearance[kind]);
        name.setValue(section.clearanceName[kind]);
        return true;
    }
}
