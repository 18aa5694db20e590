/*
 * Adapts the shared peripheral layer to one device by writing brightness strings to sysfs LED
 * files and by mapping hardware-key broadcasts to system actions. openLED and closeLED both go
 * through ledControl; its type 7 toggles infrared instead of writing an LED file. irCutControl
 * writes the infrared file, records the new state in the static IRCUT_STATUS and asks PhlMgr to
 * switch the color effect. Automatic infrared is handed to the CSensor unit, which registers or
 * removes a light sensor listener. init must run first, because the color-effect call passes the
 * context that init stores.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.framework.CtrlCenter;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class WZ120Phl extends IPhl {
	
	private static final String TAG = "WZ120Phl";
	
	/**
	 * Set by init and later passed to PhlMgr whenever the infrared state changes; it is null until
	 * init runs.
	 */
	private Context context;
	
	private MCUApplication mcu;
	
    private static final String FLASHLIGHT_FILE = "/sys/class/leds/flashled/brightness";
    private static final String RED_LED_DEV = "/sys/class/leds/red/brightness";
    private static final String YELLOW_LED_DEV = "/sys/class/leds/yellow/brightness";
    private static final String GREEN_LED_DEV = "/sys/class/leds/green/brightness";
	
	/**
	 * Written to the LED brightness files by ledControl: "0" turns a light off and "255" turns it
	 * on.
	 */
	private final static byte[] LIGHT_OFF = new byte[]{'0'};
	private final static byte[] LIGHT_ON = "255".getBytes();

	private final static byte[] IRCUT_OFF = "60".getBytes();
	private final static byte[] IRCUT_ON = "61".getBytes();

	private final static byte[] IRCUT_OFF2 = "20".getBytes();
	private final static byte[] IRCUT_ON2 = "21".getBytes();
	
	private static final String IRCUT_DEV_FILE = "/sys/class/leds/ir_laser/brightness";
	
	/**
	 * Last infrared state that irCutControl wrote successfully. Being static, it is shared by
	 * every instance and read by the type 7 toggle. It starts false, so the first toggle switches
	 * infrared on.
	 */
	private static boolean IRCUT_STATUS = false;
	
	private static final String ACTION_BROAD_WZ120_SOS_LONG_PRESS = "android.intent.action.ACTION_SOS_LONG_PRESS";
	private static final String ACTION_BROAD_WZ120_VIDEO = "android.intent.action.ACTION_PAUSE_VIDEO_RECORD";
	private static final String ACTION_BROAD_WZ120_AUDIO_UP = "android.intent.action.ACTION_RECORD_UP";
	private static final String ACTION_BROAD_WZ120_PHOTO = "android.intent.action.ACTION_TAKE_SNAP_PIC";
	private static final String ACTION_BROAD_WZ120_LASER_UP = "android.intent.action.ACTION_LASER_UP";
	private static final String ACTION_BROAD_WZ120_LASER_DOWN = "android.intent.action.ACTION_LASER_DOWN";
	private static final String ACTION_BROAD_WZ120_FILE_IMP = "android.intent.action.ACTION_FILE_IMP";//重要标记
	
	private static final String ACTION_BROAD_WZ120_PTT_DOWN = "android.intent.action.ACTION_PTTKEY_DOWN";
	private static final String ACTION_BROAD_WZ120_PTT_UP = "android.intent.action.ACTION_PTTKEY_UP";
	
	private static final String ACTION_BROAD_WZ120_AUDIO_LONG_PRESS = "android.intent.action.ACTION_RECORD_LONG_PRESS";
	private static final String ACTION_BROAD_WZ120_AUDIO_DOWN = "android.intent.action.ACTION_RECORD_DOWN";
	

	/**
	 * Returns false whatever the device model is.
	 */
	@Override
	public boolean isMatchDevice() {
		return false;
	}

	@Override
	public void init(Context context) {
		
		this.context = context;
		// The application is reached through CtrlCenter.
		mcu = (MCUApplication) CtrlCenter.getInst().getmCtx().getApplicationContext();
	
		// Both lists are replaced on every init, so calling init again does not duplicate entries.
		// The key list stays empty, so this device maps only broadcasts.
		mBcstEvents = new ArrayList<PhlBcstEvent>();
		mKeyEvents = new ArrayList<PhlKeyEvent>();
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), ACTION_BROAD_WZ120_VIDEO));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), ACTION_BROAD_WZ120_AUDIO_UP));//音频键
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), ACTION_BROAD_WZ120_PHOTO));//拍照
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), ACTION_BROAD_WZ120_FILE_IMP));//重要标记
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), ACTION_BROAD_WZ120_SOS_LONG_PRESS));//sos键长按
		
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), ACTION_BROAD_WZ120_PTT_DOWN));//ptt键按下
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), ACTION_BROAD_WZ120_PTT_UP));//ptt键抬起
	}

	@Override
	public void openLED(int type, int timeMs) {
		// The light stays on until closeLED; timeMs plays no part in the write.
		ledControl(type, true);		
	}

	@Override
	public void closeLED(int type) {
		ledControl(type, false);
		
	}

	@Override
	public void exitAppCloseLed() {
	}

	@Override
	public void openAutoIR() {
		((CSensor)SysMgr.getInst().getUnit(CSensor.class.getName())).registerLightSensor(2,30,5);
	}

	@Override
	public void closeAutoIR() {
		((CSensor)SysMgr.getInst().getUnit(CSensor.class.getName())).unregisterLightListener();
	}

	@Override
	public void openIRCUT() {
		irCutControl(true);
	}

	@Override
	public void closeIRCUT() {
		irCutControl(false);
	}
	
	/**
	 * Maps type to a file: 1 red, 2 yellow, 3 green, 4 flashlight. Type 7 ignores status and flips
	 * IRCUT_STATUS; for example, ledControl(7, false) with IRCUT_STATUS true calls
	 * irCutControl(false). Any other type leaves ledDev empty, so the method returns without
	 * writing.
	 */
	private void ledControl(int type, boolean status) {
    	String ledDev = "";
    	switch(type) {	  		
		case 1:
			ledDev = RED_LED_DEV;
			break;
		case 2:
			ledDev = YELLOW_LED_DEV;
			break;
		case 3:
			ledDev = GREEN_LED_DEV;
			break;
		case 4:
			ledDev = FLASHLIGHT_FILE;
			break;
		case 7:
			// 7 切换红外灯状态
			if(IRCUT_STATUS)
				irCutControl(false);
			else
				irCutControl(true);
			return;
		}
		if(TextUtils.isEmpty(ledDev)) {
			return;
		}
		// Try-with-resources closes the stream even when the write throws. Failures such as a
		// missing file or denied permission are only logged, so callers get no error.
		try (FileOutputStream fileOutputStream = new FileOutputStream(ledDev)) {
			if(status)
				fileOutputStream.write(LIGHT_ON);
			else
				fileOutputStream.write(LIGHT_OFF);
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Writes "21" to turn infrared on or "20" to turn it off. The flag and color effect change
	 * only after a successful write; if opening or writing throws, IRCUT_STATUS keeps its old
	 * value and PhlMgr is not called.
	 */
	private void irCutControl(boolean status) {		
		try (FileOutputStream fileOutputStream = new FileOutputStream(IRCUT_DEV_FILE)) {
			if(status) {			
				fileOutputStream.write(IRCUT_ON2);				
				IRCUT_STATUS = true;
				PhlMgr.getInst().chooseColorEffect(context, true);
			} else {
				fileOutputStream.write(IRCUT_OFF2);
				IRCUT_STATUS = false;
				PhlMgr.getInst().chooseColorEffect(context, false);
			}
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	
	
}
