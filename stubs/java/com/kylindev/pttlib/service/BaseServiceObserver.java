// Stand-in for the Kylindev PTT library (com.kylindev.pttlib): observer of InterpttService, called members only.
package com.kylindev.pttlib.service;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

/**
 * Callbacks from InterpttService; every method does nothing unless overridden.
 */
public class BaseServiceObserver {

    public void onLeDeviceFound(BluetoothDevice bluetoothDevice) throws RemoteException {
    }

    public void onLeDeviceScanStarted(boolean started) throws RemoteException {
    }

    public void onTargetHandmicStateChanged(BluetoothDevice bluetoothDevice, InterpttService.HandmicState handmicState) throws RemoteException {
    }

    public void onBleButtonDown(boolean down) throws RemoteException {
    }
}
