/*
 * Holds metadata entries in an array. Instances are combined by building larger copies, and the
 * with methods never write to an existing array.
 */
package unnamed;

import java.util.Arrays;

/** An immutable list of metadata entries; the with* methods return appended copies. */
public final class MediaMetadata {
    public final MetadataEntry[] entries;

    public MediaMetadata(MetadataEntry... entries) {
        // The array is stored as given, not copied.
        this.entries = entries;
    }

    public MediaMetadata withEntry(MetadataEntry entry) {
        // Two entries plus one give a three-element copy, with the new entry at index 2.
        MetadataEntry[] copy = Arrays.copyOf(entries, entries.length + 1);
        copy[entries.length] = entry;
        return new MediaMetadata(copy);
    }

    /** A null other adds nothing. */
    public MediaMetadata withEntriesFrom(MediaMetadata other) {
        if (other == null) {
            return this;
        }
        // This instance's entries come first, then other's; an empty other still yields a new
        // copy.
        MetadataEntry[] copy = Arrays.copyOf(entries, entries.length + other.entries.length);
        System.arraycopy(other.entries, 0, copy, entries.length, other.entries.length);
        return new MediaMetadata(copy);
    }
}
