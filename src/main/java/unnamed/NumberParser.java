/*
 * Parses base-10 ints, turning every parse failure into null.
 */
package unnamed;

public final class NumberParser {
    private NumberParser() {
    }

    /** A decimal int with an optional sign, or null for anything else (including overflow). */
    public static Integer toIntOrNull(String text) {
        try {
            // Null text, blank text or 2147483648 all give null here.
            return Integer.parseInt(text, 10);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
