/*
 * Adapts the app to the DSJ-ANDS3A1 model. It drives LEDs, the IR LED and black-and-white sensor
 * mode by sending broadcasts to com.pri.factorytest, and reads sysfs nodes to switch and sample
 * the light sensor. LED flashing and automatic IR each run on a background thread. The thread
 * loops while its flag is true and its captured generation still equals the field, so a later
 * start replaces an earlier thread and a close call ends it. The static LightIRFlag links
 * openIRCUT/closeIRCUT, the auto-IR loop and the camera status query. Camera, UI and other feature
 * queries return fixed device values or fall back to the interface defaults.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @function：三防3a1phl层
 */
public class DSJANDS3A1Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {
    /**
     * Static so getCameraGlobalFeature can report the IR state; openIRCUT sets it, closeIRCUT
     * clears it, and the auto-IR loop reads it to choose which way to switch.
     */
    public static boolean LightIRFlag = false;
    /**
     * Loop condition of the AutoIrCut thread: openAutoIR sets it before starting the thread, and
     * closeAutoIR clears it so the thread exits at its next check.
     */
    public boolean AUTO_IRCUT;
    public static final String Key_Action = "android.intent.action.SIDE_KEY_INTENT";
    /**
     * The two flash flags are loop conditions for the flash threads; WhiteLightFlag instead
     * records the torch state that openLED type 5 toggles.
     */
    private boolean RedFlashFlag = false,
            YellowFlashFlag = false,
            WhiteLightFlag = false;
    private Context mContext;
    private MCUApplication mcu;
    private MPUApplication mpu;
    /**
     * Each start increments one counter, and a running thread keeps looping only while its
     * captured value still equals the field. volatile so the threads see increments made on other
     * threads.
     */
    private volatile int autoIrGen, redFlashGen, yellowFlashGen;
    /**
     * The open and close nodes are only read, and the read itself switches the sensor; the value
     * node is parsed as the light reading.
     */
    private String IR_VALUE_OPEN = "/sys/kernel/spc/spc_r/open";
    private String IR_VALUE = "/sys/kernel/spc/spc_r/value";
    private String IR_VALUE_CLOSE = "/sys/kernel/spc/spc_r/close";
    private String IR_LIGHT = "/sys/class/flashlight_core/flashlight/flashlight_irtorch";
    private String IR_LIGHT_DUTY = "/sys/class/flashlight_core/flashlight/flashlight_irtorch_duty";
    /**
     * Hysteresis: IR turns on below 10 and off above 30, and readings from 10 through 30 keep the
     * current state.
     */
    private int lowValue = 10, highValue = 30;
    private String RED_LED_DEV = "lolaage.led.red";
    private String GREEN_LED_DEV = "lolaage.led.green";
    private String BLUE_LED_DEV = "lolaage.led.blue";
    private String IR_LED_DEV = "lolaage.ir.led";
    private String WHITE_LIGHT =  "com.android.led.torch";
    private String BLACK_WHITE_COLOR = "com.lxy.set.prop";

    @Override
	public boolean isMatchDevice() {
		// Exact, case-sensitive comparison with the build model.
		return android.os.Build.MODEL.equals("DSJ-ANDS3A1");
	}
    
    @Override
    public void init(Context context) {
        mContext = context;
        // Precondition: the application context must be an MCUApplication, or the cast throws
        // ClassCastException.
        mcu = (MCUApplication) mContext.getApplicationContext();
        mpu = mcu.getMPUApplication();
    	pttHdxEnable = true;
    	displayScale = "4/3";
    	floatingFunction = false;
    	startActivity = 1;
    	mBcstEvents = new ArrayList<PhlBcstEvent>();
    	// The side-key broadcast is mapped to the sys.customized system action.
    	mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), Key_Action));
    }

    @Override
    public int getCamera1Index(int cameraIndex) {
        // A back-facing request maps to camera index 2; any other facing uses the interface
        // default.
        if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return 2;
        } else {
            return ICameraFeature.super.getCamera1Index( cameraIndex);
        }
    }
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T val) {
        // Keys are compared by identity. Camera index 2 and orientation 0 here agree with
        // getCamera1Index; unmatched keys return the interface default computed from val.
        if (key == KEY_ZBAR_CAM1_INDEX) {
            return (T) Integer.valueOf(2);
        } else if (key == KEY_VIDEO_RECORD_CAMERA1_INDEX) {
            return (T) Integer.valueOf(2);
        } else if (key == KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);

        } else if (key == KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        } else if(key == KEY_SUPPORT_IRCUT){
        	return (T)Boolean.valueOf(true);
        } else if(key == KEY_SUPPORT_AUTO_IRCUT){
            return (T)Boolean.valueOf(true);
        } else if(key == KEY_IR_TYPE_CAMERA){
            return (T)Boolean.valueOf(true);
        } else if(key == KEY_CURRENT_IR_CAMERA_STATUS){
            // Reports whatever the last successful openIRCUT or closeIRCUT left.
            return (T)Boolean.valueOf(DSJANDS3A1Phl.LightIRFlag);
        }else if(key == KEY_NIGHT_VISION_OFF_INDEX){
            return (T)Integer.valueOf(2);
        } else {
            return ICameraFeature.super.getCameraGlobalFeature(key, val);
        }
    }
    
    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... objs) {
        if (action == ICameraFeature.Action.CUSTOM_ZBAR_PREVIEW_ACTION) {
        	// Only acts when the shared night-vision index is 0; the action is consumed (true)
        	// either way. objs[0] must be a boolean: true closes auto IR, false opens it.
        	if(mpu.getMpuShareDate().getNightVisionIndex() == 0){
            	boolean NowFlag = (boolean) objs[0];
            	if(NowFlag){
                	PhlMgr.getmPhl().closeAutoIR();
            	}else{
                	PhlMgr.getmPhl().openAutoIR();
            	}
        	}
        	return true;
        } else {
            return ICameraFeature.super.interceptCameraAction(action, objs);
        }
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T val){
        if( key == KEY_SOS_EMERGENCY_VOICE_PLAY){
            return (T)Boolean.valueOf(false);
        }else if(key == KEY_PREVIEW_CLOSE_CAMERA1_RENDER_DELAY_TIME){
            return (T)Integer.valueOf(200);
        }else if(key == KEY_USE_TTS_BROADCAST){
            return (T)Boolean.valueOf(true);
        }else {
            return  IOtherFeature.super.getOtherGlobalFeature(key,val);
        }
    }

    @Override
    public void openLED(int type, int mode) {
        switch (type) {
            case 5:
                // Type 5 with mode 1 toggles the torch: the first call sends 1 and sets the flag,
                // the next sends 0 and clears it. In no-light mode nothing is sent and the flag
                // keeps its value.
                if(mode == 1 && !mcu.getMcuShareDate().isNoLightMode()){
                    if(!WhiteLightFlag){
                        ledIntent(WHITE_LIGHT, 1);
                    }else {
                        ledIntent(WHITE_LIGHT, 0);
                    }
                    WhiteLightFlag = WhiteLightFlag?false:true;
                }
                break;
            case 1:
                // Red (type 1) and yellow (type 2) start flashing only for mode 2; other modes do
                // nothing.
                if (mode == 2)
                    openRedLedFlashAction();
                break;
            case 2:
                if (mode == 2)
                    openYellowLedFlashAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        // Only red and yellow flashing can be closed here; the white torch changes only through
        // openLED.
        switch (type) {
            case 1:
                closeRedLedFlashAction();
                break;
            case 2:
                closeYellowLedFlashAction();
                break;
            default:
                break;
        }
    }

    private void closeRedLedFlashAction() {
        // The flash thread checks the flag only at the top of each cycle, so stopping can take one
        // full cycle (2 s, or 4 s for red in quiet mode).
        RedFlashFlag = false;
    }

    private void closeYellowLedFlashAction() {
        YellowFlashFlag = false;
    }

    @Override
    public void openIRCUT() {
        // IR is switched only while recording, while a preview activity exists, or when the media
        // dir is nonzero; otherwise the call does nothing and LightIRFlag keeps its value.
        if(mpu.getMpuShareDate().isRecord() || mcu.getVideoPreviewActivity() != null
        || mcu.getPUDeviceinfo().getMediaDir() != 0) {
            LightIRFlag = true;
            // Turning IR on refreshes the camera with 0 (closing uses 2), puts the sensor in
            // black-and-white mode, lights the IR LED and posts event 3209 with false (closing
            // posts true).
            CameraHolder.getCameraHolder(mContext).refreshCamera(0);
            blackWhiteMode("1");
            ledIntent(IR_LED_DEV, 1);
            EventBusCustom.post(3209, Boolean.valueOf(false));
        }
    }

    @Override
    public void closeIRCUT() {
        if(mpu.getMpuShareDate().isRecord() || mcu.getVideoPreviewActivity() != null
                || mcu.getPUDeviceinfo().getMediaDir() != 0) {
            LightIRFlag = false;
            CameraHolder.getCameraHolder(mContext).refreshCamera(2);
            blackWhiteMode("0");
            ledIntent(IR_LED_DEV, 0);
            EventBusCustom.post(3209, Boolean.valueOf(true));
        }
    }

    @Override
    public void openAutoIR() {
        // The returned text is discarded; only the read of the open node matters.
        readFile(IR_VALUE_OPEN);
        // Set before starting the thread, because the loop exits at once if it is false.
        AUTO_IRCUT = true;
        AutoIrCut();
    }

    @Override
    public void closeAutoIR() {
        readFile(IR_VALUE_CLOSE);
        AUTO_IRCUT = false;
        // closeIRCUT still checks its own recording/preview/media-dir condition, so IR can stay on
        // when none of these holds.
        closeIRCUT();
    }

    @Override
    public void exitAppCloseLed() {
        closeYellowLedFlashAction();
        closeRedLedFlashAction();
        closeIRCUT();
    }

    private void blackWhiteMode(String onOff){
        // Sends the key sys.debug.bw.sensormode with "1" for black-and-white on and "0" for off.
        Intent prop = new Intent();
        prop.setPackage("com.pri.factorytest");
        prop.setAction(BLACK_WHITE_COLOR);
        prop.putExtra("key", "sys.debug.bw.sensormode");
        prop.putExtra("value", onOff);
        mContext.sendBroadcast(prop);
    }
    private void openRedLedFlashAction() {
        if(mcu.getMcuShareDate().isNoLightMode())
            return;
        // Set before starting the thread, because the loop checks it first; no-light mode blocks
        // the start entirely.
        RedFlashFlag = true;
        RedLedFlash();
    }

    private void openYellowLedFlashAction() {
        if(mcu.getMcuShareDate().isNoLightMode())
            return;
        YellowFlashFlag = true;
        YellowLedFlash();
    }

    private void YellowLedFlash() {
        // The generation is captured before the thread starts, so this thread stops once a later
        // call increments the counter.
        final int gen = ++yellowFlashGen;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (YellowFlashFlag && gen == yellowFlashGen) {
                    try {
                        // Yellow is shown as green and red together, 1 s on and 1 s off.
                        ledIntent(GREEN_LED_DEV, 1);
                        ledIntent(RED_LED_DEV, 1);
                        Thread.sleep(1000);
                        ledIntent(GREEN_LED_DEV, 0);
                        ledIntent(RED_LED_DEV, 0);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void RedLedFlash() {
        final int gen = ++redFlashGen;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (RedFlashFlag && gen == redFlashGen) {
                    try {
                        // Quiet mode is checked on every cycle. When it is on, a 4 s cycle blinks
                        // red and green together and then red alone; otherwise red is on for 1 s
                        // and off for 1 s.
                        if(mcu.getMcuShareDate().isQuiteMode()){
                            ledIntent(RED_LED_DEV, 1);
                            ledIntent(GREEN_LED_DEV, 1);
                            Thread.sleep(1000);
                            ledIntent(GREEN_LED_DEV, 0);
                            ledIntent(RED_LED_DEV, 0);
                            Thread.sleep(1000);
                            ledIntent(RED_LED_DEV, 1);
                            Thread.sleep(1000);
                            ledIntent(RED_LED_DEV, 0);
                            Thread.sleep(1000);
                        }else{
                            ledIntent(RED_LED_DEV, 1);
                            Thread.sleep(1000);
                            ledIntent(RED_LED_DEV, 0);
                            Thread.sleep(1000);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Polls the light sensor about once a second while AUTO_IRCUT is true, and pauses in 2 s steps
     * while a video record sub-activity exists. Each call starts a new thread that stops when
     * AUTO_IRCUT turns false or a later call starts another thread.
     */
    private void AutoIrCut() {
        final int gen = ++autoIrGen;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (AUTO_IRCUT && gen == autoIrGen) {
                    try {
                        // While a record sub-activity exists, no reading is taken and the loop
                        // rechecks every 2 s.
                        if (mcu.getVideoRecordSubActivity() != null) {
                            Thread.sleep(2000);
                            continue;
                        }
                        // Light sensor value with hysteresis between lowValue and highValue
                        int IR_VALUE_INT;
                        try {
                            // readFile gives "" on IOException and null for an empty file, and
                            // parseInt throws NumberFormatException for both, so the loop waits 1
                            // s and retries.
                            IR_VALUE_INT = Integer.parseInt(readFile(IR_VALUE));
                        } catch (NumberFormatException e) {
                            Thread.sleep(1000);
                            continue;
                        }
                        // For example, a reading of 5 with IR off opens it, 40 with IR on closes
                        // it, and 20 changes nothing.
                        if(!LightIRFlag && IR_VALUE_INT < lowValue){
                            openIRCUT();
                            // openIRCUT sets LightIRFlag only when its recording/preview/media-dir
                            // condition holds, so a skipped switch is tried again on the next
                            // reading.
                        }else if(LightIRFlag && IR_VALUE_INT > highValue){
                            closeIRCUT();
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * type is sent as the "open" extra: 1 for on, 0 for off.
     */
    private void ledIntent(String action, int type) {
        Intent intent = new Intent(action);
        intent.setPackage("com.pri.factorytest");
        intent.putExtra("open", type);
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns only the first line: "" if opening or reading throws IOException, and null if the
     * file is empty. The finally block closes the reader in every case.
     */
    private String readFile(String FilePath){
        String string = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(FilePath));
            string = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return string;
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        // LOGIN items use 13 and all other types use 15.
        if(type.equals(SixPalaceItem.Type.LOGIN))
            return 13;
        return 15;
    }

    @Override
    public <T>T getUIGlobalFeature(IUIFeature.Key<T> key, T defValue){
        if(key == SideBar_paint_setTextSize){
            return (T)Integer.valueOf(15);
        }else if(key == PreviewVideoVerticalActivity_operateDiv_LayoutParams){
            // Full width and a height of 30 dp, converted to pixels through BVCommonUtils.dip2px
            // with the application context.
            return (T)new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    BVCommonUtils.dip2px(mcu, 30));
        }else {
            return IUIFeature.super.getUIGlobalFeature(key, defValue);
        }
    }

    @Override
    public float getSideBarXPos(int index, float padding){
        // A constant x position, whatever the index and padding.
        return 5f;
    }

    @Override
    public float getSideBarYPos(int index, float padding){
        // index=0 gives 11, index=1 gives 23 and index=2 gives 35. The index==0 branch gives the
        // same value as the formula.
        return index == 0 ? 11f : index * 12 + 11;
    }
}
