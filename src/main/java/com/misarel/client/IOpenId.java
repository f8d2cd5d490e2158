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
                String openId;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(descriptor);
                    obtain.writeString(packageName);
                    obtain.writeString(signatureMd5);
                    obtain.writeString(appId);
                    remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    openId = obtain2.readString();
                    return openId;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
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
            if (iInterface == null || !(iInterface instanceof IOpenId)) {
                return new Proxy(iBinder);
            }
            return (IOpenId) iInterface;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    parcel.enforceInterface(descriptor);
                    String openId = getOpenId(parcel.readString(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeString(openId);
                    return true;
                case INTERFACE_TRANSACTION: /*1598968902*/
                    parcel2.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }

    public abstract String getOpenId(String packageName, String signatureMd5, String appId) throws RemoteException;
}
