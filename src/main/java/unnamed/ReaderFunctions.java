/*
 * Two constants, held by KeyReader and ParametersReader instances.
 */
package unnamed;

public enum ReaderFunctions {
    PARAMETERS_READER,
    KEY_READER
}
