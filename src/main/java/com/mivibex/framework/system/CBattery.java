/*
 * Tracks battery state as a system unit. init registers a receiver for ACTION_BATTERY_CHANGED, and
 * each broadcast updates the cached level, scale, percentage and status. It then posts this unit,
 * looked up from SysMgr by class name, on the default EventBus so subscribers can read the new
 * values. The getters return the cached fields, which keep their initial values until the first
 * broadcast arrives.
 */
package com.mivibex.framework.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class CBattery implements IUnit {
    public static final String TAG = "CBattery";

    /**
     * Both -1 values mean that no battery broadcast has been seen yet.
     */
    private int batteryValue = -1;   //电量 0--100;
    private int batteryStatus = -1;  //充电状态
    private int batteryLevel = 0;    //设备当前电量总值
    private int batteryScale = 0;   //电量最大值

    @Override
    public int init(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(receiver, filter);
        return 0;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public int deinit(Context context) {
        // A failed unregister, such as deinit without an earlier init, is ignored, so deinit
        // always returns 0.
        try{
            context.unregisterReceiver(receiver);
        }catch(Exception e){

        }

        return 0;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                // A missing extra defaults to level 0 and scale 100.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                batteryLevel = level;
                batteryScale = scale;
                // Integer percentage, truncated: level 45 of scale 200 gives 4500 / 200 = 22.
                int value = level * 100 / scale;
                batteryValue = value;
                batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                EventBus.getDefault().post(SysMgr.getInst().getUnit(CBattery.class.getName()));
            }
        }
    };

    /**
     * 是否正在充电
     *
     * @return
     */
    public boolean isCharge() {

        // Only CHARGING counts as charging; FULL, unknown and the initial -1 also return false.
        if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            Log.i(TAG, "充电");
            return true;
        }else if (batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING
                ||batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            Log.i(TAG, "未充电");
            return false;
        }
        return false;
    }

    public int getBatteryValue() {
        return batteryValue;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryScale() {
        return batteryScale;
    }
}
