/*
 * Defines a cross-process control surface for device functions and the Binder code that carries
 * each call between processes. A client gets an implementation through Stub.asInterface. In the
 * same process it gets the Stub object itself. Otherwise it gets a Proxy that packs the arguments
 * into a Parcel, sends them under a numeric transaction code, and unpacks the reply. On the
 * serving side, Stub.onTransact maps each code back to its method, reads the arguments in the
 * order the Proxy wrote them, calls the implementation, and writes an exception status followed by
 * any result. The descriptor string and the code constants are the shared contract, and client and
 * server must agree on both.
 */
package com.selravia.devicemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Extends IInterface so every implementation can return the IBinder that carries it through
 * asBinder. Each method declares RemoteException because a call may cross processes and fail in
 * transport rather than in the method itself.
 */
public interface CreService extends IInterface {

	/**
	 * Over Binder both arguments travel as ints, isContinuous first as 1 or 0 and value second. No
	 * result is returned, but the caller still waits for the reply so that an exception thrown on
	 * the service side reaches it.
	 */
	void adjustLight(boolean isContinuous, int value) throws RemoteException;
	
	/**
	 * The level is passed through as a plain int, and the boolean result comes back on the wire as
	 * 1 or 0.
	 */
	boolean setInfraredBrightness(int level) throws RemoteException;

	/**
	 * Returns an int that the stub writes unchanged, so the caller sees exactly what the
	 * implementation produced.
	 */
	int getInfraredBrightness() throws RemoteException;
	
	boolean setIRCutEnabled(boolean enable) throws RemoteException;

	/**
	 * Unlike the boolean getters, this getter and the other int-returning state getters pass the
	 * implementation's raw int through unchanged, so callers must not assume the value is only 0
	 * or 1.
	 */
	int getIRCutEnabled() throws RemoteException;
	
	/**
	 * The mode int goes to the implementation without any range check on either side of the Binder
	 * call.
	 */
	boolean setCameraMode(int mode) throws RemoteException;

	int getCameraMode() throws RemoteException;

	/**
	 * The argument travels as 1 or 0, and the stub turns any nonzero int back into true.
	 */
	boolean switchMic(boolean value) throws RemoteException;

	int getMicState() throws RemoteException;

	boolean setMic2Enable(boolean enable) throws RemoteException;

	int getMic2Enable() throws RemoteException;

	boolean setMic3Enable(boolean enable) throws RemoteException;

	int getMic3Enable() throws RemoteException;

	boolean setSystemUIPanelDragDownEnable(boolean enable) throws RemoteException;
	
	/**
	 * Returns a boolean, while several other state getters in this interface return int, so the
	 * wire encoding differs between them.
	 */
	boolean isSystemUIPanelDragDownEnable() throws RemoteException;

	boolean lockDevice() throws RemoteException;

	boolean unlockDevice() throws RemoteException;

	/**
	 * The single boolean selects between the two behaviours the implementation decides on. It is
	 * sent as 1 or 0, and nothing is returned.
	 */
	void shutdown(boolean reboot) throws RemoteException;

	void goToSleep() throws RemoteException;

	void wakeUp() throws RemoteException;

	void resetDevice() throws RemoteException;

	void destroyDevice() throws RemoteException;

	boolean setBluetoothEnabled(boolean enable) throws RemoteException;

	boolean getBluetoothEnabled() throws RemoteException;

	boolean setWifiEnabled(boolean enable) throws RemoteException;

	boolean getWifiEnabled() throws RemoteException;

	boolean setGPSEnabled(boolean enable) throws RemoteException;

	boolean getGPSEnabled() throws RemoteException;

	boolean setNFCEnabled(boolean enable) throws RemoteException;

	/**
	 * Returns int, unlike the boolean getters for Bluetooth, Wi-Fi, GPS and airplane mode declared
	 * around it.
	 */
	int getNFCEnabled() throws RemoteException;

	boolean setAirplaneModeOn(boolean enable) throws RemoteException;

	boolean getAirplaneModeOn() throws RemoteException;

	boolean setCameraEnabled(boolean enable) throws RemoteException;

	boolean getCameraEnabled() throws RemoteException;

	boolean setLaserLightEnabled(boolean enable) throws RemoteException;

	boolean getLaserLightEnabled() throws RemoteException;

	boolean setWarningLightEnabled(boolean enable) throws RemoteException;

	/**
	 * Returns int, while the laser-light getter above returns boolean; each side of the call must
	 * use the same type for each code.
	 */
	int getWarningLightEnabled() throws RemoteException;

	/**
	 * Declared here ahead of enableAdb, but its code offset is 42, after enableAdb's 41. Codes
	 * follow the constant list in Stub, not the order of declarations in this interface.
	 */
	boolean getAdbEnable() throws RemoteException;

	void setSystemLedEnabled(boolean enable) throws RemoteException;
		
	boolean setLedColor(int color, boolean flashing) throws RemoteException;

	/**
	 * The three ints are marshalled in parameter order, and the stub reads them back in that same
	 * order. Reordering the parameters therefore means changing both sides together.
	 */
	void setFlash(int onMillis, int offMills , int colorMode) throws RemoteException;

	boolean enableAdb(boolean enable) throws RemoteException;
	
	boolean getAdbOpened() throws RemoteException;
	
	boolean openOrCloseAdb(boolean open) throws RemoteException;

	boolean getAdbConfirmSkiped() throws RemoteException;
	
	void skipAdbConfirm(boolean skip) throws RemoteException;

	boolean getUMOpened() throws RemoteException;

	boolean openOrCloseUMS(boolean open) throws RemoteException;

	boolean openOrCloseMtp(boolean open) throws RemoteException;

	boolean getMTPOpened() throws RemoteException;

	boolean getCDROMOpened() throws RemoteException;

	boolean openOrCloseCDROM(boolean open) throws RemoteException;

	/**
	 * The only method with a long result. It travels as an 8-byte value written with writeLong, so
	 * the stub and the proxy must both use the long Parcel calls for it.
	 */
	long getBootTime() throws RemoteException;

	/**
	 * Takes a millisecond count as a long and returns nothing.
	 */
	void setTime(long milliseconds) throws RemoteException;

	boolean getExternalCameraIn() throws RemoteException;

	/**
	 * Unlike skipAdbConfirm, this call returns a boolean, so its reply carries a flag after the
	 * status.
	 */
	boolean skipExteranlCameraConfirm(boolean skip) throws RemoteException;

	boolean isSkipExteranlCameraDialog() throws RemoteException;

	boolean setChargeNotLimit(boolean enabled) throws RemoteException;

	boolean setGsensorSensitivity(int level) throws RemoteException;

	int getGsensorSensitivity() throws RemoteException;

	int getLightValue() throws RemoteException;

	boolean setShakeEnable(boolean enable) throws RemoteException;

    /**
     * The only method with a String result. A null written by the stub arrives at the caller as
     * null.
     */
    String getPhotosensitive() throws RemoteException;

	/**
	 * Base class for the serving side. An implementation subclasses Stub, supplies the interface
	 * methods, and is itself the Binder object handed to other processes. It also holds the static
	 * asInterface factory and the private Proxy that clients use.
	 */
	public static abstract class Stub extends Binder implements CreService {
		/**
		 * Interface token written first into every request and checked by enforceInterface. It
		 * must be identical in client and server, or every call fails that check.
		 */
		private static final String DESCRIPTOR = "com.selravia.devicemanager.CreService";
		/**
		 * Codes are offsets from IBinder.FIRST_CALL_TRANSACTION, which is 1, so adjustLight is
		 * sent as code 1 and getPhotosensitive as 1 + 63 = 64. Both sides match calls purely by
		 * these numbers. Inserting or renumbering one entry shifts the meaning of every later code
		 * for any peer built against the old list.
		 */
		static final int TRANSACTION_adjustLight = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setInfraredBrightness = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getInfraredBrightness = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_setIRCutEnabled = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getIRCutEnabled = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setCameraMode = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getCameraMode = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_switchMic = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getMicState = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_setMic2Enable = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getMic2Enable = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_setMic3Enable = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_getMic3Enable = (IBinder.FIRST_CALL_TRANSACTION + 12);
		/**
		 * Offset 13, sent as code 14. The matching getter on the next line is sent as code 15.
		 */
		static final int TRANSACTION_setSystemUIPanelDragDownEnable = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_isSystemUIPanelDragDownEnable = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_lockDevice = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_unlockDevice = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_goToSleep = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_wakeUp = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_resetDevice = (IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_destroyDevice = (IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_setBluetoothEnabled = (IBinder.FIRST_CALL_TRANSACTION + 22);
		static final int TRANSACTION_getBluetoothEnabled = (IBinder.FIRST_CALL_TRANSACTION + 23);
		static final int TRANSACTION_setWifiEnabled = (IBinder.FIRST_CALL_TRANSACTION + 24);
		static final int TRANSACTION_getWifiEnabled = (IBinder.FIRST_CALL_TRANSACTION + 25);
		static final int TRANSACTION_setGPSEnabled = (IBinder.FIRST_CALL_TRANSACTION + 26);
		static final int TRANSACTION_getGPSEnabled = (IBinder.FIRST_CALL_TRANSACTION + 27);
		static final int TRANSACTION_setNFCEnabled = (IBinder.FIRST_CALL_TRANSACTION + 28);
		static final int TRANSACTION_getNFCEnabled = (IBinder.FIRST_CALL_TRANSACTION + 29);
		static final int TRANSACTION_setAirplaneModeOn = (IBinder.FIRST_CALL_TRANSACTION + 30);
		static final int TRANSACTION_getAirplaneModeOn = (IBinder.FIRST_CALL_TRANSACTION + 31);
		static final int TRANSACTION_setCameraEnabled = (IBinder.FIRST_CALL_TRANSACTION + 32);
		static final int TRANSACTION_getCameraEnabled = (IBinder.FIRST_CALL_TRANSACTION + 33);
		static final int TRANSACTION_setLaserLightEnabled = (IBinder.FIRST_CALL_TRANSACTION + 34);
		static final int TRANSACTION_getLaserLightEnabled = (IBinder.FIRST_CALL_TRANSACTION + 35);
		static final int TRANSACTION_setWarningLightEnabled = (IBinder.FIRST_CALL_TRANSACTION + 36);
		static final int TRANSACTION_getWarningLightEnabled = (IBinder.FIRST_CALL_TRANSACTION + 37);
		static final int TRANSACTION_setSystemLedEnabled = (IBinder.FIRST_CALL_TRANSACTION + 38);
		static final int TRANSACTION_setLedColor = (IBinder.FIRST_CALL_TRANSACTION + 39);
		static final int TRANSACTION_setFlash = (IBinder.FIRST_CALL_TRANSACTION + 40);
		/**
		 * enableAdb has offset 41 and getAdbEnable has 42, the reverse of their declaration order
		 * in the interface. Only these numbers matter on the wire.
		 */
		static final int TRANSACTION_enableAdb = (IBinder.FIRST_CALL_TRANSACTION + 41);
		static final int TRANSACTION_getAdbEnable = (IBinder.FIRST_CALL_TRANSACTION + 42);
		static final int TRANSACTION_getAdbOpened = (IBinder.FIRST_CALL_TRANSACTION + 43);
		static final int TRANSACTION_openOrCloseAdb = (IBinder.FIRST_CALL_TRANSACTION + 44);
		static final int TRANSACTION_getAdbConfirmSkiped = (IBinder.FIRST_CALL_TRANSACTION + 45);
		static final int TRANSACTION_skipAdbConfirm = (IBinder.FIRST_CALL_TRANSACTION + 46);
		static final int TRANSACTION_getUMOpened = (IBinder.FIRST_CALL_TRANSACTION + 47);
		static final int TRANSACTION_openOrCloseUMS = (IBinder.FIRST_CALL_TRANSACTION + 48);
		static final int TRANSACTION_openOrCloseMtp = (IBinder.FIRST_CALL_TRANSACTION + 49);
		static final int TRANSACTION_getMTPOpened = (IBinder.FIRST_CALL_TRANSACTION + 50);
		static final int TRANSACTION_getCDROMOpened = (IBinder.FIRST_CALL_TRANSACTION + 51);
		static final int TRANSACTION_openOrCloseCDROM = (IBinder.FIRST_CALL_TRANSACTION + 52);
		/**
		 * The boot-time getter is offset 53 and the setter that follows is 54. They are the only
		 * pair whose values travel as longs.
		 */
		static final int TRANSACTION_getBootTime = (IBinder.FIRST_CALL_TRANSACTION + 53);
		static final int TRANSACTION_setTime = (IBinder.FIRST_CALL_TRANSACTION + 54);
		static final int TRANSACTION_getExternalCameraIn = (IBinder.FIRST_CALL_TRANSACTION + 55);
		static final int TRANSACTION_skipExteranlCameraConfirm = (IBinder.FIRST_CALL_TRANSACTION + 56);
		static final int TRANSACTION_isSkipExteranlCameraDialog= (IBinder.FIRST_CALL_TRANSACTION + 57);
		static final int TRANSACTION_setChargeNotLimit = (IBinder.FIRST_CALL_TRANSACTION + 58);
		static final int TRANSACTION_setGsensorSensitivity = (IBinder.FIRST_CALL_TRANSACTION + 59);
		static final int TRANSACTION_getGsensorSensitivity = (IBinder.FIRST_CALL_TRANSACTION + 60);
		static final int TRANSACTION_getLightValue = (IBinder.FIRST_CALL_TRANSACTION + 61);
		static final int TRANSACTION_setShakeEnable = (IBinder.FIRST_CALL_TRANSACTION + 62);        
        /**
         * The last code in use, 64. A new method added after it would take FIRST_CALL_TRANSACTION
         * + 64 without changing any existing code.
         */
        static final int TRANSACTION_getPhotosensitive = (IBinder.FIRST_CALL_TRANSACTION + 63);        
	
		/**
		 * Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
		 * object itself. Without this step, asInterface in the same process would wrap the Stub in
		 * a Proxy and marshal every call through Parcels.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Turns a raw IBinder into a CreService. A null binder yields null. If the binder lives in
		 * this process and was registered under this descriptor, the Stub itself is returned and
		 * calls run directly. Otherwise a new Proxy wrapping the binder is created on each call.
		 */
		public static CreService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// For a binder from another process, queryLocalInterface returns null, which leads to
			// the Proxy below.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof check covers a local object registered under this descriptor that
			// does not implement CreService. Such an object gets a Proxy rather than a failing
			// cast.
			if (((iin != null) && (iin instanceof CreService))) {
				return ((CreService) iin);
			}
			return new Proxy(obj);
		}

		/**
		 * Handles one incoming transaction. Each case checks the interface token, reads the
		 * arguments in the exact order the matching Proxy method wrote them, calls the
		 * implementation, and writes writeNoException before any result so that the Proxy's
		 * readException runs first. Returning true tells Binder the code was handled. Calls from
		 * other processes arrive on the process's binder thread pool, so implementations may be
		 * entered by several threads at once.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with DESCRIPTOR. No interface token is
			// checked here.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_adjustLight: {
				// enforceInterface reads the token the Proxy wrote first and throws
				// SecurityException if it is not DESCRIPTOR. Arguments are therefore read only for
				// requests aimed at this interface.
				data.enforceInterface(DESCRIPTOR);
				// Booleans arrive as ints, and any nonzero value counts as true, so a peer sending
				// 2 still means true. The flag is read before value because the Proxy writes it
				// first.
				boolean isContinuous = data.readInt() != 0;
                int value = data.readInt();
				this.adjustLight(isContinuous, value);
				// Only the status is written because adjustLight has no result, and the Proxy
				// reads nothing after readException. If the implementation throws, this line is
				// skipped and the exception handling of the Binder framework decides what the
				// reply carries.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setInfraredBrightness: {
				data.enforceInterface(DESCRIPTOR);
				int level = data.readInt();
				// The level int goes to the implementation as received, with no bounds check in
				// this layer.
				boolean result = this.setInfraredBrightness(level);
				reply.writeNoException();
				// Boolean results go back as 1 or 0, and the Proxy converts them back with != 0.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getInfraredBrightness: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getInfraredBrightness();
				reply.writeNoException();
				// Int results are written unchanged, so any value the implementation returns,
				// including a negative one, reaches the caller as is.
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setIRCutEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.setIRCutEnabled(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getIRCutEnabled: {
				data.enforceInterface(DESCRIPTOR);
				// IR-cut state is an int in this protocol even though the setter takes a boolean,
				// so the raw value is written rather than 1 or 0.
				int result = this.getIRCutEnabled();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setCameraMode: {
				data.enforceInterface(DESCRIPTOR);
				int mode = data.readInt();
				boolean result = this.setCameraMode(mode);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getCameraMode: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getCameraMode();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_switchMic: {
				data.enforceInterface(DESCRIPTOR);
				// The argument is read and converted inside the call expression. The effect
				// matches the cases that use a named local first.
				boolean result = this.switchMic(data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getMicState: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getMicState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setMic2Enable: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.setMic2Enable(data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getMic2Enable: {
				data.enforceInterface(DESCRIPTOR);
				// Written as a raw int, the same as the other int-typed microphone getters.
				int result = this.getMic2Enable();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setMic3Enable: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.setMic3Enable(data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getMic3Enable: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getMic3Enable();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setSystemUIPanelDragDownEnable: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.setSystemUIPanelDragDownEnable(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isSystemUIPanelDragDownEnable: {
				data.enforceInterface(DESCRIPTOR);
				// A boolean getter, so the result is encoded as 1 or 0 rather than written raw.
				boolean result = this.isSystemUIPanelDragDownEnable();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_lockDevice: {
				data.enforceInterface(DESCRIPTOR);
				// Nothing is read after the token because lockDevice takes no arguments. The reply
				// carries the status and a 1-or-0 flag.
				boolean result = this.lockDevice();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_unlockDevice: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.unlockDevice();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_shutdown: {
				data.enforceInterface(DESCRIPTOR);
				// The single int decides reboot, and as elsewhere only zero means false.
				boolean reboot = data.readInt() != 0;
				this.shutdown(reboot);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_goToSleep: {
				data.enforceInterface(DESCRIPTOR);
				// No arguments are read after the token and no result is written. The caller still
				// blocks until this returns because the Proxy sends without the one-way flag.
				this.goToSleep();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_wakeUp: {
				data.enforceInterface(DESCRIPTOR);
				this.wakeUp();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_resetDevice: {
				data.enforceInterface(DESCRIPTOR);
				// Same shape as goToSleep: token check, call, and an exception status only.
				this.resetDevice();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_destroyDevice: {
				data.enforceInterface(DESCRIPTOR);
				// Like resetDevice this has no arguments or result, so the reply holds only the
				// status.
				this.destroyDevice();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setBluetoothEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				// The flag is decoded with != 0 before the call, and the boolean result is
				// re-encoded as 1 or 0.
				boolean result = this.setBluetoothEnabled(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getBluetoothEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getBluetoothEnabled();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setWifiEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.setWifiEnabled(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getWifiEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getWifiEnabled();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setGPSEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.setGPSEnabled(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getGPSEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getGPSEnabled();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setNFCEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.setNFCEnabled(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getNFCEnabled: {
				data.enforceInterface(DESCRIPTOR);
				// NFC state is returned as an int, unlike the boolean Bluetooth, Wi-Fi and GPS
				// getters, so this case writes the raw value rather than 1 or 0.
				int result = this.getNFCEnabled();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setAirplaneModeOn: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.setAirplaneModeOn(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getAirplaneModeOn: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getAirplaneModeOn();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setCameraEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.setCameraEnabled(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getCameraEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getCameraEnabled();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setLaserLightEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.setLaserLightEnabled(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getLaserLightEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getLaserLightEnabled();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setWarningLightEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.setWarningLightEnabled(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getWarningLightEnabled: {
				data.enforceInterface(DESCRIPTOR);
				// Warning-light state is an int, while the laser-light case above writes a
				// boolean, so the Proxy for each code must read the matching type.
				int result = this.getWarningLightEnabled();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setSystemLedEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				// setSystemLedEnabled returns void, so only the status is written, whereas
				// setLedColor below returns a flag.
				this.setSystemLedEnabled(enable);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setLedColor: {
				data.enforceInterface(DESCRIPTOR);
				// color is read before the flag, in the Proxy's write order. Swapping these reads
				// would pass the flag as color and turn color into the flash flag by whether it is
				// nonzero.
				int color = data.readInt();
				boolean flash = data.readInt() != 0;
				boolean result = this.setLedColor(color, flash);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setFlash: {
				data.enforceInterface(DESCRIPTOR);
				// On time, off time and mode are read in that order, matching the order in which
				// the Proxy writes onMillis, offMillis and colorMode. Local names need not match,
				// but positions must.
				int onTime = data.readInt();
				int offTime = data.readInt();
				int colorModle = data.readInt();
				this.setFlash(onTime, offTime, colorModle);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_enableAdb: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.enableAdb(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getAdbEnable: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getAdbEnable();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getAdbOpened: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getAdbOpened();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_openOrCloseAdb: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.openOrCloseAdb(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getAdbConfirmSkiped: {
				data.enforceInterface(DESCRIPTOR);
				// The result is named skip here but is written exactly like the other boolean
				// results.
				boolean skip = this.getAdbConfirmSkiped();
				reply.writeNoException();
				reply.writeInt(skip ? 1 : 0);
				return true;
			}
			case TRANSACTION_skipAdbConfirm: {
				data.enforceInterface(DESCRIPTOR);
				boolean skip = data.readInt() != 0;
				// The implementation returns nothing, so no flag follows the status. This case
				// differs from skipExteranlCameraConfirm in that respect.
				this.skipAdbConfirm(skip);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getUMOpened: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getUMOpened();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_openOrCloseUMS: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				// All three open-or-close setters take a flag and return a 1-or-0 result; only
				// their codes differ.
				boolean result = this.openOrCloseUMS(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_openOrCloseMtp: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.openOrCloseMtp(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getMTPOpened: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getMTPOpened();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getCDROMOpened: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getCDROMOpened();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_openOrCloseCDROM: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				boolean result = this.openOrCloseCDROM(enable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getBootTime: {
				data.enforceInterface(DESCRIPTOR);
				// The long result is written with writeLong, so the Proxy must read it with
				// readLong or it would take only part of the value and misread the reply.
				long result = this.getBootTime();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_setTime: {
				data.enforceInterface(DESCRIPTOR);
				// The time arrives as a long and is read with readLong to match the Proxy's
				// writeLong.
				long time = data.readLong();
				this.setTime(time);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getExternalCameraIn: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getExternalCameraIn();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_skipExteranlCameraConfirm: {
				data.enforceInterface(DESCRIPTOR);
				boolean skip = data.readInt() != 0;
				// Unlike skipAdbConfirm, this method's boolean result is written back after the
				// status.
				boolean result = this.skipExteranlCameraConfirm(skip);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isSkipExteranlCameraDialog: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isSkipExteranlCameraDialog();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setChargeNotLimit: {
				data.enforceInterface(DESCRIPTOR);
				boolean enabled = data.readInt() != 0;
				boolean result = this.setChargeNotLimit(enabled);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setGsensorSensitivity: {
				data.enforceInterface(DESCRIPTOR);
				int level = data.readInt();
				// Sensitivity level is passed through as a plain int, with no range enforced here.
				boolean result = this.setGsensorSensitivity(level);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getGsensorSensitivity: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getGsensorSensitivity();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getLightValue: {
			    data.enforceInterface(DESCRIPTOR);
			    // The reading is returned as an int and written raw, without boolean encoding.
			    int result = this.getLightValue();
			    reply.writeNoException();
			    reply.writeInt(result);
			    return true;
			}
			case TRANSACTION_setShakeEnable : {
			    data.enforceInterface(DESCRIPTOR);
			    boolean enable = data.readInt() != 0;
			    boolean result = this.setShakeEnable(enable);
			    reply.writeNoException();
			    reply.writeInt(result ? 1 : 0);
			    return true;
			}
                        case TRANSACTION_getPhotosensitive : {
                            data.enforceInterface(DESCRIPTOR);
                            // writeString accepts null, so a null from the implementation is
                            // passed through and the Proxy's readString returns null.
                            String str = this.getPhotosensitive();
                            reply.writeNoException();
                            reply.writeString(str);
                            return true;
			}
			default: {
				// Codes not listed here go to Binder.onTransact, which handles the standard
				// framework codes it knows and returns false for the rest.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		/**
		 * The Stub is its own Binder, so it returns itself. The Proxy instead returns the remote
		 * binder it wraps.
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Client-side implementation used when the service is in another process. Each method
		 * takes two Parcels from the pool, writes DESCRIPTOR and then the arguments, and transacts
		 * synchronously with flags 0. It calls readException before reading any result and
		 * recycles both Parcels in finally, so they return to the pool even when the call throws.
		 */
		private static class Proxy implements CreService {
			/**
			 * Binder for the remote Stub. It is set once in the constructor and used for every
			 * transact call.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the wrapped remote binder, so passing this Proxy's binder elsewhere
				// refers to the same remote object.
				return mRemote;
			}

			/**
			 * Returns the token this Proxy writes into each request. The method is not part of
			 * CreService.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void adjustLight(boolean isContinuous, int value)
					throws RemoteException {
				// Parcels come from a shared pool through obtain and must be recycled exactly
				// once. The finally block below ensures this even if transact or readException
				// throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token must be written first because the Stub's enforceInterface reads it
					// before any argument.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(isContinuous ? 1 : 0);
				    data.writeInt(value);
					// Flags 0 makes this a two-way call: the thread blocks until the Stub's
					// onTransact finishes and the reply is filled, even though no value is
					// returned. transact throws RemoteException, for example when the remote
					// process has died.
					mRemote.transact(TRANSACTION_adjustLight, data, reply, 0);
					// Rethrows an exception that the service side wrote into the reply. Otherwise
					// it consumes the status, leaving the reply positioned at the result.
					reply.readException();

				} finally {
					// Recycling order does not matter. Each Parcel is released once and must not
					// be used afterwards.
					reply.recycle();
					data.recycle();
				}

			}

			public boolean setInfraredBrightness(int level)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(level);
					// transact fills reply before it returns, so the readException and readInt
					// below see what the Stub's case wrote.
					mRemote.transact(TRANSACTION_setInfraredBrightness, data,
							reply, 0);
					reply.readException();
					// The Stub writes 1 or 0, and any nonzero int is read as true.
					success = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			public int getInfraredBrightness() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getInfraredBrightness, data,
							reply, 0);
					reply.readException();
					// Read as a plain int with no conversion, since the Stub writes the
					// implementation's int unchanged.
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			public boolean setIRCutEnabled(boolean enable)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Booleans are sent as 1 or 0 to match the Stub's readInt() != 0.
					data.writeInt(enable ? 1 : 0);
					mRemote.transact(TRANSACTION_setIRCutEnabled, data, reply,
							0);
					reply.readException();
					success = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			public int getIRCutEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getIRCutEnabled, data, reply,
							0);
					reply.readException();
					// IR-cut state is an int here, not a boolean, so callers receive whatever
					// value the implementation produced.
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			public boolean setCameraMode(int mode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// mode is sent unchanged. Neither side checks its range, so the implementation
					// sees every int the caller passes.
					data.writeInt(mode);
					mRemote.transact(TRANSACTION_setCameraMode, data, reply, 0);
					reply.readException();
					success = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			public int getCameraMode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCameraMode, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			public boolean switchMic(boolean value) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// value goes out as 1 or 0, and the reply's flag is read back the same way.
					data.writeInt(value ? 1 : 0);
					mRemote.transact(TRANSACTION_switchMic, data, reply, 0);
					reply.readException();
					success = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			public int getMicState() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getMicState, data, reply, 0);
					reply.readException();
					// The microphone state comes back as a raw int rather than a boolean.
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			public boolean setMic2Enable(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					mRemote.transact(TRANSACTION_setMic2Enable, data, reply, 0);
					reply.readException();
					// The result flag is read only after readException, because the status
					// precedes it in the reply.
					success = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			public int getMic2Enable() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getMic2Enable, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			public boolean setMic3Enable(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// Same sequence as setMic2Enable; only the transaction code differs.
					mRemote.transact(TRANSACTION_setMic3Enable,
							data, reply, 0);
					reply.readException();
					success = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return success;
			}

			public int getMic3Enable() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getMic3Enable, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			public boolean setSystemUIPanelDragDownEnable(boolean enable)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// Sent as code 14, FIRST_CALL_TRANSACTION + 13. The getter that follows uses
					// 15.
					mRemote.transact(TRANSACTION_setSystemUIPanelDragDownEnable, data, reply, 0);
					reply.readException();
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}
			
			public boolean isSystemUIPanelDragDownEnable() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isSystemUIPanelDragDownEnable, data, reply, 0);
					reply.readException();
					// Read as a boolean because the Stub encodes this getter's result as 1 or 0.
					result = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean lockDevice() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// No arguments follow the token. The reply holds only the status and the
					// 1-or-0 flag.
					mRemote.transact(TRANSACTION_lockDevice, data, reply, 0);
					reply.readException();
					success = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			@Override
			public boolean unlockDevice() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Same layout as lockDevice, sent under the next code.
					mRemote.transact(TRANSACTION_unlockDevice, data, reply, 0);
					reply.readException();
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			@Override
			public void shutdown(boolean reboot) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// reboot is sent as 1 or 0, and the Stub reads it back with != 0.
					data.writeInt(reboot ? 1 : 0);
					mRemote.transact(TRANSACTION_shutdown, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public void goToSleep() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Even with no result, the call is two-way, so the caller waits for the
					// service and readException can surface a failure.
					mRemote.transact(TRANSACTION_goToSleep, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public void wakeUp() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Only the token is sent. The reply carries nothing beyond the status.
					mRemote.transact(TRANSACTION_wakeUp, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public void resetDevice() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The caller blocks until the service's resetDevice returns or throws.
					mRemote.transact(TRANSACTION_resetDevice, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public void destroyDevice() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Like resetDevice, this sends just the token and reads just the status.
					mRemote.transact(TRANSACTION_destroyDevice, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public boolean setBluetoothEnabled(boolean enable)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// Sent as code 23, FIRST_CALL_TRANSACTION + 22, which the Stub maps to
					// setBluetoothEnabled.
					mRemote.transact(TRANSACTION_setBluetoothEnabled, data,
							reply, 0);
					reply.readException();
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			@Override
			public boolean getBluetoothEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getBluetoothEnabled, data,
							reply, 0);
					reply.readException();
					// Read as a boolean here because the Stub writes 1 or 0 for this getter.
					result = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean setWifiEnabled(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// The flag and the result both use the 1-or-0 encoding.
					mRemote.transact(TRANSACTION_setWifiEnabled, data, reply, 0);
					reply.readException();
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			@Override
			public boolean getWifiEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getWifiEnabled, data, reply,
							0);
					reply.readException();
					// The Wi-Fi state comes back as 1 or 0 and is converted with != 0.
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}

				return success;
			}

			@Override
			public boolean setGPSEnabled(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// Sent under code 27, the GPS setter, with the flag as its only argument.
					mRemote.transact(TRANSACTION_setGPSEnabled, data, reply, 0);
					reply.readException();
					success = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			@Override
			public boolean getGPSEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getGPSEnabled, data, reply, 0);
					reply.readException();
					// Read as a boolean, matching the Stub's 1-or-0 write for this code.
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}

				return success;
			}

			@Override
			public boolean setNFCEnabled(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// The setter returns a boolean even though the matching getter returns an int.
					mRemote.transact(TRANSACTION_setNFCEnabled, data, reply, 0);
					reply.readException();
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}

				return success;
			}

			@Override
			public int getNFCEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getNFCEnabled, data, reply, 0);
					reply.readException();
					// Unlike the other radio getters, NFC state comes back as a raw int and is
					// returned without conversion.
					result = reply.readInt();

				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public boolean setAirplaneModeOn(boolean enable)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// The flag is encoded as 1 or 0, and the reply's result flag is decoded the
					// same way.
					mRemote.transact(TRANSACTION_setAirplaneModeOn, data,
							reply, 0);
					reply.readException();
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}

				return success;
			}

			@Override
			public boolean getAirplaneModeOn() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getAirplaneModeOn, data,
							reply, 0);
					reply.readException();
					// Airplane mode state is decoded from 1 or 0.
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}

				return success;
			}

			@Override
			public boolean setCameraEnabled(boolean enable)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// Sent as code 33 with a single 1-or-0 argument.
					mRemote.transact(TRANSACTION_setCameraEnabled, data, reply,
							0);
					reply.readException();
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			@Override
			public boolean getCameraEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCameraEnabled, data, reply,
							0);
					reply.readException();
					// The camera state is read as a boolean, matching the Stub.
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}

				return success;
			}

			@Override
			public boolean setLaserLightEnabled(boolean enable)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// The laser-light setter follows the same flag-in, flag-out layout.
					mRemote.transact(TRANSACTION_setLaserLightEnabled, data,
							reply, 0);
					reply.readException();
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			@Override
			public boolean getLaserLightEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getLaserLightEnabled, data,
							reply, 0);
					reply.readException();
					// Laser-light state is a boolean, unlike the warning-light getter below.
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			@Override
			public boolean setWarningLightEnabled(boolean enable)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// The warning-light setter takes and returns booleans, although its getter
					// returns an int.
					mRemote.transact(TRANSACTION_setWarningLightEnabled, data,
							reply, 0);
					reply.readException();
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			@Override
			public int getWarningLightEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getWarningLightEnabled, data,
							reply, 0);
					reply.readException();
					// Warning-light state is read as an int while the laser-light getter above
					// reads a boolean. Each Proxy read must match the Stub's write for the same
					// code.
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public void setSystemLedEnabled(boolean enable)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// No result is read after readException because the Stub writes only the
					// status for this code.
					mRemote.transact(TRANSACTION_setSystemLedEnabled, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public boolean setLedColor(int color, boolean flash)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean success;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// color is written before flash, and the Stub reads them in this order.
					data.writeInt(color);
					data.writeInt(flash ? 1 : 0);
					mRemote.transact(TRANSACTION_setLedColor, data, reply, 0);
					reply.readException();
					success = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return success;
			}

			@Override
			public void setFlash(int onMillis, int offMillis, int colorMode)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Three ints in parameter order: on time, off time, then mode. Adding or
					// moving one requires the same change in the Stub's case.
					data.writeInt(onMillis);
					data.writeInt(offMillis);
					data.writeInt(colorMode);
					mRemote.transact(TRANSACTION_setFlash, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public boolean enableAdb(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					// Sent as code 42, FIRST_CALL_TRANSACTION + 41.
					mRemote.transact(TRANSACTION_enableAdb, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public boolean getAdbEnable() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Sent as code 43, one above enableAdb, although it is declared before
					// enableAdb in the interface.
					mRemote.transact(TRANSACTION_getAdbEnable, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}
			
			@Override
			public boolean getAdbOpened() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The result is decoded from 1 or 0, like the other boolean getters.
					mRemote.transact(TRANSACTION_getAdbOpened, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public boolean openOrCloseAdb(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// The argument is named enable here but is passed to openOrCloseAdb as its
					// open flag.
					mRemote.transact(TRANSACTION_openOrCloseAdb, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public boolean getAdbConfirmSkiped() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The skip setting is read back as a boolean.
					mRemote.transact(TRANSACTION_getAdbConfirmSkiped, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;				
			}

			@Override
			public void skipAdbConfirm(boolean skip) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(skip ? 1 : 0);
					// No flag is read back because the Stub writes only the status for this code.
					mRemote.transact(TRANSACTION_skipAdbConfirm, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean getUMOpened() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Decoded from 1 or 0, like the other open-state getters.
					mRemote.transact(TRANSACTION_getUMOpened, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public boolean openOrCloseUMS(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// The flag is sent as 1 or 0, and the reply's boolean is read after the
					// status.
					mRemote.transact(TRANSACTION_openOrCloseUMS, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public boolean openOrCloseMtp(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// Sent as code 50, the next offset after openOrCloseUMS.
					mRemote.transact(TRANSACTION_openOrCloseMtp, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}
			
			@Override
			public boolean getMTPOpened() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Reads the state written by the Stub's getMTPOpened case.
					mRemote.transact(TRANSACTION_getMTPOpened, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}
			
			@Override
			public boolean getCDROMOpened() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Same read pattern as the other open-state getters.
					mRemote.transact(TRANSACTION_getCDROMOpened, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}
			
			@Override
			public boolean openOrCloseCDROM(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// The setter returns a 1-or-0 result, decoded after readException.
					mRemote.transact(TRANSACTION_openOrCloseCDROM, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public long getBootTime() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				long ret = 0L;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The boot time arrives as a long. Reading it with readInt would take only
					// part of the value.
					mRemote.transact(TRANSACTION_getBootTime, data, reply, 0);
					reply.readException();
					ret = reply.readLong();

				}finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public void setTime(long milliseconds) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// writeLong keeps the full 64-bit millisecond value, and the Stub reads it
					// back with readLong.
					data.writeLong(milliseconds);
					mRemote.transact(TRANSACTION_setTime, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean getExternalCameraIn() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The reply carries the status and a 1-or-0 flag.
					mRemote.transact(TRANSACTION_getExternalCameraIn, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public boolean skipExteranlCameraConfirm(boolean skip)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(skip ? 1 : 0);
					// Unlike skipAdbConfirm, this call reads back a 1-or-0 flag after the status.
					mRemote.transact(TRANSACTION_skipExteranlCameraConfirm, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public boolean isSkipExteranlCameraDialog() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Reads the setting as a boolean after the status.
					mRemote.transact(TRANSACTION_isSkipExteranlCameraDialog, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public boolean setChargeNotLimit(boolean enabled)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					// enabled is sent as 1 or 0, and the Stub decodes it with != 0.
					mRemote.transact(TRANSACTION_setChargeNotLimit, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

                        
                        @Override
			public boolean setGsensorSensitivity(int level)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// level is sent unchanged as an int, with no bounds applied on this side.
					data.writeInt(level);
					mRemote.transact(TRANSACTION_setGsensorSensitivity, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}
			
			@Override
			public int getGsensorSensitivity() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int ret = 0;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getGsensorSensitivity, data, reply, 0);
					reply.readException();
					// The sensitivity is returned as the raw int the Stub wrote.
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}
			
			@Override
			public int getLightValue() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int ret = 0;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getLightValue, data, reply, 0);
					reply.readException();
					// The reading is returned as written, with no conversion to boolean.
					ret = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}
			
			@Override
			public boolean setShakeEnable(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					// Sent as code 63, the last code with a boolean argument.
					mRemote.transact(TRANSACTION_setShakeEnable, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
				return ret;
            }

            @Override
            public String getPhotosensitive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String ret = "";
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as code 64, the highest code this interface uses.
                    mRemote.transact(TRANSACTION_getPhotosensitive, data, reply, 0);
                    reply.readException();
                    // readString yields null when the Stub wrote null, and that null then replaces
                    // the initial empty string as the return value.
                    ret = reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                return ret;
            }

        }
    }
}
