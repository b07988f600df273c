package app.ixtatro;

import java.util.Locale;

/**
 * Lengths and speeds: conversion between units and display text.
 */
public class DistanceFormatter {

    /**
     * A length or speed unit. Each constant has one number, which is its id, its index and its
     * stored value alike: settings and intent extras keep that number, so it must never change.
     */
    public enum DistanceUnit {
        M(0, 1.0, false, "m"),
        KM(1, 1000.0, false, "km"),
        /**
         * 1852 / 3600 is about 0.5144 m/s, which is one nautical mile per hour.
         */
        KNOT(2, 1852.0 / 3600.0, true, "kn"),
        MPS(3, 1.0, true, "m/s");

        private final int number;
        /** Size of the unit in metres, or in metres per second for a speed. */
        private final double base;
        /**
         * Marks a speed unit; convertDouble converts only between units of the same kind.
         */
        private final boolean speed;
        private final String label;

        DistanceUnit(int number, double base, boolean speed, String label) {
            this.number = number;
            this.base = base;
            this.speed = speed;
            this.label = label;
        }

        public int getId() {
            return number;
        }

        public int getIndex() {
            return number;
        }

        public int getValue() {
            return number;
        }

        /**
         * Search over the four constants; an unknown number throws instead of falling back to a
         * default.
         */
        public static DistanceUnit fromValue(int value) {
            for (DistanceUnit unit : values()) {
                if (unit.number == value) {
                    return unit;
                }
            }
            throw new IllegalArgumentException("unknown distance unit: " + value);
        }

        public static DistanceUnit fromId(int id) {
            return fromValue(id);
        }

        public static DistanceUnit fromIndex(int index) {
            return fromValue(index);
        }
    }

    /** Converts a length into another length unit, or a speed into another speed unit. */
    public static double convertDouble(double value, DistanceUnit from, DistanceUnit to) {
        if (from.speed != to.speed) {
            throw new IllegalArgumentException("cannot convert " + from + " to " + to);
        }
        // Goes through the base unit: 10 kn to m/s is 10 * 0.5144 / 1 = 5.144, and 2500 m to km is
        // 2500 * 1 / 1000 = 2.5.
        return value * from.base / to.base;
    }

    public static float convertFloat(float value, DistanceUnit from, DistanceUnit to) {
        // Computed in double and narrowed once at the end.
        return (float) convertDouble(value, from, to);
    }

    public static String getUnitLabel(DistanceUnit unit) {
        return unit.label;
    }

    /**
     * Display text of a distance given in metres: in the large unit with two decimals from one
     * large unit on, else in the small unit without decimals.
     */
    public static String format(double meters, DistanceUnit large, DistanceUnit small) {
        // large and small must both be length units, since converting from M to a speed throws.
        final double inLarge = convertDouble(meters, DistanceUnit.M, large);
        // 1500 m with KM gives 1.5, written as 1.50 km; 800 m gives 0.8 and falls to the small
        // unit, 800 m.
        if (Math.abs(inLarge) >= 1.0) {
            return String.format(Locale.getDefault(), "%.2f %s", inLarge, large.label);
        }
        // The threshold holds for negative distances too, through Math.abs.
        return String.format(Locale.getDefault(), "%.0f %s",
                convertDouble(meters, DistanceUnit.M, small), small.label);
    }
}
