// Stand-in for the Kylindev PTT library (com.kylindev.pttlib): the Bluetooth hand-mic service, called members only.
package com.kylindev.pttlib.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Local service that keeps the target hand mic and tells its observers about scans and
 * connection states. No Bluetooth radio is driven: a scan finds nothing, and a connection
 * request stays in the connecting state until it is dropped.
 */
public class InterpttService extends Service {

    public enum HandmicState {
        HANDMIC_DISCONNECTED,
        HANDMIC_CONNECTING,
        HANDMIC_CONNECTED
    }

    public class LocalBinder extends Binder {
        public InterpttService getService() {
            return InterpttService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<BaseServiceObserver> observers = new ArrayList<>();
    private boolean bleScanning = false;
    private BluetoothDevice targetDevice;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerObserver(BaseServiceObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(BaseServiceObserver observer) {
        observers.remove(observer);
    }

    public void scanLeDevice(boolean enable) {
        bleScanning = enable;
        for (BaseServiceObserver observer : new ArrayList<>(observers)) {
            try {
                observer.onLeDeviceScanStarted(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getIsBleScanning() {
        return bleScanning;
    }

    public void connectDevice(BluetoothDevice device) {
        targetDevice = device;
        notifyState(device, HandmicState.HANDMIC_CONNECTING);
    }

    public void disconnectTargetDevice(boolean forget) {
        BluetoothDevice device = targetDevice;
        targetDevice = null;
        if (device != null) {
            notifyState(device, HandmicState.HANDMIC_DISCONNECTED);
        }
    }

    public String getCurrentTargetDeviceName() {
        return targetDevice == null ? "" : targetDevice.getName();
    }

    private void notifyState(BluetoothDevice device, HandmicState state) {
        for (BaseServiceObserver observer : new ArrayList<>(observers)) {
            try {
                observer.onTargetHandmicStateChanged(device, state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
