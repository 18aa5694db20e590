// Stand-in for the ROM light control service of some devices (android.os.ILightControl, not in the SDK): the device maker's system service interface (AIDL), members the app calls only.
package android.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILightControl extends IInterface {
    void setLight(String led, String status) throws RemoteException;

    abstract class Stub extends Binder implements ILightControl {
        private static final String DESCRIPTOR = "android.os.ILightControl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service lives in the device's ROM; off that device only a local implementation is found. */
        public static ILightControl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILightControl ? (ILightControl) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
