/*
 * Device profile for the DSJ-Y8 model that drives its LEDs, laser, strobe and infrared cut filter
 * by sending broadcasts, and answers camera and other feature queries with model-specific values.
 * init must run first, because every light helper relies on the context, application objects and
 * Handler it stores. Battery and light-sensor reports arrive through interceptOtherAction, which
 * starts or stops the blinking red and green LED threads, or switches infrared from a reading
 * taken over a binder service looked up by reflection. The blink threads are steered only through
 * the volatile flags, while the IR state and cached service are static and shared by all
 * instances.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.jzn.devicemanager.IjznService;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.FlashUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.phl.bean.PhlBcstEvent;
import com.mivibex.framework.system.CBattery;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DSJY8Phl extends IPhl implements ICameraFeature, IOtherFeature
{
    private static String TAG = "B310Phl";
    private static final String dsjY8_Key_Action = "com.passion.keyevent.keycode";
    private final String IR_LED = "ir-led";
    private final String IR_CUT = "ir-cut";
    private final String RED = "red";
    private final String GREEN = "green";
    private final String BLUE = "blue";
    private final String LASER = "laser";
    private final String RED_BLUE_WARN = "strobe-blink";
    /**
     * Written by callers and read in each blink thread's loop; volatile makes a cleared flag
     * visible to the loop, which then exits at its next check.
     */
    public volatile boolean RedLedFlashFlag;
    public volatile boolean GreenLedFlashFlag;
    private Thread redLedThread;
    private Thread greenLedThread;
    /**
     * Toggle state for the strobe, flipped on every mode-4 request for device 6; the light itself
     * is never queried.
     */
    private boolean redBlueFlag = false;
    private boolean laserFlag = false;
    /**
     * Static, so the IR state is shared across instances; closeIRCUT uses it to skip work when IR
     * is already off.
     */
    private static boolean isIr;
    private Handler handler;
    private Context mContext;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private static int dsjY87SensorValue;
    private static IjznService mJznService;


    @Override
    public boolean isMatchDevice()
    {
        // Exact, case-sensitive match on the build model string.
        return Build.MODEL.equals("DSJ-Y8");
    }

    @Override
    public void init(Context context)
    {
        mContext = context;
        mcu = (MCUApplication) mContext.getApplicationContext();
        mpu = mcu.getMPUApplication();
        // The no-argument Handler binds to the calling thread's Looper, so init must be called on
        // a thread that has one; the delayed LED updates run there.
        handler = new Handler();
        pttHdxEnable = true;
        displayScale = "4/3";
        floatingFunction = false;
        startActivity = 1;
        nightVisionIndex = 2;
        mBcstEvents = new ArrayList<>();
        // Registers the single broadcast event this device reacts to, pairing the system action
        // with the key-event action string.
        mBcstEvents.add(new PhlBcstEvent(new SystemAction("sys.customized"), dsjY8_Key_Action));
    }

    @Override
    public <T> T getCameraGlobalFeature(ICameraFeature.Key<T> key, T def)
    {
        // Keys are compared by identity, so only these exact key constants are overridden; any
        // other key falls through to the interface default with def.
        if (key == KEY_VIDEO_RECORD_CAMERA1_DISPLAY_ORIENTATION)
        {
            return (T) Integer.valueOf(0);
        }
        if (key == KEY_SUPPORT_IRCUT)
        {
            return (T) Boolean.valueOf(true);
        }
        if (key == KEY_SUPPORT_AUTO_IRCUT)
        {
            return (T) Boolean.valueOf(true);
        }
        return ICameraFeature.super.getCameraGlobalFeature(key, def);
    }

    @Override
    public <T> T getOtherGlobalFeature(IOtherFeature.Key<T> key, T def)
    {
        if (key == KEY_POWER_ON_EVENT_DELAY_TIME)
        {
            return (T) Integer.valueOf(1000);
        }
        if (key == KEY_CUSTOM_LIGHT_SENSOR_READ_THREAD)
        {
            return (T) Boolean.valueOf(true);
        }
        return IOtherFeature.super.getOtherGlobalFeature(key, def);
    }

    @Override
    public boolean interceptOtherAction(IOtherFeature.Action action, Object... values)
    {
        if (action == IOtherFeature.Action.CUSTOM_START_LOW_BATTERY_WARN)
        {
            startRedLedFlash();
            return true;
        }
        else if (action == IOtherFeature.Action.CUSTOM_RECV_UNIT_BATTERY)
        {
            int battery = (int)values[0];
            boolean isCharge = (boolean)values[1];
            // A full unit battery turns the green LED on through the active profile, but only when
            // neither recording nor audio capture is running.
            if (battery == 100) {
                if (!mpu.getMpuShareDate().isRecord() && !mpu.getMpuShareDate().isAudio()) {
                    PhlMgr.getmPhl().openLED(3, 1);
                }
            }
            // Charging below 100 blinks green; at exactly 100 while charging neither branch
            // changes the blink, and not charging stops it. This branch does not return, so the
            // result comes from the interface default at the end.
            if (isCharge)
            {
                if (battery != 100)
                {
                    startGreenLedFlash();
                }
            }
            else
            {
                endGreenLedFlash();
            }
        }
        else if (action == IOtherFeature.Action.CUSTOM_READ_LIGHT_SENSOR)
        {
            int vendorValue = (int)values[0];
            int newValue = (int)values[1];
            int lightLimit = (int)values[2];

            if (getJznService() == null)
            {
                return true;
            }
            int lightValue = getDsjY8SensorValue();
            // Hysteresis: a reading under lightLimit turns IR on and one above newValue turns it
            // off, while a reading between the two leaves the current state. With lightLimit 240
            // and newValue 800, a reading of 500 changes nothing.
            if (lightValue < lightLimit)
            {
                PhlMgr.getmPhl().openIRCUT();
            }
            else if (lightValue > newValue)
            {
                PhlMgr.getmPhl().closeIRCUT();
            }
            return true;
        }
        return IOtherFeature.super.interceptOtherAction(action, values);
    }

    @Override
    public void openLED(int device, int mode)
    {
        switch (device)
        {
            case 1:
                if (mode == 1) {
                    openLight(RED);
                }
                break;
            case 3:
                if (mode == 1) {
                    openLight(GREEN);
                }
                break;
            // Mode 4 toggles the laser on each call instead of setting a fixed state.
            case 4:
                if (mode == 4){
                    if (laserFlag){
                        closeLight(LASER);
                    }else {
                        openLight(LASER);
                    }
                    laserFlag = !laserFlag;
                }
                break;
            case 5:
                if (mode == 1){
                    FlashUtils.getInstance(mContext).setFlashModel();
                }
                break;
            case 6:
                if (mode == 4){
                    if (redBlueFlag){
                        closeLight(RED_BLUE_WARN);
                    }else {
                        openLight(RED_BLUE_WARN);
                    }
                    redBlueFlag = !redBlueFlag;
                }
                break;
            case 7:
                // 自动夜视模式下不允许手动切换红外
                if (mode == 4) {
                    // Index 0 is the automatic mode; otherwise the index is set to 2 when IR is
                    // switched off and 1 when switched on, and an event is posted so other parts
                    // can react.
                    if (mpu.getMpuShareDate().getNightVisionIndex() == 0) {
                        ToastUtils.showToast(mContext, mContext.getString(R.string.switchIRFailByAutoIRMode));
                    } else {
                        if (isIr) {
                            closeIRCUT();
                            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(2);
                        } else {
                            openIRCUT();
                            mcu.getMPUApplication().getMpuShareDate().setNightVisionIndex(1);
                        }
                        EventBusCustom.post(3208);
                    }
                }
                break;
        }

    }

    @Override
    public void closeLED(int device)
    {
        switch (device)
        {
            case 1:
                closeLight(RED);
                break;
            case 3:
                closeLight(GREEN);
                break;
        }

    }

    @Override
    public void openIRCUT()
    {
        // Unlike closeIRCUT, this always re-sends both on broadcasts even if IR is already on.
        isIr = true;
        openLight(IR_LED);
        openLight(IR_CUT);
        PhlMgr.getInst().chooseColorEffect(mContext, true);
    }

    @Override
    public void closeIRCUT()
    {
        if (isIr)
        {
            isIr = false;
            closeLight(IR_LED);
            closeLight(IR_CUT);
            PhlMgr.getInst().chooseColorEffect(mContext, false);
        }
    }

    @Override
    public void openAutoIR()
    {
        CSensor sensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        // The light sensor unit is what later reports readings back through
        // CUSTOM_READ_LIGHT_SENSOR.
        sensor.registerLightSensor(2, 800, 240);
    }

    @Override
    public void closeAutoIR() {
        CSensor sensor = (CSensor) SysMgr.getInst().getUnit(CSensor.class.getName());
        sensor.unregisterLightListener();
    }

    @Override
    public void exitAppCloseLed()
    {
        closeIRCUT();
        // Clearing the flags lets any blink thread finish its current cycle and then exit; the
        // LEDs are not switched off here.
        RedLedFlashFlag = false;
        GreenLedFlashFlag = false;
    }

    private void openLight(String channel)
    {
        Intent intent = new Intent("com.mediatek.factorymode.backlight.JZN_BACKLIGHT_STATE_CHANGE");
        intent.putExtra("level", channel);
        mContext.sendBroadcast(intent);
    }

    private void closeLight(String lightchannel)
    {
        Intent intent = new Intent("com.mediatek.factorymode.backlight.JZN_BACKLIGHT_STATE_CHANGE");
        // The off command is the channel name with "0" appended, for example "red" becomes "red0".
        intent.putExtra("level", lightchannel + "0");
        mContext.sendBroadcast(intent);
    }


    //红灯闪烁
    public void RedLedFlashThread()
    {
        redLedThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // One cycle lasts 1.6 s (800 ms on, 800 ms off); an interrupt is only logged and
                // the loop goes on, so the flag is the only way to stop it.
                while (RedLedFlashFlag)
                {
                    try
                    {
                        openLight(RED);
                        Thread.sleep(800);
                        closeLight(RED);
                        Thread.sleep(800);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        redLedThread.start();
    }

    //绿灯闪烁
    public void greenLedFlashThread()
    {
        greenLedThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Same 1.6 s on/off cycle as the red thread, stopped only by clearing
                // GreenLedFlashFlag.
                while (GreenLedFlashFlag)
                {
                    try
                    {
                        openLight(GREEN);
                        Thread.sleep(800);
                        closeLight(GREEN);
                        Thread.sleep(800);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        greenLedThread.start();

    }

    //电量低，开始红色led灯闪烁
    public void startRedLedFlash()
    {
        CBattery cBattery = (CBattery) SysMgr.getInst().getUnit(CBattery.class.getName());
        // While charging, any red blinking is stopped instead of started.
        if (cBattery.isCharge()){
            RedLedFlashFlag = false;
        }else {
            closeLed();
            RedLedFlashFlag = true;
            // A new thread is created only when none is running, so repeated low-battery reports
            // reuse the live blinker rather than stacking threads.
            if (redLedThread == null || !redLedThread.isAlive()) {
                RedLedFlashThread();
            }
        }
    }

    //开启充电绿灯闪烁
    public void startGreenLedFlash()
    {
        // Red blinking is stopped first so the two blinkers do not run together while charging.
        RedLedFlashFlag = false;
        closeLed();
        GreenLedFlashFlag = true;
        if (greenLedThread == null || !greenLedThread.isAlive()) {
            greenLedFlashThread();
        }
    }

    //关闭绿灯，并且判断红绿灯开启情况
    public void endGreenLedFlash()
    {
        GreenLedFlashFlag = false;
        // Example: with a battery value of 15, a threshold of 20 and low-power warning enabled,
        // red blinking starts; otherwise the steady status LEDs are restored.
        if (mpu.getMpuShareDate().getBatteryValue() <= mpu.getMpuShareDate().getLowPowerPrice()
                && mpu.getMpuShareDate().isLowPowerEnable()) {
            startRedLedFlash();
        } else {
            openLed();
        }
    }

    private void closeLed()
    {
        // Both LEDs are turned off 800 ms later on the Handler's thread, not at once.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                closeLight(GREEN);
                closeLight(RED);
            }
        },800);
    }

    private void openLed()
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Restores the steady status light after 800 ms: red while recording, red and
                // green while capturing audio, green otherwise.
                if (mpu.getMpuShareDate().isRecord())
                {
                    openLight(RED);
                }
                else if (mpu.getMpuShareDate().isAudio())
                {
                    openLight(GREEN);
                    openLight(RED);
                }
                else {
                    openLight(GREEN);
                }
            }
        },800);
    }


    private static IBinder getJznServiceBinder()
    {
        IBinder binder = null;
        try
        {
            // ServiceManager is not public API, so it is reached by reflection; any failure is
            // logged and yields a null binder.
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Method method = clazz.getMethod("getService", new Class[]{String.class});
            binder = (IBinder) method.invoke(null, new Object[]{
                    "jzn_service"
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "can not get system service,is System ready?");
        }
        return binder;
    }

    public static IjznService getJznService()
    {
        // The service is cached once obtained; with a null binder the generated asInterface
        // returns null, so the lookup is tried again on the next call.
        if (mJznService == null)
        {
            mJznService = IjznService.Stub.asInterface(getJznServiceBinder());
        }
        return mJznService;
    }

    public int getDsjY8SensorValue()
    {
        try
        {
            // On a RemoteException, or while the service is unavailable, the previous reading is
            // returned. Before any successful read, that value is 0.
            IjznService service = getJznService();
            if (service != null)
            {
                dsjY87SensorValue = service.getLightSensorValue();
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return dsjY87SensorValue;
    }

}
