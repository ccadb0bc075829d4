/*
 * A marker interface with no methods, implemented by the frame and keyed entries.
 */
package unnamed;

public interface MetadataEntry {
}
