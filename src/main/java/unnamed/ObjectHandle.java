/*
 * A binder-backed handle with only IInterface's asBinder; ObjectHandleStub builds one from a
 * reply.
 */
package unnamed;

import android.os.IInterface;

public interface ObjectHandle extends IInterface {
}
