/*
 * A FrameEntry whose id is always COMM, holding the language, description and text strings as
 * given.
 */
package unnamed;

public final class CommentFrameEntry extends FrameEntry {
    public final String language;
    public final String description;
    public final String text;

    public CommentFrameEntry(String language, String description, String text) {
        super("COMM");
        this.language = language;
        this.description = description;
        this.text = text;
    }
}
