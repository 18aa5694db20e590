/*
 * Peripheral control for the models matched by isDSJSHAV7A1. init fills the shared IPhl settings
 * and maps the side-key broadcast to sys.customized. Flashlight, LED and IR methods write values
 * to nodes under /sys/light_if through writeFile. Blinking LEDs and automatic IR run on background
 * threads that loop while their volatile flags are true, so closeLED and closeAutoIR stop them by
 * clearing flags rather than by interrupting. isOpenIrFlag is shared between callers and the
 * auto-IR thread. init must run before any hardware method because they use mContext, mcu and mpu.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.hardware.Camera.CameraInfo;
import android.os.Build;

import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * DSJ-SHAV7A1 等机型的外设控制，通过 /sys/light_if 节点操作灯光
 */
public class DSJSHAV7A1Phl extends IPhl implements ICameraFeature {
    private final String TAG =  getClass().getSimpleName();

    private Context mContext;
    private MCUApplication mcu;
    private MPUApplication mpu;

    private final String DSJ_SHAV7A1_ACTION  = "android.intent.action.SIDE_KEY_INTENT";

    private final String FLASH_LIGHT_DEV = "/sys/light_if/torchlight";
    private final String IR_CUT_DEV = "/sys/light_if/cam_ir_cut";
    // 红外灯
    private final String IR_CUT_LED_DEV = "/sys/light_if/ir";
    private final String RED_LED_DEV = "/sys/light_if/red";
    private final String GREEN_LED_DEV = "/sys/light_if/green";
    private final String BLUE_LED_DEV = "/sys/light_if/blue";
    private final String LIGHT_PERCEPTION_DEV = "/sys/light_if/als_raw";
    private final String LIGHT_IR_HIGH = "/sys/light_if/als_high_thrd";
    private final String LIGHT_IR_LOW = "/sys/light_if/als_low_thrd";


    // 闪光灯 手电筒
    private volatile boolean isOpenFlashlightFlag;
    // 红外灯 已开启
    private volatile boolean isOpenIrFlag;
    /**
     * Read by the blink loops; clearing a flag ends its loop once the current on/off cycle
     * finishes, which takes up to about one second.
     */
    private volatile boolean isOpenRedFlashFlag;
    private volatile boolean isOpenYellowFlashFlag;

    // 自动红外是否运行中
    private volatile boolean isAutoIRCUTRunning;

    /**
     * Each field holds the most recently started thread; takePhotoRedFlash joins the blink
     * threads, and the auto-IR loop compares itself to mAutoIRThread to tell whether it has been
     * replaced.
     */
    private volatile Thread mRedFlashThread;
    private volatile Thread mYellowFlashThread;
    private volatile Thread mAutoIRThread;

    public static boolean isDSJSHAV7A1() {
        return  Build.MODEL.equals("DSJ-SHAV7A1") || Build.MODEL.equals("DSJ-LT8") || Build.MODEL.equals("DY2") || Build.MODEL.equals("Z669") || Build.MODEL.equals("BWC4");
    }

    public DSJSHAV7A1Phl(){
        this.isOpenFlashlightFlag  =false;
        this.isOpenIrFlag = false;
        this.isOpenRedFlashFlag = false;
        this.isOpenYellowFlashFlag = false;
        this.isAutoIRCUTRunning = false;
    }

    @Override
    public boolean isMatchDevice() {
        return isDSJSHAV7A1();
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        
        this.mcu = (MCUApplication) context.getApplicationContext();
        // mpu supplies the night-vision index and the record/audio state used by
        // takePhotoRedFlash.
        this.mpu = mcu.getMPUApplication();

		pttHdxEnable = true;
		// 配置本地屏幕的宽高比为4/3
		displayScale = "4/3";
        // 配置浮层功能要隐藏的
        floatingFunction = false;

        // 配置app启动方式为1
		startActivity = 1;
		// 使用android原生位置获取
		useAndroidLocation = true;
		// 系统广播注册
        mBcstEvents = new ArrayList<>();
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"),DSJ_SHAV7A1_ACTION));
    }

    /**
     * 前置摄像头设置为270度
     */
    @Override
    public int getCamera1Rotation(int cameraId) {
        if(cameraId == CameraInfo.CAMERA_FACING_FRONT){
            return 270;
        }
        return ICameraFeature.super.getCamera1Rotation(cameraId);
    }

    /**
     * 前置摄像头设置为90度
     */
    @Override
    public int getCamera2Rotation(int cameraId) {
        if(cameraId == CameraInfo.CAMERA_FACING_FRONT){
            return 90;
        }
        return ICameraFeature.super.getCamera2Rotation(cameraId);
    }

    /**
     * 照片旋转角度
     */
    @Override
    public int getCameraPhotoRotation(int cameraId, boolean useCamera2) {
        if(useCamera2) {
            if(cameraId == CameraInfo.CAMERA_FACING_BACK) {
                return 270;
            } else if(cameraId == CameraInfo.CAMERA_FACING_FRONT) {
                return 180;
            }
        } else {
            if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
                return 270;
            }
        }
        return ICameraFeature.super.getCameraPhotoRotation(cameraId, useCamera2);
    }

    @Override
    public <T> T getCameraGlobalFeature(Key<T> key, T def) {
        // Gray photos depend only on the color effect here, whichever camera API is in use.
        if(key == KEY_CAMERA_PHOTO_NEED_GRAY) {
            if(PhlMgr.getInst().isOpenColorEffect()) {
                return (T)Boolean.TRUE;
            }
        } else if (key == KEY_SUPPORT_IRCUT || key == KEY_SUPPORT_AUTO_IRCUT) {
            return (T)Boolean.TRUE;
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }

    /**
     * 控制闪光灯
     */
    @Override
    public boolean interceptCameraAction(Action action, Object... extras) {
        // Flips the global FlashUtils.status, writes it to the torch node, and returns true to
        // report the action as handled here.
        if(action == Action.FLASH_ACTION) {
            FlashUtils.status = !FlashUtils.status;
            controlFlashlight(FlashUtils.status);
            return true;
        }
        return ICameraFeature.super.interceptCameraAction(action, extras);
    }

    @Override
    public void openLED(int type, int mode) {
        switch (type){
            case 1://rec
                // Sets the flag before starting the thread, because the loop checks the flag first
                // and would exit at once if it were still false.
                if (mode == 2) {
                    isOpenRedFlashFlag = true;
                    controlRedFlashLed();
                }
                break;
            case 2://audio
                if (mode == 2) {
                    isOpenYellowFlashFlag = true;
                    controlYellowFlashLed();
                }
                break;
            case 3: //ptt
                if (mode == 1){
                    // closeLED(3) clears the same node by writing "0".
                    writeFile(GREEN_LED_DEV, "6");
                }
                break;
            case 5:
                if(mode == 1){
                    // Only flips the flag and hands over to FlashUtils; no node is written here.
                    isOpenFlashlightFlag = !isOpenFlashlightFlag;
                    FlashUtils.getInstance(mContext).setFlashModel();
                }
                break;
            case 7:// nightLed
                if (mode == 1) {
                    // 自动模式下不允许手动改变红外灯的状态
                    if (isAutoIRCUTRunning) {
                        break;
                    }
                    // Toggle example: with IR off, one press opens the IR and sets index 1, and
                    // the next press closes it and sets index 2.
                    isOpenIrFlag = !isOpenIrFlag;
                    if (isOpenIrFlag){
                        openIRCUT();
                        mpu.getMpuShareDate().setNightVisionIndex(1);//开启红外夜视
                    }else{
                        closeIRCUT();
                        mpu.getMpuShareDate().setNightVisionIndex(2);//关闭红外夜视
                    }
                    EventBusCustom.post(3208);
                }
                break;
        }
    }

    @Override
    public void closeLED(int type) {
        switch (type){
            case 1://rec
                // Only the flag is cleared; the blink loop finishes its cycle, and because each
                // cycle writes "0" last, the LED is left off.
                isOpenRedFlashFlag = false;
                break;
            case 2://audio
                isOpenYellowFlashFlag = false;
                break;
            case 3://ptt
                writeFile(GREEN_LED_DEV, "0");
                break;
        }
    }

    @Override
    public void exitAppCloseLed() {
        // Clearing isAutoIRCUTRunning makes the auto-IR loop exit at its next check.
        isOpenFlashlightFlag = false;
        isOpenRedFlashFlag = false;
        isOpenYellowFlashFlag = false;
        isAutoIRCUTRunning = false;
        // closeIRCUT is called only when IR is on, so the nodes and camera mode stay untouched
        // otherwise.
        if (isOpenIrFlag) {
            closeIRCUT();
        }
        isOpenIrFlag = false;
        controlFlashlight(false);
        writeFile(GREEN_LED_DEV,"0");
    }

    @Override
    public void openIRCUT() {
        isOpenIrFlag = true;
        // The filter node and the IR LED node switch together; the monochrome look then comes from
        // the color effect on Camera2 or from mono mode on Camera1.
        writeFile(IR_CUT_DEV,"1");
        writeFile(IR_CUT_LED_DEV,"1");
        if(mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            PhlMgr.getInst().chooseColorEffect(mContext, true);
        } else {
            CameraHolder.getCameraHolder(mContext).setModeMono(true);
        }
    }

    @Override
    public void closeIRCUT() {
        isOpenIrFlag = false;
        writeFile(IR_CUT_DEV,"0");
        writeFile(IR_CUT_LED_DEV,"0");
        if(mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            PhlMgr.getInst().chooseColorEffect(mContext, false);
        } else{
            CameraHolder.getCameraHolder(mContext).setModeMono(false);
        }
    }

    @Override
    public void openAutoIR() {
        // Each call starts a new thread; any older one exits because it is no longer
        // mAutoIRThread.
        isAutoIRCUTRunning = true;
        controlAutoIRCUT();
    }


    @Override
    public void closeAutoIR() {
        // Only clears the flag; the thread stops at its next loop check and then turns the IR off
        // itself.
        isAutoIRCUTRunning = false;
    }

    /**
     * Opens the node fresh on each call and replaces its contents; IOExceptions are printed and
     * swallowed, so callers never learn that a write failed.
     */
    private void writeFile(String fileName,String data){
        BufferedWriter writer =null;
        try {
            writer=new BufferedWriter(new FileWriter(fileName));
            writer.write(data);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (writer!=null){
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first line, "" if opening or reading fails, or null for an empty file; parsing
     * "" or null throws NumberFormatException, which the auto-IR loop catches.
     */
    private String readFile(String fileName){
        String line="";
        BufferedReader reader=null;
        try {
            reader=new BufferedReader(new FileReader(fileName));
            line=reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader!=null){
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * 控制闪光灯
     * @param isOpen true 打开 false 关闭
     */
    public void controlFlashlight(boolean isOpen){
        if (isOpen){
            writeFile(FLASH_LIGHT_DEV,"1");
        }else{
            writeFile(FLASH_LIGHT_DEV, "0");
        }
        // Posts event 3141 with the new state, whether the torch was turned on or off.
        EventBus.getDefault().post(new EventBusMessage(3141, new Object[]{isOpen}));
    }

    private void controlRedFlashLed(){
        // Alternates the red node between "6" and "0" every 500 ms while the flag stays set.
        mRedFlashThread = new Thread(() -> {
            while (isOpenRedFlashFlag) {
                try {
                    writeFile(RED_LED_DEV, "6");
                    Thread.sleep(500);
                    writeFile(RED_LED_DEV, "0");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mRedFlashThread.start();
    }

    private void controlYellowFlashLed() {
        mYellowFlashThread = new Thread(() -> {
            while (isOpenYellowFlashFlag) {
                try {
                    // Yellow is produced by lighting the green and red nodes together.
                    writeFile(GREEN_LED_DEV, "6");
                    writeFile(RED_LED_DEV, "6");
                    Thread.sleep(500);
                    writeFile(GREEN_LED_DEV, "0");
                    writeFile(RED_LED_DEV, "0");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mYellowFlashThread.start();
    }

    public void takePhotoRedFlash() {
        // Runs on its own thread because it sleeps and may join a blink thread for up to about a
        // second.
        new Thread(()->{
            try {
                if (mpu.getMpuShareDate().isRecord()) {
                    // Stops the recording blink and waits for its thread so the writes don't
                    // overlap, flashes red once, then restarts blinking with openLED(1, 2).
                    closeLED(1);
                    Thread redThread = mRedFlashThread;
                    if (redThread != null) {
                        redThread.join();
                    }
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV,"6");
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV,"0");
                    Thread.sleep(300);
                    openLED(1, 2);
                } else if(mpu.getMpuShareDate().isAudio()){
                    closeLED(2);
                    Thread yellowThread = mYellowFlashThread;
                    if (yellowThread != null) {
                        yellowThread.join();
                    }
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV,"6");
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV,"0");
                    Thread.sleep(300);
                    openLED(2, 2);
                } else {
                    // When idle, the green light is turned off around a single red flash, and the
                    // method ends by writing "6" to green.
                    writeFile(GREEN_LED_DEV, "0");
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV,"6");
                    Thread.sleep(300);
                    writeFile(RED_LED_DEV,"0");
                    Thread.sleep(300);
                    writeFile(GREEN_LED_DEV, "6");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void controlAutoIRCUT() {
        mAutoIRThread = new Thread(() -> {
            // The identity check makes an older thread leave once openAutoIR has replaced
            // mAutoIRThread.
            while (isAutoIRCUTRunning && Thread.currentThread() == mAutoIRThread){
                try {
                    // With no camera open on the active API, IR is forced off and the loop polls
                    // once a second.
                    if((mcu.getMcuShareDate().isbWhetherUserCamera2() && Camera2Proxy.getInstance().getCount()==0) || (!mcu.getMcuShareDate().isbWhetherUserCamera2() && CameraHolder.getCameraHolder(mContext).getCount()==0)){
                        closeIRCUT();
                        Thread.sleep(1000);
                        continue;
                    }
                    int lightVal;
                    int lightIRH;
                    int lightIRL;
                    try {
                        lightVal = Integer.parseInt(readFile(LIGHT_PERCEPTION_DEV));
                        lightIRH = Integer.parseInt(readFile(LIGHT_IR_HIGH));
                        lightIRL = Integer.parseInt(readFile(LIGHT_IR_LOW));
                    } catch (NumberFormatException e) {
                        Thread.sleep(500);
                        continue;
                    }
                    // Two thresholds give hysteresis: with high 100 and low 50, a reading of 120
                    // with IR on closes it, 30 with IR off opens it, and 70 changes nothing.
                    if ( lightVal> lightIRH&&isOpenIrFlag){
                        closeIRCUT();
                    } else if(lightVal<lightIRL&&!isOpenIrFlag){
                        openIRCUT();
                    }
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 退出自动模式时关闭红外
            if (Thread.currentThread() != mAutoIRThread) {
                return;
            }
            // The current thread exits here after closeAutoIR or exitAppCloseLed, and it turns the
            // IR off if it was left on.
            isAutoIRCUTRunning = false;
            if (isOpenIrFlag) {
                closeIRCUT();
            }
        });
        mAutoIRThread.start();
    }

    @Override
    public boolean needCamera2Rotate90() {
        return false;
    }
}
