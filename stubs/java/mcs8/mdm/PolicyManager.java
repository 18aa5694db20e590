// Stand-in for the MDM vendor's mcs8.mdm API: members the app calls only.
// Off the device the switches are only remembered.
package mcs8.mdm;

public class PolicyManager {
    private static boolean irCutStatus;

    public static void redLightEnable(boolean enable) {
    }

    public static void greenLightEnable(boolean enable) {
    }

    public static void blueLightEnable(boolean enable) {
    }

    public static void strobeLightEnable(boolean enable) {
    }

    public static void laserLightEnabled(boolean enable) {
    }

    public static void irLedEnable(boolean enable) {
    }

    public static void irCutEnable(boolean enable) {
        irCutStatus = enable;
    }

    public static boolean getIrCutStatus() {
        return irCutStatus;
    }

    public static void openFlash(boolean open) {
    }

    /** Light sensor reading; no sensor off the device. */
    public static int getPhotosensitive() {
        return 0;
    }

    public static String getDeviceImei() {
        return "";
    }
}
