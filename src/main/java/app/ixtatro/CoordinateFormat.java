/*
 * Turns an angle in radians into position text and reads such text back into radians for a
 * ParsedCoordinate. format first brings the angle into range with bringIntoRange and takes the
 * hemisphere letter from the sign. It then rounds once to whole units of the last field, so
 * carries between seconds, minutes and degrees happen before the fields are split; field pads the
 * minutes and seconds. parse makes decimal separators and case uniform, strips the hemisphere
 * letter and sign, splits the rest into up to three fields, sums them as degrees and uses the same
 * bringIntoRange.
 */
package app.ixtatro;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import parsing.ParsedCoordinate;

/**
 * Latitudes and longitudes (radians) as text and back: decimal degrees, degrees and decimal
 * minutes, or degrees, minutes and decimal seconds, followed by the hemisphere letter.
 */
public class CoordinateFormat {

    /**
     * A position format. Each constant has one number, which is its index and its stored value
     * alike: settings and intent extras keep that number, so it must never change.
     */
    public enum Format {
        AFDEG(0),
        AFDEGMIN(1),
        AFDEGMINSEC(2);

        private final int number;

        Format(int number) {
            this.number = number;
        }

        public int getIndex() {
            return number;
        }

        public int getValue() {
            return number;
        }

        /**
         * Linear search over the three constants; an unknown number such as 3 or -1 throws
         * IllegalArgumentException instead of giving a default.
         */
        public static Format fromValue(int value) {
            for (Format format : values()) {
                if (format.number == value) {
                    return format;
                }
            }
            throw new IllegalArgumentException("unknown position format: " + value);
        }

        public static Format fromIndex(int index) {
            return fromValue(index);
        }
    }

    /** How an angle is brought into range: latitudes are limited to +-90, longitudes wrap at +-180. */
    public enum AngleWrap {
        AWMLIMIT90,
        AWMWRAP180
    }

    /** Decimals of the last field per format, indexed by Format.getIndex(): about two metres each. */
    public static final int[] formatPrecision = {5, 3, 1};

    public static String format(double radians, int precision, char positive, char negative,
                                Format format, AngleWrap wrap) {
        // The range comes first, so the letter and digits describe the wrapped angle: 190 degrees
        // with AWMWRAP180 becomes -170 and is written with the negative letter.
        final double degrees = bringIntoRange(Math.toDegrees(radians), wrap);
        final char hemisphere = degrees < 0 ? negative : positive;
        final double abs = Math.abs(degrees);
        // Whole units of the last field: precision 3 gives 1000, so minutes are counted in
        // thousandths.
        final long scale = (long) Math.pow(10, precision);
        final String text;
        switch (format) {
            case AFDEGMIN: {
                // Rounding once to whole thousandths before splitting carries into the degrees:
                // 12.99999999 degrees gives 779999.9994, rounded to 780000 units, so 13°00.000'
                // and never 12°60.000'.
                final long units = Math.round(abs * 60 * scale);
                final long perDegree = 60 * scale;
                text = String.format(Locale.getDefault(), "%d°%s'", units / perDegree,
                        field((double) (units % perDegree) / scale, precision));
                break;
            }
            case AFDEGMINSEC: {
                // The same idea in seconds: with precision 1, 12.5125 degrees gives 450450 tenths;
                // 450450 / 36000 = 12 degrees, the remaining 18450 / 600 = 30 minutes, and the
                // last 450 tenths are 45.0 seconds, so 12°30'45.0".
                final long units = Math.round(abs * 3600 * scale);
                final long perDegree = 3600 * scale;
                final long perMinute = 60 * scale;
                text = String.format(Locale.getDefault(), "%d°%02d'%s\"", units / perDegree,
                        (units % perDegree) / perMinute,
                        field((double) (units % perMinute) / scale, precision));
                break;
            }
            // AFDEG: String.format does the rounding, so 12.5 with precision 5 gives 12.50000°.
            default:
                text = String.format(Locale.getDefault(), "%." + precision + "f°", abs);
                break;
        }
        // The letter always follows after one space, a form that parse accepts at the end.
        return text + " " + hemisphere;
    }

    /** A minutes or seconds field: two digits before the decimal separator. */
    private static String field(double value, int precision) {
        // The width counts two integer digits, the separator and the decimals: precision 3 gives
        // 6, so 5.5 becomes 05.500; precision 0 gives 2 and no separator.
        final int width = precision > 0 ? precision + 3 : 2;
        return String.format(Locale.getDefault(), "%0" + width + "." + precision + "f", value);
    }

    private static double bringIntoRange(double degrees, AngleWrap wrap) {
        if (wrap == AngleWrap.AWMWRAP180) {
            // Wraps into [-180, 180): 190 gives floor(370 / 360) = 1 and so -170, while exactly
            // 180 gives -180.
            return degrees - 360.0 * Math.floor((degrees + 180.0) / 360.0);
        }
        // Latitudes are clamped, not wrapped: 95 becomes 90.
        return Math.max(-90.0, Math.min(90.0, degrees));
    }

    /**
     * Reads an angle typed as format writes it (any of the three formats): degrees, then optional
     * minutes and seconds, separated by spaces or the marks ° ' " :, with the hemisphere letter or
     * a sign in front or the letter at the end. The decimal separator may be the locale's, a point
     * or a comma. On success the angle goes into out in radians and true is returned; a latitude
     * beyond 90 degrees, a minute or second field of 60 or more, or any other text gives false.
     */
    public static boolean parse(ParsedCoordinate out, String text, char positive, char negative,
                                AngleWrap wrap) {
        if (text == null) {
            return false;
        }
        // The locale's separator and the comma both become a point, so Double.parseDouble below
        // sees only one form.
        final char decimal = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        String s = text.replace(decimal, '.').replace(',', '.').trim().toUpperCase(Locale.ROOT);
        final char pos = Character.toUpperCase(positive);
        final char neg = Character.toUpperCase(negative);
        double sign = 1.0;
        // A letter is looked for at the front first and only then at the end, so at most one
        // letter is removed.
        if (!s.isEmpty() && (s.charAt(0) == pos || s.charAt(0) == neg)) {
            sign = s.charAt(0) == neg ? -1.0 : 1.0;
            s = s.substring(1).trim();
        } else if (!s.isEmpty() && (s.charAt(s.length() - 1) == pos || s.charAt(s.length() - 1) == neg)) {
            sign = s.charAt(s.length() - 1) == neg ? -1.0 : 1.0;
            s = s.substring(0, s.length() - 1).trim();
        }
        // A sign may also follow a letter at the front; a minus then flips the sign the letter
        // gave.
        if (s.startsWith("-")) {
            sign = -sign;
            s = s.substring(1);
        } else if (s.startsWith("+")) {
            s = s.substring(1);
        }
        // Runs of spaces and marks split the fields. Trailing marks leave no empty field, but a
        // leading mark gives an empty first field that fails the check below, and text of marks
        // only gives no field at all.
        final String[] fields = s.trim().split("[\\s°'\":]+");
        if (fields.length < 1 || fields.length > 3) {
            return false;
        }
        double degrees = 0;
        double unit = 1.0;
        for (int i = 0; i < fields.length; i++) {
            // Unsigned digits with an optional fraction, such as 12, 12. or .5; anything else, an
            // empty field included, fails.
            if (!fields[i].matches("\\d+(\\.\\d*)?|\\.\\d+")) {
                return false;
            }
            final double value = Double.parseDouble(fields[i]);
            // Degrees are not limited here; minutes and seconds must stay below 60.
            if (i > 0 && value >= 60.0) {
                return false;
            }
            // Each field is worth a sixtieth of the one before: N 12°30.5' gives 12 + 30.5 / 60 =
            // 12.50833 degrees.
            degrees += value / unit;
            unit *= 60.0;
        }
        degrees *= sign;
        // The latitude is checked before clamping, so 91 fails instead of becoming 90; longitudes
        // are wrapped instead, 190 being stored as -170.
        if (wrap == AngleWrap.AWMLIMIT90 && Math.abs(degrees) > 90.0) {
            return false;
        }
        out.setValue(Math.toRadians(bringIntoRange(degrees, wrap)));
        return true;
    }
}
