/*
 * Sends a named call with a Bundle of arguments over a binder to RemoteService. It then turns the
 * reply's success flag into either a normal return or an exception.
 */
package app.remote;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;

import ipc.RemoteService;

final class RemoteBundleCall implements RemoteCall {

    private final String name;
    private final Bundle args;

    RemoteBundleCall(String name, Bundle args) {
        this.name = name;
        this.args = args;
    }

    @Override
    public final Object invokeRemote(IBinder binder)
            throws RemoteException, IOException, RemoteCallException {
        // The unwrapped reply is cast straight to Bundle, so a reply of another type fails with
        // ClassCastException.
        Bundle response = (Bundle) ResultUnwrapper.unwrap(RemoteService.asInterface(binder).call(name, args));
        String error = response.getString("Error");
        // A missing "booleanResult" key reads as false and so counts as failure. In that case the
        // message is null if "Error" is absent.
        if (!response.getBoolean("booleanResult"))
            throw new RemoteCallException(error);
        // Success carries no value; callers learn only that no exception was thrown.
        return null;
    }

}
