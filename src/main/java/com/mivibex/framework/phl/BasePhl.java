/*
 * Front end for light control that records the requested state and forwards each request to the
 * device profile returned by PhlMgr.getChildPhl(). ledStatus maps light id to status for lights
 * currently on, with key 7 set by openIRCUT. The map is updated before the silence-mode check, so
 * requests made while silenced are still recorded but never reach the hardware.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.util.Log;

import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.service.MCUApplication;

import java.util.HashMap;

public class BasePhl {
	private MCUApplication mcu;
	public final HashMap<Integer, Integer> ledStatus = new HashMap<>();

	public BasePhl(Context context)
	{
		mcu = (MCUApplication) context.getApplicationContext();
	}
	
	public void openLED(int led, int status){
		// openLED never records led 7, so key 7 in ledStatus comes only from openIRCUT.
		if(led!=7)
		{
			ledStatus.put(led, status);
		}
		//静默模式直接屏蔽灯光控制
		if(mcu.getMcuShareDate().isSilenceModeEnable()){
			Log.i("SILENCE_MODE", "静默模式");
			return;
		}
		PhlMgr.getChildPhl().openLED(led, status);
	}
	
	public void closeLED(int led){
		ledStatus.remove(led);
		
		//静默模式直接屏蔽灯光控制
		if(mcu.getMcuShareDate().isSilenceModeEnable()){
			Log.i("SILENCE_MODE", "静默模式");
			return;
		}
		PhlMgr.getChildPhl().closeLED(led);
	}
	
	public void openIRCUT(){
		ledStatus.put(7, 1);
		
		//静默模式直接屏蔽灯光控制
		if(mcu.getMcuShareDate().isSilenceModeEnable()){
			Log.i("SILENCE_MODE", "静默模式");
			return;
		}
		PhlMgr.getChildPhl().openIRCUT();
	}
	
	public void closeIRCUT(){
		ledStatus.remove(7);
		
		//静默模式直接屏蔽灯光控制
		if(mcu.getMcuShareDate().isSilenceModeEnable()){
			Log.i("SILENCE_MODE", "静默模式");
			return;
		}
		PhlMgr.getChildPhl().closeIRCUT();
	}
	
	/**
	 * Auto-IR and exit requests skip the silence check and are not recorded.
	 */
	public void openAutoIR(){
		PhlMgr.getChildPhl().openAutoIR();
	}
	
	public void closeAutoIR(){
		PhlMgr.getChildPhl().closeAutoIR();
	}
	
	public void exitAppCloseLed() {
		PhlMgr.getChildPhl().exitAppCloseLed();
	}
	
	public void silenceModeResetLed(boolean silenceModeEnable) {
		// When the custom silent-mode feature is off, silenceModeEnable is ignored. IR-cut and
		// leds 1 to 8 are closed directly on the child, skipping the silence check and leaving
		// ledStatus unchanged.
		if(DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_CUSTOM_SILENT_MODE, false)){
			PhlMgr.getChildPhl().silenceModeResetLed(silenceModeEnable);
		}
		else{
			PhlMgr.getChildPhl().closeIRCUT();
			PhlMgr.getChildPhl().closeLED(1);
			PhlMgr.getChildPhl().closeLED(2);
			PhlMgr.getChildPhl().closeLED(3);
			PhlMgr.getChildPhl().closeLED(4);
			PhlMgr.getChildPhl().closeLED(5);
			PhlMgr.getChildPhl().closeLED(6);
			PhlMgr.getChildPhl().closeLED(7);
			PhlMgr.getChildPhl().closeLED(8);
		}
	}
}
