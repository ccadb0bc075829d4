/*
 * A cursor over a byte array. Each read consumes bytes at position and moves it forward, while
 * peek reads without moving.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/** Reads big-endian values from a byte array, advancing position. */
public final class ByteParser {
    public final byte[] data;
    public int position;

    public ByteParser(byte[] data) {
        this.data = data;
    }

    public int readUnsignedByte() {
        // Reading at or past the end throws ArrayIndexOutOfBoundsException.
        return data[position++] & 0xFF;
    }

    public int peekUnsignedByte() {
        return data[position] & 0xFF;
    }

    public int readUnsignedShort() {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        return (readUnsignedShort() << 8) | readUnsignedByte();
    }

    public int readInt() {
        // Java evaluates operands left to right, so the first two bytes form the high half; bytes
        // 00 00 01 02 give 258.
        return (readUnsignedShort() << 16) | readUnsignedShort();
    }

    /** Reads an unsigned int that must fit a non-negative int. */
    public int readUnsignedIntToInt() {
        int value = readInt();
        // A set top bit makes the int negative: bytes 80 00 00 00 read as Integer.MIN_VALUE and
        // throw.
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }

    public void skipBytes(int count) {
        // The new position is not checked, so it may move past the end, and the next read then
        // throws.
        position += count;
    }

    /** Reads length bytes as UTF-8. */
    public String readString(int length) {
        // If fewer than length bytes remain, this throws before position moves.
        String value = new String(data, position, length, StandardCharsets.UTF_8);
        position += length;
        return value;
    }
}
