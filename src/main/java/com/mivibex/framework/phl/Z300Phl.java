/*
 * Adapts the peripheral layer to a single model. init sets behaviour flags and maps vendor key
 * broadcasts to system actions, including two LED-control actions with parameters for the short
 * and long release of the M key. openLED uses one code to toggle the red/blue warning flash and
 * another to toggle the IR fill light. The lights are switched by writing "1" or "0" to kernel
 * files, and the LED current level is set through a shell command. The warning flash runs on a
 * background thread that alternates the red and blue LEDs until the flag is cleared or a newer
 * thread replaces it.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Z300Phl extends IPhl implements IUIFeature{
	/**
	 * Only some of these actions are registered in init: the record, photo and audio DOWN actions
	 * and the M-key DOWN action are not.
	 */
	public final static String ACTION_BROAD_RECORD_DOWN = "com.tyd.videoIntent";
	public final static String ACTION_BROAD_RECORD_UP = "com.tyd.videoPressIntentUp";
	public final static String ACTION_BROAD_RECORD_LONG_UP = "com.tyd.videoLongPressIntentUp";
	public final static String ACTION_BROAD_PHOTO_DOWN = "com.tyd.cameraIntent";
	public final static String ACTION_BROAD_PHOTO_UP = "com.tyd.cameraPressIntentUp";
	public final static String ACTION_BROAD_PHOTO_LONG_UP = "com.tyd.cameraLongPressIntentUp";
	public final static String ACTION_BROAD_AUDIO_DOWN = "com.tyd.recordIntent";
	public final static String ACTION_BROAD_AUDIO_UP = "com.tyd.recordPressIntentUp";
	public final static String ACTION_BROAD_AUDIO_LONG_UP = "com.tyd.recordLongPressIntentUp";
	public final static String ACTION_BROAD_M_DOWN = "com.tyd.keyMIntentPressDown";
	public final static String ACTION_BROAD_M_UP = "com.tyd.keyMIntentPressUp";
	public final static String ACTION_BROAD_M_LONG_UP = "com.tyd.keyMIntentLongPressUp";
	public final static String ACTION_BROAD_PTT_DOWN = "com.yl.ptt.keydown";
	public final static String ACTION_BROAD_PTT_UP = "com.yl.ptt.keyup";
	public final static String ACTION_BROAD_SOS_DOWN = "com.yl.sos.keydown";
	public final static String ACTION_BROAD_SOS_UP = "com.yl.sos.keyup";
	
	/**
	 * Writing "1" or "0" to these kernel files switches the matching light on or off.
	 */
	private static final String BLUE_LED = "/sys/class/leds/blue/brightness";
	private static final String RED_LED  = "/sys/class/leds/red/brightness";
	private static final String IR_LED = "/sys/kernel/flash_cur/flash_cur";
	
	private MCUApplication mcu;
	
	private Context mContext;
	private final  String TAG = "Z300Phl";
	
	//红外相关属性
	private boolean isOpenIr = false;
    /**
     * Volatile because the flash thread reads it on every pass of its loop while other threads
     * change it.
     */
    private volatile boolean isOpenReddishBlue = false;
    /**
     * Holds the newest flash thread; an older thread sees a mismatch and stops without restoring
     * the LEDs.
     */
    private volatile Thread mFlashThread;
	
	public Z300Phl(){
	}
	
	@Override
	public boolean isMatchDevice() {
		return Build.MODEL.equals("Z300");
	}

	@Override
	public void init(Context context) {
		mContext = context;
		mcu = (MCUApplication) mContext.getApplicationContext();

		pttHdxEnable = true;
		floatingFunction = false;
		startActivity = 1;
		bPhoneCameraDegreeFix = true;
		iKeyAction = 11;
		
		// The key-event list is left empty, so all hardware input on this model arrives as the
		// broadcasts below.
		mKeyEvents = new ArrayList<>();
		mBcstEvents = new ArrayList<PhlBcstEvent>();
		// Record, audio and photo fire on key release; a long release of the record key maps to
		// video upload, and PTT down/up map to start/end.
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), ACTION_BROAD_RECORD_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.upload.video"), ACTION_BROAD_RECORD_LONG_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), ACTION_BROAD_AUDIO_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), ACTION_BROAD_PHOTO_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), ACTION_BROAD_SOS_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), ACTION_BROAD_SOS_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), ACTION_BROAD_PTT_DOWN));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), ACTION_BROAD_PTT_UP));
		//LED灯，IR灯，彩色灯指令切换
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(7, 4)), ACTION_BROAD_M_UP));
		mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(6, 4)), ACTION_BROAD_M_LONG_UP));
	}

	@Override
	public void openLED(int color , int rohType) {
		// Only the first parameter is switched on: 6 flips the flash state, 7 toggles IR based on
		// isOpenIr, and any other value is ignored.
		switch (color){
			case 6:
				Log.i(TAG, "PHL_LED_COLOR_REDDISH_BLUE");
				switchReddishBlue(!isOpenReddishBlue);
				break;
			case 7:
				Log.i(TAG, "PHL_LED_COLOR_IRCUT");
				if(isOpenIr){
                    closeIRCUT();
                }else{
                    openIRCUT();
                }
				break;
		}

	}

	@Override
	public void closeLED(int color) {

	}

	@Override
	public void openIRCUT() {
		// && binds tighter than ||, so this needs IR off and an open camera on either API. With no
		// camera open, the request is ignored and no sound plays.
		if(!isOpenIr && (mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount() > 0
				|| !mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mContext).getCount() > 0)){
			
			switchLaserLight(true);
			PlayConfBell.playBell(mContext, R.raw.ir_open);
			// Monochrome is set on the camera holder for the old API and through PhlMgr's color
			// effect for Camera2.
			if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
				//处理彩色和黑白
				CameraHolder.getCameraHolder(mContext).setModeMono(true);
			} else {
				//处理彩色和黑白
				PhlMgr.getInst().chooseColorEffect(mContext, true);
			}
		}
	}

	@Override
	public void closeIRCUT() {
		// Closing depends only on isOpenIr; it does not need an open camera.
		if(isOpenIr){
			switchLaserLight(false);
			PlayConfBell.playBell(mContext, R.raw.ir_close);
			if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
				//处理彩色和黑白
				CameraHolder.getCameraHolder(mContext).setModeMono(false);
			} else {
				//处理彩色和黑白
				PhlMgr.getInst().chooseColorEffect(mContext, false);
			}
			
		}
	}

	@Override
	public void openAutoIR() {

	}

	@Override
	public void closeAutoIR() {

	}

	@Override
	public void exitAppCloseLed() {
		// Turns IR off directly, without the sound or the color-effect reset that closeIRCUT does.
		switchLaserLight(false);
		switchReddishBlue(false);
	}
	
	/**
	 * The parameter hides the field, so the field is written through this and only after the write
	 * and close succeed; a failed write leaves isOpenIr unchanged.
	 */
	private void switchLaserLight(boolean isOpenIr) {
        try {
            // 打开或关闭补光灯
            BufferedWriter bw = new BufferedWriter(new FileWriter(IR_LED));
            if(isOpenIr){
                bw.write("1");
            }else{
                bw.write("0");
            }
            bw.close();
            this.isOpenIr = isOpenIr;
        } catch (IOException e) {

            Log.i(TAG, "Ir Exception=" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void switchReddishBlue(boolean isOpenReddishBlue){
        // The flag is set before the thread starts, so the first loop check sees true.
        this.isOpenReddishBlue = isOpenReddishBlue;

        if (isOpenReddishBlue) {
            // Each call with true starts a new thread and replaces mFlashThread, which makes the
            // loop condition of any earlier thread false.
            mFlashThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // One cycle lasts 600 ms: blue off for 100 ms, red on for 200 ms, red off for
                    // 100 ms, then blue on for 200 ms. Each color is lit for 200 ms with a 100 ms
                    // gap between them.
                    setLedLevel(3);
                    // The condition is checked only at the top of a cycle, so after the flag is
                    // cleared the current cycle can run for up to about 600 ms more.
                    while (Z300Phl.this.isOpenReddishBlue && mFlashThread == Thread.currentThread()){
                        Log.i(TAG, "循环");
                        switchAttentionLight(false,false);
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switchAttentionLight(true,true);
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switchAttentionLight(true,false);
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switchAttentionLight(false,true);
                        try {
                            Thread.sleep(200);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    //恢复初始值
                    if (mFlashThread == Thread.currentThread()) {
                        setLedLevel(1);
                        switchAttentionLight(true, false);
                        switchAttentionLight(false, false);
                    }
                }
            });
            mFlashThread.start();
        } else{
            // Turning off restores the LEDs at once; the running thread may light them once more
            // before its loop ends, and then it restores them again.
            setLedLevel(1);
            switchAttentionLight(true, false);
            switchAttentionLight(false, false);
        }
    }

	private void setLedLevel(int level) {
        // The caller blocks in waitFor until the shell exits; the process is destroyed in finally,
        // even if exec or the wait throws.
        String cs[] = {"sh", "-c", "echo " + level + " >/sys/bus/i2c/drivers/aw2013_i2c/3-0045/cur"};
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cs);
            process.waitFor();
        } catch (Exception e) {
            Log.w(TAG, "Cannot set gpio value", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public void switchAttentionLight(boolean isRedLed, boolean isLighting) {
        try {
            // isRedLed picks which file is written; a failure to open or write is only logged.
            BufferedWriter bw = new BufferedWriter(new FileWriter(isRedLed ? RED_LED : BLUE_LED));
            if(isLighting){
                bw.write("1");
            }else{
                bw.write("0");
            }
            bw.close();
        } catch (IOException e) {
            Log.i("Test_234", "Red Exception=" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        // The login item gets size 13 and every other type gets 15; a null type throws a
        // NullPointerException here.
        if (type.equals(SixPalaceItem.Type.LOGIN)) {
            return 13;
        } else {
            return 15;
        }
    }
}
