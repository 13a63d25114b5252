/*
 * Client side of an Android Binder interface. A subclass builds each request with
 * newRequestParcel, which writes the descriptor as the interface token. It then sends the request
 * with either transactForResult, which waits for a reply, or transactOneway, which does not. Both
 * send methods recycle the request Parcel, so the caller must not touch it afterwards.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final String descriptor;
    private final IBinder remote;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    protected final void transactForResult(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply, so remote
            // failures surface here.
            reply.readException();
        } finally {
            // The finally block recycles both parcels even when transact or readException throws.
            data.recycle();
            reply.recycle();
        }
    }

    protected final void transactOneway(int code, Parcel data) {
        try {
            try {
                // FLAG_ONEWAY returns without waiting for the remote side, so no reply parcel is
                // passed.
                this.remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable th) {
            // Any failure from transact, including a checked RemoteException, leaves this method
            // without a throws clause. The throw keyword only satisfies the compiler, because the
            // call never returns.
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged.
        throw (T) th;
    }
}
