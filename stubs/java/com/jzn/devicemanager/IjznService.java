// Stand-in for the jzn device manager service: the device maker's system service interface (AIDL), members the app calls only.
package com.jzn.devicemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IjznService extends IInterface {
    int getLightSensorValue() throws RemoteException;

    abstract class Stub extends Binder implements IjznService {
        private static final String DESCRIPTOR = "com.jzn.devicemanager.IjznService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service lives in the device's ROM; off that device only a local implementation is found. */
        public static IjznService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IjznService ? (IjznService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
