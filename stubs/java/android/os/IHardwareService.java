// Stand-in for the ROM hardware service of some devices (android.os.IHardwareService, not in the SDK): the device maker's system service interface (AIDL), members the app calls only.
package android.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHardwareService extends IInterface {
    String getLightSenseValue() throws RemoteException;
    void setInfraredLedEnabled(boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements IHardwareService {
        private static final String DESCRIPTOR = "android.os.IHardwareService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service lives in the device's ROM; off that device only a local implementation is found. */
        public static IHardwareService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHardwareService ? (IHardwareService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
