/*
 * Defines a Binder interface for driving a download from another process: start it, cancel it by
 * package name, register a SylarioDownloadCallback under an id, and stop the service. The nested
 * stub dispatches incoming transactions to these methods and its proxy marshals them, with both
 * sides sharing one descriptor string and codes 1 to 4. registerCallback sends the callback as a
 * binder, which the stub turns back into a SylarioDownloadCallback through that interface's
 * asInterface, so progress can flow back the other way. The transaction numbers do not follow
 * declaration order: code 2 is registerCallback and code 3 is cancelDownload.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.sylario;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SylarioDownloadService extends IInterface {
    void startDownload() throws RemoteException;

    /**
     * pkgName travels as a Parcel string, so a null name is written and read back as null.
     */
    void cancelDownload(String pkgName) throws RemoteException;

    /**
     * A null callback is sent as a null binder, and on the receiving side asInterface then yields
     * null.
     */
    void registerCallback(String callbackId, SylarioDownloadCallback callback) throws RemoteException;

    void stopService() throws RemoteException;

    /**
     * The service side extends this; construction attaches the descriptor so that callers in the
     * same process get this object directly.
     */
    abstract class SylarioDownloadServiceStub extends Binder implements SylarioDownloadService {
        public SylarioDownloadServiceStub() {
            this.attachInterface(this, "com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
        }

        /**
         * A null binder gives null, a binder from this process gives the local object, and any
         * other binder gives the proxy.
         */
        public static SylarioDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface in = obj.queryLocalInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
            if (in != null && in instanceof SylarioDownloadService) {
                return (SylarioDownloadService) in;
            }
            return new SylarioDownloadService.SylarioDownloadServiceStub.SylarioDownloadServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes are 1 for startDownload, 2 for registerCallback, 3 for cancelDownload and 4
            // for stopService; the proxy must send the same numbers.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
                    return true;
                case 1:
                    data.enforceInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
                    this.startDownload();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
                    // Reads the id string before the binder, in the order the proxy writes them;
                    // swapping the two reads would misread both values.
                    String arg1 = data.readString();
                    // Wraps the received binder so the service can call back into the process that
                    // registered it.
                    SylarioDownloadCallback arg2 = SylarioDownloadCallback.SylarioDownloadCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(arg1, arg2);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
                    String arg0 = data.readString();
                    this.cancelDownload(arg0);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
                    this.stopService();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each call obtains data and reply Parcels, writes the token and then the arguments, and
         * transacts with flags 0 so the caller waits for the reply. It rethrows any exception the
         * service recorded and recycles both Parcels in finally.
         */
        private static class SylarioDownloadServiceProxy implements SylarioDownloadService {
            private IBinder remote;

            SylarioDownloadServiceProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void startDownload() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(String callbackId, SylarioDownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
                    data.writeString(callbackId);
                    // Sending the callback's binder rather than the object is what lets the other
                    // process invoke it.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelDownload(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
                    data.writeString(pkgName);
                    // Code 3 pairs with the stub's cancelDownload case, not with the order in
                    // which the methods are declared.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void stopService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownloadService");
                    // Sends nothing beyond the interface token.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
