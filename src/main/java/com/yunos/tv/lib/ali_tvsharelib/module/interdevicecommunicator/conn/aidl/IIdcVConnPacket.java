/*
 * Binder interface for a virtual-connection packet, in the shape of generated AIDL code.
 * asInterface hands back the local Stub object in the same process, so calls go straight to it,
 * and otherwise wraps the binder in a Proxy that writes each call into a Parcel. The remote Stub's
 * onTransact unpacks it, runs the method and writes the reply. Stub and Proxy must agree on the
 * descriptor, the transaction codes and the order of values in each Parcel.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A user packet carried over a virtual connection (IdcPacket_VConnData). The binder form lets a
 * packet object live in another process: pre_encode, then length bytes are written by encode.
 */
public interface IIdcVConnPacket extends IInterface {
    void pre_encode() throws RemoteException;

    int length() throws RemoteException;

    void encode(byte[] to) throws RemoteException;

    boolean decode(byte[] from) throws RemoteException;

    abstract class Stub extends Binder implements IIdcVConnPacket {
        private static final String DESCRIPTOR =
                "com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order; both ends of a call
         * must use the same numbering, so changing a code changes which method a caller in another
         * process reaches.
         */
        static final int TRANSACTION_pre_encode = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_length = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_encode = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_decode = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIdcVConnPacket asInterface(IBinder obj) {
            if (null == obj) {
                return null;
            }
            // queryLocalInterface finds the object only when it was attached by a Stub constructor
            // in this process.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIdcVConnPacket) {
                return (IIdcVConnPacket) local;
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
                // INTERFACE_TRANSACTION asks for the descriptor and is answered without
                // enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_pre_encode:
                    // Rejects a Parcel whose interface token, written by the Proxy, is not this
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    pre_encode();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_length:
                    data.enforceInterface(DESCRIPTOR);
                    int len = length();
                    reply.writeNoException();
                    reply.writeInt(len);
                    return true;
                case TRANSACTION_encode: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the length crosses the binder on the way in: -1 stands for a null
                    // array, otherwise a fresh zero-filled array of that size is handed to encode
                    // and sent back whole in the reply.
                    int toLen = data.readInt();
                    byte[] to = toLen < 0 ? null : new byte[toLen];
                    encode(to);
                    reply.writeNoException();
                    reply.writeByteArray(to);
                    return true;
                }
                case TRANSACTION_decode: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray gives a new array copied from the Parcel, or null when the
                    // Proxy wrote a null array.
                    boolean ret = decode(data.createByteArray());
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the Proxy reads any non-zero
                    // value as true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IIdcVConnPacket {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void pre_encode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_pre_encode, data, reply, 0);
                    // readException rethrows an exception the remote side reported in place of
                    // writeNoException; it must come before any result is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int length() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_length, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void encode(byte[] to) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(null == to ? -1 : to.length);
                    mRemote.transact(TRANSACTION_encode, data, reply, 0);
                    reply.readException();
                    // readByteArray copies the reply into the caller's own array, which must have
                    // the length sent above; that is how the encoded bytes reach the caller.
                    reply.readByteArray(to);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean decode(byte[] from) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(from);
                    mRemote.transact(TRANSACTION_decode, data, reply, 0);
                    reply.readException();
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
