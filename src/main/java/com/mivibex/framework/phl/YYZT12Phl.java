/*
 * Adapts the shared peripheral layer to one device family. init sets the recording sizes, display
 * and launch flags, and a table that maps key broadcasts to system actions, and then binds a
 * remote device-management service. Every hardware operation goes through that service's binder,
 * kept in iDmInterface: the IR cut and infrared lamp, the LEDs, the light-sensor reading and the
 * unique code. Each of these does nothing, or returns 0, false or "", until onServiceConnected
 * sets the binder and after onServiceDisconnected clears it. Rotation and feature lookups override
 * only specific camera ids or keys and pass everything else to the interface defaults. Automatic
 * IR registers a light-sensor listener, and interceptOtherAction then switches IR against two
 * thresholds.
 */
package com.mivibex.framework.phl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.yoyo.yoyointerface.IDmInterface;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.MediaSettingUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.List;

public class YYZT12Phl extends IPhl implements ICameraFeature, IOtherFeature {
	private final String TAG = getClass().getSimpleName();
	
	private MCUApplication mcu;
	private MPUApplication mpu;
	private Context mContext;
	private boolean isOpenIRFlag;
	private boolean isOpenRedFlashFlag;
	private boolean isOpenYellowFlashFlag;
	/**
	 * Set by openAutoIR and closeAutoIR; while it is true, openLED ignores the manual IR toggle so
	 * that only the light-sensor path changes IR.
	 */
	private boolean bAutoIROpen = false;
	
	/**
	 * Binder proxy for the device service; it is null before the connection and after a
	 * disconnect, so every helper below checks it before calling.
	 */
	private IDmInterface iDmInterface;
	
	
	/**
	 * Of these three groups, init registers only the DOWN actions; the UP and LONG strings are not
	 * put in mBcstEvents here.
	 */
	private final  String AUDIO_DOWN = "BOPTT.privkey.record.down";
	private final  String AUDIO_UP = "BOPTT.privkey.record.up";
	private final  String AUDIO_LONG = "BOPTT.privkey.record.long";
	private final  String CAMERA_DOWN = "BOPTT.privkey.camera.down";
	private final  String CAMERA_UP = "BOPTT.privkey.camera.up";
	private final  String CAMERA_LONG = "BOPTT.privkey.camera.long";
	private final  String VIDEO_DOWN = "BOPTT.privkey.video.down";
	private final  String VIDEO_UP = "BOPTT.privkey.video.up";
	private final  String VIDEO_LONG = "BOPTT.privkey.video.long";
	
	public static final String PTT_DOWN = "BOPTT.privkey.ptt.down";
	public static final String PTT_UP = "BOPTT.privkey.ptt.up";
	public static final String PTT_LONG = "BOPTT.privkey.ptt.long";
	public static final String SOS_DOWN = "BOPTT.privkey.sos.down";
	public static final String SOS_UP = "BOPTT.privkey.sos.up";
	public static final String SOS_LONG = "BOPTT.privkey.sos.long";
	private final String INFRARED_VAL = "yoyo_camera_mono";
	
	public YYZT12Phl(){
	}
	
	/**
	 * Static so it can be checked without an instance; true for either of the two model strings,
	 * and isMatchDevice delegates to it.
	 */
	public static boolean isYYZT12() {
		return Build.MODEL.equals("YYZT12") || Build.MODEL.equals("DSJ-ANDS4A1");
	}
	
	@Override
	public boolean isMatchDevice() {
		return isYYZT12();
	}

	@Override
	public void init(Context context) {
		mContext = context;
		// Assumes the application object is an MCUApplication; any other type makes this cast
		// throw ClassCastException.
		mcu = (MCUApplication) mContext.getApplicationContext();
		mpu = mcu.getMPUApplication();
		
		pttHdxEnable = true;
		
		// The two models get different sizes; a model matching neither string keeps whatever the
		// base class holds for these fields.
		if (Build.MODEL.equals("YYZT12")) {
			recordWidth = 2560;
			recordHeight = 1440;
		}
		
		if (Build.MODEL.equals("DSJ-ANDS4A1")) { 
			videoWidth = 480;
			videoHeight = 480;
			
			recordWidth = 720;
			recordHeight = 720;
		}

		displayScale = "4/3";
		
		floatingFunction = false;
		startActivity = 1;
		useCamera2 = true;
		// Several entries share "sys.customized", so only the broadcast action string tells the
		// PTT and SOS presses apart.
		mBcstEvents = new ArrayList<PhlBcstEvent>();
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), PTT_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), CAMERA_DOWN));
		
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_UP));
		
		// Binding is asynchronous, so iDmInterface is still null when init returns, and hardware
		// calls made before the connection callback have no effect.
		bindService();
	}
	
	@Override
	public int getCamera1Rotation(int cameraId) {
		// Only camera id 1 is overridden, with 90 here and 270 in getCamera2Rotation; other ids
		// use the interface default.
		if (cameraId == 1) {
			return 90;
		}
		return ICameraFeature.super.getCamera1Rotation(cameraId);
	}
	
	@Override
	public int getCamera2Rotation(int cameraId) {
		if (cameraId == 1) {
			return 270;
		}
		return ICameraFeature.super.getCamera2Rotation(cameraId);
	}
	
	@Override
	public boolean needCamera2Rotate90() {
		return false;
	}
	
	@Override
	public int getDefaultCameraRenderRotation(int cameraId) {
		if (cameraId == 1) {
			return 0;
		}
		return ICameraFeature.super.getDefaultCameraRenderRotation(cameraId);
	}
	
	@Override
	public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
		// With useCamera2 only camera 0 is overridden. Without it only camera 1 is. Every other
		// case takes the interface default.
		if (useCamera2) {
			if (cameraId == 0) {
				return 270;
			}
		}else {
			if (cameraId == 1) {
				return 90;
			}
		}
		return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
	}

	@Override
	public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
		// A gray photo is requested only when Camera2 is in use and the service reports infrared
		// as on; otherwise the default lookup with def decides.
		if (key == ICameraFeature.KEY_CAMERA_PHOTO_NEED_GRAY) {
			if (mcu.getMcuShareDate().isbWhetherUserCamera2() && getIRState()) {
				return (T) Boolean.TRUE;
			}
		} else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
			return (T) Boolean.TRUE;
		} else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
			return (T) Boolean.TRUE;
		} else if (key == ICameraFeature.KEY_CAM2_API_IS_OK) {
			// Camera2 is reported as not usable only on the second model string; the first model
			// falls through to the default.
			if (Build.MODEL.equals("DSJ-ANDS4A1")) {
				return (T) Boolean.FALSE;
			}
		} else if (key == ICameraFeature.KEY_CUSTOM_CAM2_RESOLUTION_LIST) {
			if (Build.MODEL.equals("DSJ-ANDS4A1")) {
				// At most one size per tier (480, 720, 1080) is added, and within a tier the first
				// supported variant wins. For example, if size480 is unsupported but size480P is
				// supported, size480P is added. An unsupported tier is left out, so the list can
				// be empty.
				List mList = new ArrayList<>();
				if (Camera2Proxy.getInstance().isSupportedResolution(MediaSettingUtils.size480)) {
					mList.add(MediaSettingUtils.size480);
				} else if (Camera2Proxy.getInstance().isSupportedResolution(MediaSettingUtils.size480P)) {
					mList.add(MediaSettingUtils.size480P);
				}

				if (Camera2Proxy.getInstance().isSupportedResolution(MediaSettingUtils.size720)) {
					mList.add(MediaSettingUtils.size720);
				} else if (Camera2Proxy.getInstance().isSupportedResolution(MediaSettingUtils.size720P)) {
					mList.add(MediaSettingUtils.size720P);
				}

				if (Camera2Proxy.getInstance().isSupportedResolution(MediaSettingUtils.size1080)) {
					mList.add(MediaSettingUtils.size1080);
				} else if (Camera2Proxy.getInstance().isSupportedResolution(MediaSettingUtils.size1080P)) {
					mList.add(MediaSettingUtils.size1080P);
				}
				return (T) mList;
			}
		}
		return ICameraFeature.super.getCameraGlobalFeature(key, def);
	}

	@Override
	public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def) {
		if (key == IOtherFeature.KEY_CUSTOM_LIGHT_SENSOR_READ_THREAD) {
			return (T) Boolean.TRUE;
		}
		return IOtherFeature.super.getOtherGlobalFeature(key, def);
	}
	
	@Override
	public boolean interceptOtherAction(IOtherFeature.Action action, Object... values) {
		if (action == IOtherFeature.Action.CUSTOM_READ_LIGHT_SENSOR) {
			// values must hold at least three Integers; a shorter array or a non-Integer element
			// throws here.
			int lightValue = (Integer) values[0];
			int existValue = (Integer) values[1];
			int removeValue = (Integer) values[2];

			// IR is adjusted only while a camera is open through whichever API the shared settings
			// select.
			if ((!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mcu).getCount() > 0) 
					|| (mcu.getMcuShareDate().isbWhetherUserCamera2() 
							&& Camera2Proxy.getInstance().getCount() > 0)) {
				
				// skip while a photo is being taken
				if (mcu.getHandPhotoCount() > 0) {
					return true;
				}
				
				// The reading comes from the service, not from values[0]. For example, with a
				// lower bound of 10 and an upper bound of 15, a reading of 8 opens IR, 20 closes
				// it, and 12 leaves it as it is, so the gap between the bounds stops it from
				// toggling back and forth.
				int lightF = getLightSensorValue();
				// below the lower threshold turn IR on, above the upper threshold turn it off
				if(lightF < removeValue) {
					PhlMgr.getmPhl().openIRCUT();
				}else{
					if (lightF > existValue) {
						PhlMgr.getmPhl().closeIRCUT();
					}
				}
			}
			// The action is always reported as consumed, even when nothing changed, so the default
			// handler never runs for it.
			return true;
		}
		return IOtherFeature.super.interceptOtherAction(action, values);
	}

	@Override
	public void openAutoIR() {
		// The flag is set before the sensor is registered, so manual toggles are blocked from the
		// first reading on.
		bAutoIROpen = true;
		CSensor sensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
		sensor.registerLightSensor(2, 15, 10);
	}
	

    @Override
    public void closeAutoIR() {
        bAutoIROpen = false;
        CSensor sensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        sensor.unregisterLightListener();
    }

    @Override
    public void openLED(int type, int color ) {
		// The color must match exactly for each type, or the call does nothing: types 1 and 2 need
		// color 2 and type 7 needs color 4.
		switch (type) {
		case 1:
			if (color != 2) {
				break;
			}
			isOpenRedFlashFlag = true;
			controlLed(4, 1);
			break;
		case 2:
			if (color != 2) {
				break;
			}
			isOpenYellowFlashFlag = true;
			controlLed(5, 1);
			break;
		case 7:
			if (color != 4) {
				break;
			}

			if (bAutoIROpen) {
				break;
			}

			// The toggle flips the cached flag instead of querying getIRState.
			isOpenIRFlag = !isOpenIRFlag;
			controlIRCUT(isOpenIRFlag);
			if (isOpenIRFlag) {
				PhlMgr.getInst().chooseColorEffect(mContext, true);
				mpu.getMpuShareDate().setNightVisionIndex(1);
			} else {
				PhlMgr.getInst().chooseColorEffect(mContext, false);
				mpu.getMpuShareDate().setNightVisionIndex(2);
			}

			// The event is posted after the night-vision index is updated, so a listener that
			// reads the index sees the new value.
			EventBusCustom.post(3208);
			break;
		}
	}

	@Override
	public void closeLED(int type) {
		// Only the two flash types are handled; IR can't be switched off here, so closeIRCUT is
		// the way to do that.
		switch (type) {
			case 1:
				isOpenRedFlashFlag = false;
				controlLed(4, 0);
				break;
			case 2:
				isOpenYellowFlashFlag = false;
				controlLed(5, 0);
				break;
			default:
				return;
		}
	}
	
	@Override
	public void openIRCUT() {
		isOpenIRFlag = true;
		controlIRCUT(true);
		PhlMgr.getInst().chooseColorEffect(mContext, true);
	}

	@Override
	public void closeIRCUT() {
		isOpenIRFlag = false;
		controlIRCUT(false);
		PhlMgr.getInst().chooseColorEffect(mContext, false);
	}

	@Override
	public void exitAppCloseLed() {
		// Turns off both flash lights but leaves the IR state as it is.
		isOpenRedFlashFlag = false;
		isOpenYellowFlashFlag = false;
		controlLed(4, 0);
		controlLed(5, 0);
	}

	@Override
	public String getUniqueCode() {
		try {
			if (iDmInterface != null) {
				String imei = iDmInterface.getIMEI(0);
				if (!TextUtils.isEmpty(imei)) {
					Log.i(TAG, "imei = " + imei);
					return imei.trim();
				} else {
					Log.w(TAG, "Need input KeyID. But KeyID is Default (empty).");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The explicit package targets one service, and BIND_AUTO_CREATE starts it if it isn't running
	 * yet.
	 */
	private void bindService() {
		Intent intent = new Intent();
		intent.setAction("com.android.yoyointerface.IDmInterface");
		intent.setPackage("com.android.yoyo.yoyoservice");
		mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}


	/**
	 * Android delivers both callbacks on the main thread; a disconnect nulls the binder, so later
	 * hardware calls do nothing until a reconnect.
	 */
	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iDmInterface = IDmInterface.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iDmInterface = null;
		}
	};

	/**
	 *
	 * @param openIr 开启或关闭IR标志位，true为开启，反之则关闭
	 */
	private void controlIRCUT(boolean openIr) {

		// The motor and the lamp always get the same value so they stay in step; a RemoteException
		// is only logged, so callers can't tell that the call failed.
		if (iDmInterface != null) {
			try {
				iDmInterface.setItmotor(openIr);
				iDmInterface.setInfrared(openIr);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 0 both when the service is unbound and when the remote call fails.
	 */
	public int getLightSensorValue() {
		if (iDmInterface != null){
			int lightV = 0;
			try {
				lightV = iDmInterface.getLightSensor();

				Log.d(TAG, "light value:" + lightV);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return lightV;
		}
		return 0;
	}
	
	/**
	 * The first argument to setLight is fixed for every call; only the light id and the on/off
	 * value change.
	 */
	private void controlLed(int type,int openOrClose){
		if(iDmInterface != null){
			try {
				iDmInterface.setLight(30, type, openOrClose);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a service value of exactly 1 counts as on; an unbound service or a failed call gives
	 * false.
	 */
	public boolean getIRState() {
		int isIr = 0;
		if(iDmInterface != null){
			try {
				isIr = iDmInterface.getInfrared();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isIr == 1;
	}
	
	public IDmInterface getDmInterface() {
		return iDmInterface;
	}
}
