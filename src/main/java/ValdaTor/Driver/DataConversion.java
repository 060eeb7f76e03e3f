package ValdaTor.Driver;

/** Sizes of the firmware data's fields, and big-endian byte arrays read as numbers. */
public class DataConversion {

    public static final int byteLength = 1;
    public static final int shortLength = 2;
    public static final int intLength = 4;
    public static final int floatLength = 4;
    public static final int longLength = 8;

    /**
     * Big-endian: {0x12, 0x34} gives 0x1234. Masking with 0xff keeps a negative byte's sign from
     * filling the high bits.
     */
    public static short toShort(byte[] bytes) {
        return (short) ((bytes[0] & 0xff) << 8 | (bytes[1] & 0xff));
    }

    public static int toInt(byte[] bytes) {
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }
}
