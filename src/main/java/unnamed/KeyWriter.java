/*
 * Pairs a Class with a WriterFunctions value, both fixed at construction.
 */
package unnamed;

public final class KeyWriter {
    public final Class<?> type;
    public final WriterFunctions functions;

    public KeyWriter(Class<?> type, WriterFunctions functions) {
        this.type = type;
        this.functions = functions;
    }
}
