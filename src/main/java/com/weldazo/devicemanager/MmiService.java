/*
 * Declares a binder interface for switching device hardware and system settings, together with the
 * server and client halves that carry each call between processes. A caller gets an MmiService
 * from Stub.asInterface. In the service's own process that is the implementing Stub itself.
 * Elsewhere it is a Proxy that packs the arguments into a Parcel, sends them under a numbered
 * transaction code and unpacks the reply. On the service side, Stub.onTransact checks the
 * interface token, reads the arguments back in the same order, calls the method a subclass
 * implements and writes the result. Proxy and Stub share only DESCRIPTOR and the TRANSACTION_
 * codes, so each method's code, argument order and value encoding must match on both sides.
 */
package com.weldazo.devicemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Provide special devices' functions service 
 */
public interface MmiService extends IInterface {

	/**
	 * Server-side base class: a concrete service extends Stub and implements every MmiService
	 * method. The Binder framework then delivers each incoming transaction for this object to
	 * onTransact, which decodes it and calls the matching abstract method on this same instance.
	 */
	abstract class Stub extends Binder implements MmiService {
		
		/**
		 * Interface token that the proxy writes at the head of every request and that
		 * enforceInterface checks in each method case of onTransact. It is also the key for
		 * attachInterface and queryLocalInterface. If it differs between client and service, every
		 * method call fails the token check, and an in-process lookup no longer finds the local
		 * object.
		 */
		private static final String DESCRIPTOR = "com.weldazo.devicemanager.MmiService";
		
		/**
		 * Codes are consecutive offsets from IBinder.FIRST_CALL_TRANSACTION, the lowest code open
		 * to user calls. So setInfraredBrightness is FIRST_CALL_TRANSACTION + 0 and
		 * isScreenOffVideoMode is + 60, sixty-one codes in all. Only the number tells the receiver
		 * which method to run. A proxy and a stub that disagree on one offset would run the wrong
		 * method with misread arguments, and neither side would detect it.
		 */
		static final int TRANSACTION_setInfraredBrightness = (FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getInfraredBrightness = (FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setIRCutEnabled = (FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getIRCutEnabled = (FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setCameraMode = (FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getCameraMode = (FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_switchMic = (FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getMicState = (FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_setSystemUIPanelDragDownEnable = (FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_isSystemUIPanelDragDownEnable = (FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_lockDevice = (FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_unlockDevice = (FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_shutdown = (FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_goToSleep = (FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_wakeUp = (FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_resetDevice = (FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_destroyDevice = (FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_setBluetoothEnabled = (FIRST_CALL_TRANSACTION + 17);	
		static final int TRANSACTION_getBluetoothEnabled = (FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_setWifiEnabled = (FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_getWifiEnabled = (FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_setGPSEnabled = (FIRST_CALL_TRANSACTION + 21);	
		static final int TRANSACTION_getGPSEnabled = (FIRST_CALL_TRANSACTION + 22);
		static final int TRANSACTION_setNFCEnabled = (FIRST_CALL_TRANSACTION + 23);	
		static final int TRANSACTION_getNFCEnabled = (FIRST_CALL_TRANSACTION + 24);
		static final int TRANSACTION_setAirplaneModeOn = (FIRST_CALL_TRANSACTION + 25);
		static final int TRANSACTION_getAirplaneModeOn = (FIRST_CALL_TRANSACTION + 26);
		static final int TRANSACTION_setCameraEnabled = (FIRST_CALL_TRANSACTION + 27);
		static final int TRANSACTION_getCameraEnabled = (FIRST_CALL_TRANSACTION + 28);
		static final int TRANSACTION_setLaserLightEnabled = (FIRST_CALL_TRANSACTION + 29);
		static final int TRANSACTION_getLaserLightEnabled = (FIRST_CALL_TRANSACTION + 30);
		static final int TRANSACTION_setWarningLightEnabled = (FIRST_CALL_TRANSACTION + 31);
		static final int TRANSACTION_getWarningLightEnabled = (FIRST_CALL_TRANSACTION + 32);
		static final int TRANSACTION_setSystemLedEnabled = (FIRST_CALL_TRANSACTION + 33);
		/**
		 * This is the only code whose request carries two arguments of different kinds: an int
		 * color, then a boolean encoded as an int.
		 */
		static final int TRANSACTION_setLedColor = (FIRST_CALL_TRANSACTION + 34);
		/**
		 * This request carries three ints and expects no result, so its reply holds only the
		 * exception header.
		 */
		static final int TRANSACTION_setFlash = (FIRST_CALL_TRANSACTION + 35);
		static final int TRANSACTION_enableAdb = (FIRST_CALL_TRANSACTION + 36);
		static final int TRANSACTION_getAdbEnable = (FIRST_CALL_TRANSACTION + 37);
		static final int TRANSACTION_getAdbOpened = (FIRST_CALL_TRANSACTION + 38);
		static final int TRANSACTION_openOrCloseAdb = (FIRST_CALL_TRANSACTION + 39);
		static final int TRANSACTION_getAdbConfirmSkiped = (FIRST_CALL_TRANSACTION + 40);
		static final int TRANSACTION_skipAdbConfirm = (FIRST_CALL_TRANSACTION + 41);
		static final int TRANSACTION_getUMOpened = (FIRST_CALL_TRANSACTION + 42);
		static final int TRANSACTION_openOrCloseUMS = (FIRST_CALL_TRANSACTION + 43);
		static final int TRANSACTION_getCDROMOpened = (FIRST_CALL_TRANSACTION + 44);
		static final int TRANSACTION_openOrCloseCDROM = (FIRST_CALL_TRANSACTION + 45);
		static final int TRANSACTION_openOrCloseMtp = (FIRST_CALL_TRANSACTION + 46);
		static final int TRANSACTION_getMTPOpened = (FIRST_CALL_TRANSACTION + 47);
		/**
		 * This code and setTime are the only ones that move a 64-bit value, so both sides must use
		 * the long variants of Parcel's read and write calls.
		 */
		static final int TRANSACTION_getBootTime = (FIRST_CALL_TRANSACTION + 48);
		static final int TRANSACTION_setTime = (FIRST_CALL_TRANSACTION + 49);
		static final int TRANSACTION_getExternalCameraIn = (FIRST_CALL_TRANSACTION + 50);
		static final int TRANSACTION_skipExteranlCameraConfirm = (FIRST_CALL_TRANSACTION + 51);
		static final int TRANSACTION_setChargeNotLimit = (FIRST_CALL_TRANSACTION + 52);
		static final int TRANSACTION_setGsensorSensitivity = (FIRST_CALL_TRANSACTION + 53);
		static final int TRANSACTION_getGsensorSensitivity = (FIRST_CALL_TRANSACTION + 54);
		static final int TRANSACTION_getLightValue = (FIRST_CALL_TRANSACTION + 55);
		static final int TRANSACTION_setShakeEnable = (FIRST_CALL_TRANSACTION + 56);
		static final int TRANSACTION_justCloseBacklightWhenSleep = (FIRST_CALL_TRANSACTION + 57);
		static final int TRANSACTION_isJustCloseBacklightWhenSleep = (FIRST_CALL_TRANSACTION + 58);
		static final int TRANSACTION_startScreenOffVideoMode = (FIRST_CALL_TRANSACTION + 59);
		/**
		 * This is the last code assigned. The switch in onTransact has one case for each of the
		 * sixty-one codes, and any other value reaches its default branch.
		 */
		static final int TRANSACTION_isScreenOffVideoMode = (FIRST_CALL_TRANSACTION + 60);
		
		/**
		 * Registering this object under DESCRIPTOR is what lets queryLocalInterface on this binder
		 * return it. Without that registration, asInterface would wrap even an in-process service
		 * in a Proxy, and every local call would be marshalled through parcels.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local implementation if the binder lives in this process,
		 * otherwise a proxy that forwards calls over the binder.
		 */
		public static MmiService asInterface(IBinder binder) {
			// A null binder yields null rather than a Proxy around nothing, so callers must check
			// the result before using it.
			if (binder == null) {
				return null;
			}
			// For a binder living in this process, this returns the object attached in the Stub
			// constructor. For a binder from another process it returns null.
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// The instanceof test guards the cast. If a local object registered under the same
			// descriptor is not an MmiService, control falls through to the Proxy path instead of
			// throwing ClassCastException.
			if (localInterface != null && localInterface instanceof MmiService) {
				return (MmiService) localInterface;
			}
			// A new Proxy is created on each call. It keeps nothing but the binder, so several
			// proxies for the same binder behave identically.
			return new Proxy(binder);
		}

		/**
		 * For remote callers this runs on a binder thread. Every method case follows the same
		 * order: check the token, read the arguments in the order the proxy wrote them, call the
		 * implementation, write the no-exception header and then any result. Returning true marks
		 * the code as handled.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// The transaction code alone selects the case. In-process callers never reach this
			// switch, because asInterface handed them the Stub directly.
			switch (code) {
			case TRANSACTION_setInfraredBrightness: {
				// enforceInterface reads the token that writeInterfaceToken put first and throws
				// SecurityException if it is not DESCRIPTOR. It must stay ahead of every argument
				// read, because it also moves the read position past the token.
				data.enforceInterface(DESCRIPTOR);
				
				// The brightness is passed on exactly as the proxy wrote it. This layer applies no
				// bounds, so any range rule belongs to the implementation.
				int brightness = data.readInt();
				boolean result = this.setInfraredBrightness(brightness);
				
				// The header must come before the result because the proxy calls readException
				// before readInt. With the order reversed, a false result, written as 0, would be
				// taken as the header and the header as the result.
				reply.writeNoException();
				reply.writeInt((result?1:0));
                return true;
			}
			case TRANSACTION_getInfraredBrightness: {
				
				data.enforceInterface(DESCRIPTOR);
				// No argument follows the token for this getter, so the implementation is called
				// straight after the check.
				int result = this.getInfraredBrightness();
				
				reply.writeNoException();
				// The int is written verbatim, so negative error values from the implementation
				// reach the caller unchanged.
				reply.writeInt(result);
                return true;
			}
			case TRANSACTION_setIRCutEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				// Booleans travel as ints and are decoded with != 0. A raw 1 or 7 both enable, and
				// only 0 disables.
				boolean enabled = data.readInt() != 0;
				boolean result = this.setIRCutEnabled(enabled);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
                return true;				
			}
			case TRANSACTION_getIRCutEnabled: {
				data.enforceInterface(DESCRIPTOR);
				// This getter returns an int, not a boolean. It is written raw so that all of its
				// states, the error value included, reach the client.
				int result = this.getIRCutEnabled();
				
				reply.writeNoException();
				reply.writeInt(result);
                return true;					
			}
			case TRANSACTION_setCameraMode: {
				data.enforceInterface(DESCRIPTOR);
				
				// The mode is an opaque int. Its meaning is fixed by the implementation, not by
				// this transport code.
				int mode = data.readInt();
				boolean result = this.setCameraMode(mode);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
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
				
				// The proxy writes 1 for true and 0 for false, and this line turns it back into a
				// boolean before the call.
				boolean on = data.readInt() != 0;
				boolean result = this.switchMic(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_getMicState: {
				data.enforceInterface(DESCRIPTOR);
				// The microphone state packs several combinations into one int, so the reply
				// carries the number itself rather than a 1/0 flag.
				int result = this.getMicState();
				
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setSystemUIPanelDragDownEnable: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean enable = data.readInt() != 0;
				boolean result = this.setSystemUIPanelDragDownEnable(enable);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
                return true;				
			}
			case TRANSACTION_isSystemUIPanelDragDownEnable: {
				data.enforceInterface(DESCRIPTOR);
				
				// Argument-free getters read nothing after enforceInterface. The boolean result is
				// narrowed back to 1 or 0 for the wire.
				boolean result = this.isSystemUIPanelDragDownEnable();
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
			}
			case TRANSACTION_lockDevice: {
				data.enforceInterface(DESCRIPTOR);
				// lockDevice and unlockDevice take no arguments and report success as a 1/0 int.
				boolean result = this.lockDevice();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
			}
			case TRANSACTION_unlockDevice: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.unlockDevice();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
			}
			case TRANSACTION_shutdown: {
				data.enforceInterface(DESCRIPTOR);
				// The confirm flag is decoded inline. shutdown returns void, so the reply holds
				// only the no-exception header, and the proxy reads nothing after readException.
				this.shutdown(data.readInt() != 0);
				
				reply.writeNoException();
                return true;				
			}
			case TRANSACTION_goToSleep: {
				data.enforceInterface(DESCRIPTOR);
				// Even a void call writes the no-exception header, so that the proxy's
				// readException finds the header it expects at the start of the reply.
				this.goToSleep();
				
				reply.writeNoException();
                return true;
			}
			case TRANSACTION_wakeUp: {
				
				data.enforceInterface(DESCRIPTOR);
				// The call is synchronous. The caller's transact returns only after wakeUp here
				// has returned and the header has been written.
				this.wakeUp();
				
				reply.writeNoException();
                return true;
			}
			case TRANSACTION_resetDevice: {
				
				data.enforceInterface(DESCRIPTOR);
				// If resetDevice throws a RuntimeException, control leaves before
				// writeNoException, so no success header is written for that call.
				this.resetDevice();
				
				reply.writeNoException();
                return true;
			}
			case TRANSACTION_destroyDevice: {
				
				data.enforceInterface(DESCRIPTOR);
				// Like the other void commands, destroyDevice takes no arguments and sends back
				// only the exception header.
				this.destroyDevice();
				
				reply.writeNoException();
                return true;	
			}
			case TRANSACTION_setBluetoothEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				// Every setter from here through setShakeEnable that takes one flag reads it the
				// same way and answers with a 1/0 success int.
				boolean enable = data.readInt() != 0;
				boolean result = this.setBluetoothEnabled(enable);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
                return true;				
			}
			case TRANSACTION_getBluetoothEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				// The boolean comes back as 1 or 0, and the proxy widens it again with readInt()
				// != 0.
				boolean result = this.getBluetoothEnabled();
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
			}
			case TRANSACTION_setWifiEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				// A proxy call setWifiEnabled(true) writes 1, which decodes here to enable = true.
				// A call with false writes 0 and decodes to false.
				boolean enable = data.readInt() != 0;
				boolean result = this.setWifiEnabled(enable);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
			}
			case TRANSACTION_getWifiEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				// The Wi-Fi state needs no argument, so only the token precedes the call.
				boolean result = this.getWifiEnabled();
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
			}
			case TRANSACTION_setGPSEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean enable = data.readInt() != 0;
				// The GPS setter follows the same one-flag pattern as the other radio setters.
				boolean result = this.setGPSEnabled(enable);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_getGPSEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				// The GPS getter returns a plain boolean, unlike the NFC getter below.
				boolean result = this.getGPSEnabled();
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_setNFCEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean enable = data.readInt() != 0;
				// The NFC setter takes a flag, but its getter returns an int, so the two do not
				// mirror each other's types.
				boolean result = this.setNFCEnabled(enable);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_getNFCEnabled: {
				data.enforceInterface(DESCRIPTOR);				
				// getNFCEnabled returns an int state, written raw. A caller that tests it with !=
				// 0 would count every nonzero state, the negative error value included, as
				// enabled.
				int result = this.getNFCEnabled();
				
				reply.writeNoException();
				reply.writeInt(result);
				return true;
				
			}
			case TRANSACTION_setAirplaneModeOn: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean on = data.readInt() != 0;
				// The airplane-mode flag is decoded with the same != 0 rule as the other flags.
				boolean result = this.setAirplaneModeOn(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_getAirplaneModeOn: {
				data.enforceInterface(DESCRIPTOR);				
				// The airplane-mode getter is boolean, so its result is folded to 1 or 0 before
				// sending.
				boolean result = this.getAirplaneModeOn();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
				
			}
			case TRANSACTION_setCameraEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean on = data.readInt() != 0;
				// The camera on/off flag goes straight to the implementation with no further
				// checks at this layer.
				boolean result = this.setCameraEnabled(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_getCameraEnabled: {
				data.enforceInterface(DESCRIPTOR);				
				// The camera state has two values only, carried as a 1/0 int.
				boolean result = this.getCameraEnabled();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
				
			}
			case TRANSACTION_setLaserLightEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean on = data.readInt() != 0;
				// The laser flag follows the shared flag encoding, so only 0 turns it off.
				boolean result = this.setLaserLightEnabled(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_getLaserLightEnabled: {
				data.enforceInterface(DESCRIPTOR);				
				// The laser getter returns a boolean folded to 1/0, while the warning-light getter
				// below returns a raw int.
				boolean result = this.getLaserLightEnabled();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_setWarningLightEnabled: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean on = data.readInt() != 0;
				// The warning-light setter takes a boolean, but its getter returns an int with an
				// error value.
				boolean result = this.setWarningLightEnabled(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_getWarningLightEnabled: {
				data.enforceInterface(DESCRIPTOR);				
				// The int is written unchanged. A -1 here reaches the client as -1 rather than
				// being turned into true.
				int result = this.getWarningLightEnabled();
				
				reply.writeNoException();
				reply.writeInt(result);
				return true;				
			}
			case TRANSACTION_setSystemLedEnabled: {
				data.enforceInterface(DESCRIPTOR);				
				boolean on = data.readInt() != 0;
				// This setter returns void, so unlike its neighbours no result int is written. The
				// proxy matches this by reading only the exception header.
				this.setSystemLedEnabled(on);
				
				reply.writeNoException();
				
				return true;				
			}
			case TRANSACTION_setLedColor: {
				data.enforceInterface(DESCRIPTOR);
				
				// The two arguments are read in the order the proxy writes them: color first, then
				// the flag. For example, setLedColor(2, true) on the proxy writes 2 then 1, which
				// decode here to color 2 and on = true. Swapping the order on either side would
				// feed the flag into color.
				int color = data.readInt();
				boolean on = data.readInt() != 0;
				boolean result = this.setLedColor(color, on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;	
			}
			case TRANSACTION_setFlash: {
				data.enforceInterface(DESCRIPTOR);				
				// The three ints are read by position only: type, time_on, time_off. This matches
				// the proxy's write order, and the wire carries no names to catch a mismatch.
				int type =  data.readInt();
				int time_on = data.readInt();
				int time_off = data.readInt();
				
				// setFlash returns void, so only the header follows.
				this.setFlash(type, time_on, time_off);
				
				reply.writeNoException();
				return true;				
			}
			case TRANSACTION_enableAdb: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				// enableAdb reports success as a 1/0 int, while skipAdbConfirm below returns
				// nothing.
				boolean result = this.enableAdb(enable);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_getAdbEnable: {
				data.enforceInterface(DESCRIPTOR);
				// getAdbEnable and getAdbOpened are separate transactions with separate codes,
				// each answered by its own implementation method.
				boolean result = this.getAdbEnable();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_getAdbOpened: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean result = this.getAdbOpened();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_openOrCloseAdb: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean on = data.readInt() != 0;
				// The open/close flag for Adb follows the shared flag rule, and the result is the
				// success of the switch.
				boolean result = this.openOrCloseAdb(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_getAdbConfirmSkiped: {
				data.enforceInterface(DESCRIPTOR);
				
				// The skip state of the Adb confirmation is read with no arguments and sent back
				// as a 1/0 int.
				boolean result = this.getAdbConfirmSkiped();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_skipAdbConfirm: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean on = data.readInt() != 0;
				// skipAdbConfirm returns void, so no result follows the header, unlike
				// skipExteranlCameraConfirm further down, which reports success.
				this.skipAdbConfirm(on);
				
				reply.writeNoException();
				return true;					
			}
			case TRANSACTION_getUMOpened: {
				data.enforceInterface(DESCRIPTOR);
				// The UMS, CDROM and MTP getters all follow the boolean-getter pattern: no
				// arguments and a 1/0 reply.
				boolean result = this.getUMOpened();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_openOrCloseUMS: {
				data.enforceInterface(DESCRIPTOR);
				boolean on = data.readInt() != 0;
				// The UMS, CDROM and Mtp switches each read one flag and return their success as a
				// 1/0 int.
				boolean result = this.openOrCloseUMS(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;		
			}
			case TRANSACTION_getCDROMOpened: {
				data.enforceInterface(DESCRIPTOR);
				
				boolean result = this.getCDROMOpened();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_openOrCloseCDROM: {
				data.enforceInterface(DESCRIPTOR);
				boolean on = data.readInt() != 0;
				boolean result = this.openOrCloseCDROM(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_openOrCloseMtp: {
				data.enforceInterface(DESCRIPTOR);
				boolean on = data.readInt() != 0;
				// The open/close call for Mtp has a lower code than its getter, unlike the UMS and
				// CDROM pairs, where the getter comes first. The case labels, not the order of the
				// cases, decide the routing.
				boolean result = this.openOrCloseMtp(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_getMTPOpened: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.getMTPOpened();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;	
			}
			case TRANSACTION_getBootTime: {
				data.enforceInterface(DESCRIPTOR);
				// getBootTime is the one 64-bit result. It is written with writeLong, and the
				// proxy must read it with readLong, because readInt would take only four of its
				// eight bytes.
				long result = this.getBootTime();
				
				reply.writeNoException();
				reply.writeLong(result);
				return true;				
			}
			case TRANSACTION_setTime: {
				data.enforceInterface(DESCRIPTOR);
				// The time argument is a long, read with readLong to match the proxy's writeLong.
				// Its unit is left to the implementation.
				long time = data.readLong();
				this.setTime(time);
				
				reply.writeNoException();
				return true;					
			}
			case TRANSACTION_getExternalCameraIn: {
				data.enforceInterface(DESCRIPTOR);
				// Whether an external camera is present is reported as a boolean folded to 1/0.
				boolean result = this.getExternalCameraIn();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_skipExteranlCameraConfirm: {
				data.enforceInterface(DESCRIPTOR);
				boolean on = data.readInt() != 0;
				// This skip setter reports success, unlike skipAdbConfirm, so a result int follows
				// the header.
				boolean result = this.skipExteranlCameraConfirm(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_setChargeNotLimit: {
				data.enforceInterface(DESCRIPTOR);
				
				// The flag is handed to setChargeNotLimit unchanged. In the proxy the parameter is
				// named disable, but the wire carries only 1 or 0.
				boolean on = data.readInt() != 0;
				boolean result = this.setChargeNotLimit(on);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
			}
			case TRANSACTION_setGsensorSensitivity: {
				data.enforceInterface(DESCRIPTOR);
				
				int level = data.readInt();
				// The sensitivity level is an unchecked int, forwarded as the proxy wrote it.
				boolean result = this.setGsensorSensitivity(level);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;					
			}
			case TRANSACTION_getGsensorSensitivity: {
				data.enforceInterface(DESCRIPTOR);
				// The sensitivity getter returns an int, so any error value is written raw,
				// without folding.
				int result = this.getGsensorSensitivity();
				
				reply.writeNoException();
				reply.writeInt(result);
				return true;				
			}
			case TRANSACTION_getLightValue: {
				data.enforceInterface(DESCRIPTOR);
				// The light reading is a raw int. As with the other int getters, 0 is a valid
				// reading here, not false.
				int result = this.getLightValue();
				
				reply.writeNoException();
				reply.writeInt(result);
				return true;				
			}
			case TRANSACTION_setShakeEnable: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				// The shake switch reads one flag and reports success as 1/0.
				boolean result = this.setShakeEnable(enable);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_justCloseBacklightWhenSleep: {
				data.enforceInterface(DESCRIPTOR);
				boolean enable = data.readInt() != 0;
				// The backlight-on-sleep switch and its getter below form a set/read pair over
				// separate codes.
				boolean result = this.justCloseBacklightWhenSleep(enable);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_isJustCloseBacklightWhenSleep: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isJustCloseBacklightWhenSleep();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;				
			}
			case TRANSACTION_startScreenOffVideoMode: {
				data.enforceInterface(DESCRIPTOR);
				boolean start = data.readInt() != 0;
				// The start flag turns the screen-off video mode on when nonzero and off when 0.
				boolean result = this.startScreenOffVideoMode(start);
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
			}
			case TRANSACTION_isScreenOffVideoMode: {
				data.enforceInterface(DESCRIPTOR);
				// This is the last method case. Like every getter here, it sends only the token
				// and receives the header plus one int.
				boolean result = this.isScreenOffVideoMode();
				
				reply.writeNoException();
				reply.writeInt((result?1:0));
				return true;
			}
			// INTERFACE_TRANSACTION is the framework's request for the descriptor. It carries no
			// token, so it is answered without enforceInterface, and the string is written without
			// a no-exception header.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			
			// Codes with no case here go to Binder.onTransact. It handles the framework's own
			// codes and returns false for unknown ones.
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * A local service is its own binder, so the Stub returns this, the same object asInterface
		 * would find by its descriptor.
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Client-side implementation, used when the service lives in another process. Every method
		 * obtains fresh parcels, writes the token and arguments, transacts with its code and
		 * decodes the reply, so no state carries over between calls.
		 */
		private static class Proxy implements MmiService {
			/**
			 * The remote binder that every call is sent through. It is set once in the constructor
			 * and handed out by asBinder.
			 */
			private IBinder mRemote;

			/**
			 * The proxy takes the binder as given. asInterface has already ruled out null and
			 * local objects before creating one.
			 */
			Proxy(IBinder remote) {
				mRemote = remote;
			}

			/**
			 * Returns the remote binder rather than this, so passing the proxy's binder onward
			 * hands over the service itself, not a wrapper around it.
			 */
			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Returns the same token that every request writes first and the stub checks.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean setInfraredBrightness(int brightness)
					throws RemoteException {
				// Both parcels come from Parcel's shared pool. They are given back in the finally
				// block, so they are returned even when transact throws RemoteException because
				// the service's process has died.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					// The token goes first because the stub's enforceInterface reads it before any
					// argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(brightness);
					
					// Flags 0 makes this a synchronous two-way call: the calling thread blocks
					// until the stub has written the reply.
					mRemote.transact(TRANSACTION_setInfraredBrightness, _data,
							_reply, 0);
					
					// readException checks the reply header and rethrows any exception the service
					// reported. It must run before readInt, which would otherwise read the header
					// as the result.
					_reply.readException();
					// The stub writes 1 or 0, and any nonzero value is taken as success.
					boolean result = (_reply.readInt() != 0);
					return result;
				} finally {
					// Recycling clears the parcels and returns them to the pool. The result has
					// already been read into a local, so returning it after the finally has run is
					// still correct.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getInfraredBrightness() throws RemoteException {
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getInfraredBrightness, _data, _reply,
							0);
					_reply.readException();
					// The int is returned as the stub wrote it. Error values are passed to the
					// caller, not turned into exceptions.
					int result = _reply.readInt();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setIRCutEnabled(boolean on) throws RemoteException {
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The flag becomes 1 or 0 here, the form the stub decodes with != 0.
					_data.writeInt((on == true) ? 1 : 0);
					mRemote.transact(TRANSACTION_setIRCutEnabled, _data,
							_reply, 0);
					
					_reply.readException();
					boolean result = (_reply.readInt() != 0);
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}	
			}

			@Override
			public int getIRCutEnabled() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getIRCutEnabled, _data, _reply,
							0);
					_reply.readException();
					// The IRCut state is read as a raw int, so the caller sees every state the
					// service can report, not just on or off.
					int result = _reply.readInt();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setCameraMode(int mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The mode is written after the token as the only argument, matching the
					// single readInt in the stub's case.
					_data.writeInt(mode);
					mRemote.transact(TRANSACTION_setCameraMode, _data,
							_reply, 0);
					
					_reply.readException();
					boolean result = (_reply.readInt() != 0);
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getCameraMode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getCameraMode, _data,
							_reply, 0);
					
					_reply.readException();
					int result = _reply.readInt();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean switchMic(boolean on) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The microphone flag is encoded as 1 or 0 before the transaction.
					_data.writeInt((on == true) ? 1 : 0);
					mRemote.transact(TRANSACTION_switchMic, _data,
							_reply, 0);
					
					_reply.readException();
					boolean result = (_reply.readInt() != 0);
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getMicState() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getMicState, _data,
							_reply, 0);
					
					_reply.readException();
					// The packed microphone state is returned as a plain int. Decoding its
					// combinations is left to the caller.
					int result = _reply.readInt();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setSystemUIPanelDragDownEnable(boolean enable)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The drag-down flag becomes 1 or 0, matching the stub's != 0 decode.
					_data.writeInt((enable == true) ? 1 : 0);
					mRemote.transact(TRANSACTION_setSystemUIPanelDragDownEnable, _data,
							_reply, 0);
					
					_reply.readException();
					boolean result = (_reply.readInt() != 0);
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isSystemUIPanelDragDownEnable()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_isSystemUIPanelDragDownEnable, _data,
							_reply, 0);
					_reply.readException();
					// The reply int is widened back to a boolean. For example, 1 gives true and 0
					// gives false.
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean lockDevice() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// Only the token is sent. lockDevice has no arguments, and its success comes
					// back as a 1/0 int.
					mRemote.transact(TRANSACTION_lockDevice, _data,
							_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean unlockDevice() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// unlockDevice sends the same argument-free request shape as lockDevice, under
					// its own code.
					mRemote.transact(TRANSACTION_unlockDevice, _data,
							_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void shutdown(boolean confirm) throws RemoteException {
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The confirm flag is the only argument, and it is encoded as 1 or 0.
					_data.writeInt((confirm == true) ? 1 : 0);
					mRemote.transact(TRANSACTION_shutdown, _data,
							_reply, 0);
					
					// For void calls no result follows the header, so readException alone reports
					// a failure from the service.
					_reply.readException();
					
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void goToSleep() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// goToSleep sends only the token. The call still blocks until the service
					// replies.
					mRemote.transact(TRANSACTION_goToSleep, _data,
							_reply, 0);
					
					_reply.readException();
					
				} finally {
					_reply.recycle();
					_data.recycle();
				}	
			}

			@Override
			public void wakeUp() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// wakeUp has the same shape as goToSleep: a token-only request and a
					// header-only reply.
					mRemote.transact(TRANSACTION_wakeUp, _data,
							_reply, 0);
					
					_reply.readException();
					
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void resetDevice() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// resetDevice returns once the service has sent back the header for this
					// request.
					mRemote.transact(TRANSACTION_resetDevice, _data,
							_reply, 0);
					
					_reply.readException();
					
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void destroyDevice() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// destroyDevice uses the token-only request form shared by the void commands.
					mRemote.transact(TRANSACTION_destroyDevice, _data,
							_reply, 0);
					
					_reply.readException();
					
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				
			}

			@Override
			public boolean setBluetoothEnabled(boolean enable)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The Bluetooth flag is encoded as 1 or 0. The reply's int reports whether the
					// change succeeded.
					_data.writeInt((enable == true) ? 1 : 0);
					
					mRemote.transact(TRANSACTION_setBluetoothEnabled, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getBluetoothEnabled() throws RemoteException {
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getBluetoothEnabled, _data,
							_reply, 0);
					
					_reply.readException();
					// A Bluetooth reply of 0 means disabled, and any other value means enabled.
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setWifiEnabled(boolean enable)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((enable == true) ? 1 : 0);
					
					// setWifiEnabled follows the one-flag, boolean-result pattern used by the
					// radio setters.
					mRemote.transact(TRANSACTION_setWifiEnabled, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}	
			}

			@Override
			public boolean getWifiEnabled() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getWifiEnabled, _data,
							_reply, 0);
					
					_reply.readException();
					// The Wi-Fi state arrives as 1 or 0 and is compared with 0 to rebuild the
					// boolean.
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setGPSEnabled(boolean enable)
					throws RemoteException {
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((enable == true) ? 1 : 0);
					
					// The GPS flag, encoded as 1 or 0, is the only argument after the token.
					mRemote.transact(TRANSACTION_setGPSEnabled, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getGPSEnabled() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getGPSEnabled, _data,
							_reply, 0);
					
					_reply.readException();
					// The GPS reply is folded to a boolean here, unlike the NFC reply, which stays
					// an int.
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setNFCEnabled(boolean enable)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((enable == true) ? 1 : 0);
					
					// The NFC setter sends a flag, but the matching getter returns a state code,
					// not a boolean.
					mRemote.transact(TRANSACTION_setNFCEnabled, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getNFCEnabled() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getNFCEnabled, _data,
							_reply, 0);
					
					_reply.readException();
					// The NFC state is returned as a raw int, so callers must compare it with the
					// specific state values, not test it for nonzero.
					final int result = _reply.readInt();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setAirplaneModeOn(boolean on)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The airplane-mode flag is encoded as 1 or 0 in the same way as the other
					// setters.
					_data.writeInt((on == true) ? 1 : 0);
					
					mRemote.transact(TRANSACTION_setAirplaneModeOn, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getAirplaneModeOn() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getAirplaneModeOn, _data,
							_reply, 0);
					
					_reply.readException();
					// A reply of 0 means airplane mode is off, and any nonzero value means it is
					// on.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setCameraEnabled(boolean on)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((on == true) ? 1 : 0);
					
					// The camera on/off flag is sent as 1 or 0, and the result int reports
					// success.
					mRemote.transact(TRANSACTION_setCameraEnabled, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getCameraEnabled() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getCameraEnabled, _data,
							_reply, 0);
					
					_reply.readException();
					// The camera state is rebuilt with readInt() != 0.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setLaserLightEnabled(boolean on)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((on == true) ? 1 : 0);
					
					// The laser flag is written as 1 or 0 before the transaction.
					mRemote.transact(TRANSACTION_setLaserLightEnabled, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getLaserLightEnabled() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getLaserLightEnabled, _data,
							_reply, 0);
					
					_reply.readException();
					// The laser state comes back as a 1/0 int and is returned as a boolean.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setWarningLightEnabled(boolean on)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((on == true) ? 1 : 0);
					
					// The warning-light flag uses the standard 1/0 encoding.
					mRemote.transact(TRANSACTION_setWarningLightEnabled, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getWarningLightEnabled() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getWarningLightEnabled, _data,
							_reply, 0);
					
					_reply.readException();
					// The warning-light state is returned as a raw int, so the error value stays
					// distinguishable from off.
					final int result = _reply.readInt();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setSystemLedEnabled(boolean enable)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((enable == true) ? 1 : 0);
					
					// The system LED flag is sent as 1 or 0. The call returns nothing.
					mRemote.transact(TRANSACTION_setSystemLedEnabled, _data,_reply, 0);
					
					// Only the exception header is read, because the stub writes no result for
					// this void setter.
					_reply.readException();

				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setLedColor(int color, boolean on)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The color is written before the flag. The stub reads them in this order, so
					// the two writes must not be swapped.
					_data.writeInt(color);
					_data.writeInt((on == true) ? 1 : 0);
					
					mRemote.transact(TRANSACTION_setLedColor, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setFlash(int type, int time_on, int time_off)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The three ints must be written in this exact order, type, time_on, time_off,
					// to line up with the stub's three positional reads.
					_data.writeInt(type);
					_data.writeInt(time_on);
					_data.writeInt(time_off);
					
					mRemote.transact(TRANSACTION_setFlash, _data,_reply, 0);
					
					// setFlash expects no result, so reading the header completes the call.
					_reply.readException();

				} finally {
					_reply.recycle();
					_data.recycle();
				}			
			}

			@Override
			public boolean enableAdb(boolean enable) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((enable == true) ? 1 : 0);
					
					// The Adb enable flag is sent as 1 or 0, and the reply reports success.
					mRemote.transact(TRANSACTION_enableAdb, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getAdbEnable() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getAdbEnable, _data,
							_reply, 0);
					
					_reply.readException();
					// The Adb enable state comes back as a 1/0 int and is returned as a boolean.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getAdbOpened() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getAdbOpened, _data,
							_reply, 0);
					
					_reply.readException();
					// getAdbOpened uses its own code, separate from getAdbEnable, so each reaches
					// a different implementation method.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean openOrCloseAdb(boolean on) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((on == true) ? 1 : 0);
					
					// The open/close flag for Adb is encoded as 1 or 0, and the reply's int gives
					// the outcome.
					mRemote.transact(TRANSACTION_openOrCloseAdb, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getAdbConfirmSkiped() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getAdbConfirmSkiped, _data,
							_reply, 0);
					
					_reply.readException();
					// The skip state of the Adb confirmation is read as 1/0 and returned as a
					// boolean.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void skipAdbConfirm(boolean skip) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((skip == true) ? 1 : 0);
					
					// The skip flag is the only argument, and this call returns void.
					mRemote.transact(TRANSACTION_skipAdbConfirm, _data,_reply, 0);
					
					// Only the header is read, matching the stub, which writes no result for
					// skipAdbConfirm.
					_reply.readException();

				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getUMOpened() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getUMOpened, _data,
							_reply, 0);
					
					_reply.readException();
					// The UMS state comes back as a 1/0 int and is returned as a boolean.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean openOrCloseUMS(boolean open)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((open == true) ? 1 : 0);
					
					// The UMS open flag is written as 1 or 0, and success comes back in the reply.
					mRemote.transact(TRANSACTION_openOrCloseUMS, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getCDROMOpened() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getCDROMOpened, _data,
							_reply, 0);
					
					_reply.readException();
					// The CDROM state is rebuilt from the reply int with != 0.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean openOrCloseCDROM(boolean open)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((open == true) ? 1 : 0);
					
					// The CDROM open flag uses the standard 1/0 encoding.
					mRemote.transact(TRANSACTION_openOrCloseCDROM, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean openOrCloseMtp(boolean open)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeInt((open == true) ? 1 : 0);
					
					// The open flag for Mtp is sent as 1 or 0 under the Mtp switch code.
					mRemote.transact(TRANSACTION_openOrCloseMtp, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getMTPOpened() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getMTPOpened, _data,
							_reply, 0);
					
					_reply.readException();
					// The MTP state arrives as a 1/0 int and is returned as a boolean.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public long getBootTime() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getBootTime, _data,
							_reply, 0);
					
					_reply.readException();
					// readLong matches the stub's writeLong and takes all eight bytes of the boot
					// time.
					final long result = _reply.readLong();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setTime(long time) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The time is written as a full long, so no part of it is lost on the way to
					// the stub's readLong.
					_data.writeLong(time);
					
					mRemote.transact(TRANSACTION_setTime, _data,_reply, 0);
					
					// setTime returns void, so reading the header is the whole reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getExternalCameraIn() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getExternalCameraIn, _data,
							_reply, 0);
					
					_reply.readException();
					// Presence of the external camera comes back as a 1/0 int and is returned as a
					// boolean.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean skipExteranlCameraConfirm(boolean skip)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The skip flag is encoded as 1 or 0. Unlike skipAdbConfirm, this call returns
					// a success value.
					_data.writeInt((skip == true) ? 1 : 0);
					
					mRemote.transact(TRANSACTION_skipExteranlCameraConfirm, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setChargeNotLimit(boolean disable)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The disable flag is written as 1 or 0. The stub receives it without its
					// name, as a plain flag.
					_data.writeInt((disable == true) ? 1 : 0);
					
					mRemote.transact(TRANSACTION_setChargeNotLimit, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setGsensorSensitivity(int level)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The sensitivity level is written as is, and the reply reports whether it was
					// accepted.
					_data.writeInt(level);
					
					mRemote.transact(TRANSACTION_setGsensorSensitivity, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getGsensorSensitivity() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getGsensorSensitivity, _data,
							_reply, 0);
					
					_reply.readException();
					// The sensitivity is returned as a raw int, so an error value is not folded
					// into a valid level.
					final int result = _reply.readInt();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public int getLightValue() throws RemoteException {
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_getLightValue, _data,
							_reply, 0);
					
					_reply.readException();
					// The light reading is passed through as a raw int, so 0 is a reading here,
					// not false.
					final int result = _reply.readInt();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}	
			}

			@Override
			public boolean setShakeEnable(boolean enable)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The shake flag is sent as 1 or 0, and the result int reports success.
					_data.writeInt((enable == true) ? 1 : 0);
					
					mRemote.transact(TRANSACTION_setShakeEnable, _data,_reply, 0);
					
					_reply.readException();
					boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean justCloseBacklightWhenSleep(boolean enable)
					throws RemoteException {
				
				Parcel _data = Parcel.obtain(); 
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The backlight flag is encoded as 1 or 0. Its current value can be read back
					// with isJustCloseBacklightWhenSleep.
					_data.writeInt((enable == true) ? 1 : 0);
					mRemote.transact(TRANSACTION_justCloseBacklightWhenSleep, _data,
							_reply, 0);
					
					_reply.readException();
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isJustCloseBacklightWhenSleep()
					throws RemoteException {
				
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_isJustCloseBacklightWhenSleep, _data,
							_reply, 0);
					
					_reply.readException();
					// The backlight-on-sleep setting comes back as 1/0 and is rebuilt as a
					// boolean.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean startScreenOffVideoMode(boolean start)
					throws RemoteException {
				
				Parcel _data = Parcel.obtain(); 
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					// The start flag is written as 1 to start and 0 to stop screen-off video mode.
					_data.writeInt((start == true) ? 1 : 0);
					mRemote.transact(TRANSACTION_startScreenOffVideoMode, _data,
							_reply, 0);
					
					_reply.readException();
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isScreenOffVideoMode() throws RemoteException {
				
				Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					mRemote.transact(TRANSACTION_isScreenOffVideoMode, _data,
							_reply, 0);
					
					_reply.readException();
					// The mode state is read with readInt() != 0, the same decoding every boolean
					// getter in this proxy uses.
					final boolean result = _reply.readInt() != 0;
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
		}
	}

	/**
	 * Set the brightness value of infrared led
	 * @param brightness - infrared light brightness
	 * @return - true:set infrared light brightness successfully
	 * 				<br>false:set infrared light brightness unsuccessfully
	 * @throws RemoteException
	 */
	public boolean setInfraredBrightness(int brightness)
			throws RemoteException;

	/**
	 * Get the brightness value of infrared led
	 * @return - infrared light brightness
	 * 				<br>-1 - get the value error
	 * @throws RemoteException
	 */
	public int getInfraredBrightness() throws RemoteException;

	/**
	 * Set IRCut status (enable/disable) of camera
	 * @param on - true:Enable IRCut of camera
	 * 				<br> false:Disable IRCut of camera
	 * @return - true:Set IRCut of camera successfully
	 * 				<br> false:Set IRCut of camera unsuccessfully
	 * @throws RemoteException
	 */
	public boolean setIRCutEnabled(boolean on) throws RemoteException;
	
	/**
	 * Get IRCut status(enabled/disabled) of camera
	 * @return - 1:IRCut of camera is enabled
	 * 				<br> 0:IRCut of camera is disabled
	 * 				<br>-1:Get IRCut status of camera unsuccessfully
	 * @throws RemoteException
	 */
	public int getIRCutEnabled() throws RemoteException;
	
	/**
	 * Set the camera mode of camera, the mode is equal to preference
	 * @param mode - the camera mode to set
	 * @return - true:Set camera mode successfully
	 * 				<br> false:Set camera mode unsuccessfully
	 * @throws RemoteException
	 */
	public boolean setCameraMode(int mode) throws RemoteException;
	
	/**
	 * Get the camera mode of camera, the mode is equal to preference
	 * @return - the mode the camera preference
	 * 			<br> -1:get camera mode error
	 * @throws RemoteException
	 */
	public int getCameraMode() throws RemoteException;
	
	/**
	 * Swicth the microphone of camera
	 * @param on - true:open the microphone of camera
	 * 				<br> false:close the microphone of camera
	 * @return - true:Switch microphone of camera successfully
	 * 				<br> false:Switch microphone of camera failed
	 * @throws RemoteException
	 */
	public boolean switchMic(boolean on) throws RemoteException;
	
	/**
	 * Get the state of microphone
	 * @return - 0:input and output is closed
	 * 			 <br>1:input is open, output is open
	 * 			 <br>2:input is open, output is closed
	 * 			 <br>3:input is closed, output is opened
	 * 			 <br>-1:get microphone state failed
	 * @throws RemoteException
	 */
	public int getMicState() throws RemoteException;
	
	/**
	 * Set the systemUI panel of the login page enble or disable to pull it down  
	 * @param enable:true - enable to pull it down
	 * 				<br> false - disable to pull it down
	 * @return - true:successfully to set
	 * 				<br>false:failed to set
	 * @throws RemoteException
	 */
	public boolean setSystemUIPanelDragDownEnable(boolean enable) throws RemoteException;
	
	/**
	 * Get to know whether the systemUI panel can be pull down
	 * @return - true:The systemUI panel can be pull down
	 * 				<br> false:The systemUI panel can't be pull down
	 * @throws RemoteException
	 */
	public boolean isSystemUIPanelDragDownEnable() throws RemoteException;
	
	/**
	 * Lock device:systemUI can't be pull down
	 * @return true:Lock device successfully
	 * 			<br> false:Lock device failed
	 * @throws RemoteException
	 */
	public boolean lockDevice() throws RemoteException;
	
	/**
	 * Unlock device: systemUI can be pull down
	 * @return	true:Unlock device successfully
	 * 			<br> false:Unlock device failed
	 * @throws RemoteException
	 */
	public boolean unlockDevice() throws RemoteException;
	
	/**
	 * Shutdown device
	 * @param confirm:shutdown device after confirm?
	 * @throws RemoteException
	 */
	public void shutdown(boolean confirm) throws RemoteException;
	
	/**
	 * Let device go to sleep.
	 * @throws RemoteException
	 */
	public void goToSleep() throws RemoteException;
	
	/**
	 * Wake up device.
	 * @throws RemoteException
	 */
	public void wakeUp() throws RemoteException;
	
	/**
	 * Reset device.
	 * @throws RemoteException
	 */
	public void resetDevice() throws RemoteException;
	
	/**
	 *  Destroy device.
	 * @throws RemoteException
	 */
	public void destroyDevice() throws RemoteException;
	
	/**
	 * Set bluetooth enabled or disabled.
	 * @param enable:true--enable   false--disable
	 * @return true:set successfully
	 * 		   false:set failed
	 * @throws RemoteException
	 */
	public boolean setBluetoothEnabled(boolean enable) throws RemoteException;
	
	/**
	 * Get bluetooth is enabled or not.
	 * @return true:enable
	 * 		   false:disable
	 * @throws RemoteException
	 */
	public boolean getBluetoothEnabled()throws RemoteException; 
	
	/**
	 * Set wifi enable or disable.
	 * @param enable:true--enable   false---disable
	 * @return true:set successfully
	 * 		   false:set failed
	 * @throws RemoteException
	 */
	public boolean setWifiEnabled(boolean enable) throws RemoteException;
	
	/**
	 * Get wifi is enabled or not.
	 * @return true:enable
	 * 		   false:disable
	 * @throws RemoteException
	 */
	public boolean getWifiEnabled() throws RemoteException;
	
	/**
	 * Set GPS enable or disable.
	 * @param enable:true--enable   false--disable
	 * @return true:set successfully
	 * 		   false:set failed
	 * @throws RemoteException
	 */
	public boolean setGPSEnabled(boolean enable) throws RemoteException;
	
	/**
	 * Get GPS is enabled or not.
	 * @return true:enable
	 * 		   false:disable
	 * @throws RemoteException
	 */
	public boolean getGPSEnabled() throws RemoteException;
	
	/**
	 * Set NFC enable or disable.
	 * @param enable:true--enable   false--disable
	 * @return true:set successfully
	 * 		   false:set failed
	 * @throws RemoteException
	 */
	public boolean setNFCEnabled(boolean enable) throws RemoteException;
	
	/**
	 *  Get NFC state.
	 * @return 1:NFC is on.
	 * 		   2:NFC is in turning on/off
	 * 		   3:NFC is off
	 * 		   4:NFC is on, open to turn off
	 * 		   5:NFC is off, open to turn on
	 * 		   -1:Get NFC state error
	 * @throws RemoteException
	 */
	public int getNFCEnabled() throws RemoteException;
	
	/**
	 * Set airplane mode enable or disable.
	 * @param on:true--enable 
	 * 			 false--disable
	 * @return true:set successfully
	 * 		   false:set failed
	 * @throws RemoteException
	 */
	public boolean setAirplaneModeOn(boolean on) throws RemoteException;
	
	/**
	 * Get airplane mode is on or not.
	 * @return true:is on
	 * 		   false:not on
	 * @throws RemoteException
	 */
	public boolean getAirplaneModeOn() throws RemoteException;
	
	/**
	 * Set the camera on or off.
	 * @param on:true--open   false---close
	 * @return true:set successfully
	 * 		   false:set failed
	 * @throws RemoteException
	 */
	public boolean setCameraEnabled(boolean on) throws RemoteException;
	
	/**
	 * Get the camera is on or not.
	 * @return true:is on
	 * 		   false:not on
	 * @throws RemoteException
	 */
	public boolean getCameraEnabled() throws RemoteException;
	
	/**
	 * Control laser light on or off.
	 * @param on:true--open   false--close
	 * @return true:set successfully
	 * 		   false:set failed
	 * @throws RemoteException
	 */
	public boolean setLaserLightEnabled(boolean on) throws RemoteException;
	
	/**
	 * Get the laser light is on or not.
	 * @return true:is on
	 * 		   false:not on
	 * @throws RemoteException
	 */
	public boolean getLaserLightEnabled() throws RemoteException;
	
	/**
	 *  Control warning light on or off.
	 * @param on:true--open   false--close
	 * @return true:set successfully
	 * 		   false:set failed
	 * @throws RemoteException
	 */
	public boolean setWarningLightEnabled(boolean on) throws RemoteException;
	
	/**
	 * Get warning light is on or not.
	 * @return 1 :is on
	 * 		   0:not on
	 * 		   -1:Get light state error
	 * @throws RemoteException
	 */
	public int getWarningLightEnabled() throws RemoteException;
		
	/**
	 * Control the SystemLight State
	 * @param enable: On to flash, light is on   true
	 * 							off  false
	 * @throws RemoteException
	 */
	public void setSystemLedEnabled(boolean enable)throws RemoteException;
	
	/**
	 * Set led color and on/off state
	 * @param color: RED = 1
	 * 			GREEN = 2
	 * 			BLUE = 4
	 * 			WHITE = 8
	 * 			OFF = 0
	 * @param on : Whether to flash,light on for true, light off for false
	 * @throws RemoteException
	 */
	public boolean setLedColor(int color, boolean on) throws RemoteException;
	/**
	 * Set flash time and flash color
	 * @return : void
	 * @type : flash color
	 * @time_on : flash time on
	 * @time_off: flash time off
	 * @throws RemoteException
	 */
	public void setFlash(int type, int time_on, int time_off) throws RemoteException;
	
	/**
	 * Set Adb authority open or close
	 * @enable:Adb open true
	 * 			close false
	 * @return: operation result
	 * 			success true
	 * 			fail false
	 * @throws RemoteException
	 */
	public boolean enableAdb(boolean enable) throws RemoteException;
	
	/**
	 * Get Adb authority open or close
	 * @enable:
	 * 			open true
	 * 			close false
	 * @throws RemoteException
	 */
	public boolean getAdbEnable() throws RemoteException;
	
	/**
	 * Whether the Adb state is opened
	 * @return : open  true
	 * 			 close false
	 * @throws RemoteException
	 */
	public boolean getAdbOpened() throws RemoteException;
	
	/**
	 * Adb open or close
	 * @return: operation result
	 * 			true success
	 * 			false fail
	 * @throws RemoteException
	 */
	public boolean openOrCloseAdb(boolean open) throws RemoteException;
	
	/**
	 * Adb connection, trust or not trust
	 * @return: true trust
	 * 			false no trust
	 * @throws RemoteException
	 */
	public boolean getAdbConfirmSkiped() throws RemoteException;
	
	/**
	 * AdbConfimSkiped setting
	 * @return :void
	 * @throws RemoteException
	 */
	public void skipAdbConfirm(boolean skip)throws RemoteException;
	
	/**
	 * Whether the UMS authority is opened
	 * @return: true open, false  close
	 * @throws RemoteException
	 */
	public boolean getUMOpened() throws RemoteException;
	
	/**
	 * Open or close the UMS authority
	 * open true,close false
	 * @throws RemoteException
	 */
	public boolean openOrCloseUMS(boolean open) throws RemoteException;
	
	/**
	 * Whether the CDROM authority is opened
	 * @return: open true,  close false
	 * @throws RemoteException
	 */
	public boolean getCDROMOpened() throws RemoteException;
	
	/**
	 * Open or close the CDROM authority
	 * open true,close false
	 * @throws RemoteException
	 */
	public boolean openOrCloseCDROM(boolean open) throws RemoteException;
	
	/**
	 * Open or close the Mtp authority
	 * open true,close false
	 * @throws RemoteException
	 */
	public boolean openOrCloseMtp(boolean open) throws RemoteException;
	
	/**
	 * Whether the Mtp authority is opened
	 * @return: open true,  close false
	 * @throws RemoteException
	 */
	public boolean getMTPOpened() throws RemoteException;
	
	/**
	 * Get device bootup time.
	 * @return boot time.
	 * @throws RemoteException
	 */
	public long getBootTime() throws RemoteException;
	
	/**
	 * Set system time.
	 * @param time - the time that want to set
	 * @throws RemoteException
	 */
	public void setTime(long time) throws RemoteException;

	/**
	 * Get to know external camera is inserted or not.
	 * @return true:external camera is inserted
	 * 			false:external camera is not inserted
	 * @throws RemoteException
	 */
	public boolean getExternalCameraIn() throws RemoteException;
	
	/**
	 * Skip external camera confirm or not.
	 * @param skip: true-skip confirm
	 *  		   false-will not skip confirm
	 * @return true:successful to set
	 * 		   false:failed to set
	 * @throws RemoteException
	 */
	public boolean skipExteranlCameraConfirm(boolean skip)
			throws RemoteException;
	
	/**
	 * Set charge is on not limit
	 * @param disable true:disable charge limt
	 * 			      false:enable charge limt
	 * @throws RemoteException
	 */
	public boolean setChargeNotLimit(boolean disable) throws RemoteException;
	
	/**
	 * Set the sensitivity of gsensor
	 * @param level - sensitivity
	 * @throws RemoteException
	 */
	public boolean setGsensorSensitivity(int level) throws RemoteException;
	
	/**
	 * Get the sensitivity of gsensor
	 * @return - sensitivity
	 * 			 <br>-1 - get value error
	 * @throws RemoteException
	 */
	public int getGsensorSensitivity() throws RemoteException;
	
	/**
	 * Get the ligth value of light sensor
	 * @return - Light value
	 * 			 <br>-1 - Get vlaue error
	 * @throws RemoteException
	 */
	public int getLightValue() throws RemoteException;
	
	/**
	 * Set the shake function Enable or not
	 * @param enable - whether open shake function
	 * 					<br> true:open shake function
	 * 					<br> false:close shake function
	 * @throws RemoteException
	 */
	public boolean setShakeEnable(boolean enable) throws RemoteException;
	
	/**
	 * Just close backlight when sleep, not to suspend cpu
	 * @param enable- whether open
	 * @throws RemoteException
	 */
	public boolean justCloseBacklightWhenSleep(boolean enable) throws RemoteException;
	
	/**
	 * Get the flag of justCloseBacklightWhenSleep
	 * @return true:You need to just close backlight when sleep, not to suspend cpu
	 * 		   false:You need to close backlight and suspend cpu
	 * @throws RemoteException
	 */
	public boolean isJustCloseBacklightWhenSleep() throws RemoteException;
	
	/**
	 * Start or Stop ScreenOffVideoMode
	 * @Param　true 开启熄屏录像模式　false 关闭熄屏录像模式
	 * @throws RemoteException
	 */
	public boolean startScreenOffVideoMode(boolean start) throws RemoteException;
	
	/**
	 * Get the flag of ScreenOffVideoMode
	 * @return true: screen-off video mode is on
	 * 		   false: screen-off video mode is off
	 * @throws RemoteException
	 */
	public boolean isScreenOffVideoMode() throws RemoteException; 
}
