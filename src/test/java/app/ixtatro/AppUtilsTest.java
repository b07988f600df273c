/*
 * Pins the plain-Java helpers of AppUtils to exact inputs and outputs. Values written to a file
 * channel are read back and also inspected as raw little-endian bytes. Latin-1 and GUID byte
 * layouts are decoded, and checksums are compared with a hand-derived value and with CRC32. The
 * formatting and geographic helpers are checked against known strings and round trips.
 */
package app.ixtatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import geo.AngleRange;
import geo.GeoPoint;

/** The plain-Java jobs of AppUtils: binary data, GUIDs, checksums, formatting, geographic maths. */
public class AppUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void useUsLocale() {
        // The expected sizes use a dot as the decimal separator, which another default locale
        // could change.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void writtenValuesReadBackLittleEndian() throws IOException {
        File file = folder.newFile("values.bin");
        try (FileChannel fc = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            AppUtils.writeInt(fc, -2);
            AppUtils.writeUnsignedShort(fc, 65535);
            AppUtils.writeUnsignedInt(fc, 4000000000L);
            // Latitude and longitude go in as radians, and readLatLng hands back a GeoPoint in
            // degrees, so 53.5 and -8.25 come out.
            AppUtils.writeDouble(fc, Math.toRadians(53.5));
            AppUtils.writeDouble(fc, Math.toRadians(-8.25));
            AppUtils.writePrefixedString(fc, "Bøje 7");
            // Rewinding the channel makes the reads start at the first written value, in the order
            // the values were written.
            fc.position(0);
            assertEquals(-2, AppUtils.readInt(fc));
            assertEquals(65535, AppUtils.readUnsignedShort(fc));
            assertEquals(4000000000L, AppUtils.readUnsignedInt(fc));
            GeoPoint point = AppUtils.readLatLng(fc);
            assertEquals(53.5, point.getLatitude(), 1e-9);
            assertEquals(-8.25, point.getLongitude(), 1e-9);
            assertEquals("Bøje 7", AppUtils.readPascalString(fc));
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        // -2 in two's complement is ff ff ff fe; stored little-endian, the first byte is fe and
        // the fourth is ff.
        assertEquals((byte) 0xfe, bytes[0]);
        assertEquals((byte) 0xff, bytes[3]);
    }

    @Test
    public void labelsAndNulTerminatedNamesAreLatin1() {
        byte[] header = {9, 3, 'A', 'b', (byte) 0xe9, 'x'};
        // Offset 1 holds the length 3, so A, b and e9 are read, with e9 decoding as e-acute in
        // Latin-1; the trailing x is left out.
        assertEquals("Abé", AppUtils.readLabel(header, 1));
        // Decoding stops at the first NUL, so the x after it is ignored.
        assertEquals("Wpt", AppUtils.decodeString(new byte[]{'W', 'p', 't', 0, 'x'}));
        assertEquals("Wpt", AppUtils.decodeString(new byte[]{'W', 'p', 't'}));
    }

    @Test
    public void guidGroupsAreStoredLittleEndian() {
        // 00112233-4455-6677-8899-aabbccddeeff as stored: the first three groups byte-reversed
        byte[] stored = {0x33, 0x22, 0x11, 0x00, 0x55, 0x44, 0x77, 0x66,
                (byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff};
        UUID id = AppUtils.readUuid(ByteBuffer.wrap(stored).order(ByteOrder.LITTLE_ENDIAN));
        assertEquals(UUID.fromString("00112233-4455-6677-8899-aabbccddeeff"), id);

        byte[] withPrefix = new byte[18];
        System.arraycopy(stored, 0, withPrefix, 2, 16);
        // formatGuidAt reads the 16 bytes at offset 2 and prints them in braces with upper-case
        // hex.
        assertEquals("{00112233-4455-6677-8899-AABBCCDDEEFF}", AppUtils.formatGuidAt(withPrefix, 2));
    }

    @Test
    public void checksums() throws IOException {
        // Trace: bytes 1 to 8 read as two little-endian ints give 0x04030201 ^ 0x08070605 =
        // 0x0C040404, and the ninth byte folded into the lowest byte gives 04 ^ 09 = 0D, hence
        // 0x0C04040D.
        ByteBuffer buff = ByteBuffer.wrap(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9}).order(ByteOrder.LITTLE_ENDIAN);
        // 0x04030201 ^ 0x08070605, then the odd last byte folded into the lowest byte
        assertEquals(0x0C04040DL, AppUtils.computeXorChecksum(buff, 9));

        File file = folder.newFile("chart.db");
        byte[] content = new byte[1000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        Files.write(file.toPath(), content);
        CRC32 crc = new CRC32();
        crc.update(content);
        assertEquals(crc.getValue(), AppUtils.computeFileCrc(file.getPath()));
        // A path that does not exist gives 0 rather than an exception.
        assertEquals(0, AppUtils.computeFileCrc(new File(folder.getRoot(), "missing").getPath()));
    }

    @Test
    public void sizesAndDurations() {
        // formatBytes divides by 1000, so 1500 gives 1.5kB; formatBytesBase with false divides by
        // 1024 and uses binary units, and readableFileSize also divides by 1024, so 1536 / 1024 =
        // 1.5.
        assertEquals("999B", AppUtils.formatBytes(999));
        assertEquals("1.5kB", AppUtils.formatBytes(1500));
        assertEquals("2.0MiB", AppUtils.formatBytesBase(2 * 1024 * 1024, false));
        assertEquals("1.5 KB", AppUtils.readableFileSize(1536));
        assertEquals("0", AppUtils.readableFileSize(0));

        // One day, two hours, three minutes and four seconds: 93784 seconds.
        long seconds = 86400 + 2 * 3600 + 3 * 60 + 4;
        assertEquals("1d 2h 03m 04s", AppUtils.formatDuration(seconds, (byte) 15, "d", "h", "m", "s", false));
        // days left out: their time is counted in the hours
        assertEquals("26h 03m", AppUtils.formatDuration(seconds, (byte) 6, "d", "h", "m", "s", false));
        // 59 seconds show as zero hours and zero minutes, because mask 6 drops the seconds.
        assertEquals("0h 00m", AppUtils.formatDuration(59, (byte) 6, "d", "h", "m", "s", true));
    }

    @Test
    public void compassPointsAreSectorsOf22AndAHalfDegrees() {
        // Each compass point covers 22.5 degrees centred on its bearing. So N spans 348.75 to
        // 11.25 and 350 gives N, 20 falls in NNE (11.25 to 33.75), and 200 falls in SSW (191.25 to
        // 213.75).
        assertEquals("N", AppUtils.toCompassPoint(0f));
        assertEquals("NNE", AppUtils.toCompassPoint(20f));
        assertEquals("SSW", AppUtils.toCompassPoint(200f));
        assertEquals("N", AppUtils.toCompassPoint(350f));
    }

    @Test
    public void datesAndExcelSerials() {
        long noonUtc = 1704110400000L; // 2024-01-01 12:00 UTC
        // Noon gives the serial the fraction .5, and excelDateToDate turns the same serial back
        // into the exact millisecond.
        assertEquals(45292.5, AppUtils.dateToExcelSerial(noonUtc), 1e-9);
        // 946771200000 is 946684800000 plus 86400000, so a timestamp of 86400 seconds lands
        // exactly one day after the stored base.
        assertEquals(noonUtc, AppUtils.excelDateToDate(45292.5).getTime());
        // stored timestamps count seconds from 2000-01-01 00:00 UTC
        assertEquals(new Date(946771200000L), AppUtils.timestampToDate(86400));
    }

    @Test
    public void destinationAndAzimuthRoundTrip() {
        GeoPoint src = new GeoPoint(53.5, 8.1);
        for (float bearing : new float[]{30f, 135f, 250f, 330f}) {
            GeoPoint dest = new GeoPoint(0, 0);
            // Each bearing goes 25 km out, and computeAzimuth on the way back must give the
            // distance within 0.5 m and the same bearing; back[1] is in radians and is folded into
            // 0 to 360 before comparing.
            AppUtils.computeDestination(src, 25000.0, bearing, dest);
            double[] back = AppUtils.computeAzimuth(src.getLatitude(), src.getLongitude(),
                    dest.getLatitude(), dest.getLongitude());
            assertEquals(25000.0, back[0], 0.5);
            assertEquals(bearing, (Math.toDegrees(back[1]) + 360.0) % 360.0, 1e-3);
        }
    }

    @Test
    public void boxesAcrossTheDateLine() {
        // minLongitude, maxLatitude, maxLongitude, minLatitude
        assertTrue(AppUtils.isInBox(new GeoPoint(10.0, 179.0), 170.0, 20.0, -170.0, 0.0));
        // The box runs from longitude 170 across 180 to -170, so 179 and -175 are inside, 0 is
        // outside, and latitude 25 is above the top at 20.
        assertTrue(AppUtils.isInBox(new GeoPoint(10.0, -175.0), 170.0, 20.0, -170.0, 0.0));
        assertFalse(AppUtils.isInBox(new GeoPoint(10.0, 0.0), 170.0, 20.0, -170.0, 0.0));
        assertFalse(AppUtils.isInBox(new GeoPoint(25.0, 179.0), 170.0, 20.0, -170.0, 0.0));
        assertTrue(AppUtils.isInBox(new GeoPoint(10.0, 5.0), 0.0, 20.0, 10.0, 0.0));
    }

    @Test
    public void wrapValueRangesAndErrors() {
        // 190 wraps to -170, and -540 wraps to -180, so -180 itself is part of the result range.
        assertEquals(-170.0, AppUtils.normalizeLongitude(190.0), 1e-9);
        assertEquals(-180.0, AppUtils.normalizeLongitude(-540.0), 1e-9);
        assertThrows(IllegalArgumentException.class, () -> AppUtils.wrapValue(5, 10, 0, 10));
        assertThrows(IllegalArgumentException.class, () -> AppUtils.wrapValue(5, 0, 10, 20));
    }

    @Test
    public void headingDeltaTurnsClockwiseThroughNorth() {
        // A full turn is 360000000 units, so going clockwise from 350000000 to 10000000 gives
        // 10000000 - 350000000 + 360000000 = 20000000. The reversed pair goes the long way,
        // 340000000, and equal ends give 0, not a full turn.
        assertEquals(20000000, AppUtils.headingDelta(new AngleRange(350000000, 10000000)));
        assertEquals(340000000, AppUtils.headingDelta(new AngleRange(10000000, 350000000)));
        assertEquals(0, AppUtils.headingDelta(new AngleRange(5, 5)));
    }
}
