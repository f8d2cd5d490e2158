/*
 * Defines a Binder interface with one call that returns a string for a package name, signature
 * digest and app id. The Proxy writes the interface token and the three strings in order, sends
 * transaction code 1, and reads back an exception marker and the result. The Stub reads the same
 * fields in the same order, calls the local getOpenId, and writes the reply. Changing the order or
 * count of fields on one side without the other breaks calls across processes.
 */
package com.misarel.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenId extends IInterface {

    public abstract class Stub extends Binder implements IOpenId {
        private static final class Proxy implements IOpenId {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            public final IBinder asBinder() {
                return remote;
            }

            public final String getOpenId(String packageName, String signatureMd5, String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token lets the receiving Stub check the call with enforceInterface
                    // before reading arguments.
                    data.writeInterfaceToken(descriptor);
                    data.writeString(packageName);
                    data.writeString(signatureMd5);
                    data.writeString(appId);
                    // Flags 0 makes this a blocking two-way call that waits for the reply.
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception recorded by the remote side before the result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // the transact or read throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        private static final String descriptor = "com.heytap.openid.IOpenID";

        public Stub() {
            attachInterface(this, descriptor);
        }

        public static IOpenId asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(descriptor);
            // A local object is returned directly when the binder lives in this process; otherwise
            // calls go through a Proxy, and a null binder gives null.
            if (iInterface == null || !(iInterface instanceof IOpenId)) {
                return new Proxy(iBinder);
            }
            return (IOpenId) iInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(descriptor);
                    // Arguments are read in the order the Proxy writes them: package name,
                    // signature digest, app id.
                    String openId = getOpenId(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(openId);
                    return true;
                // Answers the system's interface query with the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    public abstract String getOpenId(String packageName, String signatureMd5, String appId) throws RemoteException;
}
