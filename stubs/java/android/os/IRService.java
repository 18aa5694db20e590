// Stand-in for the ROM IR-cut/laser service of some devices (android.os.IRService, not in the SDK): the device maker's system service interface (AIDL), members the app calls only.
package android.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRService extends IInterface {

    abstract class Stub extends Binder implements IRService {
        private static final String DESCRIPTOR = "android.os.IRService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service lives in the device's ROM; off that device only a local implementation is found. */
        public static IRService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRService ? (IRService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
