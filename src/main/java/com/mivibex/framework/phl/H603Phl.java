/*
 * Adapts the shared peripheral layer to a device whose model string is h603st. It binds hotkey
 * broadcast actions to system actions, answers camera and UI feature queries with fixed values,
 * and drives the laser and infrared by writing 0 or 1 to sysfs nodes. init must run before
 * openIRCUT or closeIRCUT, because those pass on the context that init stores. Toggle requests in
 * openLED read a node's current text through readIp and write the opposite value through write, so
 * the node contents are the only record of those outputs.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.common.EventBusMessage;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.phl.bean.PhlLedParams;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class H603Phl extends IPhl implements ICameraFeature,IUIFeature {
    private static String BLUELIGHT_PATH = "/sys/devices/platform/leds-mt65xx/leds/blue/brightness";
    private static String GREENLIGHT_PATH = "/sys/devices/platform/leds-mt65xx/leds/green/brightness";
    private static String GREEN2LIGHT_PATH = "/sys/devices/platform/leds-mt65xx/leds/green2/brightness";
    private static String REDLIGHT = "/sys/devices/platform/leds-mt65xx/leds/red/brightness";
    private static String RED2LIGHT_PATH = "/sys/devices/platform/leds-mt65xx/leds/red2/brightness";
    private static String YELLOWLIGHT_PATH = "/sys/devices/platform/leds-mt65xx/leds/yellow/brightness";
    private static String SUB_CAMERA_PATH = "/sys/class/phone_miscdrv/phone_misc/sub_camera_switch";
    // IR控制节点路径
    private static String IRDA_PATH = "/sys/class/phone_miscdrv/phone_misc/irda";
    private static String IRCUT_PATH = "/sys/class/phone_miscdrv/phone_misc/ircut";
    //广播
    private static String CAMERA_BROAD_CAST_SHORTPRESS_UP = "rinlink.hotkey.camera.shortpress";
    private static String CAMERA_BROAD_CAST_DOWN = "rinlink.hotkey.camera.down";
    private static String CAMERA_BROAD_CAST_LONGPRESS_UP = "rinlink.hotkey.camera.up";
    private static String CAMERA_BROAD_CAST_LONGPRESS = "rinlink.hotkey.camera.longpress";
    private static String VIDEO_BROAD_CAST_SHORTPRESS_UP = "rinlink.hotkey.video.shortpress";
    private static String VIDEO_BROAD_CAST_DOWN = "rinlink.hotkey.video.down";
    private static String VIDEO_BROAD_CAST_LONGPRESS_UP = "rinlink.hotkey.video.up";
    private static String VIDEO_BROAD_CAST_LONGPRESS = "rinlink.hotkey.video.longpress";
    private static String PPT_BROAD_CAST_SHORTPRESS_UP = "rinlink.hotkey.ptt.shortpress";
    private static String PPT_BROAD_CAST_DOWN = "rinlink.hotkey.ptt.down";
    private static String PPT_BROAD_CAST_LONGPRESS_UP = "rinlink.hotkey.ptt.up";
    private static String PPT_BROAD_CAST_LONGPRESS = "rinlink.hotkey.ptt.longpress";
    private static String FN_BROAD_CAST_SHORTPRESS_UP = "rinlink.hotkey.fn.shortpress";
    private static String FN_BROAD_CAST_DOWN = "rinlink.hotkey.fn.down";
    private static String FN_BROAD_CAST_LONGPRESS_UP = "rinlink.hotkey.fn.up";
    private static String FN_BROAD_CAST_LONGPRESS = "rinlink.hotkey.fn.longpress";
    private static String SOS_BROAD_CAST_SHORTPRESS_UP = "rinlink.hotkey.sos.shortpress";
    private static String SOS_BROAD_CAST_DOWN = "rinlink.hotkey.sos.down";
    private static String SOS_BROAD_CAST_LONGPRESS_UP = "rinlink.hotkey.sos.up";
    private static String SOS_BROAD_CAST_LONGPRESS = "rinlink.hotkey.sos.longpress";

    /**
     * Node that isNodeEnable treats as on when its whole content reads "1".
     */
    private static String LASER_PATH = "/sys/class/phone_miscdrv/phone_misc/laser";
    /**
     * Set by init and passed to PhlMgr by openIRCUT and closeIRCUT; it is null until init runs.
     */
    private Context context;
    @Override
    public boolean isMatchDevice() {
        // Exact, case-sensitive comparison against Build.MODEL.
        return Build.MODEL.equals("h603st");
    }

    @Override
    public void init(Context context) {
        this.context = context;
        pttHdxEnable = true;

        displayScale = "4/3";
        floatingFunction=false;
        //设置启动页
        startActivity=1;
        // A fresh list is built on every init, so calling init again replaces the bindings instead
        // of appending. Each entry pairs a system action with the broadcast action that triggers
        // it, e.g. SOS long press raises sys.sos while SOS short press marks a file.
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record"), VIDEO_BROAD_CAST_SHORTPRESS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.record.audio"), PPT_BROAD_CAST_SHORTPRESS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.start"), PPT_BROAD_CAST_LONGPRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.ptt.end"), PPT_BROAD_CAST_LONGPRESS_UP));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.snapshot"), CAMERA_BROAD_CAST_SHORTPRESS_UP));
        // Camera and FN long presses both raise sys.led.control, carrying PhlLedParams with 4 and
        // 1 and with 5 and 1.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(4, 1)), CAMERA_BROAD_CAST_LONGPRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.led.control", new PhlLedParams(5, 1)), FN_BROAD_CAST_LONGPRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.sos"), SOS_BROAD_CAST_LONGPRESS));
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.mark.file"), SOS_BROAD_CAST_SHORTPRESS_UP));

    }

    @Override
    public void closeLED(int ls) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def) {
        // Keys are compared by reference, so only the shared constants match. This device reports
        // one concurrent capture and supports both manual and automatic IR-cut; every other key
        // falls through to the interface default with def.
        if (key == KEY_MAX_CONCURRENT_CAPTURES) {
            return (T) Integer.valueOf(1);
        } else if (key == KEY_SUPPORT_IRCUT) {
            return (T) Boolean.valueOf(true);
        } else if (key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T) Boolean.valueOf(true);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }

    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type type) {
        // Login tiles use size 14 and every other tile type uses 18.
        if (type.equals(SixPalaceItem.Type.LOGIN)) {
            return 14;
        } else {
            return 18;
        }
    }

    @Override
    public void exitAppCloseLed() {

    }

    @Override
    public void openLED(int ls, int lv) {
        // Only ls 4, 5 and 7 act, and only when lv is 1; any other pair returns without effect.
        // Cases 4 and 7 toggle the node, e.g. when readIp fails it returns an empty string,
        // isNodeEnable reads that as off, and the node is written to 1.
        switch (ls) {
            case 4:
                // 切换激光灯
                if (lv == 1) {
                    if (isNodeEnable(LASER_PATH)) {
                        setLaserLightEnable(false);
                    } else {
                        setLaserLightEnable(true);
                    }
                }
                break;
            case 5:
                if (lv == 1) {
                    // Posts an EventBusMessage with code 1901 to the default bus for its
                    // subscribers.
                    EventBus.getDefault().post(new EventBusMessage(1901));
                }
                break;
            case 7:
                // 切换红外
                if (lv == 1) {
                    // Toggles the irda node through setIRCutEnable, without the colour-effect
                    // change that openIRCUT and closeIRCUT make.
                    if (isNodeEnable(IRDA_PATH)) {
                        setIRCutEnable(false);
                    } else {
                        setIRCutEnable(true);
                    }
                }
                break;
        }

    }

    @Override
    public void openIRCUT() {
        setIRCutEnable(true);
        // The node is written first, then PhlMgr switches the colour effect using the context
        // saved by init.
        PhlMgr.getInst().chooseColorEffect(context, true);
    }

    @Override
    public void closeIRCUT() {
        setIRCutEnable(false);
        PhlMgr.getInst().chooseColorEffect(context, false);
    }

    /**
     * Looks up the CSensor unit by class name from SysMgr and registers a light-sensor listener
     * with the arguments 2, 30 and 5; closeAutoIR unregisters it the same way.
     */
    @Override
    public void openAutoIR() {
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).registerLightSensor(2, 30, 5);
    }

    @Override
    public void closeAutoIR() {
        ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).unregisterLightListener();
    }


    private boolean isNodeEnable(String ip) {
        // The match is exact: "0", the empty string returned by a failed read, or any other text
        // counts as disabled.
        if (readIp(ip).equals("1"))//查看节点状态
        {
            return true;
        }
        return false;

    }

    /**
     * Writes 1 or 0 to the irda node and returns true in every case, so the result does not
     * reflect the outcome of the write.
     */
    private boolean setIRCutEnable(boolean enable) {
        if (enable) {
            write(IRDA_PATH, 1);
        } else {
            write(IRDA_PATH, 0);
        }
        return true;
    }

    /**
     * Writes 1 or 0 to the laser node and, like setIRCutEnable, returns true in every case.
     */
    private boolean setLaserLightEnable(boolean enable) {
        if (enable) {
            write(LASER_PATH, 1);
        } else {
            write(LASER_PATH, 0);
        }
        return true;
    }

    /*读文件
     */
    private String readIp(String ip) {
        // Every line is read and joined with no separator, so a node holding "1" plus a newline
        // yields "1". A missing file or an I/O error prints the stack trace and returns an empty
        // string rather than null.
        File file = new File(ip);
        try (FileInputStream fis = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
             BufferedReader br = new BufferedReader(isr)) {

            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    /*
    写文件
     */
    private void write(String file, int value) {
        File f = new File(file);
        // FileWriter replaces the file content with the decimal text of value, so 1 becomes "1".
        // Any exception is caught and not rethrown, so callers get no failure signal.
        try (FileWriter os = new FileWriter(f)) {
            os.write(String.valueOf(value));
            os.flush();
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
