/*
 * Adapts the peripheral layer to the XA-BDMT model by mapping six vendor key broadcasts to system
 * actions. Camera, audio, mark and video releases become snapshot, audio recording, file marking
 * and video recording; PTT down and up start and end talk. Only isMatchDevice and init do any
 * work, and the LED and infrared methods are empty.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlBcstEvent;

import java.util.ArrayList;

public class XABDMTPhl extends IPhl {

	private static final String VIDEO_UP = "com.runbo.video.key.up";
	private static final String CAMERA_UP = "com.runbo.camera.key.up";
	private static final String AUDIO_UP = "com.runbo.audio.key.up";
	private static final String MARK_UP = "com.runbo.mark.key.up";
	private static final String PTT_DOWN = "com.runbo.poc.key.down";
	private static final String PTT_UP = "com.runbo.poc.key.up";

	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("XA-BDMT");
	}

	@Override
	public void init(Context context) {
		// Replaced on every init. No flags or key-code events are set here.
		mBcstEvents = new ArrayList<PhlBcstEvent>();
		// 第一个值是系统功能，第二个值是硬件按键的广播action
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), CAMERA_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), MARK_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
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
