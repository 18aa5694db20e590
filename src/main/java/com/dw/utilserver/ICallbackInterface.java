/*
 * Defines a Binder callback with four int-carrying notifications, plus the usual AIDL Stub and
 * Proxy pair that carry them between processes. A caller gets an ICallbackInterface from
 * Stub.asInterface. Within the same process this is the local Stub; otherwise it is a Proxy that
 * writes the interface token and arguments into a Parcel and sends them with a transaction code.
 * On the receiving side, Stub.onTransact checks the token, reads the arguments in the same order
 * and calls the implementation's matching method, so codes and argument order must agree on both
 * sides.
 */
package com.dw.utilserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallbackInterface extends IInterface {
    void onHumidityValuesChange(int value) throws RemoteException;

    void onSensorVolValuesChange(int sensor, int voltage) throws RemoteException;

    void onTemperatureValuesChange(int value) throws RemoteException;

    void onValueChange(int value) throws RemoteException;

    public static abstract class Stub extends Binder implements ICallbackInterface {
        private static final String DESCRIPTOR = "com.dw.utilserver.ICallbackInterface";
        /**
         * The same numbers appear as literals in onTransact and in each Proxy method, so all three
         * places must change together.
         */
        static final int TRANSACTION_onHumidityValuesChange = 3;
        static final int TRANSACTION_onSensorVolValuesChange = 4;
        static final int TRANSACTION_onTemperatureValuesChange = 2;
        static final int TRANSACTION_onValueChange = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return it, so
            // calls within the same process skip parceling.
            this.attachInterface(this, "com.dw.utilserver.ICallbackInterface");
        }

        /**
         * Returns null for a null binder and the object itself when the binder is local and
         * implements the interface. Any other binder is wrapped in a new Proxy.
         */
        public static ICallbackInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.dw.utilserver.ICallbackInterface");
            if (iInterface != null && iInterface instanceof ICallbackInterface) {
                return (ICallbackInterface)iInterface;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatch by code: 1 value change, 2 temperature, 3 humidity, 4 sensor voltage; any other
         * code goes to Binder's default handling. Each branch first checks the interface token,
         * which throws SecurityException on a mismatch.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            // INTERFACE_TRANSACTION
                            if (code != 1598968902) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString("com.dw.utilserver.ICallbackInterface");
                            return true;
                        }
                        data.enforceInterface("com.dw.utilserver.ICallbackInterface");
                        // Java evaluates arguments left to right, so sensor is read before
                        // voltage, matching the order the Proxy writes them.
                        this.onSensorVolValuesChange(data.readInt(), data.readInt());
                        // Writing no exception lets the caller's readException return normally.
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface("com.dw.utilserver.ICallbackInterface");
                    this.onHumidityValuesChange(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface("com.dw.utilserver.ICallbackInterface");
                this.onTemperatureValuesChange(data.readInt());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.dw.utilserver.ICallbackInterface");
            this.onValueChange(data.readInt());
            reply.writeNoException();
            return true;
        }

        /**
         * Used when the binder belongs to another process. Each method makes a blocking call
         * (flags 0) and rethrows any exception the remote side reported.
         */
        private static class Proxy
        implements ICallbackInterface {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.dw.utilserver.ICallbackInterface";
            }

            @Override
            public void onHumidityValuesChange(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dw.utilserver.ICallbackInterface");
                    data.writeInt(value);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSensorVolValuesChange(int sensor, int voltage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dw.utilserver.ICallbackInterface");
                    data.writeInt(sensor);
                    data.writeInt(voltage);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTemperatureValuesChange(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dw.utilserver.ICallbackInterface");
                    data.writeInt(value);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onValueChange(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dw.utilserver.ICallbackInterface");
                    data.writeInt(value);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

}
