package com.dw.utilserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the maker's utility service (action "com.dw.utilserver.SystemUtilService"):
 * sensor readings, the serial number and the sensor voltage alarm. Callbacks come back through
 * ICallbackInterface. Stub receives the calls and Proxy sends them; both sides must use the same
 * descriptor and transaction codes.
 */
public interface ISystemUtilInterface extends IInterface {
    void registerCallback(ICallbackInterface callback) throws RemoteException;

    void unregisterCallback(ICallbackInterface callback) throws RemoteException;

    int getLightSensorValue() throws RemoteException;

    int getTemperatureValues() throws RemoteException;

    int getHumidityValues() throws RemoteException;

    String getSN() throws RemoteException;

    void SetSensorVol(boolean enable, int level) throws RemoteException;

    public static abstract class Stub extends Binder implements ISystemUtilInterface {
        private static final String DESCRIPTOR = "com.dw.utilserver.ISystemUtilInterface";
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_getLightSensorValue = 3;
        static final int TRANSACTION_getTemperatureValues = 4;
        static final int TRANSACTION_getHumidityValues = 5;
        static final int TRANSACTION_getSN = 6;
        static final int TRANSACTION_SetSensorVol = 7;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process returns the local object; any other binder is wrapped in
         * a Proxy. A null binder yields null.
         */
        public static ISystemUtilInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof ISystemUtilInterface) {
                return (ISystemUtilInterface) iInterface;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerCallback(ICallbackInterface.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback(ICallbackInterface.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getLightSensorValue:
                    data.enforceInterface(DESCRIPTOR);
                    int light = this.getLightSensorValue();
                    reply.writeNoException();
                    reply.writeInt(light);
                    return true;
                case TRANSACTION_getTemperatureValues:
                    data.enforceInterface(DESCRIPTOR);
                    int temperature = this.getTemperatureValues();
                    reply.writeNoException();
                    reply.writeInt(temperature);
                    return true;
                case TRANSACTION_getHumidityValues:
                    data.enforceInterface(DESCRIPTOR);
                    int humidity = this.getHumidityValues();
                    reply.writeNoException();
                    reply.writeInt(humidity);
                    return true;
                case TRANSACTION_getSN:
                    data.enforceInterface(DESCRIPTOR);
                    String sn = this.getSN();
                    reply.writeNoException();
                    reply.writeString(sn);
                    return true;
                case TRANSACTION_SetSensorVol:
                    data.enforceInterface(DESCRIPTOR);
                    // The flag travels as an int: 0 is false, anything else true.
                    this.SetSensorVol(data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each call writes the token and its arguments, sends them on the remote
         * binder and waits for the reply.
         */
        private static class Proxy implements ISystemUtilInterface {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void registerCallback(ICallbackInterface callback) throws RemoteException {
                Parcel data = token();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerCallback, data).recycle();
            }

            @Override
            public void unregisterCallback(ICallbackInterface callback) throws RemoteException {
                Parcel data = token();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_unregisterCallback, data).recycle();
            }

            private int readInt(int code) throws RemoteException {
                Parcel reply = call(code, token());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getLightSensorValue() throws RemoteException {
                return readInt(TRANSACTION_getLightSensorValue);
            }

            @Override
            public int getTemperatureValues() throws RemoteException {
                return readInt(TRANSACTION_getTemperatureValues);
            }

            @Override
            public int getHumidityValues() throws RemoteException {
                return readInt(TRANSACTION_getHumidityValues);
            }

            @Override
            public String getSN() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSN, token());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void SetSensorVol(boolean enable, int level) throws RemoteException {
                Parcel data = token();
                data.writeInt(enable ? 1 : 0);
                data.writeInt(level);
                call(TRANSACTION_SetSensorVol, data).recycle();
            }
        }
    }
}
