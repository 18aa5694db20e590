/*
 * Adapts the shared device layer to the EV880 model. init keeps the application as MCUApplication
 * and registers hardware key codes mapped to record, snapshot, SOS and PTT actions. LEDs, the
 * IR-cut switch and the flashlight are driven by writing short ASCII values to sysfs files, and
 * static toggle flags track each LED. Light and accelerometer readings arrive through
 * interceptOtherAction: light samples are averaged in blocks of eight to switch IR cut, and
 * accelerometer readings decide whether the camera image is flipped 180 degrees. Flash clicks and
 * the initial camera orientation are intercepted in interceptCameraAction.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.os.Build;
import android.util.Log;

import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.bean.PhlKeyEvent;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * EV880 device PHL
 */
public class EV880Phl extends IPhl implements ICameraFeature, IUIFeature, IOtherFeature {

    private static final String TAG = "EV880Phl";
    private Context context;
    private MCUApplication mcu;

    /**
     * Green led device path
     */
    private static final String GREEN_LED_DEV = "/sys/class/leds/green/brightness";

    /**
     * Red led device path
     */
    private static final String RED_LED_DEV = "/sys/class/leds/red/brightness";

    /**
     * Blue led device path
     */
    private static final String BLUE_LED_DEV = "/sys/class/leds/blue/brightness";

    /**
     * LED brightness is written as ASCII text: "255" for on and "0" for off.
     */
    private static final byte[] LIGHT_ON = "255".getBytes();

    private static final byte[] LIGHT_OFF = "0".getBytes();

    private static final String IR_MOTOR_DEV = "/sys/bus/platform/drivers/chr_switch/infrared_led";

    /**
     * Single ASCII characters for the IR switch file: '2' switches it on and '1' switches it off.
     */
    private static final byte[] IR_ON = { '2' };

    private static final byte[] IR_OFF = { '1' };

    private static final String FLASH_LIGHT_DEV = "/sys/class/leds/led:torch_0/brightness";

    private static final String FL_MOTOR_DEV = "/sys/class/leds/led:switch/brightness";

    private static final byte[] FL_LIGHT_ON = { '1' };

    private static final byte[] FL_LIGHT_OFF = { '0' };

    /**
     * Static, so the toggle state is shared by every instance and survives a new init; openLED
     * flips it and closeLED resets it.
     */
    private static boolean RED_LED_FLAG = false;

    private static boolean GREEN_LED_FLAG = false;

    private static boolean BLUE_LED_FLAG = false;

    /**
     * An averaged light value below 10 turns IR cut on and one above 100 turns it off; values in
     * between change nothing, which keeps the switch from flapping.
     */
    private static final int LIGHT_INTEN_REDCUT_ON = 10;

    private static final int LIGHT_INTEN_REDCUT_OFF = 100;

    private static final String ACTION_BROAD_PTT_DOWN = "android.intent.action.PTT.down";

    private static final String ACTION_BROAD_PTT_UP = "android.intent.action.PTT.up";

    private static final String ACTION_BROAD_SOS_DOWN = "android.intent.action.SOS.down";

    private static final String ACTION_BROAD_SOS_UP = "android.intent.action.SOS.up";
    /**
     * Holds one block of eight light samples; iNum is the next slot to fill, from 0 to 7.
     */
    private float valueArray[] = new float[8];
    private int iNum = 0;
    private float currentValue = 0;
    /**
     * swIntenBuf[0] is the reference that bright averages are compared with, refreshed from
     * swIntenBuf[1] each time IR cut is turned on; diff_flag alternates what swIntenBuf[1] holds.
     */
    private float[] swIntenBuf = {0, 0};
    private int diff_flag = 0;
    private static final int LIGHT_INTENT_VALVE_VALUE_HIGH = 30;
    private static final int LIGHT_INTENT_VALVE_VALUE_LOW = -30;
    /**
     * Degree is the orientation computed from the latest reading and startDegree the one last
     * applied to the camera; both are only ever 0 or 180.
     */
    private int Degree = 0;//摄像的旋转角度
    private int startDegree = 0;//保存原始摄像的旋转角度



    /**
     * 设备是否匹配
     */
    @Override
    public boolean isMatchDevice() {
        return (Build.MODEL.equals("EV880"));
    }

    /**
     * 初始化
     */
    @Override
    public void init(Context context) {
        this.context = context;
        // The application context must be an MCUApplication or the cast throws; the sensor and
        // orientation handlers read recording and night-vision state through it.
        mcu = (MCUApplication)(context.getApplicationContext());

        pttHdxEnable = true;   // 是否支持半双工
        fps = 30;
        videoWidth = 1280;
        videoHeight = 720;
        displayScale = "4/3";
        floatingFunction = false ;
        startActivity = 1;

        mKeyEvents = new ArrayList<>();
        mBcstEvents = new ArrayList<>();

        // 监听按键(视频录像/音频录像/拍照)
        mKeyEvents.add(new PhlKeyEvent(140, 1,
                new SystemAction("sys.record")));
        mKeyEvents.add(new PhlKeyEvent(139, 1,
                new SystemAction("sys.record.audio")));
        mKeyEvents.add(new PhlKeyEvent(27, 1,
                new SystemAction("sys.snapshot")));

        // 监听按键(SOS)
        mKeyEvents.add(new PhlKeyEvent(141, 3,
                new SystemAction("sys.sos")));

        // 监听按键(PTT 按下和抬起)
        mKeyEvents.add(new PhlKeyEvent(142, 2, new SystemAction("sys.ptt.start")));
        mKeyEvents.add(new PhlKeyEvent(142, 1, new SystemAction("sys.ptt.end")));
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> feature, T defaultValue) {
        if (feature == ICameraFeature.KEY_USE_CAM1_CUSTOM_OPEN) {
            return (T)(Boolean)(true);   // 摄像头1是否需要换一种方式打开
        }
        if (feature == ICameraFeature.KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION) {
            return (T)(Integer)(0);    // 视频录制时, 摄像头1旋转角度
        }
        if (feature == KEY_SUPPORT_IRCUT) {
            return (T)(Boolean)(true);
        }
        if (feature == KEY_SUPPORT_AUTO_IRCUT) {
            return (T)(Boolean)(true);
        }
        return ICameraFeature.super.getCameraGlobalFeature(feature, defaultValue);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T defaultValue) {
        if (key == KEY_ACCELEROMETER_SENSOR_REGISTERED) {
            return (T)(Boolean)(true);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, defaultValue);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... objects) {
        // Light readings are handled entirely here and report true. Accelerometer readings are
        // processed and then still passed to the interface default, whose result is returned.
        // objects[0] must be a SensorEvent for both actions.
        if (action == IOtherFeature.Action.CUSTOM_PROCESS_LIGHT_SENSOR) {
            hyteraLightSensor((SensorEvent)objects[0]);
            return true;
        }
        if (action == IOtherFeature.Action.CUSTOM_PROCESS_ACCELEROMETER_SENSOR) {
            HyteraCameraOrientation((SensorEvent)objects[0]);
        }
        return IOtherFeature.super.interceptOtherAction(action, objects);
    }

    @Override
    public boolean interceptCameraAction(ICameraFeature.Action action, Object... objects) {
        // 重写主板中闪光灯开关的点击事件
        if (action == ICameraFeature.Action.FLASH_ACTION) {
            // The shared FlashUtils.status is flipped before writing, so each click alternates on
            // and off, starting from whatever state FlashUtils last held.
            FlashUtils.status = !FlashUtils.status;//状态取反
            openFlashlight(FlashUtils.status);
            return true;
        }
        // Reapplies the last orientation measured by the accelerometer handler, which stays 0
        // until a reading changes it.
        if (action == ICameraFeature.Action.CUSTOM_INIT_CAM1_ORIENTATION) {
            //初始化摄像头1旋转角度
            setOrientation(startDegree);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, objects);
    }

    /**
     * 切换指定状态灯
     *
     * @param type LED灯的类型
     * @param micphone 为1时切换灯的状态
     */
    @Override
    public void openLED(int type, int micphone) {



        // Red, green and blue each keep their own toggle flag, which closeLED resets.
        switch (type) {
            // Type 1 is red, 3 is green and 8 is blue; any other type is ignored. Example: two
            // calls to openLED(1, 1) turn red on and then off.
            case 1:
                if(micphone == 1){
                    RED_LED_FLAG = !RED_LED_FLAG;
                    controlLed(RED_LED_DEV,RED_LED_FLAG);
                }
                break;
            case 3:
                if(micphone == 1){
                    GREEN_LED_FLAG = !GREEN_LED_FLAG;
                    controlLed(GREEN_LED_DEV,GREEN_LED_FLAG);
                }
                break;
            case 8:
                if (micphone == 1) {
                    BLUE_LED_FLAG = !BLUE_LED_FLAG;
                    controlLed(BLUE_LED_DEV,BLUE_LED_FLAG);
                }
                break;
        }

    }

    /**
     * 关闭指定状态灯
     *
     * @param type LED灯的类型
     */
    @Override
    public void closeLED(int type) {
        // Clears the flag as well as the light, so the next openLED for that colour turns it on
        // again.
        switch (type) {
            case 1:
                RED_LED_FLAG = false;
                controlLed(RED_LED_DEV,false);
                break;
            case 3:
                GREEN_LED_FLAG = false;
                controlLed(GREEN_LED_DEV,false);
                break;
            case 8:
                BLUE_LED_FLAG = false;
                controlLed(BLUE_LED_DEV,false);
                break;
        }
    }

    @Override
    public void exitAppCloseLed() {
    }

    @Override
    public void openIRCUT() {
        // The IR switch file is written first and the colour effect is changed afterwards;
        // closeIRCUT follows the same order.
        openIR(true);

        PhlMgr.getInst().chooseColorEffect(context, true);
    }

    @Override
    public void closeIRCUT() {
        openIR(false);

        PhlMgr.getInst().chooseColorEffect(context, false);
    }

    /**
     * Hands CSensor the same 100 and 10 thresholds that the local filter in this class uses.
     */
    @Override
    public void openAutoIR() {
        ((CSensor)(SysMgr.getInst().getUnit(CSensor.class.getName())))
                .registerLightSensor(1, LIGHT_INTEN_REDCUT_OFF, LIGHT_INTEN_REDCUT_ON);
    }

    @Override
    public void closeAutoIR() {
        ((CSensor)(SysMgr.getInst().getUnit(CSensor.class.getName())))
                .unregisterLightListener();
    }

    /**
     * Opens the file anew for each write and closes it in finally; any failure is only logged and
     * is not reported to the caller.
     */
    public static void controlLed(String path,boolean state){
        File file = new File(path);
        try {
            FileOutputStream out = new FileOutputStream(file);

            try {
                if (state) {
                    out.write(LIGHT_ON);
                } else {
                    out.write(LIGHT_OFF);
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Same write pattern as controlLed, but to the IR switch file, writing '2' or '1'.
     */
    public void openIR(boolean on) {
        File file = new File(IR_MOTOR_DEV);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (on) {
                    out.write(IR_ON);
                } else {
                    out.write(IR_OFF);
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 打开闪光灯
     * @param on
     */
    public void openFlashlight(boolean on) {
        try {
            // Turning on writes brightness 120 to the torch file before enabling the switch;
            // turning off writes only '0' to the switch and leaves the brightness file as it was.
            if (on) {
                writeFile(FLASH_LIGHT_DEV, "120".getBytes());
                writeFile(FL_MOTOR_DEV, FL_LIGHT_ON);
            } else {
                writeFile(FL_MOTOR_DEV, FL_LIGHT_OFF);
            }

        } catch (Exception e) {
            Log.e(TAG, "openFlashlight error : " + e.getMessage());
            e.printStackTrace();
        }
        // The event with code 3141 carries the requested state and is posted even when a write
        // failed, so listeners get the requested state rather than confirmed hardware state.
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{on}));
    }

    /**
     * Returns true only if open, write and close all succeed; an IOException is printed and yields
     * false.
     */
    private boolean writeFile(String path, byte[] buffer) {
        File file = new File(path);
        try {
            FileOutputStream fo = new FileOutputStream(file);

            try {
                fo.write(buffer);
            } finally {
                fo.close();
            }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param itemType 需要修改字体大小的item
     * @return 返回字体大小
     */
    @Override
    public int getSixPalaceItemTextSize(SixPalaceItem.Type itemType) {
        // LOGIN items use size 14 and every other type uses 18.
        if (itemType.equals(SixPalaceItem.Type.LOGIN)) {
            return 14;
        } else {
            return 18;
        }
    }

    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> feature, T defaultValue) {
        if (feature == PopupGroupDialog_layout_changeViewSize) {
            // 单位为 px；请自行转换; -1 代表不指定宽度或高度
            return (T)(new Integer[] { -1, 200 });
        }
        if (feature == SideBar_paint_setTextSize
        ) {
            return (T)(Integer)(5);
        }
        return IUIFeature.super.getUIGlobalFeature(feature, defaultValue);
    }

    @Override
    public float getSideBarXPos(int headerType, float default_x) {
        // Ignores both arguments: the side-bar x position is always 5.
        return 5;
    }

    @Override
    public float getSideBarYPos(int position, float default_y) {
        //第一个位置固定
        if (position == 0) {
            // Position 0 gives 4, the same value the formula below would give.
            return 4;
        }
        // Each later position moves down by 5; for example, position 3 gives 3 * 5 + 4 = 19.
        return position * 5 + 4;
    }



    /**
     * Filters light readings in blocks of eight: each call stores one sample, and on the eighth
     * the array is sorted, the two lowest and two highest are dropped, and the middle four are
     * averaged. Example: 1, 2, 3, 4, 5, 6, 7, 100 averages (3+4+5+6)/4 = 4.5, which is below 10,
     * so IR cut opens. Runs only while getNightVisionIndex() returns 0.
     */
    private void hyteraLightSensor(SensorEvent event) {
        //彩夜的时候就不允许自动设置
        if (mcu.getMPUApplication().getMpuShareDate().getNightVisionIndex() == 0) {

            float tempVal = event.values[0];

            // The sample is stored before the index check, so slot 7 receives the eighth reading
            // just before sorting; sorting in place does no harm because the next block overwrites
            // all eight slots.
            valueArray[iNum] = tempVal;
            if (iNum >= 7) {
                iNum = 0;
                Arrays.sort(valueArray);
                float sum = 0;
                for (int i = 2; i < valueArray.length - 2; i++) {
                    sum = sum + valueArray[i];
                }
                currentValue = sum / (valueArray.length - 4);

                //不在视频录制状态并且常开状态不启动
                if (!mcu.getMPUApplication().getMpuShareDate().isRecord() && (mcu.getPUDeviceinfo().getMediaDir() & 1) != 1) {
                    PhlMgr.getmPhl().closeIRCUT();
                    return;
                }

                //这个经验过滤后的如果小于设定的值测打开，红外监控，如果大于设定的值，关闭监控模式
                if (currentValue < LIGHT_INTEN_REDCUT_ON) {

                    // Copies the last stored bright average into the reference, so the next bright
                    // block is compared with it.
                    swIntenBuf[0] = swIntenBuf[1];
                    PhlMgr.getmPhl().openIRCUT();
                } else if (currentValue > LIGHT_INTEN_REDCUT_OFF) {

                    //屏蔽一些突变值，比如说开关手电突忽大，忽小的值
                    if ((currentValue - swIntenBuf[0] < LIGHT_INTENT_VALVE_VALUE_HIGH) && (currentValue - swIntenBuf[0] > LIGHT_INTENT_VALVE_VALUE_LOW)) {
                        return;
                    }
                    // Both branches close IR cut; they differ only in whether swIntenBuf[1] keeps
                    // this average (flag 0 to 1) or is cleared (flag 1 to 0).
                    if (diff_flag == 1) {
                        swIntenBuf[1] = 0;
                        diff_flag = 0;
                        PhlMgr.getmPhl().closeIRCUT();
                    } else {
                        swIntenBuf[1] = currentValue;
                        diff_flag = 1;
                        PhlMgr.getmPhl().closeIRCUT();
                    }
                }
            } else {
                iNum++;
            }
        }
    }

    /**
     * 摄像的翻转
     *
     * @param event
     */
    private void HyteraCameraOrientation(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (Math.abs(x) > Math.abs(y) && Math.abs(x) > Math.abs(z)) {
            //侧边立着了，不做反应
            return;
        }
        // The larger of |y| and |z| decides: a positive value gives 0 and anything else gives 180,
        // so zero counts as 180. Example: x=1, y=-9, z=2 uses y and gives 180.
        if (Math.abs(y) > Math.abs(z)) {
            if (y > 0) {
                Degree = 0;
            } else {
                Degree = 180;
            }
        } else {
            if (z > 0) {
                Degree = 0;
            } else {
                Degree = 180;
            }
        }
        // Camera parameters are rewritten only when the orientation changes between 0 and 180, not
        // on every reading.
        if (startDegree != Degree) {
            startDegree = Degree;
            setOrientation(startDegree);
        }
    }

    /**
     * 摄像角度发生改变
     */
    private void setOrientation(int degree) {
        // Does nothing when no camera is open; any exception from reading or setting parameters is
        // printed and the camera keeps its previous settings.
        final Camera camera = CameraHolder.getCameraHolder(mcu).getCamera();
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params != null) {
                    //录制视频的时候：
                    if (mcu.getMPUApplication().getMpuShareDate().isRecord()) {
                        if (degree == 180) {
                            params.set("video-flip", "flip-vh");
                        } else {
                            params.set("video-flip", "off");
                        }
                    }
                    if (degree == 180) {
                        params.set("preview-flip", "flip-vh");
                        params.set("snapshot-picture-flip", "flip-vh");
                    } else {
                        params.set("preview-flip", "off");
                        params.set("snapshot-picture-flip", "off");
                    }
                    camera.setParameters(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
