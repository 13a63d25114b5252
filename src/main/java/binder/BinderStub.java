/*
 * Receiving side of an Android Binder interface. The constructor registers this object under a
 * descriptor string. onTransact then routes each incoming call, either to the framework or, after
 * an interface token check, to dispatchTransact.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
    protected BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        // Codes above LAST_CALL_TRANSACTION are left to the framework
        if (code > LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // enforceInterface throws SecurityException when the caller's interface token differs
            // from this descriptor. As a result, call codes up to LAST_CALL_TRANSACTION reach
            // dispatchTransact only after this check.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled) {
            return true;
        }
        // This is reached for checked user codes and for any framework code that super.onTransact
        // did not handle.
        return dispatchTransact(code, data, reply, flags);
    }
}
