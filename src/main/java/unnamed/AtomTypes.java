/*
 * Turns a packed four-byte type code into a four-character string.
 */
package unnamed;

public final class AtomTypes {
    private AtomTypes() {
    }

    /** The four characters of a big-endian atom type, e.g. 0x64617461 gives "data". */
    public static String toTypeString(int type) {
        // Each byte becomes the char with the same value, highest byte first.
        return new String(new char[] {
                (char) ((type >> 24) & 0xFF),
                (char) ((type >> 16) & 0xFF),
                (char) ((type >> 8) & 0xFF),
                (char) (type & 0xFF)});
    }
}
