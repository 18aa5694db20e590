// Stand-in for the yoyo device service: the device maker's system service interface (AIDL), members the app calls only.
package com.android.yoyo.yoyointerface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IYoyoInterface extends IInterface {
    String getFunctionValue(String name, String param) throws RemoteException;

    abstract class Stub extends Binder implements IYoyoInterface {
        private static final String DESCRIPTOR = "com.android.yoyo.yoyointerface.IYoyoInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service lives in the device's ROM; off that device only a local implementation is found. */
        public static IYoyoInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IYoyoInterface ? (IYoyoInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
