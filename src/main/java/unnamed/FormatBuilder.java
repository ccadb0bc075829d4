/*
 * A mutable holder of a MediaMetadata; the field starts as null.
 */
package unnamed;

public class FormatBuilder {
    public MediaMetadata metadata;
}
