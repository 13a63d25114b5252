package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract stub for remote objects.
 */
public class RemoteStub extends Binder implements IInterface {
	/**
	 * Constructor for automatically attaching this stub as the interface for {@code descriptor}.
	 *
	 * @param descriptor Fully-qualified AIDL interface name, without any inner class information.
	 *			Call transactions must begin with this descriptor.
	 */
	protected RemoteStub(String descriptor) {
		// Registers this object for the descriptor, so a caller in the same process can get this
		// stub back instead of a proxy.
		attachInterface(this, descriptor);
	}

	@Override public final IBinder asBinder() {
		return this;
	}

	@Override public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// Call codes must carry the interface token; enforceInterface throws SecurityException on
		// a mismatch. Higher system codes go to Binder first, and handleTransaction sees them only
		// when Binder did not handle them.
		if (code <= LAST_CALL_TRANSACTION)
			data.enforceInterface(getInterfaceDescriptor());
		else if (super.onTransact(code, data, reply, flags)) return true;
		return handleTransaction(code, data, reply, flags);
	}

	/**
	 * Callback for handling transactions send to an AIDL-defined binder interface.
	 *
	 * @param code The IBinder transaction code.
	 * @param data Parcel with any parameters associated with the remote call.  For call
	 *			transactions the parcel already points past the interface token.
	 * @param reply Parcel to write the response of the remote call to.
	 * @param flags Extra information associated with the transaction.  0 indicates the default
	 *			transaction, while {@link IBinder#FLAG_ONEWAY} indicates a one-way call.
	 * @return true if the transaction was handled; this default handles nothing.
	 */
	protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// Subclasses override this; returning false reports the code as unknown.
		return false;
	}
}
