// Stand-in for the yuy device manager service: the device maker's system service interface (AIDL), members the app calls only.
package com.yuy.api.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceMgrService extends IInterface {
    void blueLightEnable(boolean enable) throws RemoteException;
    void flashLightEnable(boolean enable) throws RemoteException;
    String getAlsAdcValue() throws RemoteException;
    String getImei(int slot) throws RemoteException;
    void greenLightEnable(boolean enable) throws RemoteException;
    void irLightEnable(boolean enable) throws RemoteException;
    boolean isIrLightEnabled() throws RemoteException;
    void redLightEnable(boolean enable) throws RemoteException;
    void setAirplaneModeOn(boolean on) throws RemoteException;
    void silentInstallApp(String path) throws RemoteException;
    void strobeBlueLightEnable(boolean enable) throws RemoteException;
    void strobeRedLightEnable(boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceMgrService {
        private static final String DESCRIPTOR = "com.yuy.api.manager.IDeviceMgrService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service lives in the device's ROM; off that device only a local implementation is found. */
        public static IDeviceMgrService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDeviceMgrService ? (IDeviceMgrService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
