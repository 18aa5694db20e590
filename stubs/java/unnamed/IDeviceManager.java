// Stand-in for the vendor ROM device manager service behind android.app.devicemanager.DeviceManager: the device maker's system service interface (AIDL), members the app calls only.
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceManager extends IInterface {

    abstract class Stub extends Binder implements IDeviceManager {
        private static final String DESCRIPTOR = "unnamed.IDeviceManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service lives in the device's ROM; off that device only a local implementation is found. */
        public static IDeviceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDeviceManager ? (IDeviceManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
