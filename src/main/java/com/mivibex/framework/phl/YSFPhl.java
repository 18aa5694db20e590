/*
 * Adapts the peripheral layer to the YSF model. init enables PTT and camera-degree fixing, turns
 * off the floating function, chooses the start activity and maps key broadcasts to system actions.
 * The LED and infrared methods are empty.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class YSFPhl extends IPhl {
	public static final String SOS_DOWN = "android.intent.action.SOS.down";
	public static final String SOS_UP = "android.intent.action.SOS.up";
	public static final String SOS_LONGPRESS = "android.intent.action.SOS.longpress";
	public static final String CAMERA_DOWN = "android.intent.action.camera.down";
	public static final String CAMERA_UP = "android.intent.action.camera.up";
	public static final String CAMERA_LONGPRESS = "android.intent.action.camera.longpress";
	public static final String PTT_UP = "com.dfl.a9.camup";
	public static final String PTT_DOWN = "com.dfl.a9.camdown";
	public static final String PTT_LONGPRESS = "com.dfl.ptt.longpress";

	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("YSF");
	}

	@Override
	public void init(Context context) {
		// PTT功能
		pttHdxEnable = true;
		// 角标
		floatingFunction = false;
		// 程序启动后进入的activity
		startActivity = 1;
		//旋转角度固定修复
		bPhoneCameraDegreeFix = true;

		// Talk starts on the PTT long-press broadcast rather than PTT_DOWN and ends on PTT_UP.
		// Camera and SOS releases and long presses all go to sys.customized and differ only by
		// action string. The list is replaced on every init.
		mBcstEvents = new ArrayList<PhlBcstEvent>();
		// 第一个值是系统功能，第二个值是硬件按键的广播action
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_LONGPRESS));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));

		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), CAMERA_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), CAMERA_LONGPRESS));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), SOS_LONGPRESS));
	}

	public void openLED(int type,int timeMs){

	}

	public void closeLED(int type){

	}

	@Override
	public void exitAppCloseLed() {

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
}
