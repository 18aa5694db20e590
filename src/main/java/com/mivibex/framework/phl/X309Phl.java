/*
 * Adapts the shared peripheral layer to the X309 model. init sets the PTT, display, meeting and
 * start-screen flags, then routes nine broadcasts to the single sys.customized action: SOS, audio
 * and video keys, each with down, up and long press. Those nine events can therefore be told apart
 * only by their action strings. Feature queries mark the device as a name-badge device and force
 * landscape. The home grid is one row of three columns, and the LED and infrared methods do
 * nothing.
 */
package com.mivibex.framework.phl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class X309Phl extends IPhl implements IUIFeature, IOtherFeature {
	/** 广播定义 */
	public static final String BROAD_SOS_DOWN = "android.intent.action.SOS.down";
	public static final String BROAD_SOS_UP = "android.intent.action.SOS.up";
	public static final String BROAD_SOS_LONG = "android.intent.action.SOS.long_press";

	public static final String BROAD_AUDIO_DOWN = "android.intent.action.AUDIO.down";
	public static final String BROAD_AUDIO_UP = "android.intent.action.AUDIO.up";
	public static final String BROAD_AUDIO_LONG = "android.intent.action.AUDIO.long_press";

	public static final String BROAD_VIDEO_DOWN = "android.intent.action.VIDEO.down";
	public static final String BROAD_VIDEO_UP = "android.intent.action.VIDEO.up";
	public static final String BROAD_VIDEO_LONG = "android.intent.action.VIDEO.long_press";

	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("X309");
	}

	@Override
	public void init(Context context) {
		// PTT功能
		pttHdxEnable = true;
		// 显示比例
		displayScale = "4/3";
		// 角标
		floatingFunction = false;
		bSupportVideoMeeting = false;
		// 启动后进入的activity
		startActivity = 1;

		// 硬件按键广播均转为定制action
		mBcstEvents = new ArrayList<PhlBcstEvent>();
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_SOS_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_SOS_LONG));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_SOS_UP));
		
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_AUDIO_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_AUDIO_LONG));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_AUDIO_UP));
		
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_VIDEO_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_VIDEO_LONG));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), BROAD_VIDEO_UP));
	}

	@Override
	public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
		/** 工牌版本设备 */
		if (key == KEY_IS_NAME_BADGE_DEVICE) {
			return (T) Boolean.TRUE;
		}
		return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
	}


	@Override
	public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
		if (key == MainBaseActivity_onCreate_Orientation_Landscape) {
			return (T) Boolean.TRUE;
		}

		return IUIFeature.super.getUIGlobalFeature(key, defaultValue);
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

	public int getSixPalaceGideCol(Activity activity) {
		// Together with getSixPalaceGridRow, this gives a grid of one row of three columns.
		return 3;
	}

	@Override
	public int getSixPalaceViewPagerHeight(ViewPager viewPager) {
		// Uses the shorter measured side; for example, 720 by 400 gives 400. Before measurement
		// both sides are 0, so the result is 0.
		return Math.min(viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight());
	}

	@Override
	public int getSixPalaceGridRow(Activity activity) {

		return 1;
	}
}
