/*
 * Turns a binder read from a reply parcel into an ObjectHandle.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class ObjectHandleStub {
    private ObjectHandleStub() {
    }

    /** Reads a binder from the reply and recycles it; a null binder gives null. */
    public static ObjectHandle asHandle(Parcel reply) {
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        if (binder == null) {
            return null;
        }
        // The lambda implements asBinder, the only abstract method of IInterface.
        return () -> binder;
    }
}
