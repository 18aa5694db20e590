/*
 * Defines a Binder remote interface with seven device-control calls, plus the Stub and Proxy
 * classes that carry them between processes. A client passes an IBinder to Stub.asInterface. In
 * the same process it gets the Stub implementation itself; otherwise it gets a Proxy. The Proxy
 * writes the interface token and the arguments into a Parcel and sends them under a numbered
 * transaction. On the service side, Stub.onTransact checks the token, reads the arguments back in
 * the same order, calls the abstract method and writes an exception marker plus any result. For
 * each call, the Proxy's write order and the onTransact read order must match exactly, and both
 * ends must use the same transaction numbers.
 */
package com.mivibex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBVToolAidlInterface extends IInterface {

    boolean sendCustomMsg(String msgId, String msgContent) throws RemoteException;

    String getLocation() throws RemoteException;

    void setSystemDateTime(int year, int month, int day, int hour, int minute, int second) throws RemoteException;

    void controlLed(String msgId, boolean on) throws RemoteException;

    void setSystemDateInMillis(long millis) throws RemoteException;

    boolean setRTKParam(int type, String authenticator_addr, int port, String ntrip_addr, String account, String pwd) throws RemoteException;

    void setAirplaneMode(boolean on) throws RemoteException;

    /**
     * Service-side base class: a concrete service extends it and implements the seven methods, and
     * onTransact turns incoming Parcels into calls on them.
     */
    public static abstract class Stub extends Binder implements IBVToolAidlInterface {
        /**
         * Written first into every request and checked by enforceInterface on arrival. It is also
         * the key that queryLocalInterface uses to find an in-process implementation.
         */
        private static final String DESCRIPTOR = "com.mivibex.IBVToolAidlInterface";
        /**
         * These codes 1 to 7 pick the method on the receiving side. A peer built with different
         * numbers would dispatch a request to the wrong method.
         */
        static final int TRANSACTION_controlLed = 4;
        static final int TRANSACTION_getLocation = 2;
        static final int TRANSACTION_sendCustomMsg = 1;
        static final int TRANSACTION_setAirplaneMode = 7;
        static final int TRANSACTION_setRTKParam = 6;
        static final int TRANSACTION_setSystemDateInMillis = 5;
        static final int TRANSACTION_setSystemDateTime = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in the same
            // process returns it and asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements IBVToolAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public boolean sendCustomMsg(String msgId, String msgContent) throws RemoteException {
                // Starts as true and is turned false only when the reply int is 0; any other
                // value, e.g. 1 or 5, yields true.
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(msgId);
                    _data.writeString(msgContent);
                    // Flags 0 makes this a two-way call that blocks until the service has written
                    // the reply.
                    this.mRemote.transact(Stub.TRANSACTION_sendCustomMsg, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply. It must come before
                    // the result is read, because the exception marker precedes the result in the
                    // reply.
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getLocation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getLocation, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the six ints in parameter order. onTransact passes them on by position, so
             * the k-th value here becomes the k-th argument of the service's setSystemDateTime,
             * whatever the parameters are called.
             */
            public void setSystemDateTime(int type, int value, int month, int week, int day, int hour) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(value);
                    _data.writeInt(month);
                    _data.writeInt(week);
                    _data.writeInt(day);
                    _data.writeInt(hour);
                    this.mRemote.transact(Stub.TRANSACTION_setSystemDateTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void controlLed(String msgId, boolean on) throws RemoteException {
                int _i = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(msgId);
                    // A boolean travels as int 1 or 0; the receiving side treats any nonzero value
                    // as true.
                    if (on) {
                        _i = 1;
                    }
                    _data.writeInt(_i);
                    this.mRemote.transact(Stub.TRANSACTION_controlLed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setSystemDateInMillis(long when) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sent as a single long, which case 5 of onTransact reads back with readLong.
                    _data.writeLong(when);
                    this.mRemote.transact(Stub.TRANSACTION_setSystemDateInMillis, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean setRTKParam(int type, String authenticator_addr, int port, String ntrip_addr, String account, String pwd) throws RemoteException {
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Order is int, string, int, string, string, string. Case 6 of onTransact
                    // reads in exactly this order, so inserting or moving a field must change both
                    // places.
                    _data.writeInt(type);
                    _data.writeString(authenticator_addr);
                    _data.writeInt(port);
                    _data.writeString(ntrip_addr);
                    _data.writeString(account);
                    _data.writeString(pwd);
                    this.mRemote.transact(Stub.TRANSACTION_setRTKParam, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setAirplaneMode(boolean airMode) throws RemoteException {
                int _i = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (airMode) {
                        _i = 1;
                    }
                    _data.writeInt(_i);
                    this.mRemote.transact(Stub.TRANSACTION_setAirplaneMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. If queryLocalInterface finds an object implementing this
         * interface, it is returned as is, and calls on it run directly without Parcels; any other
         * binder is wrapped in a new Proxy.
         */
        public static IBVToolAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IBVToolAidlInterface)) {
                return new Proxy(obj);
            }
            return (IBVToolAidlInterface) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for every code it handles and hands the rest to Binder. The locals are
         * shared across cases; _result starts false and only the case that uses it sets it true,
         * and every case returns, so no value carries over between calls.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result = false;
            String _arg0;
            String _arg1;
            int _arg2;
            String _arg3;
            String _arg4;
            int _result3;
            boolean _result4;
            String _arg02;
            String _arg13;
            switch (code) {
                case TRANSACTION_sendCustomMsg /*1*/:
                    // Throws SecurityException when the request's token is not DESCRIPTOR, so the
                    // method is not called.
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    // Converts the boolean result to 1 or 0, which the Proxy reads back with
                    // readInt.
                    _arg2 = sendCustomMsg(_arg0, _arg1) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(_arg2);
                    return true;
                case TRANSACTION_getLocation /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    String _result5 = getLocation();
                    reply.writeNoException();
                    reply.writeString(_result5);
                    return true;
                case TRANSACTION_setSystemDateTime /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the six readInt calls consume the
                    // ints in the order the Proxy wrote them.
                    setSystemDateTime(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_controlLed /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    _arg02 = data.readString();
                    // For example, the Proxy writes 1 for on = true, so _result becomes true; a 0
                    // leaves it false.
                    if (data.readInt() != 0) {
                        _result = true;
                    }
                    controlLed(_arg02, _result);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setSystemDateInMillis /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    setSystemDateInMillis(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRTKParam /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    _arg2 = data.readInt();
                    _arg3 = data.readString();
                    _result3 = data.readInt();
                    _arg4 = data.readString();
                    _arg13 = data.readString();
                    // The sixth string is read inline. Left-to-right evaluation ensures it is read
                    // after the fifth one stored in _arg13.
                    _result4 = setRTKParam(_arg2, _arg3, _result3, _arg4, _arg13, data.readString());
                    reply.writeNoException();
                    // Copies the method's answer into _result, which is then sent as 1 or 0.
                    if (_result4) {
                        _result = true;
                    }
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_setAirplaneMode /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _result = true;
                    }
                    setAirplaneMode(_result);
                    reply.writeNoException();
                    return true;
                // This number is IBinder.INTERFACE_TRANSACTION. It is answered with the descriptor
                // without a token check, and that reply is what a remote binder's
                // getInterfaceDescriptor returns.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder's default handling covers other system codes and returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
