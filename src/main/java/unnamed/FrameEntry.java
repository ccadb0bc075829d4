/*
 * Base for metadata frame entries, each identified by an id string fixed at construction.
 */
package unnamed;

public abstract class FrameEntry implements MetadataEntry {
    public final String id;

    public FrameEntry(String id) {
        this.id = id;
    }
}
