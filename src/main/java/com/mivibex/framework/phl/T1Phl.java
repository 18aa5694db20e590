/*
 * Device profile for the DSJ-T1 and YHJ3.8 models. Every light command, whether laser, strobe, IR
 * LED, IR-cut or off, goes out as one backlight-state broadcast whose level extra names the mode,
 * and manual IR also switches the colour effect through PhlMgr. Button presses arrive as a single
 * customised broadcast action, and auto IR registers the light sensor with CSensor using
 * model-specific arguments. getUniqueCode reads a serial system property by reflection. The three
 * light flags are stored here for other code to read and set, and resetIr consults the IR flag
 * before undoing night vision.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.common.EventBusCustom;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class T1Phl extends IPhl implements ICameraFeature, IOtherFeature
{
	private static final String T1_Key_Action = "com.passion.keyevent.keycode";
	private Context context;
	private boolean redBlueLightFlag = false;// 红蓝灯
	private boolean laserLightFlag = false;// 激光灯
	private boolean irLightFlag = false;// 红外
	// 反射获取的 SystemProperties.get 方法
	private static Method getStringMethod;
	private static final String TAG = "TPhl";
	
	private MCUApplication mcu;
	
	@Override
	public void init(Context context)
	{
		this.context = context;
		// The cast requires the application object to be an MCUApplication; resetIr reaches
		// night-vision state through it.
		mcu = (MCUApplication)context.getApplicationContext();
		pttHdxEnable = true;
		floatingFunction = false;
		startActivity = 1;
		
		mBcstEvents = new ArrayList<PhlBcstEvent>();
		// All keys share one broadcast action mapped to sys.customized, so this profile does not
		// tell keys apart by action.
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), T1_Key_Action));
	}


	
	/**
	 * Static so callers can test the model without an instance; isMatchDevice delegates to it.
	 */
	public static boolean isT1()
	{
		return Build.MODEL.equals("DSJ-T1")||Build.MODEL.equals("YHJ3.8");
	}
	
	@Override
	public boolean isMatchDevice()
	{
		return isT1();
	}
	
	@Override
	public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def) 
	{
		// KEY_NEED_CHECK_KEY_ID_COUNT reports true; any other key returns the interface default.
		if( key == KEY_NEED_CHECK_KEY_ID_COUNT )
			return (T)Boolean.valueOf(true);
		else
			return IOtherFeature.super.getOtherGlobalFeature( key, def );
	}
	
	
	@Override
	public int getCamera1Rotation(int cameraIndex)
	{
		// Only YHJ3.8 with index 0 is rotated by 90; DSJ-T1 keeps the default.
		if( Build.MODEL.equals("YHJ3.8") && cameraIndex==0 )
			return 90;
		else
			return ICameraFeature.super.getCamera1Rotation( cameraIndex );
	}
	
	
	@Override
	public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) 
	{
		// Photo screenshot and both IR support keys report true; other keys use the interface
		// default.
		if( key==KEY_CAMERA_PHOTO_SCREENSHOT )
			return (T)Boolean.valueOf( true );
		else if(key == KEY_SUPPORT_IRCUT)
			return (T) Boolean.valueOf(true);
		else if(key == KEY_SUPPORT_AUTO_IRCUT)
			return (T) Boolean.valueOf(true);
		else
		{
			return ICameraFeature.super.getCameraGlobalFeature(key, def);
		}
	}
	
	@Override
	public void openLED(int id, int val) 
	{
		// Ids other than 4 and 6 are ignored, and val is not used.
		if (id == 4 ) 
		{
			sendT100LightCtlBroadcast(context, "laser" );
		} 
		else if (id == 6)
		{
			sendT100LightCtlBroadcast(context, "strobe-blink" );
		} 
	}
	
	@Override
	public void closeLED(int id) 
	{
		// Sends the same level "0" for every id, which is also the broadcast closeIRCUT sends.
		sendT100LightCtlBroadcast(context, "0" );

	}
	
	
	@Override
	public void openIRCUT() 
	{
		// The IR LED and IR-cut are sent as two separate broadcasts, in that order, before the
		// colour effect switches to black-and-white.
		sendT100LightCtlBroadcast(context, "ir-led");
		sendT100LightCtlBroadcast(context, "ir-cut" );
		PhlMgr.getInst().chooseColorEffect(context, true);
	}
	
	
	@Override
	public void closeIRCUT() 
	{
		sendT100LightCtlBroadcast(context, "0");
		PhlMgr.getInst().chooseColorEffect(context, false);
	}
	
	
	@Override
	public void openAutoIR() 
	{
		// YHJ3.8 and DSJ-T1 register the sensor with different argument sets, passed as they
		// stand.
		if(Build.MODEL.equals("YHJ3.8")){
			((CSensor)SysMgr.getInst().getUnit(CSensor.class.getName())).registerLightSensor(2, 140, 100);
		}else{
			((CSensor)SysMgr.getInst().getUnit(CSensor.class.getName())).registerLightSensor(2, 20000, -1);
		}
	}
	
	
	@Override
	public void closeAutoIR() 
	{
		((CSensor)SysMgr.getInst().getUnit(CSensor.class.getName())).unregisterLightListener();
	}
	
	
	
	
	
	
	/**
	 * These flags are only stored: within this class they change only through these setters and
	 * resetLightFlag.
	 */
	public boolean isRedBlueLightFlag() {
		return redBlueLightFlag;
	}




	public void setRedBlueLightFlag(boolean redBlueLightFlag) {
		this.redBlueLightFlag = redBlueLightFlag;
	}




	public boolean isLaserLightFlag() {
		return laserLightFlag;
	}

	public void setLaserLightFlag(boolean laserLightFlag) {
		this.laserLightFlag = laserLightFlag;
	}

	public boolean isIrLightFlag() {
		return irLightFlag;
	}

	public void setIrLightFlag(boolean irLightFlag) {
		this.irLightFlag = irLightFlag;
	}
	
	
	@Override
	public String getUniqueCode() 
	{
		// Stays empty when the property is empty, when its first token is empty, or when any
		// reflection step fails.
		String code = "";
		try {
            if (getStringMethod == null) {
                Class<?>[] types = new Class[]{String.class, String.class};
                getStringMethod = Class.forName("android.os.SystemProperties").
                    getMethod("get", types);
            }
	            // SystemProperties.get is called with "" as the fallback, so an unset property
	            // gives the empty string.
	            Object arg = "gsm.serial";
	
	            Object[] parameter = new Object[2];
	            parameter[0] = arg;
	            parameter[1] = "";
	            String serial = (String) getStringMethod.invoke(null, parameter);
	            if (!TextUtils.isEmpty(serial)) 
	            {
	                // Only the first space-separated token is kept: "AB12 CD" yields "AB12". A
	                // leading space makes the first token empty, so code stays "".
	                String[] array = serial.split(" ");
	                if (!TextUtils.isEmpty(array[0]))
	                {
	                    code = array[0];
	                }
	            }	
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "Platform error: " + e.toString());
		}
        
        return code;
	}

	public static void sendT100LightCtlBroadcast(Context context, String type) {
		// A null type is dropped without sending anything.
		if( type!=null )
		{
			Intent intent = new Intent("com.mediatek.factorymode.backlight.BACKLIGHT_STATE_CHANGE");
			intent.putExtra("level", type);
			context.sendBroadcast(intent);
		}
	}
	
	
	public void resetLightFlag()
	{
		// Clears the three stored flags only; no broadcast is sent.
		setRedBlueLightFlag(false);
		setLaserLightFlag(false);
		setIrLightFlag(false);
	}
	
	/**
	 *  关闭 Ir灯和ir -cut 切换
	 */
	public void resetIr()
	{
		
		// Acts only when irLightFlag is set: it sets night-vision index 2 in the MPU shared data,
		// restores colour and posts event 3208. It sends no light broadcast and does not clear the
		// flag.
		if(isIrLightFlag())
		{
			mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
			PhlMgr.getInst().chooseColorEffect(context, false);
			EventBusCustom.post(3208);
		}
	}
	@Override
	public void exitAppCloseLed() {
		
	}
}
