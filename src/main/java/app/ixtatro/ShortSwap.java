package app.ixtatro;

/** Byte order of 16-bit values. */
public class ShortSwap {

    /** The value with its two bytes exchanged. */
    public static short swap(short value) {
        // 0x1234 gives 0x3412; the mask after >> 8 drops the sign bits copied in for negative
        // values, so 0xFF00 gives 0x00FF.
        return (short) (((value & 0xff) << 8) | ((value >> 8) & 0xff));
    }
}
