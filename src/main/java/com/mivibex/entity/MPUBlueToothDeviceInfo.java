package com.mivibex.entity;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device in the scan list and whether it is already paired with this one.
 */
public class MPUBlueToothDeviceInfo {
    public BluetoothDevice bluetoothDevice;
    private boolean paired;

    public MPUBlueToothDeviceInfo(BluetoothDevice bluetoothDevice, boolean paired) {
        this.bluetoothDevice = bluetoothDevice;
        this.paired = paired;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public boolean isPaired() {
        return paired;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }
}
