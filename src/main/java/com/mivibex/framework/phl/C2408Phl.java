/*
 * Adapts the shared peripheral layer to one device model by driving its LEDs, infrared cut filter
 * and infrared lamp, and by reporting camera rotations and feature flags. Each hardware change is
 * a write of a short ASCII digit to a sysfs node. init ties hardware broadcasts to system actions
 * and must run first, because it also stores the context and application object that later calls
 * use. Two timers run work off the caller's thread: one alternates the red and blue warning
 * lights, and the other polls the ambient-light nodes once a second to switch infrared on or off.
 * The ircutFlag field records the last infrared state that either path wrote.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class C2408Phl extends IPhl implements ICameraFeature {

    private static final String TAG = "C2408Phl";
    private Context context;
    /**
     * Last infrared state set by openIRCUT or closeIRCUT; the auto-IR poll reads it on its timer
     * thread so it only switches when the state would actually change.
     */
    private boolean ircutFlag;
    /**
     * Non-null while automatic infrared polling runs; openAutoIR replaces it and closeAutoIR
     * cancels and clears it.
     */
    private Timer readNodeTimer;
    private MCUApplication mcu;

    private static final String AUDIO 			= "android.intent.action.PRESS_RECORD_KEY";
    private static final String AUDIO_LONG 		= "android.intent.action.LONG_PRESS_RECORD_KEY";
    private static final String PIC 			= "android.intent.action.PRESS_PIC_KEY";
    private static final String PIC_LONG 		= "android.intent.action.LONG_PRESS_PIC_KEY";
    private static final String VIDEO 			= "android.intent.action.PRESS_VIDEO_KEY";
    private static final String VIDEO_LONG 		= "android.intent.action.LONG_PRESS_VIDEO_KEY";
    private static final String SOS 			= "android.intent.action.PRESS_SOS_KEY";
    private static final String SOS_LONG 		= "android.intent.action.LONG_PRESS_SOS_KEY";
    private static final String PTT_DOWN        = "android.intent.action.DOWN_PTT_KEY";
    private static final String PTT_UP          = "android.intent.action.UP_PTT_KEY";
    private static final String MARK            = "android.intent.action.PRESS_MARK_KEY";
    private static final String MARK_LONG       = "android.intent.action.LONG_PRESS_MARK_KEY";
    private static final String NODE_LED_RED 	        = "/sys/light_if/red";
    private static final String NODE_LED_GREEN 	        = "/sys/light_if/green";
    private static final String NODE_LED_BLUE 	        = "/sys/light_if/blue";
    private static final String NODE_REDDISH_RED   	    = "/sys/light_if/jsd_red";
    private static final String NODE_REDDISH_BLUE  	    = "/sys/light_if/jsd_blue";
    private static final String NODE_IR_CUT 	        = "/sys/light_if/cam_ir_cut";
    private static final String NODE_IR 		        = "/sys/light_if/ir";
    private static final String NODE_IR_LEVEL 	        = "/sys/light_if/ir_level";
    private static final String NODE_LIGHT_RAW 	        = "/sys/light_if/als_raw";
    private static final String NODE_MAX_LIGHT 	        = "/sys/light_if/als_high_thrd";
    private static final String NODE_MIN_LIGHT 	        = "/sys/light_if/als_low_thrd";
    private static final String NODE_LIGHT_VALUE 	    = "/sys/light_if/als_value";
    /**
     * Payloads written to the nodes: "1" switches a node on and "0" switches it off, and "9" is
     * written only to the infrared level node when infrared opens.
     */
    private static final byte[] OPEN  = "1".getBytes();
    private static final byte[] OPEN_LED  = "9".getBytes();
    private static final byte[] CLOSE = "0".getBytes();
    private Timer reddishLedTimer;
    /**
     * Flipped by each openLED type 6 call; true means the alternating timer should be running.
     */
    private boolean reddishFlag = false;

    @Override
    public void init(Context context) {
        this.context = context;
        mcu = (MCUApplication)context.getApplicationContext();
        // Each entry ties a system action to the broadcast string the device emits; the SOS action
        // is mapped to the long-press SOS broadcast, not the short one.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), AUDIO));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), PIC));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PTT_DOWN));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PTT_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_LONG));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), MARK));
    }

    @Override
    public boolean isMatchDevice() {
        // Build.MODEL must equal this exact string; any other model, including one that differs
        // only in case, does not match.
        return Build.MODEL.equals("C2408");
    }

    @Override
    public int getCamera1Rotation(int cameraIndex) {
        // Only camera index 1 is overridden, and the same is done for both camera APIs; other
        // indices fall back to the interface defaults.
        if (cameraIndex == 1) {
            return 90;
        } else {
            return ICameraFeature.super.getCamera1Rotation(cameraIndex);
        }
    }

    @Override
    public int getCamera2Rotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 90;
        } else {
            return ICameraFeature.super.getCamera2Rotation(cameraIndex);
        }
    }

    @Override
    public int getDefaultCameraRenderRotation(int cameraIndex) {
        if (cameraIndex == 1) {
            return 0;
        } else {
            return ICameraFeature.super.getDefaultCameraRenderRotation(cameraIndex);
        }
    }

    @Override
    public int getCameraPhotoRotation(int cameraIndex, boolean useCamera2) {
        // The override is chosen by the application's current camera index, not by the cameraIndex
        // argument, which only reaches the default. With Camera2, index 0 gives 270 and index 1
        // gives 180; with the old API, only index 1 gives 270.
        if (useCamera2) {
            if (mcu.getCameraIndex() == 0) {
                return 270;
            } else if (mcu.getCameraIndex() == 1) {
                return 180;
            }
        } else {
            if (mcu.getCameraIndex() == 1) {
                return 270;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraIndex, useCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(Key<T> key, T _default) {
        // Keys are compared by identity, so only the exact constant objects from ICameraFeature
        // are overridden; this device reports both manual and automatic IR-cut support.
        if (key == ICameraFeature.KEY_ZBAR_CAM1_DISPLAY_ORIENTATION) {
            return (T) Integer.valueOf(0);
        } else if (key == ICameraFeature.KEY_SUPPORT_IRCUT) {
            return (T) Boolean.TRUE;
        } else if (key == ICameraFeature.KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.TRUE;
        } else {
            return ICameraFeature.super.getCameraGlobalFeature(key, _default);
        }
    }

    /**
     * 打开LED灯
     */
    @Override
    public void openLED(int type, int flash_type) {
        // Type 1 shows red, 2 shows red plus green, 3 shows green alone and 8 shows blue alone;
        // each solid case sets all three channels so no colour from an earlier call stays lit.
        // Types not listed do nothing, and flash_type is never read.
        switch (type) {
            case 1:
                writeFile(NODE_LED_RED, OPEN);
                writeFile(NODE_LED_GREEN, CLOSE);
                writeFile(NODE_LED_BLUE, CLOSE);
                break;
            case 2:
                writeFile(NODE_LED_RED, OPEN);
                writeFile(NODE_LED_GREEN, OPEN);
                writeFile(NODE_LED_BLUE, CLOSE);
                break;
            case 3:
                writeFile(NODE_LED_RED, CLOSE);
                writeFile(NODE_LED_GREEN, OPEN);
                writeFile(NODE_LED_BLUE, CLOSE);
                break;
            case 8:
                writeFile(NODE_LED_RED, CLOSE);
                writeFile(NODE_LED_GREEN, CLOSE);
                writeFile(NODE_LED_BLUE, OPEN);
                break;
            case 6:
                // Each type 6 call flips the state, so two calls in a row first start and then
                // stop the flashing.
                reddishFlag = !reddishFlag;
                Log.d(TAG, "REDDISH_BLUE: " + reddishFlag);
                if (reddishFlag) {
                    // Any older timer is cancelled first so two timers never drive the nodes at
                    // once.
                    if (null != reddishLedTimer) {
                        reddishLedTimer.cancel();
                    }
                    reddishLedTimer = new Timer();
                    //每100ms交替点亮红灯和蓝灯
                    reddishLedTimer.schedule(new TimerTask() {
                        // Starts false, so the first tick at time zero flips it to true and lights
                        // red first; after that the colour changes every 100 ms.
                        boolean flag = false;
                        @Override
                        public void run() {
                            flag = !flag;
                            if (flag) {
                                writeFile(NODE_REDDISH_RED, OPEN);
                                writeFile(NODE_REDDISH_BLUE, CLOSE);
                            } else {
                                writeFile(NODE_REDDISH_RED, CLOSE);
                                writeFile(NODE_REDDISH_BLUE, OPEN);
                            }
                        }
                    }, 0, 100);
                } else {
                    if (null != reddishLedTimer) {
                        reddishLedTimer.cancel();
                        reddishLedTimer = null;
                    }
                    // Both nodes are switched off after the timer stops so neither light stays lit
                    // from the last tick.
                    writeFile(NODE_REDDISH_RED, CLOSE);
                    writeFile(NODE_REDDISH_BLUE, CLOSE);
                }
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        // Closing red, red plus green, or blue does not switch everything off: it falls back to
        // openLED type 3, leaving green on alone. Type 3 clears only the green node.
        switch(type) {
            case 1:
            case 2:
                openLED(3, 1);
                break;
            case 3:
                writeFile(NODE_LED_GREEN, CLOSE);
                break;
            case 6: {
                // Clearing the flag here makes the next openLED type 6 call start the flashing
                // instead of stopping it.
                reddishFlag = false;
                if (null != reddishLedTimer) {
                    reddishLedTimer.cancel();
                    reddishLedTimer = null;
                }
                writeFile(NODE_REDDISH_RED, CLOSE);
                writeFile(NODE_REDDISH_BLUE, CLOSE);
                break;
            }
            case 8:
                openLED(3, 1);
                break;
        }
    }

    @Override
    public void openIRCUT() {
        // The flag is set before the node writes, so the poll sees the new state even if a write
        // fails; writeFile only logs failures.
        ircutFlag=true;
        writeFile(NODE_IR_CUT, OPEN);
        writeFile(NODE_IR, OPEN);
        writeFile(NODE_IR_LEVEL, OPEN_LED);
        // After the nodes switch, the infrared state is passed on to the peripheral manager
        // through chooseColorEffect.
        PhlMgr.getInst().chooseColorEffect(context,true);
    }

    @Override
    public void closeIRCUT() {
        ircutFlag=false;
        writeFile(NODE_IR_CUT, CLOSE);
        writeFile(NODE_IR, CLOSE);
        writeFile(NODE_IR_LEVEL, CLOSE);
        PhlMgr.getInst().chooseColorEffect(context,false);
    }

    @Override
    public void openAutoIR() {
        // A running poll is cancelled first so repeated calls leave only one timer.
        if(null!=readNodeTimer){
            readNodeTimer.cancel();
            readNodeTimer = null;
        }
        readNodeTimer = new Timer();
        //判断亮度节点
        readNodeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // If a node cannot be read, readFile returns an empty string, parseInt throws,
                    // and the catch below skips this tick while the timer keeps running.
                    int lightRaw=Integer.parseInt(readFile(NODE_LIGHT_RAW));
                    int maxLight=Integer.parseInt(readFile(NODE_MAX_LIGHT));
                    int minLight=Integer.parseInt(readFile(NODE_MIN_LIGHT));
                    int lightValue = Integer.parseInt(readFile(NODE_LIGHT_VALUE));
                    Log.d(TAG, "raw: " + lightRaw + ", max: " + maxLight + ", min: " + minLight + ", value: " + lightValue);
                    // The two thresholds leave a dead band. With min 10 and max 50, a raw reading
                    // of 8 opens infrared, 60 closes it and 30 leaves it as is. Switching only
                    // happens while the application's camera index is 0.
                    if(lightRaw <= minLight && mcu.getCameraIndex() == 0) {
                        if(!ircutFlag) {
                            openIRCUT();
                        }
                    } else if(lightRaw > maxLight && mcu.getCameraIndex() == 0) {
                        if(ircutFlag) {
                            closeIRCUT();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }, 0, 1000);
    }

    @Override
    public void closeAutoIR() {
        // Only stops polling; whatever infrared state the last tick set stays in place.
        if(null!=readNodeTimer){
            readNodeTimer.cancel();
            readNodeTimer = null;
        }
    }

    @Override
    public String getUniqueCode() {
        String imei = getIMEI();
        // The IMEI is used only when it is non-empty and does not contain the text "null";
        // otherwise the base class supplies the code.
        if(imei != null && !imei.isEmpty() && !imei.contains("null")){
            return imei;
        }
        return super.getUniqueCode();
    }

    private void writeFile(String path, byte[] content) {
        // An empty path makes this a no-op. Each call opens the node afresh, writes the whole
        // payload and closes it; errors are logged and swallowed, so callers cannot tell whether
        // the hardware changed.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path);) {
            out.write(content);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void exitAppCloseLed() {

    }

    public static String readFile(String path){
        // Returns the whole file decoded with the default charset, or an empty string when the
        // path is empty or reading fails, so callers must handle the empty result.
        String ret="";
        if (!android.text.TextUtils.isEmpty(path)) {
            try (FileInputStream fins=new FileInputStream(path);){
                byte[] byts=new byte[256];
                ByteArrayOutputStream baos= new ByteArrayOutputStream();
                int len;
                // Reads in 256-byte chunks until end of stream, so files longer than one chunk are
                // still returned whole.
                while((len=fins.read(byts)) != -1) {
                    baos.write(byts,0,len);
                }
                ret=baos.toString();
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return ret;
    }

    public static String getIMEI() {
        String imeiStr = null;
        try {
            // The service class is looked up by name at run time; if it is absent or any call
            // fails, the catch logs the error and null is returned.
            Class<?> manager = Class.forName("com.tf.service.CustomServiceManager");
            Method getInstance = manager.getDeclaredMethod("getInstance");
            Object service = getInstance.invoke(null);
            Method getImeiName = manager.getDeclaredMethod("getDeviceImei");
            imeiStr = (String) getImeiName.invoke(service);
            Log.d(TAG, "IMEI str: " + imeiStr);
            if (null != imeiStr) {
                // Finds the first "IMEI 1: " label and the run of non-space characters after it;
                // substring(8) drops the eight-character label, so "IMEI 1: 123456 IMEI 2: 789"
                // yields "123456".
                Pattern pattern = Pattern.compile("(IMEI 1: )\\S+");
                Matcher matcher = pattern.matcher(imeiStr);
                if (matcher.find()) {
                    imeiStr = matcher.group(0);
                    imeiStr = imeiStr.substring(8);
                    return imeiStr;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Reflection error: " + e.getMessage());
        }
        // Reached when the service returns null or its text has no IMEI 1 entry.
        return null;
    }

}
