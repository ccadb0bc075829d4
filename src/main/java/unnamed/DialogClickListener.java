/*
 * Handles a dialog button click for a DialogController, with the branch chosen by the action code
 * fixed at construction rather than by the clicked button. Either branch marks the controller's
 * session closed, logs an event carrying dialog_action "dismiss", and then notifies the optional
 * DismissCallback.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.HashMap;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final DialogController dialog;
    public final DismissCallback listener;

    public DialogClickListener(DialogController controller, DismissCallback callback, int action) {
        this.action = action;
        this.dialog = controller;
        this.listener = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored; for example, action 0 logs "dialog_click" and any other
        // value, such as 1, logs "rtsdc".
        int selectedAction = this.action;
        DismissCallback callback = this.listener;
        DialogController controller = this.dialog;
        switch (selectedAction) {
            case 0:
                // The session is marked closed before logging, and the callback runs only after
                // both steps.
                controller.tracker.markClosed(controller.session);
                HashMap dismissParams = new HashMap();
                dismissParams.put("dialog_action", "dismiss");
                controller.logDialogEvent(controller.session, "dialog_click", dismissParams);
                // A null callback is allowed, and the click then ends after logging.
                if (callback != null) {
                    callback.onDismissed();
                    return;
                }
                return;
            default:
                controller.tracker.markClosed(controller.session);
                HashMap closeParams = new HashMap();
                closeParams.put("dialog_action", "dismiss");
                controller.logDialogEvent(controller.session, "rtsdc", closeParams);
                if (callback != null) {
                    callback.onDismissed();
                    return;
                }
                return;
        }
    }
}
