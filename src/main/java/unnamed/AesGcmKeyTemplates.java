/*
 * Builds the serialization helpers for one key type once, in the static initializer, and exposes
 * them as constants: a writer and reader for parameters and a writer and reader for key material,
 * with both readers keyed by the same type URL. serializeVariant maps supported key variants to
 * their output variants.
 */
package unnamed;

import java.security.GeneralSecurityException;

public abstract class AesGcmKeyTemplates {
    public static final ParametersWriter parametersWriter;
    public static final ParametersReader parametersReader;
    public static final KeyWriter keyWriter;
    public static final KeyReader keyReader;

    static {
        parametersWriter = new ParametersWriter(KeyParameters.class, WriterFunctions.PARAMETERS_WRITER);
        parametersReader = new ParametersReader("type.googleapis.com/google.crypto.tink.XAesGcmKey", ReaderFunctions.PARAMETERS_READER);
        keyWriter = new KeyWriter(KeyMaterial.class, WriterFunctions.KEY_WRITER);
        keyReader = new KeyReader("type.googleapis.com/google.crypto.tink.XAesGcmKey", ReaderFunctions.KEY_READER);
    }

    /**
     * TINK maps to TINK_OUTPUT and NO_PREFIX to RAW_OUTPUT; any other variant throws
     * GeneralSecurityException naming it, and a null variant fails on equals.
     */
    public static KeyVariant serializeVariant(KeyVariant variant) throws GeneralSecurityException {
        if (variant.equals(KeyVariant.TINK)) {
            return KeyVariant.TINK_OUTPUT;
        }
        if (variant.equals(KeyVariant.NO_PREFIX)) {
            return KeyVariant.RAW_OUTPUT;
        }
        throw new GeneralSecurityException("Unable to serialize variant: ".concat(variant.name));
    }
}
