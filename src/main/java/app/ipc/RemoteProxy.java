package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract proxy for remote objects.
 */
public class RemoteProxy implements IInterface {
	/**
	 * The Remote object.  Access using {@link #asBinder()}
	 */
	private final IBinder binder;

	/**
	 * Fully-qualified AIDL interface name of the remote object.
	 */
	private final String descriptor;

	/**
	 * @param target Remote object to target calls to.  Note that any calls made to the target
	 *               remote object must have the proper AIDL interface name as the first string
	 *               written to the parcel.
	 * @param desc Fully-qualified AIDL interface name, without any inner class information.
	 */
	protected RemoteProxy(IBinder target, String desc) {
		// The target must accept calls whose parcel begins with this descriptor as its interface
		// token, as written by obtainRequest.
		binder = target;
		descriptor = desc;
	}

	@Override public final IBinder asBinder() {
		return binder;
	}

	/**
	 * Makes a one-way remote call with transaction code 2, without waiting for a reply.
	 *
	 * @param transaction Not used; the call is always sent with transaction code 2.
	 * @param data Parcel for parameters of the remote call.  Ownership is taken
	 */
	protected final void sendOneWay(int transaction, Parcel data) throws RemoteException {
		try {
			// A one-way call has no reply, so null is passed. The transaction argument is ignored.
			binder.transact(2, data, null, IBinder.FLAG_ONEWAY);
		} finally {
			// Recycled even when transact throws, so callers must not touch data after this call.
			data.recycle();
		}
	}

	/**
	 * Makes a remote call with transaction code 1 that has no return value.  A
	 * {@link RemoteException} is rethrown without being declared.
	 *
	 * @param transaction Not used; the call is always sent with transaction code 1.
	 * @param data Parcel for parameters of the remote call.  Ownership is taken.
	 */
	protected final void transactVoid(int transaction, Parcel data) {
		try {
			Parcel reply = Parcel.obtain();
			try {
				binder.transact(1, data, reply, 0);
				// Rethrows any exception that the remote side wrote into the reply.
				reply.readException();
			} finally {
				data.recycle();
				reply.recycle();
			}
		} catch (RemoteException e) {
			// The checked RemoteException reaches the caller undeclared.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Creates a Parcel prepopulated with information required for interaction with an AIDL-defined
	 * binder interface.
	 *
	 * @return A Parcel with the AIDL interface token already set.
	 * @see Parcel#writeInterfaceToken(String)
	 */
	protected final Parcel obtainRequest() {
		Parcel data = Parcel.obtain();
		// The token must be written first; RemoteStub.onTransact checks it before any parameters
		// are read.
		data.writeInterfaceToken(descriptor);
		return data;
	}

	/**
	 * Makes a remote method call and returns its reply.
	 *
	 * @param transaction A AIDL-defined transaction code.
	 * @param data Parcel for parameters of the remote call.  Ownership is taken.
	 * @return Parcel with the reply written by the remote transaction.
	 * @throws RemoteException If the remote call fails.
	 */
	protected final Parcel transactForResult(int transaction, Parcel data)
			throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// On success the returned reply belongs to the caller, who must recycle it.
			binder.transact(transaction, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RuntimeException e) {
			// The reply is recycled here only on a RuntimeException, such as one rethrown by
			// readException.
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked, so this always throws the original exception; the declared return
		// type only lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
