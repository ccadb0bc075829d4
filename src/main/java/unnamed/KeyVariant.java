/*
 * Four fixed constants. The private constructor prevents any others, so comparing with == against
 * these fields is enough.
 */
package unnamed;

/**
 * A named key variant. Instances are compared by identity, so two variants may share a name.
 */
public final class KeyVariant {
    public static final KeyVariant TINK = new KeyVariant("TINK");
    public static final KeyVariant NO_PREFIX = new KeyVariant("NO_PREFIX");
    public static final KeyVariant TINK_OUTPUT = new KeyVariant("TINK");
    public static final KeyVariant RAW_OUTPUT = new KeyVariant("RAW");

    public final String name;

    private KeyVariant(String name) {
        this.name = name;
    }
}
