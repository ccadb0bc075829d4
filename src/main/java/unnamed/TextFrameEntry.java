/*
 * A FrameEntry with a caller-chosen id, a description and an ImmutableSeq of values.
 */
package unnamed;

public final class TextFrameEntry extends FrameEntry {
    public final String description;
    public final ImmutableSeq values;

    public TextFrameEntry(String id, String description, ImmutableSeq values) {
        super(id);
        this.description = description;
        this.values = values;
    }
}
