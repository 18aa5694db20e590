// Stand-in for the hech5 device manager service: the device maker's system service interface (AIDL), members the app calls only.
package com.hech5.devicemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILovServiceh5 extends IInterface {
    int getCameraMode() throws RemoteException;
    void setCameraMode(int mode) throws RemoteException;
    int getProximitySensorValue() throws RemoteException;
    boolean isInfraredOpen() throws RemoteException;
    void setFlash(int color, int offMs, int onMs) throws RemoteException;
    void setHideHomeKey(boolean hide) throws RemoteException;
    void setHideMenuKey(boolean hide) throws RemoteException;
    void setIRCutEnabled(boolean enable) throws RemoteException;
    void setInfraredBrightness(int brightness) throws RemoteException;
    void setLedColor(int color, boolean on) throws RemoteException;
    void setSignalStatus(int color, boolean flash, boolean on) throws RemoteException;

    abstract class Stub extends Binder implements ILovServiceh5 {
        private static final String DESCRIPTOR = "com.hech5.devicemanager.ILovServiceh5";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service lives in the device's ROM; off that device only a local implementation is found. */
        public static ILovServiceh5 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILovServiceh5 ? (ILovServiceh5) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
