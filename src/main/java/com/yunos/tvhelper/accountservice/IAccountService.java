/*
 * Binder interface for the account service, with the interface methods, a Stub that the service
 * extends to receive transactions, and a Proxy that clients use to send them. A Proxy call writes
 * the interface token and the arguments into a Parcel, transacts with a numeric code, and reads
 * the reply. Stub.onTransact decodes the same code, checks the token, calls the real method and
 * writes the reply. Both sides must agree on the codes, the descriptor and the order of values in
 * each Parcel, so any change has to be made in Stub and Proxy together.
 */
package com.yunos.tvhelper.accountservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAccountService extends IInterface {
    public boolean asyncRefreshToken(String callId, IRemoteServiceCallback callback) throws RemoteException;
    
    public TokenInfo loadToken() throws RemoteException;
    
    public int getLoginStatus() throws RemoteException;

    static abstract class Stub extends Binder implements IAccountService {
        /**
         * The Proxy writes this same string as its interface token and enforceInterface checks it;
         * queryLocalInterface also matches on it.
         */
        private static final String DESCRIPTOR = "com.yunos.tvhelper.accountservice.IAccountService";

        /**
         * Codes are positional offsets from FIRST_CALL_TRANSACTION; renumbering one breaks any
         * client that still sends the old value.
         */
        static final int TRANSACTION_asyncRefreshToken = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_loadToken = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getLoginStatus = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAccountService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Inside the service's own process the Stub itself is found and returned, so calls
            // reach the object directly without parceling; other processes get a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAccountService) {
                return (IAccountService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor, without reading any
                // data.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_asyncRefreshToken: {
                    // Rejects a Parcel whose interface token is not DESCRIPTOR by throwing
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String callId = data.readString();
                    // The callback arrives as a strong binder and is turned back into an
                    // IRemoteServiceCallback, so the service's calls on it travel back to the
                    // client.
                    IRemoteServiceCallback callback = IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.asyncRefreshToken(callId, callback);
                    // writeNoException must precede the result because the Proxy's readException
                    // consumes that header first.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_loadToken: {
                    data.enforceInterface(DESCRIPTOR);
                    TokenInfo _result = this.loadToken();
                    reply.writeNoException();
                    // A leading int says whether a TokenInfo follows: 1 and then its three
                    // strings, or 0 for null. Proxy.loadToken reads the same marker.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getLoginStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getLoginStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Turns each method into a synchronous transact on the remote binder; the calling thread
         * blocks until the service replies.
         */
        private static class Proxy implements IAccountService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean asyncRefreshToken(String callId, IRemoteServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callId);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(TRANSACTION_asyncRefreshToken, _data, _reply, 0);
                    // Rethrows any exception the Stub wrote into the reply, before the result is
                    // read.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    // Parcels come from a pool and are returned in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public TokenInfo loadToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                TokenInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_loadToken, _data, _reply, 0);
                    _reply.readException();
                    // Matches the 1/0 marker written by onTransact; a 0 yields null.
                    if (_reply.readInt() != 0) {
                        _result = TokenInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getLoginStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLoginStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
