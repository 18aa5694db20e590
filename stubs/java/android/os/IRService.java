// Stand-in for the ROM IR-cut/laser service of some devices (android.os.IRService, not in the SDK): the device maker's system service interface (AIDL), members the app calls only.
package android.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRService extends IInterface {
    void BLNCTRLBrightness(int led, int brightness) throws RemoteException;
    void IRCUTForward() throws RemoteException;
    void IRCUTReverse() throws RemoteException;
    void IRLEDBrightness(int brightness) throws RemoteException;
    float IRLightSensor() throws RemoteException;
    void LaserOff() throws RemoteException;
    void LaserOn() throws RemoteException;
    void setRedLED(int brightness) throws RemoteException;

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
