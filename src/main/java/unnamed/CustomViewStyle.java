/*
 * A marker style; NotificationBuilder.build() checks only its type and never reads kind.
 */
package unnamed;

/** Applied by NotificationBuilder.build() as Notification.DecoratedCustomViewStyle. */
public final class CustomViewStyle {
    public final int kind;

    public CustomViewStyle(int kind) {
        this.kind = kind;
    }
}
