/*
 * Callback an app passes with a send request so the push service can report the outcome. The
 * service holds a Proxy and calls msgResult, which writes the map into a parcel. The app's Stub
 * reads the map back and calls its own msgResult. asInterface returns the Stub itself when the
 * binder lives in the same process, so no parcel is used.
 */
package com.yunos.baseservice.cmns_client.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Binder callback that receives the outcome of a send ({"success": Boolean, ...}), written in the
 * shape of an AIDL interface.
 */
public interface MessageResult extends IInterface {

    void msgResult(Map result) throws RemoteException;

    abstract class Stub extends Binder implements MessageResult {
        private static final String DESCRIPTOR = "com.yunos.baseservice.cmns_client.sdk.MessageResult";
        static final int TRANSACTION_msgResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MessageResult asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MessageResult) {
                return (MessageResult) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_msgResult) {
                data.enforceInterface(DESCRIPTOR);
                // The map is rebuilt with the class loader of the concrete Stub class, so
                // Parcelable values resolve only if that loader can see their classes.
                HashMap map = data.readHashMap(getClass().getClassLoader());
                msgResult(map);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MessageResult {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void msgResult(Map result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap takes only values Parcel.writeValue supports, such as strings,
                    // boxed primitives and Parcelables; others throw here.
                    data.writeMap(result);
                    // Flags 0 make the caller block until the app's msgResult returns.
                    mRemote.transact(TRANSACTION_msgResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
