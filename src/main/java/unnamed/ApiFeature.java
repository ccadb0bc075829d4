/*
 * An immutable pair of a long version and a name, both fixed at construction.
 */
package unnamed;

public final class ApiFeature {
    public final long version;
    public final String name;

    public ApiFeature(long version, String name) {
        this.version = version;
        this.name = name;
    }
}
