/*
 * Adapts an ErrorTarget into a HandlerNode that acts as an ErrorHandler. shouldHandle returns the
 * owner's childFailed verdict. canRecover always returns true. onError reports the owner to the
 * target as the failed parent.
 */
package unnamed;

public final class ErrorHandlerAdapter extends HandlerNode implements ErrorHandler {
    public final ErrorTarget delegate;

    public ErrorHandlerAdapter(ErrorTarget target) {
        this.delegate = target;
    }

    @Override // unnamed.ErrorHandler
    public final boolean shouldHandle(Throwable cause) {
        return getOwner().childFailed(cause);
    }

    @Override // unnamed.ErrorHandler
    public final boolean canRecover() {
        return true;
    }

    @Override // unnamed.ErrorHandler
    public final void onError(Throwable cause) {
        this.delegate.parentFailed(getOwner());
    }
}
