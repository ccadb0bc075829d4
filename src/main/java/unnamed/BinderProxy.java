/*
 * Wraps a remote IBinder for synchronous calls. obtainData starts a request with the interface
 * token, the caller writes its arguments, then call or callForResult transacts and surfaces any
 * exception the remote side reported. Parcel ownership passes to these methods on every path.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a remote interface: writes the interface token, transacts and checks the reply
 * for a remote exception. A RemoteException is rethrown unchecked.
 */
public class BinderProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int kind;

    public BinderProxy(IBinder remote, String descriptor, int kind) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public Parcel obtainData() {
        Parcel data = Parcel.obtain();
        // The token must come first, because the remote side checks it against its descriptor
        // before reading any arguments.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Transacts and checks the reply; both parcels are recycled. */
    public void call(Parcel data, int code) {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make the call synchronous, so the reply is filled in when transact returns.
            remote.transact(code, data, reply, 0);
            // Throws any exception that the remote side wrote into the reply, as a runtime
            // exception.
            reply.readException();
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** Transacts and checks the reply; data is recycled, the caller owns the returned reply. */
    public Parcel callForResult(Parcel data, int code) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            // On failure the reply never reaches the caller, so both catch branches recycle it
            // before rethrowing.
            reply.recycle();
            throw e.rethrowAsRuntimeException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // data is recycled on every path, so callers must not touch it after passing it in.
            data.recycle();
        }
    }
}
