/*
 * Device profile for the 4G_Smart_Devices model, which drives actions from hardware key codes
 * rather than broadcasts and whose LED and IR methods do nothing. The remaining overrides fix
 * camera display orientation at 0 and set side-bar position, dialog size and text sizes for this
 * screen.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;

import java.io.File;
import java.util.ArrayList;

public class SDTPhl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature
{
	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("4G_Smart_Devices");
	}
	
	@Override
	public void init(Context context)
	{
		pttHdxEnable = true;
		displayScale = "4/3";
		floatingFunction = false;
		startActivity = 1;
		// Broadcast events are left empty; input comes only from the key events below.
		mBcstEvents = new ArrayList<>();
		mKeyEvents = new ArrayList<PhlKeyEvent>();
		mKeyEvents.add(new PhlKeyEvent(19, 1, new SystemAction("sys.snapshot")));
		mKeyEvents.add(new PhlKeyEvent(20, 1, new SystemAction("sys.record")));
		// Key code 77 has two entries told apart by the second argument: 3 starts PTT and 4 ends
		// it.
		mKeyEvents.add(new PhlKeyEvent(77, 3, new SystemAction("sys.ptt.start")));
		mKeyEvents.add(new PhlKeyEvent(77, 4, new SystemAction("sys.ptt.end")));
	}
	
	
	@Override
	public float getSideBarXPos(int count, float smallUIScale) 
	{
		return 5;
	}


	@Override
	public float getSideBarYPos(int count, float smallUIScale) 
	{
		// The first item sits at 8; later items step by 8 from a base of 9, so count 2 gives 25.
		if(count==0)
			return 8;
		else
			return 9 + 8*count;
	}
	
	
	@Override
	public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
		if(key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION ||key == KEY_CAM1_OVERRIDE_SYSTEM_DISPLAY_ORIENTATION)
			return (T) Integer.valueOf(0);
		else
			return ICameraFeature.super.getCameraGlobalFeature(key,  def);
	}
	
	
	@Override
	public void openIRCUT() 
	{
		
	}


	@Override
	public void closeIRCUT() 
	{
		
	}


	@Override
	public void openLED(int id, int val) 
	{
		
	}


	@Override
	public void closeLED(int id) 
	{
		
	}

	@Override
	public void exitAppCloseLed() {
		
	}


	@Override
	public void openAutoIR() 
	{
		
	}


	@Override
	public void closeAutoIR() 
	{
		
	}


	@Override
	public Uri getUriByFile(Context context, File file) {
		// Passes null as the middle argument to the shared helper.
		return FileOpenUtils.getUri(context, null, file);
	}
	
	@Override
	public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T def) {
		if( key == SideBar_paint_setTextSize )
			return (T)Integer.valueOf(9);
		else if( key == PopupGroupDialog_layout_changeViewSize )
			return (T)(new Integer[]{-1, 200});
	 	else
	 		return IUIFeature.super.getUIGlobalFeature(key, def);
	}
	
	
	@Override
	public int getSixPalaceItemTextSize(SixPalaceItem.Type type)
	{
		// The login item gets 12 and every other type gets 14.
		if( type.equals(SixPalaceItem.Type.LOGIN) )
			return 12;
		else
			return 14;
	}
}
