// Stand-in for the vendor ROM device manager service behind android.app.devicemanager.DeviceManager: the device maker's system service interface (AIDL), members the app calls only.
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceManager extends IInterface {
    boolean getIrLedState() throws RemoteException;
    void irLedEnable(boolean enable) throws RemoteException;
    void strobeLightEnable(boolean enable) throws RemoteException;
    void laserLightEnable(boolean enable) throws RemoteException;
    void redLightEnable(boolean enable) throws RemoteException;
    void blueLightEnable(boolean enable) throws RemoteException;
    void greenLightEnable(boolean enable) throws RemoteException;
    void irCutEnable(boolean enable) throws RemoteException;
    boolean getIrCutStatus() throws RemoteException;
    void openFlash(boolean open) throws RemoteException;
    boolean isInfraredOpen() throws RemoteException;
    boolean setInfraredBrightness(int progress) throws RemoteException;
    boolean isIRCutEnabled() throws RemoteException;
    boolean setIRCutEnabled(boolean enable) throws RemoteException;
    int getCameraMode() throws RemoteException;
    boolean setCameraMode(int mode) throws RemoteException;
    int getMicrophoneChannel() throws RemoteException;
    boolean switchMicrophone(int mode) throws RemoteException;
    boolean isSystemUIPanelDragDownEnable() throws RemoteException;
    boolean setSystemUIPanelDragDownEnable(boolean enable) throws RemoteException;
    boolean lockDevice() throws RemoteException;
    boolean unlockDevice() throws RemoteException;
    void shutdown(boolean confirm) throws RemoteException;
    void goToSleep() throws RemoteException;
    void wakeUp() throws RemoteException;
    void resetDevice() throws RemoteException;
    void destroyDevice() throws RemoteException;
    boolean isBluetoothEnabled() throws RemoteException;
    boolean setBluetoothEnabled(boolean enable) throws RemoteException;
    boolean isWifiEnabled() throws RemoteException;
    boolean setWifiEnabled(boolean enable) throws RemoteException;
    boolean isGPSEnabled() throws RemoteException;
    boolean setGPSEnabled(boolean enable) throws RemoteException;
    boolean isAirplaneModeOn() throws RemoteException;
    void setAirplaneModeOn(boolean on) throws RemoteException;
    boolean isCameraEnabled() throws RemoteException;
    boolean setCameraEnabled(boolean enable) throws RemoteException;
    boolean isLaserLightEnabled() throws RemoteException;
    boolean setLaserLightEnabled(boolean enable) throws RemoteException;
    void setSystemLedEnabled(boolean enable) throws RemoteException;
    int getLedStatus(int ledColor) throws RemoteException;
    int getLedColor() throws RemoteException;
    boolean setLedColor(int ledColor, boolean toFlicker) throws RemoteException;
    void setFlash(int intensity, int onTime, int offTime) throws RemoteException;
    boolean isAdbEnable() throws RemoteException;
    boolean enableAdb(boolean enable) throws RemoteException;
    boolean isAdbOpened() throws RemoteException;
    boolean openOrCloseAdb(boolean open) throws RemoteException;
    boolean isAdbConfirmSkiped() throws RemoteException;
    void skipAdbConfirm(boolean skip) throws RemoteException;
    boolean isMtpEnable() throws RemoteException;
    boolean enableMtp(boolean enable) throws RemoteException;
    boolean isMtpOpened() throws RemoteException;
    boolean openOrCloseMtp(boolean open) throws RemoteException;
    long getBootTime() throws RemoteException;
    void setTime(long timeMills) throws RemoteException;
    boolean skipExteranlCameraConfirm(boolean skip) throws RemoteException;
    boolean isChargeNotLimit() throws RemoteException;
    boolean setChargeNotLimit(boolean enable) throws RemoteException;
    boolean isInstallCdromModeOpen() throws RemoteException;
    boolean setInstallCdromModeOpen(boolean open) throws RemoteException;
    boolean isJustCloseBacklightWhenSleep() throws RemoteException;
    boolean justCloseBacklightWhenSleep(boolean enable) throws RemoteException;
    boolean isUsbDiskOpen() throws RemoteException;
    boolean setUsbDisk(boolean open) throws RemoteException;
    boolean setWifiAp(boolean enable, String ssid, String password) throws RemoteException;
    void startVideo() throws RemoteException;
    void stopVideo() throws RemoteException;
    void startAudio() throws RemoteException;
    void stopAudio() throws RemoteException;
    void startTakePhoto() throws RemoteException;
    int getSleepTime() throws RemoteException;
    void setSleepTime(int n) throws RemoteException;
    int getBrightnessValue() throws RemoteException;
    void setBrightnessValue(int n) throws RemoteException;
    void setHideHomeKey(boolean status) throws RemoteException;
    void setFlashStatus(boolean status) throws RemoteException;
    boolean getFlashLightStatus() throws RemoteException;
    void setStrobeLightStatus(int color, boolean enable, boolean on) throws RemoteException;
    void setAnimationStatus() throws RemoteException;
    void setNfcStatus(boolean enabled) throws RemoteException;
    boolean getNfcStatus() throws RemoteException;
    boolean getIpoSetting() throws RemoteException;
    void setIpoSetting(boolean status) throws RemoteException;
    void setIrCurrentValue(boolean status1) throws RemoteException;
    void handleIrStatus(boolean enabled) throws RemoteException;
    String getDeviceSN() throws RemoteException;
    String getDeviceID() throws RemoteException;
    void setDeviceID(String id) throws RemoteException;
    String getPoliceID() throws RemoteException;
    void setPoliceID(String id) throws RemoteException;
    String getPoliceName() throws RemoteException;
    void setPoliceName(String name) throws RemoteException;
    void changeSDToDisk() throws RemoteException;
    void changeDiskToSD() throws RemoteException;
    String getExternalSDCard() throws RemoteException;
    String getInternalStorage() throws RemoteException;
    int getProximitySensorValue() throws RemoteException;
    void setDefaultPath(String Path) throws RemoteException;
    String getUnit() throws RemoteException;
    void setUnit(String unit) throws RemoteException;
    String getUnitName() throws RemoteException;
    void setUnitName(String unitName) throws RemoteException;
    void setLedLightStatus(int led, int status, int total, int delay) throws RemoteException;
    byte[] readNvramData() throws RemoteException;
    void writeNvramData(byte[] data) throws RemoteException;
    void lightTrigger() throws RemoteException;
    void setWorkLight(int status, int total, int delay) throws RemoteException;
    void getTtyMt() throws RemoteException;
    void setCameraEffectMono(int value, boolean useFlash) throws RemoteException;
    void setCameraWaterMarkEnable(boolean enable) throws RemoteException;
    void setCameraWaterMarkText(int which, String text) throws RemoteException;
    void silenceInstallApk(String apk) throws RemoteException;
    void silenceUnInstallApk(String apk) throws RemoteException;
    void nearPowerSetEnable(boolean enable) throws RemoteException;
    void nearPowerSetLevel(int level) throws RemoteException;
    int nearPowerGetStatus() throws RemoteException;
    String getImei() throws RemoteException;
    String getSn() throws RemoteException;

    abstract class Stub extends Binder implements IDeviceManager {
        private static final String DESCRIPTOR = "unnamed.IDeviceManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service lives in the device's ROM; off that device only a local implementation is found. */
        public static IDeviceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDeviceManager ? (IDeviceManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
