/*
 * Wraps a Bluetooth push-to-talk handset service as a singleton. init stores the application, then
 * startPttBleService starts and binds the service. Scan and connect calls forward to the service
 * only after the binding callback delivers it; before that they do nothing or return defaults.
 * Service callbacks keep a list of discovered handsets and the connected one, post each change
 * through EventBusCustom and show toasts. Handset button presses become talk start and end events,
 * and starting needs a 500 ms hold.
 */
package com.mivibex.common;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.kylindev.pttlib.service.BaseServiceObserver;
import com.kylindev.pttlib.service.InterpttService;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.mcu.BleSettingActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PttBleUtils {
    private static final String TAG = "PttBleUtils";
    private static PttBleUtils pttBleUtils;
    private MCUApplication mcu;
    public static boolean useBluetoothPtt = false;
    private InterpttService mService;
    private boolean mBound = false;
    private List<BleSettingActivity.MyDevice> deviceList = new ArrayList<>();
    private BleSettingActivity.MyDevice connectedDevice = null;
    private final int PTT_LONG_PRESS = 101;//对讲长按
    /**
     * Bound to the main looper, so the talk-start event is posted from the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PTT_LONG_PRESS) {
//                开始对讲
                EventBus.getDefault().post(new SystemAction("sys.ptt.start"));
            }
        }
    };
    public PttBleUtils() {}

    public static PttBleUtils getInstance() {
        if (pttBleUtils == null) {
            synchronized (PttBleUtils.class) {
                if (pttBleUtils == null) {
                    pttBleUtils = new PttBleUtils();
                }
            }
        }
        return pttBleUtils;
    }

    /**
     * Must run before startPttBleService, which does nothing while the application reference is
     * null; a context whose application is not an MCUApplication makes the cast throw.
     */
    public void init(Context context) {
        mcu = (MCUApplication)context.getApplicationContext();
    }

    /**
     * Disconnects the handset while the observer is still registered and then unregisters it. It
     * unbinds only if a bind succeeded and cancels any pending talk start.
     */
    public void unInit() {
        if (mService != null) {
            disconnectDevice();
            mService.unregisterObserver(serviceObserver);
        }
        if (mBound && mcu != null) {
            mcu.unbindService(serviceConnection);
            mBound = false;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mcu = null;
        mService = null;
        serviceConnection = null;
        serviceObserver = null;
    }

    //启动并绑定蓝牙对讲服务
    public void startPttBleService() {
        if (mcu == null) return;
        Log.d(TAG, "startPttBleService");
        Intent intent = new Intent(mcu, InterpttService.class);
        mcu.startService(intent);
        // bindService comes before the OR, so it is always attempted, and a failed later bind does
        // not clear a flag set by an earlier successful one.
        mBound = mcu.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) || mBound;
    }

    //开始/停止扫描BLE设备
    public void scanLedDevice(boolean enable) {
        if (mService != null) mService.scanLeDevice(enable);
    }

    public boolean isScanning() {
        if (mService != null) return mService.getIsBleScanning();
        return false;
    }

    /**
     * Drops the current target first and then blocks the calling thread for 200 ms. A record that
     * still reads connected after the pause is not reconnected.
     */
    public void connectDevice(BleSettingActivity.MyDevice myDevice) {
        if (mService == null || myDevice == null) return;
        mService.disconnectTargetDevice(true);
        SystemClock.sleep(200);
        if (myDevice.state == InterpttService.HandmicState.HANDMIC_CONNECTED) return;
        mService.connectDevice(myDevice.device);
    }
    public void disconnectDevice() {
        if (mService != null) mService.disconnectTargetDevice(true);
    }
    public String getTargetDeviceName() {
        if (mService != null) return mService.getCurrentTargetDeviceName();
        return "";
    }
    public BleSettingActivity.MyDevice getConnectedDevice() {
        return connectedDevice;
    }
    /**
     * Returns the live list that the observer appends to and updates, not a copy.
     */
    public List<BleSettingActivity.MyDevice> getDeviceList() {
        return deviceList;
    }

    //绑定服务
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // Registering the observer here means discovery and state callbacks begin only after
            // binding.
            InterpttService.LocalBinder binder = (InterpttService.LocalBinder) service;
            mService = binder.getService();
            mService.registerObserver(serviceObserver);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // Only the service reference is dropped; the bound flag stays set, so unInit still
            // unbinds.
            mService = null;
        }
    };

    //信息返回及处理
    private BaseServiceObserver serviceObserver = new BaseServiceObserver() {
        @Override
        public void onLeDeviceFound(BluetoothDevice bluetoothDevice) throws RemoteException {
            Log.d(TAG, "onLeDeviceFound name:" + bluetoothDevice.getName() + " mac:" + bluetoothDevice.getAddress());
            // Devices are matched by BluetoothDevice.equals, which compares hardware addresses.
            // Only an unlisted device is added, marked disconnected, and posted with code 3370.
            // The list is not cleared in this class, so a device seen in an earlier scan is not
            // posted again.
            boolean hasDev = false;
            if (!deviceList.isEmpty()) {
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).device.equals(bluetoothDevice)) {
                        hasDev = true;
                        break;
                    }
                }
            }
            if (!hasDev) {
                BleSettingActivity.MyDevice myDevice = new BleSettingActivity.MyDevice(bluetoothDevice, InterpttService.HandmicState.HANDMIC_DISCONNECTED);
                deviceList.add(myDevice);
                EventBusCustom.post(3370, myDevice);
            }
        }

        @Override
        public void onLeDeviceScanStarted(boolean started) throws RemoteException {
            Log.d(TAG, "onLeDeviceScanStarted b:" + started);
            ToastUtils.showToast(mcu, started ? "开始扫描蓝牙" : "停止扫描蓝牙");
        }

        @Override
        public void onTargetHandmicStateChanged(BluetoothDevice bluetoothDevice, InterpttService.HandmicState handmicState) throws RemoteException {
            Log.d(TAG, "onTargetHandmicStateChanged bluetooth name:" + bluetoothDevice.getName() + " mac:" + bluetoothDevice.getAddress() + " state:" + handmicState.ordinal());
            // The matching entry is updated in place and reposted with code 3370. A device never
            // found by a scan is not added, so connectedDevice becomes null even on a connected
            // state.
            BleSettingActivity.MyDevice myDevice = null;
            if (!deviceList.isEmpty()) {
                for (int i = 0; i < deviceList.size(); i++) {
                    if(deviceList.get(i).device.equals(bluetoothDevice)) {
                        deviceList.get(i).state = handmicState;
                        myDevice = deviceList.get(i);
                        deviceList.set(i, deviceList.get(i));
                        EventBusCustom.post(3370, myDevice);
                        break;
                    }
                }
            }
            // Connecting or disconnected states clear connectedDevice; any other state changes
            // only the list entry.
            if (handmicState == InterpttService.HandmicState.HANDMIC_CONNECTED) {
                scanLedDevice(false);
                connectedDevice = myDevice;
                ToastUtils.showToast(mcu, bluetoothDevice.getName() + " " + mcu.getString(R.string.deviceConnected));
            }
            else if (handmicState == InterpttService.HandmicState.HANDMIC_CONNECTING) {
                connectedDevice = null;
                ToastUtils.showToast(mcu, bluetoothDevice.getName() + " " + mcu.getString(R.string.connecting));
            }
            else if (handmicState == InterpttService.HandmicState.HANDMIC_DISCONNECTED) {
                connectedDevice = null;
                ToastUtils.showToast(mcu, bluetoothDevice.getName() + " " + mcu.getString(R.string.disconnect));
            }
        }

        @Override
        public void onBleButtonDown(boolean down) throws RemoteException {
            Log.d(TAG, "onBleButtonDown " + (down ? "按下" : "抬起"));
            // A press schedules the start 500 ms later. On release, a pending message marks a
            // short press: it is cancelled and no event is sent. Otherwise the end event follows
            // the start that already fired. E.g. a 300 ms press sends nothing, while an 800 ms
            // press sends start at 500 ms and end at release.
            if (down) {
                handler.sendEmptyMessageDelayed(PTT_LONG_PRESS, 500);
                return;
            }
            if (handler.hasMessages(PTT_LONG_PRESS)) {
                handler.removeMessages(PTT_LONG_PRESS);
                return;
            }
//                停止对讲
            EventBus.getDefault().post(new SystemAction("sys.ptt.end"));
        }
    };
}
