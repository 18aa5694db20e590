/*
 * Device profile shared by the T11 and TW8H models, with TW8H differences picked by checking
 * Build.MODEL inside each method. init binds hardware key codes 284 to 289 to framework actions
 * and stores the context later used for broadcasts, so it must run before openLED, closeLED or the
 * IR methods. Camera 1 index 0 is redirected to index 2, matching the ZBar and video-record
 * indexes. The laser is switched by a broadcast with a boolean extra. Manual IR only changes the
 * colour effect through PhlMgr, and auto IR hands light sensing to the CSensor unit.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;

import java.util.ArrayList;

public class T11Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature
{
	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("T11")||Build.MODEL.equals("TW8H");
	}
	
	@Override
	public void init(Context context)
	{
		this.context = context;
		pttHdxEnable = true;
		displayScale = "4/3";
		floatingFunction = false;
		startActivity = 1;
		if(Build.MODEL.equals("TW8H")){//=只能存本地
			onlyStorageSD = true;
		}
		// Key 288 appears twice, 3 starting PTT and 4 ending it; the other keys fire on the value
		// 1.
		mKeyEvents = new ArrayList<PhlKeyEvent>();
		mKeyEvents.add(new PhlKeyEvent(284, 1, new SystemAction("sys.record")));//=视频
		mKeyEvents.add(new PhlKeyEvent(285, 1, new SystemAction("sys.snapshot")));//=照相
		mKeyEvents.add(new PhlKeyEvent(286, 1, new SystemAction("sys.record.audio")));//=录音
		mKeyEvents.add(new PhlKeyEvent(287, 3, new SystemAction("sys.sos")));//=sos
		mKeyEvents.add(new PhlKeyEvent(288, 3, new SystemAction("sys.ptt.start")));//=PTT键开始
		mKeyEvents.add(new PhlKeyEvent(288, 4, new SystemAction("sys.ptt.end")));//=PTT键结束
		mKeyEvents.add(new PhlKeyEvent(289, 1, new SystemAction("sys.mark.file")));//=拍摄标记
	}
	
	
	
	@Override
	public int getCamera1Index(int cameraIndex)
	{
		// Only index 0 is remapped, to index 2. This matches the ZBar and video-record indexes
		// below, so change them together.
		if( cameraIndex==0 )
			return 2;
		else
			return ICameraFeature.super.getCamera1Index( cameraIndex );
	}
	

	@Override
	public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
		// The system display orientation reports 90, while the ZBar and video-record orientations
		// are 0.
		if(key == KEY_ZBAR_CAM1_INDEX)
			return (T) Integer.valueOf(2);
		//=录像通道
		else if(key == KEY_VIDEO_RECORD_CAMERA1_INDEX)
			return (T) Integer.valueOf(2);
		//=录像方向
		else if(key == KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION)
			return (T) Integer.valueOf(0);
		else if(key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION)
			return (T) Integer.valueOf(0);
		else if( key==KEY_SUPPORT_IRCUT )
			return (T) Boolean.valueOf(true);
		else if( key==KEY_SUPPORT_AUTO_IRCUT )
			return (T) Boolean.valueOf(true);
		else if( key==KEY_CAM1_SYSTEM_DISPLAY_ORIENTATION )
			return (T) Integer.valueOf(90);
		else
			return ICameraFeature.super.getCameraGlobalFeature(key,  def);
	}

	@Override
	public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def) {
		// For TW8H this key yields true; for T11, and for every other key, the interface default
		// with def is returned.
		if( key == KEY_NO_STORAGE_CARD_DEVICE ){
			if(Build.MODEL.equals("TW8H")){//=只能存本地
				return (T) Boolean.valueOf(true);
			}
		}
		return IOtherFeature.super.getOtherGlobalFeature(key,  def);
	}
	/**
	 * Set only in init; every broadcast and colour-effect call below goes through it.
	 */
	private Context context;
	private static final String LASER_LIGHT_ACTION = "android.os.PowerManager.LASERLIGHT";

	@Override
	public void openLED(int id, int val)
	{
		// Only id 4 with val 1 turns the laser on, and closeLED turns it off only for id 4; every
		// other id is ignored in both.
		if( id==4 && val==1 )
		{
			Intent intent = new Intent(LASER_LIGHT_ACTION);
			intent.putExtra("laserLight", true);
			context.sendBroadcast(intent);
		}
	}
	@Override
	public void closeLED(int id) {
			if( id==4 )
			{
				Intent intent = new Intent(LASER_LIGHT_ACTION);
				intent.putExtra("laserLight", false);
				context.sendBroadcast(intent);
			}
		}

	@Override
	public void exitAppCloseLed() {
		
	}


	@Override
	public void openIRCUT() 
	{
		//=设置黑白
		PhlMgr.getInst().chooseColorEffect(context, true);
	}


	@Override
	public void closeIRCUT() 
	{
		//=设置彩色
		PhlMgr.getInst().chooseColorEffect(context, false);
	}


	/**
	 * Looks up the CSensor unit by class name from SysMgr and registers the light sensor with
	 * fixed arguments; closeAutoIR removes the listener from the same unit.
	 */
	@Override
	public void openAutoIR() 
	{
		((CSensor)SysMgr.getInst().getUnit(CSensor.class.getName())).registerLightSensor(1, 30, 5);
	}


	@Override
	public void closeAutoIR() 
	{
		((CSensor)SysMgr.getInst().getUnit(CSensor.class.getName())).unregisterLightListener();
	}
	@Override
	public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T def) {
		// Only TW8H changes the side-bar text size, to 7.
		if( key == SideBar_paint_setTextSize ){
			if(Build.MODEL.equals("TW8H")){
				return (T) Integer.valueOf(7);
			}
		}
		return IUIFeature.super.getUIGlobalFeature(key, def);
	}
	@Override
	public int getSixPalaceItemTextSize(SixPalaceItem.Type type)
	{
		// T11 uses 12 for the login item and 14 for others; TW8H keeps the default.
		if( Build.MODEL.equals("T11")){
			if( type.equals(SixPalaceItem.Type.LOGIN) )
				return 12;
			else
				return 14;
		}else{
			return IUIFeature.super.getSixPalaceItemTextSize(type);
		}
	}
	@Override
	public float getSideBarXPos(int count, float smallUIScale) {
		// TW8H fixes the side-bar x position at 5; T11 keeps the default.
		if(Build.MODEL.equals("TW8H")){
			return 5;
		}else{
			return IUIFeature.super.getSideBarXPos(count, smallUIScale);
		}
	}
	
	@Override
	public float getSideBarYPos(int count, float smallUIScale) {
		// TW8H places the first item at 6 and steps by 7, so count 3 gives 27.
		if(Build.MODEL.equals("TW8H")){
			if(count==0)
				return 6;
			else
				return 6 + 7*count;
		}else{
			return IUIFeature.super.getSideBarYPos(count, smallUIScale);
		}
	}
}
