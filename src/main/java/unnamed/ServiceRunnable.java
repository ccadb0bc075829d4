/*
 * A Runnable that sets a flag on a CallService according to its kind.
 */
package unnamed;

import com.rallalia.million.CallService;

/** The call service's tick task: kind 1 marks the service as being in a call. */
public final class ServiceRunnable implements Runnable {
    public final int kind;
    public final CallService service;

    public ServiceRunnable(int kind, CallService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        // Any other kind does nothing, and inCall is never reset here.
        if (kind == 1) {
            service.inCall = true;
        }
    }
}
