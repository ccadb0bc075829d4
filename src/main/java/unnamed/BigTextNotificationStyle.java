/*
 * Holds the long text for NotificationBuilder; build() reads only bigText, never kind.
 */
package unnamed;

/** Applied by NotificationBuilder.build() as Notification.BigTextStyle. */
public final class BigTextNotificationStyle {
    public final int kind;
    public CharSequence bigText;

    public BigTextNotificationStyle(int kind) {
        this.kind = kind;
    }
}
