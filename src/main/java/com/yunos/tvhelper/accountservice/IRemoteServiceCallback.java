/*
 * Carries the result of a token refresh across a binder. The Proxy turns onResult into a parcel
 * and a transaction, and the Stub on the receiving side reads it back and calls its own onResult.
 * The parcel holds the interface token, callId, a presence flag followed by the Result, a presence
 * flag followed by the TokenInfo, and the success flag as an int; both sides must keep that exact
 * order.
 */
package com.yunos.tvhelper.accountservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback through which AccountService answers asyncRefreshToken, across processes.
 */
public interface IRemoteServiceCallback extends IInterface {
    public void onResult(String callId, Result result, TokenInfo tokenInfo, boolean isSuccess) throws RemoteException;

    static abstract class Stub extends Binder implements IRemoteServiceCallback {
        /**
         * Written as the interface token and checked on receipt, so both processes must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.yunos.tvhelper.accountservice.IRemoteServiceCallback";

        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the binder is the Stub itself and is returned directly; otherwise
         * calls go through a Proxy. A null binder gives null.
         */
        public static IRemoteServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRemoteServiceCallback) {
                return (IRemoteServiceCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Reads in the order the Proxy writes. A 0 flag means the object was absent, and
                // it is passed on as null.
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String callId = data.readString();
                    Result result = (0 != data.readInt()) ? Result.CREATOR.createFromParcel(data) : null;
                    TokenInfo token = (0 != data.readInt()) ? TokenInfo.CREATOR.createFromParcel(data) : null;
                    boolean succ = 0 != data.readInt();
                    this.onResult(callId, result, token, succ);
                    // Tells the caller that no exception occurred, which its readException checks.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemoteServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(String callId, Result result, TokenInfo tokenInfo, boolean isSuccess) throws RemoteException {
                // The parcels come from a pool and are recycled in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callId);
                    if (null != result) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (null != tokenInfo) {
                        _data.writeInt(1);
                        tokenInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(isSuccess ? 1 : 0);
                    // Flags 0 makes this a blocking call: it returns after the receiver's onResult
                    // has finished and written its reply.
                    mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
                    // Rethrows any exception that the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
