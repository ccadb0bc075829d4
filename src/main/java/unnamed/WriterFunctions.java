/*
 * Declares two enum constants, PARAMETERS_WRITER and KEY_WRITER, with no fields or behaviour.
 */
package unnamed;

public enum WriterFunctions {
    PARAMETERS_WRITER,
    KEY_WRITER
}
