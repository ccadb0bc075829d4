/*
 * A metadata entry identified only by a key string fixed at construction.
 */
package unnamed;

public class KeyedMetadataEntry implements MetadataEntry {
    public final String key;

    public KeyedMetadataEntry(String key) {
        this.key = key;
    }
}
