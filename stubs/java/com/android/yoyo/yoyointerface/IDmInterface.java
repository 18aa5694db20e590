// Stand-in for the yoyo device manager service: the device maker's system service interface (AIDL), members the app calls only.
package com.android.yoyo.yoyointerface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDmInterface extends IInterface {
    String getIMEI(int slot) throws RemoteException;
    int getInfrared() throws RemoteException;
    int getLightSensor() throws RemoteException;
    void setInfrared(boolean open) throws RemoteException;
    void setItmotor(boolean open) throws RemoteException;
    void setLight(int light, int type, int onOrOff) throws RemoteException;

    abstract class Stub extends Binder implements IDmInterface {
        private static final String DESCRIPTOR = "com.android.yoyo.yoyointerface.IDmInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service lives in the device's ROM; off that device only a local implementation is found. */
        public static IDmInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDmInterface ? (IDmInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
