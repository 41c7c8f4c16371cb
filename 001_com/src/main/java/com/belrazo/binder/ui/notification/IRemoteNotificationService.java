/*
 * A Binder interface with one call, setBinder, which hands an IBinder token to the other side.
 * Stub is the receiving end: asInterface returns the local object when the binder lives in this
 * process, and otherwise wraps it in RemoteProxy. The proxy writes the descriptor token and the
 * binder into a Parcel and transacts, and onTransact on the receiving side checks the token, reads
 * the binder back and calls setBinder. Both sides must use the same descriptor string and
 * transaction code.
 */
package com.belrazo.binder.ui.notification;

import android.os.IBinder;
import android.os.RemoteException;

public interface IRemoteNotificationService extends android.os.IInterface {

    void setBinder(IBinder token) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.belrazo.binder.ui.notification.IRemoteNotificationService {
        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface find this object in the
            // same process.
            this.attachInterface(this, "com.belrazo.binder.ui.notification.IRemoteNotificationService");
        }

        /**
         * A null binder yields null rather than a proxy.
         */
        public static com.belrazo.binder.ui.notification.IRemoteNotificationService asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.belrazo.binder.ui.notification.IRemoteNotificationService");
            if (((iin!=null)&&(iin instanceof com.belrazo.binder.ui.notification.IRemoteNotificationService))) {
                return ((com.belrazo.binder.ui.notification.IRemoteNotificationService)iin);
            }
            return new com.belrazo.binder.ui.notification.IRemoteNotificationService.Stub.RemoteProxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.belrazo.binder.ui.notification.IRemoteNotificationService");
                    return true;
                }
                case TRANSACTION_setBinder: {
                    // enforceInterface throws a SecurityException when the caller's token differs
                    // from this descriptor.
                    data.enforceInterface("com.belrazo.binder.ui.notification.IRemoteNotificationService");
                    android.os.IBinder _arg0 = data.readStrongBinder();
                    this.setBinder(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class RemoteProxy implements com.belrazo.binder.ui.notification.IRemoteNotificationService {
            private android.os.IBinder remote;

            RemoteProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            /**
             * The parcels are recycled in finally even when transact throws, and readException
             * rethrows any exception the receiving side wrote into the reply.
             */
            public void setBinder(IBinder token) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrazo.binder.ui.notification.IRemoteNotificationService");
                    _data.writeStrongBinder(token);
                    remote.transact(Stub.TRANSACTION_setBinder, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The only call, so it takes the first code available to user calls.
         */
        static final int TRANSACTION_setBinder = (FIRST_CALL_TRANSACTION + 0);
    }
}
