/*
 * Pairs a Class with a WriterFunctions value, both fixed at construction.
 */
package unnamed;

public final class ParametersWriter {
    public final Class<?> type;
    public final WriterFunctions functions;

    public ParametersWriter(Class<?> type, WriterFunctions functions) {
        this.type = type;
        this.functions = functions;
    }
}
