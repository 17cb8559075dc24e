/*
 * Binder interface carrying seven calls between apps and the push service. Stub is the service
 * side: onTransact checks the caller's interface token, reads the arguments in the order they were
 * written, runs the method, then writes an empty exception header and any result. Proxy is the
 * client side: each method writes the token and arguments into a parcel, sends it with transact
 * and reads the reply. asInterface chooses between them: a binder from the same process yields the
 * local object with no parcels, and a remote one is wrapped in a Proxy.
 */
package com.yunos.baseservice.cmns_client.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the push service (CmnsServiceForTvHelper), written in the shape of an AIDL
 * interface: apps connect, send messages through the push channel and ask for the device id.
 */
public interface CmnsClientSDK extends IInterface {

    void initConnection(String certInfo, String accountToken) throws RemoteException;

    String getDeviceId() throws RemoteException;

    void sendMessage(String certInfo, String data, String kp, MessageResult msgResult) throws RemoteException;

    boolean isConnected() throws RemoteException;

    void sendMessageByToken(String certInfo, String data, String deviceToken, MessageResult msgResult) throws RemoteException;

    void sendAppData(String certInfo, String data, String action, MessageResult msgResult) throws RemoteException;

    void setConnectionRetryCount(int count) throws RemoteException;

    abstract class Stub extends Binder implements CmnsClientSDK {
        private static final String DESCRIPTOR = "com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK";
        /**
         * These codes are each method's identity on the wire. Stub and Proxy must agree on them,
         * so changing an offset or the order breaks callers built against the old values.
         */
        static final int TRANSACTION_initConnection = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sendMessageByToken = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_sendAppData = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setConnectionRetryCount = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it from the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static CmnsClientSDK asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder gives null instead of a proxy.
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CmnsClientSDK) {
                return (CmnsClientSDK) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_initConnection:
                    // enforceInterface throws SecurityException unless the parcel begins with this
                    // DESCRIPTOR's token, which the Proxy writes in start.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them: certInfo, then
                    // accountToken.
                    initConnection(data.readString(), data.readString());
                    // The exception header must come before any result, because the Proxy's
                    // readException consumes it first.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDeviceId:
                    data.enforceInterface(DESCRIPTOR);
                    String id = getDeviceId();
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                // The three send calls share one layout, three strings then a callback binder, so
                // they are read together and dispatched by code. The third string is kp,
                // deviceToken or action.
                case TRANSACTION_sendMessage:
                case TRANSACTION_sendMessageByToken:
                case TRANSACTION_sendAppData: {
                    data.enforceInterface(DESCRIPTOR);
                    String cert = data.readString();
                    String payload = data.readString();
                    String target = data.readString();
                    // A null binder yields a null callback, so the implementations must accept a
                    // null MessageResult.
                    MessageResult result = MessageResult.Stub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_sendMessage) {
                        sendMessage(cert, payload, target, result);
                    } else if (code == TRANSACTION_sendMessageByToken) {
                        sendMessageByToken(cert, payload, target, result);
                    } else {
                        sendAppData(cert, payload, target, result);
                    }
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isConnected:
                    data.enforceInterface(DESCRIPTOR);
                    boolean connected = isConnected();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy reads any
                    // non-zero value as true.
                    reply.writeInt(connected ? 1 : 0);
                    return true;
                case TRANSACTION_setConnectionRetryCount:
                    data.enforceInterface(DESCRIPTOR);
                    setConnectionRetryCount(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder, which handles the framework's own transactions
                    // and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CmnsClientSDK {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends a prepared request and returns the reply, positioned after the exception
             * header. The request is always recycled. The reply is recycled here only on
             * RemoteException; otherwise the caller reads its result and recycles it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make a two-way call that blocks until the service replies.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows here any exception the service wrote in place of writeNoException.
                    reply.readException();
                } catch (RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void initConnection(String certInfo, String accountToken) throws RemoteException {
                Parcel data = start();
                data.writeString(certInfo);
                data.writeString(accountToken);
                call(TRANSACTION_initConnection, data).recycle();
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel reply = call(TRANSACTION_getDeviceId, start());
                String id = reply.readString();
                reply.recycle();
                return id;
            }

            private void send(int code, String a, String b, String c, MessageResult r) throws RemoteException {
                Parcel data = start();
                data.writeString(a);
                data.writeString(b);
                data.writeString(c);
                // A null callback goes as a null binder, which the Stub turns back into null.
                data.writeStrongBinder(r == null ? null : r.asBinder());
                call(code, data).recycle();
            }

            @Override
            public void sendMessage(String certInfo, String data, String kp, MessageResult msgResult) throws RemoteException {
                send(TRANSACTION_sendMessage, certInfo, data, kp, msgResult);
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel reply = call(TRANSACTION_isConnected, start());
                boolean connected = reply.readInt() != 0;
                reply.recycle();
                return connected;
            }

            @Override
            public void sendMessageByToken(String certInfo, String data, String deviceToken, MessageResult msgResult) throws RemoteException {
                send(TRANSACTION_sendMessageByToken, certInfo, data, deviceToken, msgResult);
            }

            @Override
            public void sendAppData(String certInfo, String data, String action, MessageResult msgResult) throws RemoteException {
                send(TRANSACTION_sendAppData, certInfo, data, action, msgResult);
            }

            @Override
            public void setConnectionRetryCount(int count) throws RemoteException {
                Parcel data = start();
                data.writeInt(count);
                call(TRANSACTION_setConnectionRetryCount, data).recycle();
            }
        }
    }
}
