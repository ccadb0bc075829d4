/*
 * Pairs a type URL with a ReaderFunctions value, both fixed at construction.
 */
package unnamed;

public final class ParametersReader {
    public final String typeUrl;
    public final ReaderFunctions functions;

    public ParametersReader(String typeUrl, ReaderFunctions functions) {
        this.typeUrl = typeUrl;
        this.functions = functions;
    }
}
