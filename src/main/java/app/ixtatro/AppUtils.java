/*
 * Static helpers used across the app: little-endian binary reading and writing over NIO channels
 * and buffers, Latin-1, ASCII and UTF-16 string codecs, sphere geometry and angle arithmetic,
 * day-serial dates, size and duration formatting, storage probing, file sharing, click sounds,
 * window setup, and license and edition checks. The channel readers all pass through
 * readBufferFromChannel and the writers through allocateLittleEndian, so both sides are
 * little-endian, while the bytesTo* helpers decode big-endian. Static fields hold shared state:
 * appContext (stored by the two resolve methods and read by the license, brand and settings
 * helpers), cached storage folders and the current SoundPool.
 */
package app.ixtatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import app.resources.IntegerIds;
import app.resources.ResourceIds;
import app.resources.SoundRes;
import app.settings.AppSettings;
import core.SphereMath;
import geo.AngleRange;
import geo.GeoPoint;
import licensing.ChartIndex;
import licensing.PackageIdentity;
import storage.FileSource;
import storage.ServiceLocator;

/**
 * All members are static, so every field below is shared by the whole process rather than by one
 * caller.
 */
public class AppUtils {

    /**
     * Id returned by the latest SoundPool.load; load returns it at once while loading continues,
     * and the load listener reads this field when it fires.
     */
    private static int soundId;

    /**
     * Lowercase digits indexed by a nibble 0..15; bytesToHex looks each half-byte up here.
     */
    public static char[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    };

    /**
     * Returns true only when a context has been stored and the status for this package and its
     * license tag, asked with the request-code resource, equals the active-status resource; with
     * no stored context the status is never asked for.
     */
    public static boolean isLicenseActive() {
        boolean licenseActive = false;
        if (AppUtils.appContext != null) {
            Resources res = AppUtils.appContext.getResources();
            int requestResult = ChartIndex.getInstance().getLicenseStatus(AppUtils.appContext.getPackageName(),
                    PackageIdentity.getLicenseTag(AppUtils.appContext),
                    res.getInteger(IntegerIds.license_request_code));
            if (requestResult == res.getInteger(IntegerIds.license_active_status)) {
                licenseActive = true;
            }
        }
        return licenseActive;
    }

    /**
     * Pins the activity to the orientation it shows now, choosing normal or reverse from the
     * display rotation, until unlockOrientation releases it. Any configuration orientation other
     * than portrait or landscape leaves the request unchanged.
     */
    public static void lockToRotation(Activity activity) {

        int currentRotation = activity.getResources().getConfiguration().orientation;
        switch (currentRotation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // In portrait, rotations 90 and 180 select reverse portrait, while 0 and 270
                // select normal portrait.
                if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_180) {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // In landscape, rotations 0 and 90 select normal landscape, while 180 and 270
                // select reverse landscape.
                if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_90) {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            }
        }
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Makes one read into a fresh little-endian direct buffer and flips it, so the limit equals
     * the bytes actually read. A short read at end of stream leaves fewer bytes, and the
     * fixed-width readers below then throw BufferUnderflowException rather than return partial
     * data.
     */
    public static ByteBuffer readBufferFromChannel(ReadableByteChannel channel,
                                                   int sizeInBytes)
            throws IOException {
        ByteBuffer out = ByteBuffer.allocateDirect(sizeInBytes);
        out.order(ByteOrder.LITTLE_ENDIAN);
        channel.read(out);
        out.flip();
        return out;
    }

    /**
     * Same as readBufferFromChannel for a FileChannel: one read at the channel's current position,
     * which advances by the bytes read.
     */
    public static ByteBuffer readBufferFromFile(FileChannel fc, int sizeInBytes)
            throws IOException {
        ByteBuffer out = ByteBuffer.allocateDirect(sizeInBytes);
        out.order(ByteOrder.LITTLE_ENDIAN);
        fc.read(out);
        out.flip();
        return out;
    }

    public static byte readByte(ReadableByteChannel channel) throws IOException {
        ByteBuffer in = readBufferFromChannel(channel, 1);
        return in.get();
    }

    /**
     * The & 0xff widens without sign, so byte 0xFF gives 255 rather than -1.
     */
    public static short readUnsignedByte(ReadableByteChannel channel)
            throws IOException {
        ByteBuffer in = readBufferFromChannel(channel, 1);
        return (short) ((int) in.get() & 0xff);
    }

    public static short readShort(ReadableByteChannel channel) throws IOException {
        ByteBuffer in = readBufferFromChannel(channel, 2);
        return in.getShort();
    }

    /**
     * The mask keeps the value unsigned: bytes FF FF give 65535 rather than -1.
     */
    public static int readUnsignedShort(ReadableByteChannel channel)
            throws IOException {
        ByteBuffer in = readBufferFromChannel(channel, 2);
        return ((int) in.getShort() & 0xffff);
    }

    public static int readInt(ReadableByteChannel channel) throws IOException {
        ByteBuffer in = readBufferFromChannel(channel, 4);
        return in.getInt();
    }

    /**
     * The long result keeps 2^31..2^32-1 positive: bytes FF FF FF FF give 4294967295.
     */
    public static long readUnsignedInt(ReadableByteChannel channel)
            throws IOException {
        ByteBuffer in = readBufferFromChannel(channel, 4);
        return ((long) in.getInt() & 0xffffffffL);
    }

    public static float readFloat(ReadableByteChannel channel) throws IOException {
        ByteBuffer in = readBufferFromChannel(channel, 4);
        return in.getFloat();
    }

    public static double readDouble(ReadableByteChannel channel) throws IOException {
        ByteBuffer in = readBufferFromChannel(channel, 8);
        return in.getDouble();
    }

    /**
     * Two little-endian doubles, latitude then longitude, held in radians and converted to
     * degrees; a stored π/2 becomes 90.0.
     */
    public static GeoPoint readLatLng(ReadableByteChannel channel) throws IOException {
        double lat = readDouble(channel) / Math.PI * 180.0f;
        double lon = readDouble(channel) / Math.PI * 180.0f;
        return new GeoPoint(lat, lon);
    }

    /**
     * Consumes expected.length() bytes from the buffer's position and compares them as ASCII. When
     * fewer remain, get transfers nothing and the method returns false; a non-ASCII byte decodes
     * to a replacement character, so it never matches.
     */
    public static boolean matchesAsciiAt(String expected, ByteBuffer fileBuffer) {
        byte[] expectedBytes = new byte[expected.length()];
        try {
            fileBuffer.get(expectedBytes);
            return expected.equals(new String(expectedBytes, "US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Buffer counterpart of readLatLng; the byte order is whatever the buffer is set to, not fixed
     * here.
     */
    public static GeoPoint readLatLngBuffer(ByteBuffer buffer) {
        double lat = buffer.getDouble() / Math.PI * 180.0f;
        double lon = buffer.getDouble() / Math.PI * 180.0f;
        return new GeoPoint(lat, lon);
    }

    /**
     * bytesToFloat wraps each slice in a new big-endian buffer, so the first eight bytes are two
     * big-endian floats, horizontal then vertical. An array of 4 to 7 bytes is zero-padded by
     * subBytes; a shorter one throws.
     */
    public static FloatPoint readPoint(byte[] buffer) {
        float horizontal = AppUtils.bytesToFloat(subBytes(buffer, 0, 4));
        float vertical = AppUtils.bytesToFloat(subBytes(buffer, 4, 8));
        return new FloatPoint(horizontal, vertical);
    }

    /**
     * Holder for the two values decoded by readPoint.
     */
    public static class FloatPoint {

        private float horizontal;
        private float vertical;

        public FloatPoint(float horizontal, float vertical) {
            this.horizontal = horizontal;
            this.vertical = vertical;
        }
    }

    /**
     * Each write helper fills a little-endian heap buffer of exactly the value's width, rewinds it
     * to position 0 (its limit already equals its capacity) and makes one write at the channel's
     * position, matching the little-endian readers above.
     */
    public static void writeByte(FileChannel fc, byte out) throws IOException {
        ByteBuffer buff = AppUtils.allocateLittleEndian(1);
        buff.put(out);
        buff.rewind();
        fc.write(buff);
    }

    public static void writeShort(FileChannel fc, short out) throws IOException {
        ByteBuffer buff = AppUtils.allocateLittleEndian(2);
        buff.putShort(out);
        buff.rewind();
        fc.write(buff);
    }

    public static void writeUnsignedShort(FileChannel fc, int out) throws IOException {
        ByteBuffer buff = AppUtils.allocateLittleEndian(2);
        // Keeps only the low 16 bits, so 65535 and -1 both write FF FF.
        buff.putShort((short) (out & 0xffff));
        buff.rewind();
        fc.write(buff);
    }

    public static void writeInt(FileChannel fc, int out) throws IOException {
        ByteBuffer buff = AppUtils.allocateLittleEndian(4);
        buff.putInt(out);
        buff.rewind();
        fc.write(buff);
    }

    public static void writeUnsignedInt(FileChannel fc, long out) throws IOException {
        ByteBuffer buff = AppUtils.allocateLittleEndian(4);
        // The cast to int keeps the low 32 bits of the long, so 4294967295 writes FF FF FF FF.
        buff.putInt((int) (out & 0xffffffff));
        buff.rewind();
        fc.write(buff);
    }

    public static void writeFloat(FileChannel fc, float out) throws IOException {
        ByteBuffer buff = AppUtils.allocateLittleEndian(4);
        buff.putFloat(out);
        buff.rewind();
        fc.write(buff);
    }

    public static void writeDouble(FileChannel fc, double out) throws IOException {
        ByteBuffer buff = AppUtils.allocateLittleEndian(8);
        buff.putDouble(out);
        buff.rewind();
        fc.write(buff);
    }

    /**
     * newEncoder reports unmappable input, so a character above U+00FF makes encode throw
     * CharacterCodingException, an IOException, before anything is written.
     */
    public static void writeLatin1(FileChannel fc, String out) throws IOException {
        CharsetEncoder enc = Charset.forName("ISO-8859-1").newEncoder();
        ByteBuffer bb = enc.encode(CharBuffer.wrap(out));
        fc.write(bb);
    }

    public static void writePrefixedString(FileChannel fc, String out) throws IOException {
        // one length byte: at most 255 characters
        if (out.length() > 255)
            out = out.substring(0, 255);
        // In Latin-1 each character is one byte, so the character count written here is also the
        // byte count of the text that follows.
        AppUtils.writeByte(fc, (byte) ((out.length()) & 0xff));
        AppUtils.writeLatin1(fc, out);
    }

    /**
     * Like writeLatin1 with US-ASCII: any character above U+007F makes encode throw before
     * anything is written.
     */
    public static void writeAscii(FileChannel fc, String out) throws IOException {
        CharsetEncoder enc = Charset.forName("US-ASCII").newEncoder();
        ByteBuffer bb = enc.encode(CharBuffer.wrap(out));
        fc.write(bb);
    }

    /**
     * The length is a 4-byte int in the buffer's order, followed by that many Latin-1 bytes; a
     * negative or oversized length throws from readLatin1String with the buffer already past the
     * length field.
     */
    public static String readPrefixedString(ByteBuffer buffer) {

        int stringLength = buffer.getInt();
        return readLatin1String(buffer, stringLength);
    }

    /**
     * The length is one unsigned byte, 0..255, and the text comes in one channel read, so a short
     * read makes readLatin1String throw BufferUnderflowException.
     */
    public static String readPascalString(ReadableByteChannel channel)
            throws IOException {
        short stringLength = readUnsignedByte(channel);
        ByteBuffer buff = readBufferFromChannel(channel, stringLength);
        return readLatin1String(buff, stringLength);
    }

    public static String readPascalStringFrom(FileChannel fc) throws IOException {
        return readPascalString(fc);
    }

    /**
     * The length is checked before allocating, so a corrupt count cannot allocate more than the
     * buffer holds; on success the buffer advances by stringLength. Latin-1 maps each byte to the
     * character with the same code.
     */
    public static String readLatin1String(ByteBuffer buff, int stringLength) {
        if (stringLength < 0 || stringLength > buff.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[stringLength];
        buff.get(bytes);
        String out = null;
        try {
            out = new String(bytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            out = "";
        }
        return out;
    }

    /**
     * Reads a 4-byte unsigned little-endian length, then that many bytes. Lengths above
     * Integer.MAX_VALUE always throw; for a FileChannel the length is also checked against the
     * bytes left in the file before the arrays are allocated.
     */
    public static String readCountedString(ReadableByteChannel channel) throws IOException {
        long stringLength = readUnsignedInt(channel);
        if (stringLength > Integer.MAX_VALUE) {
            throw new BufferUnderflowException();
        }
        if (channel instanceof FileChannel) {
            FileChannel fc = (FileChannel) channel;
            if (stringLength > fc.size() - fc.position()) {
                throw new BufferUnderflowException();
            }
        }
        byte[] bareByteBuffer = new byte[(int) stringLength];
        char[] stringBuffer = new char[(int) stringLength];
        ByteBuffer buff = readBufferFromChannel(channel, (int) stringLength);
        buff.get(bareByteBuffer);
        // & 0xff turns each signed byte into 0..255, so byte -23 (0xE9) becomes U+00E9.
        for (int idx = 0; idx < stringLength; ++idx) {
            stringBuffer[idx] = (char) ((int) bareByteBuffer[idx] & 0xff);
        }
        return new String(stringBuffer);
    }

    /**
     * Buffer version of readCountedString: the 4-byte length uses the buffer's order and must not
     * exceed remaining(), which also keeps it within int range for the casts.
     */
    public static String readLongCountedString(ByteBuffer buffer) {

        long stringLength = readUnsignedIntBuf(buffer);
        if (stringLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bareByteBuffer = new byte[(int) stringLength];
        char[] stringBuffer = new char[(int) stringLength];
        buffer.get(bareByteBuffer);
        for (int idx = 0; idx < stringLength; ++idx) {
            stringBuffer[idx] = (char) ((int) bareByteBuffer[idx] & 0xff);
        }
        return new String(stringBuffer);
    }

    /**
     * Reads 4 bytes in the buffer's order as an unsigned value 0..4294967295.
     */
    public static long readUnsignedIntBuf(ByteBuffer buffer) {
        return ((long) buffer.getInt() & 0xffffffffL);
    }

    public static String utf16LeToString(byte[] stringBuffer) {

        String out = null;
        try {
            out = new String(stringBuffer, "UTF-16LE");

        } catch (UnsupportedEncodingException e) {
            out = "";
        }
        return out;
    }

    /**
     * The count is in UTF-16 code units, so twice as many bytes follow: a count of 3 consumes 4 +
     * 6 bytes. The doubling is done in long, so a huge count cannot wrap before the check.
     */
    public static String readUtf16String(ByteBuffer buffer) {

        long stringCharacterLength = AppUtils.readUnsignedIntBuf(buffer);
        if (2 * stringCharacterLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bareByteBuffer = new byte[(int) (2 * stringCharacterLength)];
        buffer.get(bareByteBuffer);
        return AppUtils.utf16LeToString(bareByteBuffer);
    }

    /**
     * length counts bytes, not characters; only utf16[0..length) is decoded as little-endian
     * UTF-16.
     */
    public static String utf16LeToStringLength(byte[] utf16, int length) {

        String out = null;
        try {
            out = new String(utf16, 0, length, "UTF-16LE");

        } catch (UnsupportedEncodingException e) {
            out = "";
        }
        return out;
    }

    /**
     * Turns epoch milliseconds into a day serial counted from 1899-12-30 GMT (month 11 is December
     * in Calendar): whole days by a stepped search, plus the part of the last day, capped at 1.0.
     */
    public static double dateToExcelSerial(long sinceEpoch) {

        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        day.clear();
        day.set(1899, 11, 30, 0, 0, 0);
        Calendar iterator = (Calendar) day.clone();
        int testVal = 4096;
        int offset = 0;
        // binary search for the whole days, then add the fraction of the last day
        while (true) {
            // Steps forward by testVal days while the day stays at or before sinceEpoch; on
            // overshoot it returns to the last good day and halves the step, from 4096 down to 1.
            // For sinceEpoch 0: 4096-day steps reach 24576, then 512, 256, 128, 64, 32 and 1 are
            // added, giving 25569 days and fraction 0.
            iterator.add(Calendar.DATE, testVal);
            offset += testVal;
            if (iterator.getTimeInMillis() <= sinceEpoch) {
                day = (Calendar) iterator.clone();
                continue;
            }
            iterator = (Calendar) day.clone();
            offset -= testVal;
            if (testVal == 1) {
                return offset + Math.min(1.0,
                        (double) (sinceEpoch - day.getTimeInMillis()) / (24 * 60 * 60 * 1000));
            }
            testVal = testVal >> 1;
        }
    }

    /**
     * ByteBuffer.wrap is big-endian, so these bytesTo* helpers decode big-endian, unlike the
     * channel readers; they read from index 0, ignore extra bytes and throw
     * BufferUnderflowException when the array is shorter than the type.
     */
    public static float bytesToFloat(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getFloat();
    }

    public static double bytesToDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getDouble();
    }

    public static short bytesToShort(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getShort();
    }

    public static long bytesToLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }

    public static int bytesToInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * Heap buffer of exactly size bytes in little-endian order, the order every write helper uses.
     */
    public static ByteBuffer allocateLittleEndian(int size) {
        final ByteBuffer buff = ByteBuffer.allocate(size);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        return buff;
    }

    /**
     * XORs the next len/4 ints from the buffer, in its byte order and each sign-extended to long,
     * then XORs the last len%4 bytes into the low bytes of the result's little-endian image. The
     * buffer advances by len bytes; for len 6, one int is folded in, then two bytes go into result
     * bytes 0 and 1.
     */
    public static long computeXorChecksum(ByteBuffer buff, int len) {
        long checkedLong = 0;

        for (int idx = (len / 4) - 1; idx >= 0; --idx) {

            checkedLong ^= buff.getInt();
        }

        ByteBuffer tempLong = ByteBuffer.allocate(8);
        tempLong.order(ByteOrder.LITTLE_ENDIAN);
        tempLong.putLong(checkedLong);
        // flip leaves position 0 and limit 8, so the absolute puts and the final relative getLong
        // cover all eight bytes.
        tempLong.flip();
        for (int idx = 0; idx < len % 4; ++idx) {
            tempLong.put(idx, (byte) (buff.get() ^ tempLong.get(idx)));
        }
        return tempLong.getLong();
    }

    /**
     * Streams the whole file through a CRC32 in 128-byte chunks and returns the checksum value; it
     * returns 0 when the file cannot be opened, read or closed.
     */
    public static long computeFileCrc(String fileName) {

        CheckedInputStream cis = null;
        long checksum = 0;
        try {
            cis = new CheckedInputStream(
                    new FileInputStream(fileName), new CRC32());
        } catch (FileNotFoundException e) {
            return 0;
        }
        int bufSize = 128;
        byte[] buf = new byte[bufSize];

        try {
            // read gives -1 only at end of file; the loop body is empty because CheckedInputStream
            // updates the checksum as it reads.
            while (cis.read(buf) >= 0) {
            }
            checksum = cis.getChecksum().getValue();
        } catch (IOException e) {
            try {
                cis.close();
            } catch (IOException ignored) {
            }
            return 0;
        }

        try {
            cis.close();
        } catch (IOException e) {
            return 0;
        }
        return checksum;
    }

    /**
     * Moves from src along a great circle by distanceInMeters on a heading of bearing degrees, on
     * a sphere of radius Geodesy.EARTH_RADIUS, and writes the result into dest in millionths of a
     * degree. src is fully read before dest is set, so both may be the same object.
     */
    public static void computeDestination(GeoPoint src,
                                          double distanceInMeters,
                                          float bearing,
                                          GeoPoint dest) {

        double angularDistance = distanceInMeters / Geodesy.EARTH_RADIUS;
        double srcLat = src.getLatitudeE6() * (float) (Math.PI / 180.0) / 1e6D;
        double srcLong = src.getLongitudeE6() * (float) (Math.PI / 180.0) / 1e6D;
        double bearingRadians = bearing * (float) (Math.PI / 180.0);

        // Spherical destination formula: lat2 = asin(sin φ1 cos δ + cos φ1 sin δ cos θ); the
        // longitude offset is atan2 of the east component over the remaining north component.
        double lat = Math.asin(Math.sin(srcLat) * Math.cos(angularDistance) +
                Math.cos(srcLat) * Math.sin(angularDistance) * Math.cos(bearingRadians));
        double lon = srcLong + Math.atan2(
                Math.sin(bearingRadians) * Math.sin(angularDistance) * Math.cos(srcLat),
                Math.cos(angularDistance) - Math.sin(srcLat) * Math.sin(lat));

        lat /= (float) (Math.PI / 180.0);
        lon /= (float) (Math.PI / 180.0);
        double mul = 1e6D;
        // The int casts truncate toward zero, so -12.3456789 degrees becomes -12345678, not
        // -12345679.
        int latInt = (int) (lat * mul);
        int longInt = (int) (lon * mul);
        dest.setCoordsE6(latInt, longInt);
    }

    /**
     * Wraps into [-180, 180): 190 gives -170, 180 gives -180 and -540 gives -180.
     */
    public static double normalizeLongitude(double longitude) {
        return wrapValue(longitude, -180.0, 180.0, 360.0);
    }

    /**
     * Adds or subtracts range until number lies in [minimum, maximum), after checking that minimum
     * is not above maximum and that range is at most (maximum - minimum) + 1. NaN fails both loop
     * tests and is returned unchanged.
     */
    public static double wrapValue(double number, double minimum, double maximum, double range) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("minValue must be smaller than maxValue: " + minimum + ">" + maximum);
        }
        if (range > (maximum - minimum) + 1.0) {
            throw new IllegalArgumentException("interval must be equal or smaller than maxValue-minValue: " +
                    "min: " + minimum + " max:" + maximum + " int:" + range);
        }
        while (number < minimum) {
            number += range;
        }
        while (number >= maximum) {
            number -= range;
        }
        return number;
    }

    /**
     * Bounds go west, north, east, south, and all are strict, so a point on an edge is outside.
     * When minLongitude is not below maxLongitude the box crosses the antimeridian: west 170 and
     * east -170 accept longitudes 175 and -175 but not 0.
     */
    public static boolean isInBox(GeoPoint tested,
                                  double minLongitude,
                                  double maxLatitude,
                                  double maxLongitude,
                                  double minLatitude) {
        boolean out;
        if (minLongitude < maxLongitude) {
            out = tested.getLongitude() > minLongitude && tested.getLongitude() < maxLongitude;
        } else {
            out = tested.getLongitude() > minLongitude || tested.getLongitude() < maxLongitude;
        }
        out = out && tested.getLatitude() < maxLatitude && tested.getLatitude() > minLatitude;
        return out;
    }

    /**
     * Reads the signed value as unsigned: (short) -1 gives 65535.
     */
    public static int unsignedShortToInt(short i) {
        return (i & 0xffff);
    }

    /**
     * Reads the byte as unsigned: (byte) -1 gives 255.
     */
    public static short unsignedByteToShort(byte i) {
        return (short) ((i) & 0xff);
    }

    /**
     * Reads the int as unsigned: -1 gives 4294967295.
     */
    public static long unsignedIntToLong(int i) {
        return (((long) i) & 0xffffffffL);
    }

    // positions in degrees; gives {distance in metres, azimuth in radians clockwise from north}
    public static double[] computeAzimuth(double srcLat, double srcLon, double dstLat, double dstLon) {

        // earthToLocal is the transpose of the matrix rotationFor builds for the source position;
        // both points are turned into Cartesian vectors and multiplied through it into the
        // source's frame.
        final DegreePoint referenceDegrees = new DegreePoint(srcLat, srcLon, 0.0);
        final Matrix3 localToEarth = new Matrix3();
        final Matrix3 earthToLocal = new Matrix3();
        SphereMath.rotationFor(localToEarth, referenceDegrees);
        VectorMath.transpose(earthToLocal, localToEarth);

        final RadianPoint referenceRadians = new RadianPoint(Math.toRadians(srcLat), Math.toRadians(srcLon));
        final RadianPoint geographicDestination = new RadianPoint(Math.toRadians(dstLat), Math.toRadians(dstLon));
        Point3 surfaceSourceVector = new Point3();
        Point3 surfaceDestinationVector = new Point3();

        Vector3d tempSurface = SphereMath.toCartesian(referenceRadians);
        VectorMath.multiply(surfaceSourceVector, tempSurface, earthToLocal);
        // tempSurface is reused: fillCartesian overwrites it with the destination only after the
        // source vector has been multiplied out.
        SphereMath.fillCartesian(geographicDestination, tempSurface);
        VectorMath.multiply(surfaceDestinationVector, tempSurface, earthToLocal);

        // The distance is the length of the destination vector in that frame; project gives its
        // planar part, and atan2(y, x) an angle in (-π, π], narrowed to float before it is
        // returned as a double.
        double distanceMeters = Geodesy.length(surfaceDestinationVector);

        Vector2 planarBearing = surfaceDestinationVector.project();

        float planarAzimuth = (float) Math.atan2(planarBearing.y, planarBearing.x);

        return new double[]{distanceMeters, planarAzimuth};
    }

    /**
     * copyOfRange zero-pads when end runs past the array, and throws when start exceeds the length
     * or end.
     */
    public static byte[] subBytes(byte[] bb, int start, int end) {
        return Arrays.copyOfRange(bb, start, end);
    }

    /**
     * Pool made by the latest loadClickSound, kept so the next call can release it.
     */
    private static SoundPool clickSounds;

    /**
     * Each call builds a fresh pool of up to 10 alarm-stream voices, loads the click sample and
     * plays it once loading completes, so one call gives one click.
     */
    public static void loadClickSound(final Context context) {
        // one pool at a time: the one of the previous click is released
        if (clickSounds != null)
            clickSounds.release();
        SoundPool sounds = clickSounds = new SoundPool(10, AudioManager.STREAM_ALARM, 0);
        sounds.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {


            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // Plays the id stored in soundId rather than the sampleId argument; with one
                // sample per pool both name the same load.
                AppUtils.playSound(context, true, soundPool, AppUtils.soundId);
            }
        });
        AppUtils.soundId = sounds.load(context, SoundRes.click_sound, 1);
    }

    /**
     * Uses the alarm stream's maximum volume index as both left and right volume, at priority 1,
     * with no loop and normal rate; nothing plays when play is false.
     */
    private static void playSound(Context context, Boolean play, SoundPool soundPool, int soundId) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        if (play) {
            int priority = 1;
            int no_loop = 0;
            float normal_playback_rate = 1f;
            soundPool.play(soundId, volume, volume, priority, no_loop, normal_playback_rate);
        }
    }

    /**
     * Returns a new array in reverse order and leaves the input unchanged: {1, 2, 3} gives {3, 2,
     * 1}.
     */
    public static byte[] reverseBytes(byte[] myByteArray) {
        byte[] out = new byte[myByteArray.length];
        for (int i = 0; i < myByteArray.length; ++i) {
            out[myByteArray.length - i - 1] = myByteArray[i];
        }
        return out;
    }

    /**
     * True only when a context is stored, the package name matches the expected-package resource,
     * and isLicenseActive returns false.
     */
    public static boolean isUnlocked() {
        boolean out = false;
        if ((AppUtils.appContext != null) && isPackageMatch()) {

            out = !isLicenseActive();
        }
        return out;
    }

    /**
     * Compares this install's package name with the expected-package string resource; false when
     * no context is stored.
     */
    public static boolean isPackageMatch() {
        boolean out = false;
        if (AppUtils.appContext != null) {
            Resources res = AppUtils.appContext.getResources();
            out = AppUtils.appContext.getPackageName().equals
                    (res.getString(ResourceIds.expected_package_name));
        }
        return out;
    }

    /**
     * The dp helpers use the system display metrics rather than a context's, so they follow the
     * device density: at density 2.0, 16 dp gives 32 px.
     */
    public static float dpToPxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The int cast truncates: 3 dp at density 1.5 is 4.5 px, returned as 4.
     */
    public static int dpToPxInt(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    public static double dpToPx(double dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Unlike the dp helpers, this uses the given context's metrics and accepts any TypedValue
     * unit.
     */
    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Sixteen 22.5-degree sectors centred on each point; Math.round picks the nearest, and the
     * second "N" at index 16 covers 348.75 up to 360. For example 350/22.5 = 15.56 rounds to 16,
     * giving "N", and 100/22.5 = 4.44 gives "E". Inputs must lie in [-11.25, 371.25) or the index
     * leaves the array.
     */
    public static String toCompassPoint(float degrees) {
        String[] cardinals = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
                "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"};
        return cardinals[Math.round(degrees / 22.5f)];
    }

    /**
     * Radians to millionths of a degree, truncated toward zero: 1 radian gives 57295779.
     */
    public static int toMicroDegrees(double radians) {

        return (int) (radians * (180 / Math.PI) * 1e6f);
    }

    /**
     * Multiplies by the user's font scale, scaledDensity over density: with density 2.0 and
     * scaledDensity 2.6, 10 becomes 13.
     */
    public static float scaleFontSize(float size) {
        return size *
                (Resources.getSystem().getDisplayMetrics().scaledDensity
                        / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Free space the app may use on the mount point's file system, as available blocks times block
     * size; -1 for a null mount point or any failure inside StatFs.
     */
    public static long getAvailableBytes(File mountPoint) {
        if (mountPoint == null) {
            return -1;
        }
        final String path = mountPoint.getPath();
        long out = -1;
        try {
            StatFs stat = new StatFs(path);
            stat.restat(path);
            long blockCount = stat.getAvailableBlocksLong();
            long blockSize = stat.getBlockSizeLong();
            out = blockCount * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Free space on the storage directory that the ServiceLocator holds for this context.
     */
    public static long getAvailableStorageBytes(Context context) {
        return getAvailableBytes(ServiceLocator.getInstance(context).getStorage().directory);
    }

    /**
     * Same as getAvailableBytes but using the total block count, so it gives the file system's
     * size; -1 on null or failure.
     */
    public static long getTotalBytes(File mountPoint) {

        if (mountPoint == null) {
            return -1;
        }
        final String path = mountPoint.getPath();
        long out = -1;

        try {
            StatFs stat = new StatFs(path);
            stat.restat(path);
            long blockCount = stat.getBlockCountLong();
            long blockSize = stat.getBlockSizeLong();
            out = blockCount * blockSize;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    public static String formatBytes(long bytes) {
        return formatBytesBase(bytes, true);
    }

    /**
     * exp is the largest power of the unit that fits, and its letter comes from the prefix string,
     * with "i" added for binary units. 1536 gives "1.5kB" with SI and "1.5KiB" without; anything
     * below one unit, negatives included, prints as plain bytes such as "999B". The decimal
     * separator follows the default locale.
     */
    public static String formatBytesBase(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + "B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f%sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Always 1024-based: digitGroups is floor(log10 size / log10 1024), so 1536 gives "1.5 KB" and
     * 2048 gives "2 KB". Zero and negative sizes return "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = {"B", "KB", "MB", "GB", "TB", "EB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Works from the largest selected field down, subtracting each field's whole units so the next
     * sees only the rest; a field left out passes its units on, so fields 1 alone turns 3725 into
     * "3725s". Seconds always print when selected, whatever showZero is.
     */
    public static String formatDuration(long seconds, byte fields, String daySuffix, String hourSuffix,
                                        String minuteSuffix, String secondSuffix, boolean showZero) {
        // fields: 8 = days, 4 = hours, 2 = minutes, 1 = seconds
        String out = "";
        if ((fields & 8) == 8) {
            long unit = 86400;
            long count = seconds / unit;
            if (count > 0L) {
                seconds -= unit * count;
            }
            if (count > 0L || showZero) {
                out = String.valueOf(count) + daySuffix;
            }
        }
        if ((fields & 4) == 4) {
            long unit = 3600;
            long count = seconds / unit;
            if (count > 0L) {
                seconds -= unit * count;
            }
            if (out.length() > 0) {
                out = out + " ";
            }
            if (count > 0L || showZero) {
                out = out + String.valueOf(count) + hourSuffix;
            }
        }
        if ((fields & 2) == 2) {
            long unit = 60;
            long count = seconds / unit;
            if (count > 0L) {
                seconds -= unit * count;
            }
            // The space goes in before the showZero test, so a skipped zero field still leaves its
            // space: 3605 with fields 7 and suffixes h, m, s gives "1h  05s", while 3725 gives "1h
            // 02m 05s".
            if (out.length() > 0) {
                out = out + " ";
            }
            if (count > 0L || showZero) {
                // Minutes and seconds get a leading zero only when text precedes them, so a lone
                // minutes field prints "2m", not "02m".
                if (out.length() > 0 && count < 10L) {
                    out = out + "0";
                }
                out = out + String.valueOf(count) + minuteSuffix;
            }
        }
        if ((fields & 1) == 1) {
            if (out.length() > 0) {
                out = out + " ";
            }
            if (out.length() > 0 && seconds < 10L) {
                out = out + "0";
            }
            out = out + String.valueOf(seconds) + secondSuffix;
        }
        return out;
    }

    /**
     * Strict test; when min is above max the range wraps, so min 350 and max 10 accept 355 and 5
     * but not 180. Equal bounds always give false.
     */
    public static boolean isBetween(double testedValue, double min, double max) {
        boolean out = false;
        if (max > min) {
            out = testedValue > min && testedValue < max;
        } else if (min > max) {
            out = (testedValue > min) || testedValue < max;
        }
        return out;
    }

    /**
     * Forward sweep from the range's start to its end, wrapping when the end is smaller: start
     * 350000000 and end 10000000 give 20000000. Equal ends give 0, not a full turn.
     */
    public static int headingDelta(AngleRange angleRange) {
        final int initial = angleRange.getStartAngle();
        final int terminal = angleRange.getEndAngle();
        final int deltaDegrees;
        if (initial < terminal) {
            deltaDegrees = terminal - initial;
        } else if (initial > terminal) {
            deltaDegrees = 360000000 + terminal - initial;
        } else {
            deltaDegrees = 0;
        }
        return deltaDegrees;
    }

    /**
     * Same forward sweep in plain degrees: 350 to 10 gives 20, 10 to 350 gives 340, and equal
     * values give 0.
     */
    public static double angularDistance(double initial, double terminal) {

        double deltaDegrees;
        if (initial < terminal) {
            deltaDegrees = terminal - initial;
        } else if (initial > terminal) {
            deltaDegrees = 360 + terminal - initial;
        } else {
            deltaDegrees = 0;
        }
        return deltaDegrees;
    }

    public static String nullToEmpty(String str) {
        return (str == null) ? "" : str;
    }

    /**
     * Inverse of dateToExcelSerial: whole days are added to 1899-12-30 GMT, then the fraction as
     * whole seconds, truncated, so 25569.5 gives 1970-01-01 12:00 GMT. For negative serials both
     * parts truncate toward zero.
     */
    public static Date excelDateToDate(final double excelSerial) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.clear();
        cal.set(1899, 11, 30, 0, 0);
        cal.add(Calendar.DATE, (int) excelSerial);
        cal.add(Calendar.SECOND, (int) ((excelSerial - (int) (excelSerial)) * 86400.0));
        return cal.getTime();
    }

    /**
     * Compares calendar dates as yyyyMMdd text in the default time zone, so two instants can share
     * a day in one zone and not in another.
     */
    public static boolean isSameDay(Date first, Date second) {
        DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        return dayFormat.format(first).equals(dayFormat.format(second));
    }

    /**
     * The toast is best effort: a RuntimeException from making or showing it, as when called on a
     * thread without a Looper, is dropped so reporting the error cannot raise another; System.gc()
     * then only requests a collection.
     */
    public static void showOutOfMemory(Context context, OutOfMemoryError e) {
        if (context != null) {
            try {
                Toast.makeText(context, context.getString(
                        ResourceIds.outOfMemory),
                        Toast.LENGTH_LONG).show();
            } catch (RuntimeException finalError) {
            }
        }
        System.gc();
    }

    /**
     * Last secondary-volume folder found by resolveSecondaryDir; returned as is when no context is
     * available.
     */
    public static File secondaryDir;

    /**
     * Any exception while listing yields an empty list instead of propagating.
     */
    private static ArrayList<File> listExternalFilesDirs(Context context) {
        ArrayList<File> out = new ArrayList<File>();
        try {
            // the first entry is the primary storage, the rest are secondary volumes
            File[] filepaths = context.getExternalFilesDirs("");
            if (filepaths.length > 0) {
                for (int i = 1; i < filepaths.length; i++) {
                    File entry = filepaths[i];
                    out.add(entry);
                }
            }
        } catch (Exception e) {
        }
        return out;
    }

    /**
     * Uses the stored context; before any context has been stored it returns the cached
     * secondaryDir.
     */
    public static File getSecondaryDir() {
        return resolveSecondaryDir(appContext);
    }

    /**
     * Uses the stored context; resolveExternalFilesDir explains the caching.
     */
    public static File getExternalFilesDir() {
        return resolveExternalFilesDir(appContext);
    }

    /**
     * A non-null context replaces the stored appContext that the other helpers read. Returns the
     * first secondary volume's folder and caches it; with no secondary volume it returns null and
     * leaves any earlier cache in place.
     */
    public static File resolveSecondaryDir(Context context) {
        if (context != null) {
            AppUtils.appContext = context;
        }

        if (AppUtils.appContext == null) {
            return AppUtils.secondaryDir;
        }
        File out = null;
        ArrayList<File> dirs = listExternalFilesDirs(AppUtils.appContext);
        if (dirs.size() != 0) {
            out = dirs.get(0);
            AppUtils.secondaryDir = out;
        }

        return out;
    }

    /**
     * First primary app folder found; once set, every later call returns it whatever context is
     * passed.
     */
    public static File externalFilesDir;
    /**
     * Context read by the license, brand and settings helpers, which return false or do nothing
     * until it is set; in this class only the two resolve methods assign it.
     */
    public static Context appContext;

    /**
     * Stores a non-null context, then returns the cached folder if any; otherwise it asks the
     * context and caches the answer, so a null answer is asked for again next time.
     */
    public static File resolveExternalFilesDir(Context context) {
        if (context != null) {
            AppUtils.appContext = context;
        }

        if (AppUtils.externalFilesDir != null) {
            return AppUtils.externalFilesDir;
        }

        File out = context.getExternalFilesDir("");
        AppUtils.externalFilesDir = out;
        return out;
    }

    /**
     * Each path becomes a content URI through the FileProvider whose authority is the
     * file_provider_authority resource, and all are offered in one chooser as binary streams.
     * getUriForFile throws IllegalArgumentException for a path outside the provider's configured
     * roots, before any chooser opens.
     */
    public static void shareFiles(Activity activity, ArrayList<String> paths, String subject, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(activity,
                    activity.getResources().getString(ResourceIds.file_provider_authority), new File(path)));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("application/octet-stream");
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * The scheme test ignores case: file URIs open the path directly, content URIs go to
     * FileSource.fromUri with the context, and any other scheme yields null.
     */
    public static FileSource toFileSource(Context context, Uri uri) {
        if (uri.getScheme().toLowerCase().equals("file")) {
            return FileSource.fromFile(new File(uri.getPath()));
        }
        if (uri.getScheme().toLowerCase().equals("content")) {
            return FileSource.fromUri(context, uri);
        }
        return null;
    }

    /**
     * Each group of 4 bytes is blue, green, red, alpha, packed by Color.argb: {0x10, 0x20, 0x30,
     * 0xFF} gives 0xFF302010. Trailing bytes short of a full group are ignored.
     */
    public static int[] bytesToArgbColors(byte[] colors) {

        ByteBuffer byteBuffer = ByteBuffer.wrap(colors);
        int[] out = new int[colors.length / 4];

        for (int i = 0; i < out.length; i++) {
            short blue = AppUtils.unsignedByteToShort(byteBuffer.get((i * 4)));
            short green = AppUtils.unsignedByteToShort(byteBuffer.get((i * 4) + 1));
            short red = AppUtils.unsignedByteToShort(byteBuffer.get((i * 4) + 2));
            int alpha = AppUtils.unsignedByteToShort(byteBuffer.get((i * 4) + 3));
            int color = Color.argb(alpha, red, green, blue);
            out[i] = color;
        }
        return out;
    }

    /**
     * False when there is no active network at all, otherwise whether that network is connected
     * now.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null) {
            return false;
        }
        return netInfo.isConnected();
    }

    /**
     * Tests write access by making and removing a sub-folder named writetest1, writetest2 and so
     * on, using the first name not already taken, up to writetest999. Returns true only when
     * mkdirs succeeds; false when all 999 names exist or creation fails.
     */
    public static boolean canWriteTo(File outputDir) {

        boolean out = false;
        int failsafe = 1;
        while (true) {
            String suffix = "writetest" + failsafe;
            File subdir = new File(outputDir.getAbsolutePath() + "/" + suffix);
            if (subdir.exists()) {
                ++failsafe;
                if (failsafe > 999) {
                    break;
                }
            } else {

                if (subdir.mkdirs()) {
                    subdir.delete();
                    out = true;
                }
                break;
            }

        }
        return out;
    }


    /**
     * Returns true for every status except the four codes listed on the return line.
     */
    public static boolean checkLicense(Context context) {

        int out = ChartIndex.getInstance().getLicenseStatus(context.getPackageName(),
                PackageIdentity.getLicenseTag(context),
                context.getResources().getInteger(IntegerIds.license_request_code));

        return (out != 69632 && out != 102402 && out != 69633 && out != 102403) || out > 999999;
    }

    /**
     * Seconds are scaled to milliseconds and added to a fixed base less a fixed offset, so
     * timestamp 0 maps to millisecond 946684800000 and each further unit adds 1000 ms.
     */
    public static Date timestampToDate(long timestamp) {
        long timestamp_processed = Long.parseLong("946702800000") + (timestamp * 1000) - Long.parseLong("18000000");
        return new Date(timestamp_processed);
    }

    /**
     * Two lowercase digits per byte, high nibble first; reverseBytes walks from the last byte, so
     * {0x01, 0xAB} gives "01ab", or "ab01" reversed. Masking before >>> keeps the index in 0..15
     * for negative bytes.
     */
    public static String bytesToHex(byte[] bytes, Boolean reverseBytes) {
        StringBuffer hexChars = new StringBuffer(bytes.length * 2);

        if (reverseBytes) {
            for (int i = bytes.length - 1; i >= 0; i--) {
                hexChars.append(hexDigits[(bytes[i] & 0xF0) >>> 4]);
                hexChars.append(hexDigits[bytes[i] & 0xF]);
            }
        } else {
            for (int i = 0; i < bytes.length; i++) {
                hexChars.append(hexDigits[(bytes[i] & 0xF0) >>> 4]);
                hexChars.append(hexDigits[bytes[i] & 0xF]);
            }

        }
        return hexChars.toString();
    }

    public static String formatGuid(byte[] values) {
        return formatGuidAt(values, 0);
    }

    /**
     * Takes 16 bytes from startIndex as groups of 4, 2, 2, 2 and 6, upper-cased inside braces:
     * bytes 00 to 0F give {03020100-0504-0706-0809-0A0B0C0D0E0F}. Past the array's end copyOfRange
     * pads with zeros.
     */
    public static String formatGuidAt(byte[] values, int startIndex) {
        // the first three groups are stored little-endian, so their bytes are reversed
        int endIndex = startIndex + 16;
        byte[] subValues = Arrays.copyOfRange(values, startIndex, endIndex);
        byte[] data1 = Arrays.copyOfRange(subValues, 0, 4);
        byte[] data2 = Arrays.copyOfRange(subValues, 4, 6);
        byte[] data3 = Arrays.copyOfRange(subValues, 6, 8);
        byte[] data4 = Arrays.copyOfRange(subValues, 8, 10);
        byte[] data5 = Arrays.copyOfRange(subValues, 10, 16);
        return "{" + String.format("%1$s-%2$s-%3$s-%4$s-%5$s",
                bytesToHex(data1, true),
                bytesToHex(data2, true),
                bytesToHex(data3, true),
                bytesToHex(data4, false),
                bytesToHex(data5, false)).toUpperCase()
                + "}";
    }

    /**
     * Prints the method name at index 3 of the current thread's stack trace, followed by "()".
     */
    public static void printCallerName() {
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        System.out.println(stackTraceElements[3].getMethodName() + "()");
    }

    public static void print(Object o) {
        System.out.println(String.valueOf(o));
    }

    /**
     * Keeps letters and digits of any script, plus _ - . space ( and ); everything else, path
     * separators included, is dropped, so "a/b:c?.txt" gives "abc.txt". An all-invalid name gives
     * "".
     */
    public static String sanitizeFileName(String name) {
        String out = "";
        for (int i = 0; i < name.length(); i++) {
            Character character = name.charAt(i);
            if (Character.isDigit(character.charValue()) || Character.isLetter(character.charValue())
                    || character.equals('_') || character.equals('-') || character.equals('.')
                    || character.equals(' ') || character.equals('(') || character.equals(')')) {
                out = out + character;
            }
        }
        return out;
    }

    /**
     * Fills reuse, or a new GeoPoint when it is null, with the point in millionths of a degree,
     * truncated toward zero, and returns that same object so a caller can avoid allocating.
     */
    public static GeoPoint toGeoPoint(RadianPoint point, GeoPoint reuse) {
        if (reuse == null) {
            reuse = new GeoPoint(0, 0);
        }
        reuse.setCoordsE6((int) (point.lat / 0.01745329238474369 * 1E06),
                (int) (point.lon / 0.01745329238474369 * 1E06));
        return reuse;
    }


    /**
     * Reads 16 bytes: an int and two shorts in the buffer's order, a fourth short passed through
     * ShortSwap.swap, then six bytes as they come. %X on a negative Short, Byte or Integer adds
     * 2^16, 2^8 or 2^32, so every group keeps its fixed width before UUID.fromString parses the
     * text.
     */
    public static UUID readUuid(final ByteBuffer bb) {
        final int val1 = bb.getInt();
        Formatter formatter1 = new Formatter();
        formatter1.format("%08X", val1);

        final short val2 = bb.getShort();
        Formatter formatter2 = new Formatter();
        formatter2.format("%04X", val2);

        final short val3 = bb.getShort();
        Formatter formatter3 = new Formatter();
        formatter3.format("%04X", val3);

        final short val4 = bb.getShort();
        final short val4Flipped = ShortSwap.swap(val4);
        Formatter formatter4 = new Formatter();
        formatter4.format("%04X", val4Flipped);

        final byte[] val5 = new byte[6];
        bb.get(val5);
        Formatter formatter5 = new Formatter();
        for (int idx = 0; idx < 6; ++idx) {
            formatter5.format("%02X", val5[idx]);
        }

        final String formattedString = formatter1.toString()
                + "-" + formatter2.toString()
                + "-" + formatter3.toString()
                + "-" + formatter4.toString()
                + "-" + formatter5.toString();

        formatter1.close();
        formatter2.close();
        formatter3.close();
        formatter4.close();
        formatter5.close();

        return UUID.fromString(formattedString);
    }

    /** Reads a Pascal string (one length byte, then Latin-1 text) at the offset. */
    public static String readLabel(byte[] data, int offset) {
        // The length byte sits at offset and the text starts at offset + 1; a length past the end
        // of the array throws BufferUnderflowException.
        ByteBuffer buff = ByteBuffer.wrap(data);
        buff.position(offset);
        int stringLength = buff.get() & 0xff;
        return readLatin1String(buff, stringLength);
    }

    /** Latin-1 text up to the first NUL byte (or the whole array when there is none). */
    public static String decodeString(byte[] data) {
        // {'A', 'B', 0, 'C'} gives "AB"; an empty array or a leading NUL gives "".
        int end = 0;
        while (end < data.length && data[end] != 0) {
            ++end;
        }
        return new String(data, 0, end, Charset.forName("ISO-8859-1"));
    }

    /** Whether the folder can be used: it exists and a sub-folder can be made in it. */
    public static boolean isStorageAvailable(File folder) {
        // The null test comes first, so isDirectory and the write probe never see null.
        return folder != null && folder.isDirectory() && canWriteTo(folder);
    }

    /** The app's data folder (the storage locator's), which holds the "seltefen" folder. */
    public static String getDataPath(Context context) {
        return ServiceLocator.getInstance(context).getDataPath().toString();
    }

    /**
     * The storage root under which the status check keeps "seltefen/tides/". It is the data folder,
     * so that the tide check and the tide downloads name the same folder.
     */
    public static String getExternalStoragePath() {
        return getDataPath(appContext);
    }

    /** Marks the start of the status check's session; the app keeps no state for it. */
    public static void startSession(Activity activity) {
    }

    /** Marks the end of the status check's session. */
    public static void endSession(Activity activity) {
    }

    /** The app runs under the main edition's package name. */
    public static boolean isPrimaryBrand() {
        // False until a context is stored; the package name is compared with a string resource.
        return appContext != null && appContext.getPackageName().equals(
                appContext.getString(ResourceIds.packagename_marine));
    }

    /** The app runs under the other edition's package name. */
    public static boolean isSecondaryBrand() {
        return appContext != null && appContext.getPackageName().equals(
                appContext.getString(ResourceIds.packagename_yachtnavigator));
    }

    /**
     * True when this install's licence is a trial: its edition's licence record carries an
     * expiry stamp (the update stamp; "" or "-1" is none). False without a stored licence.
     */
    public static boolean isTrial() {
        if (appContext == null) {
            return false;
        }
        ChartIndex index = ChartIndex.getInstance();
        int edition = index.getLicenseStatus(appContext.getPackageName(),
                PackageIdentity.getLicenseTag(appContext), -1);
        // A status of -1 means no edition, so the lookup is skipped; a negative index means the
        // edition has no record.
        int i = edition == -1 ? -1 : index.indexOf(edition, 0);
        if (i < 0) {
            return false;
        }
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        index.fillCell(i, cell);
        return cell.updateStamp.length() > 0 && !cell.updateStamp.equals("-1");
    }

    /** Applies the full-screen and keep-screen-on settings to the activity's window. */
    public static void prepareActivity(Activity activity) {
        // Each flag is either set or cleared on every call, so calling again after a setting
        // changes brings the window in line with it.
        AppSettings settings = AppSettings.getInstance();
        Window window = activity.getWindow();
        if (settings.isFullscreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (settings.isPreventSleep()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Makes sure the settings store is initialised before a settings screen opens.
     */
    public static void prepareForSettings() {
        AppSettings settings = AppSettings.getInstance();
        // initialize runs only while the store is uninitialized and a context is stored; without a
        // context the store stays uninitialized.
        if (!settings.isInitialized() && appContext != null) {
            settings.initialize(appContext);
        }
    }
}
