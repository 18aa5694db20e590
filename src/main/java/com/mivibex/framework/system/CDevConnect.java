/*
 * Tracks whether Bluetooth is on and offers adapter queries. init reads the default adapter's
 * enabled state, then registers for ACTION_STATE_CHANGED so that openBluetooth follows STATE_ON
 * and STATE_OFF broadcasts. Each such broadcast posts this unit from SysMgr on the default
 * EventBus. getBluetoothMAC reads the adapter address by reflection on its mService field, and
 * getConnectList returns the bonded devices. Both queries fetch the default adapter again and
 * store it in the shared bluetoothAdapter field.
 */
package com.mivibex.framework.system;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.Set;

import net.vidageek.mirror.dsl.Mirror;

import org.greenrobot.eventbus.EventBus;

public class CDevConnect implements IUnit {
    public static final String TAG = "CDevConnect";

    private BluetoothAdapter bluetoothAdapter; //蓝牙适配器

    /**
     * Defaults to false and stays false when the device has no adapter.
     */
    private boolean openBluetooth;   //是否开启蓝牙

    @Override
    public int init(Context context) {
        initParams();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        return 0;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public int deinit(Context context) {
        context.unregisterReceiver(receiver);
        return 0;
    }

    /**
     * With no default adapter the flag becomes false; an exception is printed and leaves the
     * previous value in place.
     */
    private void initParams() {
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null){
                if (!bluetoothAdapter.isEnabled()){
                    openBluetooth = false;
                }else{
                    openBluetooth = true;
                }
            }else{
                openBluetooth = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())){
                // A missing state extra maps to ERROR, which matches no case, so the flag keeps
                // its value.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    // Transitional states change nothing; the flag changes only on the final ON or
                    // OFF.
                    case BluetoothAdapter.STATE_TURNING_ON: // 手机蓝牙正在开启
                        break;
                    case BluetoothAdapter.STATE_ON: // 手机蓝牙开启
                        Log.d(TAG, "手机蓝牙开启");
                        openBluetooth = true;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF: // 手机蓝牙正在关闭
                        break;
                    case BluetoothAdapter.STATE_OFF:// 手机蓝牙关闭
                        Log.d(TAG, "手机蓝牙关闭");
                        openBluetooth = false;
                        break;
                }

                // Posted for every state-change broadcast, including transitional ones where the
                // flag did not change.
                EventBus.getDefault().post(SysMgr.getInst().getUnit(CDevConnect.class.getName()));
            }
        }
    };

    /**
     * 获取蓝牙的Mac
     * @return
     */
    public String getBluetoothMAC() {

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The empty string is returned whenever the address cannot be read.
        String bluetoothMacAddress = "";
        Mirror mirror = new Mirror();
        if (bluetoothAdapter == null) {
            return bluetoothMacAddress;
        }

        //bluetoothAdapter为android.bluetooth.BluetoothAdapter的实例
        Object mService = mirror.on(bluetoothAdapter).get().field("mService");
        if(mService == null) {
            Log.w(TAG, "couldn't find bluetoothManagerService");
            return bluetoothMacAddress;
        }

        try {
            // Any exception from the reflective call is ignored and the empty string is kept; a
            // result that is not a String is also ignored.
            Object address = mirror.on(mService).invoke().method("getAddress").withoutArgs();
            if(address != null && address instanceof String) {
                Log.w(TAG, "using reflection to get the BT MAC address: " + address);
                bluetoothMacAddress = (String) address;
            }
        }catch(Exception e) {

        }
        return bluetoothMacAddress;
    }


    /**
     * 获取设备列表
     * @return
     */
    public Set<BluetoothDevice> getConnectList(){
        // Returns null, not an empty set, when there is no adapter or the adapter is disabled.
        Set<BluetoothDevice> devices = null;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            devices = bluetoothAdapter.getBondedDevices();
        }
        return devices;
    }

    public boolean isOpenBluetooth() {
        return openBluetooth;
    }
}
