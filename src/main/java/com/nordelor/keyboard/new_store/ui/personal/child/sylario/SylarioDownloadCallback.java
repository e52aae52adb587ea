/*
 * Defines a Binder interface through which a download process reports start, percent progress,
 * success, failure and cancel to a listener that may live in another process. The nested stub
 * receives transactions 1 to 5 and sends each to the matching method, while its private proxy
 * packs calls into Parcels using the same descriptor string and codes. asInterface returns the
 * local object when the binder belongs to this process and the proxy otherwise. Stub and proxy
 * must agree on the descriptor and on every transaction code, so renumbering only one side breaks
 * calls across processes.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.sylario;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method declares RemoteException because, through the proxy, it becomes a synchronous
 * cross-process call.
 */
public interface SylarioDownloadCallback extends IInterface {

    void onStart() throws RemoteException;

    /**
     * percent is sent as a single int, and neither side checks its range.
     */
    void onProgress(int percent) throws RemoteException;

    void onSuccess() throws RemoteException;

    void onFailed() throws RemoteException;

    void onCancel() throws RemoteException;

    /**
     * The receiving side extends this and implements the five callbacks; the constructor attaches
     * this object under the descriptor so queryLocalInterface finds it within the same process.
     */
    abstract class SylarioDownloadCallbackStub extends Binder implements SylarioDownloadCallback {

        public SylarioDownloadCallbackStub() {
            this.attachInterface(this, "com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
        }

        /**
         * A null binder gives null; a binder created in this process gives the local object
         * itself, and any other binder gives a proxy that forwards over IPC.
         */
        public static SylarioDownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface in = obj.queryLocalInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
            if (in != null && in instanceof SylarioDownloadCallback) {
                return (SylarioDownloadCallback) in;
            }
            return new SylarioDownloadCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    return true;
                case 1:
                    data.enforceInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    this.onStart();
                    // writeNoException marks the reply as successful, so the proxy's readException
                    // returns without throwing.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    // Reads the single int that the proxy's onProgress wrote after the token.
                    int arg0 = data.readInt();
                    this.onProgress(arg0);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    this.onSuccess();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    this.onFailed();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    this.onCancel();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call obtains two Parcels, writes the token and any argument, and transacts with
         * flags 0 so the caller waits for the reply. It then rethrows any exception recorded in
         * the reply and recycles both Parcels in finally, even when the call fails.
         */
        private static class SylarioDownloadCallbackProxy implements SylarioDownloadCallback {
            private IBinder remote;

            SylarioDownloadCallbackProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    this.remote.transact(1, data, reply, 0);
                    // readException throws if the remote side wrote an exception into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(int percent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    // The write order must match the stub's reads: the token first, then the int.
                    data.writeInt(percent);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.nordelor.keyboard.new_store.ui.personal.child.sylario.ISylarioDownlaodCallback");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
