package unnamed;

import java.security.GeneralSecurityException;

public abstract class AesGcmKeyTemplates {
    public static final ParametersWriter aesGcmKeyManager;
    public static final ParametersReader xAesGcmKeyType;
    public static final KeyWriter aesGcmKeyFormatManager;
    public static final KeyReader xAesGcmKeyFormat;

    static {
        Class<KeyParameters> cls = KeyParameters.class;
        WriterFunctions writeFunction = WriterFunctions.PARAMETERS_WRITER;
        aesGcmKeyManager = new ParametersWriter(cls, writeFunction);
        // Parameters and keys are parsed under the same XAesGcmKey type URL.
        xAesGcmKeyType = new ParametersReader("type.googleapis.com/google.crypto.tink.XAesGcmKey", ReaderFunctions.PARAMETERS_READER);
        aesGcmKeyFormatManager = new KeyWriter(KeyMaterial.class, WriterFunctions.KEY_WRITER);
        xAesGcmKeyFormat = new KeyReader("type.googleapis.com/google.crypto.tink.XAesGcmKey", ReaderFunctions.KEY_READER);
    }

    /**
     * Only TINK and NO_PREFIX have an output form; any other variant throws
     * GeneralSecurityException with its name.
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
