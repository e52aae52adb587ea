/*
 * Defines the Binder interface that lets another process call the SDK service and get back
 * booleans or JSON strings. Stub is the service side: asInterface hands out the local object when
 * caller and service share a process and otherwise wraps the binder in Proxy. onTransact reads the
 * arguments from the incoming Parcel, calls the matching method and writes the result. Proxy is
 * the client side: it writes the interface token and arguments into a Parcel, sends it and reads
 * the reply. Both halves must agree on the transaction codes and on the order of values in each
 * Parcel.
 */
package com.cs.bd.luckydog.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cs.bd.luckydog.core.RedeemParamsParcel;

/**
 * The SDK service's remote interface (what aidl would generate for ILuckyDogService.aidl):
 * results cross the process boundary as JSON text.
 */
public interface ILuckyDogService extends IInterface {
    boolean isSetup() throws RemoteException;

    boolean isReady() throws RemoteException;

    String getCredits() throws RemoteException;

    String launchEvent(int event) throws RemoteException;

    String getGoods(int tab) throws RemoteException;

    String redeem(RedeemParamsParcel params) throws RemoteException;

    String getRedeemRecords() throws RemoteException;

    abstract class Stub extends Binder implements ILuckyDogService {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface. Both processes must use the same string, or every call other than
         * INTERFACE_TRANSACTION is rejected.
         */
        private static final String DESCRIPTOR = "com.cs.bd.luckydog.core.service.ILuckyDogService";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION: isSetup is +0 and
         * getRedeemRecords is +6. onTransact's range check depends on this, and its default branch
         * serves getRedeemRecords. A new method therefore needs its own case in the switch and a
         * matching change to the upper bound of that range check.
         */
        static final int TRANSACTION_isSetup = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getCredits = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_launchEvent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getGoods = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_redeem = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getRedeemRecords = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it. That is
            // how asInterface, called in the same process, returns the Stub itself instead of a
            // Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the binder lives in this process,
         * and otherwise a new Proxy that marshals every call across processes.
         */
        public static ILuckyDogService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILuckyDogService) {
                return (ILuckyDogService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // An INTERFACE_TRANSACTION request asks for the descriptor and carries no interface
            // token, so it must be answered before enforceInterface runs.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the seven defined here fall through to Binder's own handling. This
            // also limits the default branch below to TRANSACTION_getRedeemRecords.
            if (code < TRANSACTION_isSetup || code > TRANSACTION_getRedeemRecords) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_isSetup:
                    // writeNoException comes first because Proxy.call reads the exception header
                    // with readException before any result. The boolean travels as an int: 1 for
                    // true, 0 for false.
                    reply.writeNoException();
                    reply.writeInt(isSetup() ? 1 : 0);
                    return true;
                case TRANSACTION_isReady:
                    reply.writeNoException();
                    reply.writeInt(isReady() ? 1 : 0);
                    return true;
                case TRANSACTION_getCredits:
                    reply.writeNoException();
                    reply.writeString(getCredits());
                    return true;
                case TRANSACTION_launchEvent: {
                    // Arguments are read in the order Proxy wrote them, here a single int after
                    // the token.
                    String result = launchEvent(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getGoods: {
                    String result = getGoods(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_redeem: {
                    // A leading int says whether a RedeemParamsParcel follows. A value of 0 means
                    // the caller passed null; any other value means the parcel's fields come next,
                    // as written by Proxy.redeem.
                    RedeemParamsParcel params = data.readInt() != 0
                            ? RedeemParamsParcel.CREATOR.createFromParcel(data) : null;
                    String result = redeem(params);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // Only TRANSACTION_getRedeemRecords reaches this branch, because the range check
                // above stops at it and every other code has its own case.
                default:
                    reply.writeNoException();
                    reply.writeString(getRedeemRecords());
                    return true;
            }
        }

        private static class Proxy implements ILuckyDogService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends data and returns the reply positioned after its exception header. data is
             * always recycled here. The reply is recycled here only when transact or readException
             * throws; otherwise the caller must recycle it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every request Parcel must begin with the interface token that onTransact checks.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private boolean readBoolean(int code) throws RemoteException {
                Parcel reply = call(code, start());
                try {
                    // Any nonzero int reads as true, matching the 1 or 0 that the Stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * The data Parcel is recycled inside call, so the caller must not touch it after
             * passing it in. The result is null whenever the service answered null.
             */
            private String readString(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isSetup() throws RemoteException {
                return readBoolean(TRANSACTION_isSetup);
            }

            @Override
            public boolean isReady() throws RemoteException {
                return readBoolean(TRANSACTION_isReady);
            }

            @Override
            public String getCredits() throws RemoteException {
                return readString(TRANSACTION_getCredits, start());
            }

            @Override
            public String launchEvent(int event) throws RemoteException {
                Parcel data = start();
                data.writeInt(event);
                return readString(TRANSACTION_launchEvent, data);
            }

            @Override
            public String getGoods(int tab) throws RemoteException {
                Parcel data = start();
                data.writeInt(tab);
                return readString(TRANSACTION_getGoods, data);
            }

            @Override
            public String redeem(RedeemParamsParcel params) throws RemoteException {
                // Writes 1 followed by the params' fields, or 0 alone for null. This is the layout
                // that the Stub's TRANSACTION_redeem case expects.
                Parcel data = start();
                if (params != null) {
                    data.writeInt(1);
                    params.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return readString(TRANSACTION_redeem, data);
            }

            @Override
            public String getRedeemRecords() throws RemoteException {
                return readString(TRANSACTION_getRedeemRecords, start());
            }
        }
    }
}
