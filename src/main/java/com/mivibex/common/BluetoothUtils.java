package com.mivibex.common;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairing calls on BluetoothDevice made through reflection, as the Bluetooth collector pairing
 * needs them without user interaction.
 */
public class BluetoothUtils {

    /**
     * Starts bonding with the device; true when the request was accepted.
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method method = btClass.getMethod("createBond");
        return (Boolean) method.invoke(device);
    }

    /**
     * Confirms (or rejects) the pairing request without showing the system dialog.
     */
    public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice device, boolean confirm) throws Exception {
        Method method = btClass.getMethod("setPairingConfirmation", boolean.class);
        return (Boolean) method.invoke(device, confirm);
    }

    /**
     * Answers the pairing request with the given PIN.
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        Method method = btClass.getMethod("setPin", byte[].class);
        return (Boolean) method.invoke(device, (Object) pin.getBytes());
    }
}
