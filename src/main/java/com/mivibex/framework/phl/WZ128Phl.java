/*
 * Adapts the shared peripheral layer to a group of device models matched by Build.MODEL and
 * answers camera, UI and other feature queries. init sets PTT, display and start-screen flags. It
 * maps the release broadcasts of three keys and PTT down and up to system actions, and binds two
 * raw key codes to file marking and SOS. Each get*GlobalFeature method compares its key by
 * identity against a few constants and otherwise falls back to the interface default, so unlisted
 * keys keep shared behaviour. The back-key handler keeps exitTime between calls so that exiting
 * needs a second press within three seconds.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Size;
import android.view.KeyEvent;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;

public class WZ128Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
	/**
	 * Set by init. interceptOtherAction and getChatMsgViewCallFileText read it, so both require
	 * init to have run first.
	 */
	private Context context;

	private static final String ACTION_BROAD_WZ128_RECORD_UP = "android.intent.action.ACTION_RECORD_UP";
	private static final String ACTION_BROAD_WZ128_VIDEO_UP = "android.intent.action.ACTION_VIDEO_UP";
	private static final String ACTION_BROAD_WZ128_CAMERA_UP = "android.intent.action.ACTION_CAMERA_UP";
	private static final String ACTION_BROAD_HISENSE_Z1_PTT_UP = "android.intent.action.ACTION_PTTKEY_UP";
	private static final String ACTION_BROAD_HISENSE_Z1_PTT_DOWN = "android.intent.action.ACTION_PTTKEY_DOWN";

	public static boolean isHisenseZ4() {
		// True only for three exact model strings; equals is case-sensitive, so any other spelling
		// does not match.
		return Build.MODEL.equals("Hisense Z1") || Build.MODEL.equals("WZ128") || Build.MODEL.equals("G6");
	}

	@Override
	public boolean isMatchDevice() {
		return isHisenseZ4();
	}

	@Override
	public void init(Context context) {
		this.context = context;
		// PTT功能
		pttHdxEnable = true;
		// 显示比例
		displayScale = "4/3";
		// 角标
		floatingFunction = false;
		// 程序启动后进入的activity
		startActivity = 1;
		// Both lists are replaced on every init, so calling init again does not duplicate entries.
		mKeyEvents = new ArrayList<PhlKeyEvent>();
		mBcstEvents = new ArrayList<PhlBcstEvent>();
		// 第一个值是系统功能，第二个值是硬件按键的广播action
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"),
				ACTION_BROAD_WZ128_VIDEO_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"),
				ACTION_BROAD_WZ128_RECORD_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"),
				ACTION_BROAD_WZ128_CAMERA_UP));
		
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), ACTION_BROAD_HISENSE_Z1_PTT_DOWN));//ptt键按下
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), ACTION_BROAD_HISENSE_Z1_PTT_UP));//ptt键抬起

		//实体按键
		mKeyEvents.add(new PhlKeyEvent(25, KeyEvent.ACTION_UP, new SystemAction("sys.mark.file")));
		mKeyEvents.add(new PhlKeyEvent(303, 3, new SystemAction("sys.sos")));
	}

	@Override
	public void openLED(int type, int timeMs) {

	}

	@Override
	public void closeLED(int type) {

	}
	
	

	@Override
	public void exitAppCloseLed() {

	}

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast, because the current time is far past 3000 ms.
	 */
	private long exitTime = 0;

	@Override
	public boolean interceptOtherAction(IOtherFeature.Action action, Object... vars) {
		// For CUSTOM_PREVIEW_ON_KEY_UP, vars must hold the Activity at index 0 and the KeyEvent at
		// index 1. In photo mode the back key is consumed and nothing happens. Otherwise, presses
		// at 10000 and 12000 ms show the toast and then finish the activity; a second press at
		// 14000 instead would be 4000 ms later and would show the toast again. Other keys and
		// actions fall to the default.
		if (action == IOtherFeature.Action.CUSTOM_PREVIEW_ON_KEY_UP) {
			Activity activity = (Activity) vars[0];
			KeyEvent keyEvent = (KeyEvent) vars[1];
			MCUApplication mcuApplication = (MCUApplication) context.getApplicationContext();
			MPUApplication mpuApplication = mcuApplication.getMPUApplication();
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (mpuApplication.getMpuShareDate().isPhoto()){
					return true;
				} else {
					// 3秒内再按一次返回键退出
					if ((System.currentTimeMillis() - exitTime) > 3000) {
						ToastUtils.showToastInCenter(mcuApplication, mcuApplication.getString(R.string.LoginOutToast));
						exitTime = System.currentTimeMillis();
					} else {
						activity.finish();
					}
					return true;
				}
			}
			
		}
		return IOtherFeature.super.interceptOtherAction(action, vars);
	}

	@Override
	public void openAutoIR() {

	}

	@Override
	public void closeAutoIR() {

	}

	@Override
	public void openIRCUT() {

	}

	@Override
	public void closeIRCUT() {

	}


	@Override
	public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T defaultValue) {
		// These values ignore defaultValue; the unchecked casts rely on each key's type matching
		// what is returned.
		if (key == KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION){
			//1.设置录像视频旋转角度
			return (T) Integer.valueOf(0);
		}
		if(key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION){
			//2.设置条形码识别的视频旋转角度
			return (T) Integer.valueOf(0);
		}else if(key == KEY_CAM1_SYSTEM_DISPLAY_ORIENTATION){
			//3.设置摄像头系统显示旋转角度
			return (T) Integer.valueOf(90);
		}else if(key == KEY_ZBAR_CAM1_CUSTOM_PREVIEW_SIZE){
			//条形码识别所用摄像头的预览尺寸
			return (T) new Size(640, 480);
		}
		return ICameraFeature.super.getCameraGlobalFeature(key, defaultValue);
	}

	@Override
	public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
		// Both face-photo rotation keys return -1 only on the model "WZ128"; the other matched
		// models get the default.
		if ((key == IOtherFeature.KEY_FACE_TAKE_PHOTO_ROTATION_ANGLE || key == IOtherFeature.KEY_FACE_TAKE_FULL_PHOTO_ROTATION_ANGLE)
				&& Build.MODEL.equals("WZ128")) {
			return (T) Integer.valueOf(-1);
		}
		return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
	}

	@Override
	public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
		// LOGIN items get size 14 and all other types 15.
		if(type.equals(SixPalaceItem.Type.LOGIN))
			return 14;
		else
			return 15;
	}

	@Override
	public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
		if(key == MsgActivity_disConnectInfo_setTextSize || key == DispatchActivity_disConnectText_setTextSize || key == DispatchGroupActivity_disConnectText_setTextSize){
			return (T) Integer.valueOf(17);
		}
		// Hides the video layout on one of the three matched models only.
		if(key == UserInfoActivity_openVideoLayout_setVisibility && Build.MODEL.equals("Hisense Z1")){
			return (T) Boolean.FALSE;
		}
		if(key == DispatchActivity_conversationBtn_setTextSize || key == DispatchActivity_myBtn_setTextSize || key == DispatchActivity_contactsBtn_setTextSize){
			return (T) Integer.valueOf(16);
		}
		if(key == AnimatedGifDrawable_scale){
			return (T) Integer.valueOf(2);
		}
		if(key == SideBar_paint_setTextSize){
			return (T) Integer.valueOf(7);
		}
		if(key == KEY_HIDE_RECORD_UI){
			return (T) Boolean.TRUE;
		}
		return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
	}

	public String getChatMsgViewCallFileText(String fileName) {
		return context.getString(R.string.ChatMsgFile);
	}

	public String getChatMsgViewAlreadyAnswerText(Context context, int len) {
		// len counts seconds, and len / 60 >= 60 means at least 3600. For example, 3600 gives the
		// Duration text plus secToTime(3600), while 3599 uses the default text.
		if (len / 60 >= 60) {
			return context.getString(R.string.Duration) + " " + BVTimeUtils.secToTime(len);
		} else {
			return IUIFeature.super.getChatMsgViewAlreadyAnswerText(context, len);
		}
	}

	public float getSideBarXPos(int measuredWidth, float scaledDensity) {
		return 5;
	}

	public float getSideBarYPos(int height, float scaledDensity) {
		// Height 0 gives 6 and height 2 gives 6 + 14 = 20.
		if (height == 0) {
			return 6;
		} else {
			return 6 + (7 * height);
		}
	}

	@Override
	public BitmapDescriptor getGaoDeMapLocationIcon(BitmapDescriptor iconEntity) {
		// Always returns the same drawable; iconEntity is not used.
		return BitmapDescriptorFactory.fromResource(R.drawable.my_location_log);
	}
}
