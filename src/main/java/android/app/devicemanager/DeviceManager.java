/*
 * Wraps the binder proxy of the "devicemanager" system service so that each public method forwards
 * exactly one call to it and turns a failed call into a default value. getInstance looks up the
 * binder through ServiceManager, converts it with IDeviceManager.Stub.asInterface and caches the
 * resulting wrapper in sInstance. mService is the only state the instance methods read. Getters
 * fall back to false, 0, -1, the text "NULL", a storage path or a null reference, and void setters
 * drop the failure, so callers cannot tell a failed remote call from a successful one. Methods up
 * to setStrobeLightStatus catch only RemoteException, while those from setAnimationStatus on catch
 * any Exception.
 */
package android.app.devicemanager;

import android.annotation.NonNull;
import android.annotation.SystemService;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import unnamed.IDeviceManager;

/**
 * The annotation ties the class to the service name "devicemanager", the same name getInstance
 * passes to ServiceManager.getService.
 */
@SystemService("devicemanager")
public class DeviceManager {
    private static String TAG;
    /**
     * Binder proxy that every instance method forwards to. It is set once in the constructor and
     * is null in a wrapper that getInstance built after a failed lookup.
     */
    private IDeviceManager mService;
    /**
     * Process-wide cached wrapper. It stays null until a lookup yields a non-null proxy, and once
     * set it is never replaced.
     */
    private static DeviceManager sInstance;

    /**
     * Stores the given proxy as it is, with no null check, so a wrapper can be built around null.
     */
    public DeviceManager(IDeviceManager service) {
        mService = service;
    }

    /**
     * The first call that finds the binder caches the wrapper. Every later call returns that
     * same object without another ServiceManager lookup.
     */
    public static @NonNull DeviceManager getInstance() {
        if (sInstance == null) {
            // Returns null when nothing is registered under this name, and Stub.asInterface(null)
            // then also gives null.
            IBinder b = ServiceManager.getService("devicemanager");
            IDeviceManager service = IDeviceManager.Stub.asInterface(b);
            // On a failed lookup the wrapper is returned but not cached, so sInstance stays null
            // and the next getInstance call repeats the lookup instead of reusing a service-less
            // object.
            if (service == null) {
                return new DeviceManager(null);
            }
            // This is the only assignment to sInstance and it only runs with a non-null proxy, so
            // a cached instance never wraps null.
            sInstance = new DeviceManager(service);
        }

        return sInstance;
    }

    /**
     * Returns false both when the service reports the IR LED as off and when the remote call
     * throws, so a false result does not prove the LED state.
     */
    public boolean getIrLedState() {
        try {
            return mService.getIrLedState();
        } catch (RemoteException ex) {
        }
        return false;
    }

    /**
     * Fire-and-forget: a RemoteException is swallowed, and the caller gets no sign that the
     * request never reached the service.
     */
    public void irLedEnable(boolean enable) {
        try {
            mService.irLedEnable(enable);
        } catch (RemoteException ex) {
        }
    }

    public void strobeLightEnable(boolean enable) {
        try {
            mService.strobeLightEnable(enable);
        } catch (RemoteException ex) {
        }
    }

    /**
     * Forwards to the service's laserLightEnable, which is a different remote method from
     * setLaserLightEnabled further down. This one returns nothing.
     */
    public void laserLightEnabled(boolean enable) {
        try {
            mService.laserLightEnable(enable);
        } catch (RemoteException ex) {
        }
    }

    public void redLightEnable(boolean enable) {
        try {
            mService.redLightEnable(enable);
        } catch (RemoteException ex) {
        }
    }

    public void blueLightEnable(boolean enable) {
        try {
            mService.blueLightEnable(enable);
        } catch (RemoteException ex) {
        }
    }

    public void greenLightEnable(boolean enable) {
        try {
            mService.greenLightEnable(enable);
        } catch (RemoteException ex) {
        }
    }

    public void irCutEnable(boolean enable) {
        try {
            mService.irCutEnable(enable);
        } catch (RemoteException ex) {
        }
    }

    /**
     * A separate remote call from isIRCutEnabled below. Both fall back to false on
     * RemoteException.
     */
    public boolean getIrCutStatus() {
        try {
            return mService.getIrCutStatus();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public void openFlash(boolean open) {
        try {
            mService.openFlash(open);
        } catch (RemoteException ex) {
        }
    }

    public boolean isInfraredOpen() {
        try {
            return mService.isInfraredOpen();
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * No range check is done here, and progress reaches the service as given. The result is the
     * service's answer, or false when the call throws.
     */
    public boolean setInfraredBrightness(int progress) {
        try {
            return mService.setInfraredBrightness(progress);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isIRCutEnabled() {
        try {
            return mService.isIRCutEnabled();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean setIRCutEnabled(boolean enable) {
        try {
            return mService.setIRCutEnabled(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * Falls back to 0 on failure, which callers cannot tell apart from a mode the service itself
     * reports as 0.
     */
    public int getCameraMode() {
        try {
            return mService.getCameraMode();
        } catch (RemoteException ex) {
            return 0;
        }
    }

    public boolean setCameraMode(int mode) {
        try {
            return mService.setCameraMode(mode);
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * Like getCameraMode, a failed call and a channel value of 0 look the same to the caller.
     */
    public int getMicrophoneChannel() {
        try {
            return mService.getMicrophoneChannel();
        } catch (RemoteException ex) {
            return 0;
        }
    }

    public boolean switchMicrophone(int mode) {
        try {
            return mService.switchMicrophone(mode);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isSystemUIPanelDragDownEnable() {
        try {
            return mService.isSystemUIPanelDragDownEnable();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean setSystemUIPanelDragDownEnable(boolean enable) {
        try {
            return mService.setSystemUIPanelDragDownEnable(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * false covers both a refusal by the service and a binder call that threw.
     */
    public boolean lockDevice() {
        try {
            return mService.lockDevice();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean unlockDevice() {
        try {
            return mService.unlockDevice();
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * The confirm flag is passed through untouched. A RemoteException is dropped, so the method
     * returns normally even when no shutdown was requested.
     */
    public void shutdown(boolean confirm) {
        try {
            mService.shutdown(confirm);
        } catch (RemoteException ex) {
        }
    }

    public void goToSleep() {
        try {
            mService.goToSleep();
        } catch (RemoteException ex) {
        }
    }

    public void wakeUp() {
        try {
            mService.wakeUp();
        } catch (RemoteException ex) {
        }
    }

    public void resetDevice() {
        try {
            mService.resetDevice();
        } catch (RemoteException ex) {
        }
    }

    public void destroyDevice() {
        try {
            mService.destroyDevice();
        } catch (RemoteException ex) {
        }
    }

    public boolean isBluetoothEnabled() {
        try {
            return mService.isBluetoothEnabled();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean setBluetoothEnabled(boolean enable) {
        try {
            return mService.setBluetoothEnabled(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isWifiEnabled() {
        try {
            return mService.isWifiEnabled();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean setWifiEnabled(boolean enable) {
        try {
            return mService.setWifiEnabled(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isGPSEnabled() {
        try {
            return mService.isGPSEnabled();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean setGPSEnabled(boolean enable) {
        try {
            return mService.setGPSEnabled(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * Falls back to false on failure, so false does not prove that airplane mode is off.
     */
    public boolean isAirplaneModeOn() {
        try {
            return mService.isAirplaneModeOn();
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * Unlike most setters here it returns void, so the only way to check the outcome is a later
     * isAirplaneModeOn call.
     */
    public void setAirplaneModeOn(boolean on) {
        try {
            mService.setAirplaneModeOn(on);
        } catch (RemoteException ex) {
        }
    }

    public boolean isCameraEnabled() {
        try {
            return mService.isCameraEnabled();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean setCameraEnabled(boolean enable) {
        try {
            return mService.setCameraEnabled(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isLaserLightEnabled() {
        try {
            return mService.isLaserLightEnabled();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean setLaserLightEnabled(boolean enable) {
        try {
            return mService.setLaserLightEnabled(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public void setSystemLedEnabled(boolean enable) {
        try {
            mService.setSystemLedEnabled(enable);
        } catch (RemoteException ex) {
        }
    }

    /**
     * Passes the color code to the service as given and returns its int answer, or 0 when the call
     * throws.
     */
    public int getLedStatus(int ledColor) {
        try {
            return mService.getLedStatus(ledColor);
        } catch (RemoteException ex) {
        }
        return 0;

    }

    public int getLedColor() {
        try {
            return mService.getLedColor();
        } catch (RemoteException ex) {
        }
        return 0;
    }

    /**
     * toFlicker goes to the service together with the color. false means either a refused request
     * or a failed call.
     */
    public boolean setLedColor(int ledColor, boolean toFlicker) {
        try {
            return mService.setLedColor(ledColor, toFlicker);
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * The three ints go to the service unchanged. Their units and ranges are not checked here.
     */
    public void setFlash(int intensity, int onTime, int offTime) {
        try {
            mService.setFlash(intensity, onTime, offTime);
        } catch (RemoteException ex) {
        }
    }

    public boolean isAdbEnable() {
        try {
            return mService.isAdbEnable();
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * enableAdb and openOrCloseAdb reach two different remote methods, and so do isAdbEnable and
     * isAdbOpened. This wrapper does not link their states.
     */
    public boolean enableAdb(boolean enable) {
        try {
            return mService.enableAdb(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isAdbOpened() {
        try {
            return mService.isAdbOpened();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean openOrCloseAdb(boolean open) {
        try {
            return mService.openOrCloseAdb(open);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isAdbConfirmSkiped() {
        try {
            return mService.isAdbConfirmSkiped();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public void skipAdbConfirm(boolean skip) {
        try {
            mService.skipAdbConfirm(skip);
        } catch (RemoteException ex) {
        }
    }

    public boolean isMtpEnable() {
        try {
            return mService.isMtpEnable();
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * As with the ADB pair, enableMtp and openOrCloseMtp are separate remote calls with separate
     * results.
     */
    public boolean enableMtp(boolean enable) {
        try {
            return mService.enableMtp(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isMtpOpened() {
        try {
            return mService.isMtpOpened();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean openOrCloseMtp(boolean open) {
        try {
            return mService.openOrCloseMtp(open);
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * Falls back to 0 on failure. The value is a long, matching the remote method.
     */
    public long getBootTime() {
        try {
            return mService.getBootTime();
        } catch (RemoteException ex) {
        }
        return 0;
    }

    /**
     * timeMills is forwarded without any conversion or validation.
     */
    public void setTime(long timeMills) {
        try {
            mService.setTime(timeMills);
        } catch (RemoteException ex) {
        }
    }

    /**
     * Returns the service's boolean, or false when RemoteException is caught. The flag is not
     * stored locally.
     */
    public boolean skipExteranlCameraConfirm(boolean skip) {
        try {
            return mService.skipExteranlCameraConfirm(skip);
        } catch (RemoteException e) {
        }
        return false;
    }

    ;

    public boolean isChargeNotLimit() {
        try {
            return mService.isChargeNotLimit();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean setChargeNotLimit(boolean enable) {
        try {
            return mService.setChargeNotLimit(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isInstallCdromModeOpen() {
        try {
            return mService.isInstallCdromModeOpen();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean setInstallCdromModeOpen(boolean open) {
        try {
            return mService.setInstallCdromModeOpen(open);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isJustCloseBacklightWhenSleep() {
        try {
            return mService.isJustCloseBacklightWhenSleep();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean justCloseBacklightWhenSleep(boolean enable) {
        try {
            return mService.justCloseBacklightWhenSleep(enable);
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean isUsbDiskOpen() {
        try {
            return mService.isUsbDiskOpen();
        } catch (RemoteException ex) {
            return false;
        }
    }

    public boolean setUsbDisk(boolean open) {
        try {
            return mService.setUsbDisk(open);
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * The enable flag, ssid and password go to the service in one call. None of them is checked or
     * kept here.
     */
    public boolean setWifiAp(boolean enable, String ssid, String password) {
        try {
            return mService.setWifiAp(enable, ssid, password);
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * startVideo and stopVideo are independent calls, and this wrapper keeps no record of whether
     * recording is running, so pairing them is up to the caller.
     */
    public void startVideo() {
        try {
            mService.startVideo();
        } catch (RemoteException e) {
        }
        return;
    }

    public void stopVideo() {
        try {
            mService.stopVideo();
        } catch (RemoteException e) {
        }
        return;
    }

    /**
     * Like the video pair, the audio start and stop keep no local state.
     */
    public void startAudio() {
        try {
            mService.startAudio();
        } catch (RemoteException e) {
        }
        return;
    }

    public void stopAudio() {
        try {
            mService.stopAudio();
        } catch (RemoteException e) {
        }
        return;
    }

    public void startTakePhoto() {
        try {
            mService.startTakePhoto();
        } catch (RemoteException e) {
        }
        return;
    }

    /**
     * time starts at -1 and is only overwritten when the remote call returns, so -1 is what
     * callers see after a RemoteException.
     */
    public int getSleepTime() {
        int time = -1;
        try {
            time = mService.getSleepTime();
        } catch (RemoteException e) {
        }
        return time;
    }

    public void setSleepTime(int n) {
        try {
            mService.setSleepTime(n);
        } catch (RemoteException e) {
        }
        return;
    }

    /**
     * Uses the same pattern as getSleepTime: -1 survives only when the call throws.
     */
    public int getBrightnessValue() {
        int brightness = -1;
        try {
            brightness = mService.getBrightnessValue();
        } catch (RemoteException e) {
        }
        return brightness;
    }

    public void setBrightnessValue(int n) {
        try {
            mService.setBrightnessValue(n);
        } catch (RemoteException e) {
        }
        return;
    }

    public void setHideHomeKey(boolean status) {
        try {
            mService.setHideHomeKey(status);
        } catch (RemoteException e) {
        }
        return;
    }

    public void setFlashStatus(boolean status) {
        try {
            mService.setFlashStatus(status);
        } catch (RemoteException e) {
        }
        return;
    }

    /**
     * status stays false unless the remote call returns normally.
     */
    public boolean getFlashLightStatus() {
        boolean status = false;
        try {
            status = mService.getFlashLightStatus();
        } catch (RemoteException e) {
        }
        return status;
    }

    /**
     * param1 to param3 are passed through in order. Their meaning is decided entirely by the
     * service.
     */
    public void setStrobeLightStatus(int param1, boolean param2, boolean param3) {
        try {
            mService.setStrobeLightStatus(param1, param2, param3);
        } catch (RemoteException e) {
        }
        return;
    }

    /**
     * From here on the catch clauses take any Exception, which includes the NullPointerException
     * raised when mService is null. These methods therefore quietly do nothing or return their
     * defaults on a wrapper built without a service.
     */
    public void setAnimationStatus() {
        try {
            mService.setAnimationStatus();
        } catch (Exception e) {
        }
        return;
    }

    public void setNfcStatus(boolean enabled) {
        try {
            mService.setNfcStatus(enabled);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * false is both the failure default and a possible real answer.
     */
    public boolean getNfcStatus() {
        boolean status = false;
        try {
            status = mService.getNfcStatus();
        } catch (Exception e) {
        }
        return status;
    }

    public boolean getIpoSetting() {
        boolean status = false;
        try {
            status = mService.getIpoSetting();
        } catch (Exception e) {
        }
        return status;
    }

    public void setIpoSetting(boolean status) {
        try {
            mService.setIpoSetting(status);
        } catch (Exception e) {
        }
        return;
    }

    public void setIrCurrentValue(boolean status1) {
        try {
            mService.setIrCurrentValue(status1);
        } catch (Exception e) {
        }
        return;
    }

    public void handleIrStatus(boolean enabled) {
        try {
            mService.handleIrStatus(enabled);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * sn starts as the text "NULL" rather than a null reference, so a failed call still yields a
     * non-null string. If the service itself returns null, that null is passed on.
     */
    public String getDeviceSN() {
        String sn = "NULL";
        try {
            sn = mService.getDeviceSN();
        } catch (Exception e) {
        }
        return sn;
    }

    /**
     * Uses the same "NULL" text fallback as getDeviceSN.
     */
    public String getDeviceID() {
        String id = "NULL";
        try {
            id = mService.getDeviceID();
        } catch (Exception e) {
        }
        return id;
    }

    public void setDeviceID(String id) {
        try {
            mService.setDeviceID(id);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * Returns the text "NULL" on any exception, or the service's value as given, which may be
     * null.
     */
    public String getPoliceID() {
        String id = "NULL";
        try {
            id = mService.getPoliceID();
        } catch (Exception e) {
        }
        return id;
    }

    public void setPoliceID(String id) {
        try {
            mService.setPoliceID(id);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * The local is named id but holds the police name. The fallback is the text "NULL", as in the
     * other string getters.
     */
    public String getPoliceName() {
        String id = "NULL";
        try {
            id = mService.getPoliceName();
        } catch (Exception e) {
        }
        return id;
    }

    public void setPoliceName(String name) {
        try {
            mService.setPoliceName(name);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * changeSDToDisk and changeDiskToSD are separate void calls. Nothing here records which mode
     * is current.
     */
    public void changeSDToDisk() {
        try {
            mService.changeSDToDisk();
        } catch (Exception e) {
        }
    }

    ;

    public void changeDiskToSD() {
        try {
            mService.changeDiskToSD();
        } catch (Exception e) {
        }
    }

    ;

    /**
     * Also reached when mService is null, because the catch takes any Exception. A null returned
     * by the service replaces the default path.
     */
    public String getExternalSDCard() {
        // Default path used when the service call fails
        String Path = "/storage/extsd";
        try {
            Path = mService.getExternalSDCard();
        } catch (Exception e) {
        }
        return Path;
    }

    /**
     * Works like getExternalSDCard, with a different fallback path.
     */
    public String getInternalStorage() {
        // Default path used when the service call fails
        String Path = "/storage/emulated/0";
        try {
            Path = mService.getInternalStorage();
        } catch (Exception e) {
        }
        return Path;
    }

    /**
     * Falls back to 0 on any exception.
     */
    public int getProximitySensorValue() {
        int Value = 0;
        try {
            Value = mService.getProximitySensorValue();
        } catch (Exception e) {
        }
        return Value;
    }

    public void setDefaultPath(String Path) {
        try {
            mService.setDefaultPath(Path);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * Uses the same "NULL" text fallback as the ID getters.
     */
    public String getUnit() {
        String unit = "NULL";
        try {
            unit = mService.getUnit();
        } catch (Exception e) {
        }
        return unit;
    }

    public void setUnit(String unit) {
        try {
            mService.setUnit(unit);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * Uses the same fallback pattern as getUnit.
     */
    public String getUnitName() {
        String unitName = "NULL";
        try {
            unitName = mService.getUnitName();
        } catch (Exception e) {
        }
        return unitName;
    }

    public void setUnitName(String unitName) {
        try {
            mService.setUnitName(unitName);
        } catch (Exception e) {
        }
    }

    ;

    // LED index passed to the service: 0 battery, 1 green, 2 blue, 3 red
    public void setRedLightStatus(int status, int total, int delay) {
        // All the LED setters use this one remote method, and only the leading index changes.
        // status, total and delay are passed through untouched.
        try {
            mService.setLedLightStatus(3, status, total, delay);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * Differs from setRedLightStatus only in the LED index.
     */
    public void setBlueLightStatus(int status, int total, int delay) {
        try {
            mService.setLedLightStatus(2, status, total, delay);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * Differs from setRedLightStatus only in the LED index.
     */
    public void setGreenLightStatus(int status, int total, int delay) {
        try {
            mService.setLedLightStatus(1, status, total, delay);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * data stays null when the call throws, so a null return means either failure or a null from
     * the service. Callers must check before reading it.
     */
    public byte[] readNvramData() {
        byte[] data = null;
        try {
            data = mService.readNvramData();
        } catch (Exception e) {
        }
        return data;
    }

    ;

    /**
     * The array is handed to the proxy as given, with no length or null check here.
     */
    public void writeNvramData(byte[] data) {
        try {
            mService.writeNvramData(data);
        } catch (Exception e) {
        }
    }

    ;

    public void lightTrigger() {
        try {
            mService.lightTrigger();
        } catch (Exception e) {
        }
    }

    ;

    /**
     * Takes the same three ints as the LED setters but goes to its own remote method,
     * setWorkLight.
     */
    public void setWorkLight(int status, int total, int delay) {
        try {
            mService.setWorkLight(status, total, delay);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * Any value the remote call produces is discarded, and this method returns nothing.
     */
    public void getTtyMt() {
        try {
            mService.getTtyMt();
        } catch (Exception e) {
        }
    }

    ;

    /**
     * Uses the same remote method as the colored LEDs, with the battery index from the mapping
     * above setRedLightStatus.
     */
    public void setBatteryLedStatus(int status, int total, int delay) {
        try {
            mService.setLedLightStatus(0, status, total, delay);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * value and useFlash go to the service together in one call.
     */
    public void setCameraEffectMono(int value, boolean useFlash) {
        try {
            mService.setCameraEffectMono(value, useFlash);
        } catch (Exception e) {
        }
    }

    ;

    public void setCameraWaterMarkEnable(boolean enable) {
        try {
            mService.setCameraWaterMarkEnable(enable);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * which and text are forwarded as a pair. Which values of which are accepted is left to the
     * service.
     */
    public void setCameraWaterMarkText(int which, String text) {
        try {
            mService.setCameraWaterMarkText(which, text);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * The apk string is forwarded without checks, and any failure is swallowed, so the caller
     * cannot learn whether the install happened.
     */
    public void silenceInstallApk(String apk) {
        try {
            mService.silenceInstallApk(apk);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * Mirrors silenceInstallApk and also gives no result.
     */
    public void silenceUnInstallApk(String apk) {
        try {
            mService.silenceUnInstallApk(apk);
        } catch (Exception e) {
        }
    }

    ;

    public void nearPowerSetEnable(boolean enable) {
        try {
            mService.nearPowerSetEnable(enable);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * level is forwarded unchecked.
     */
    public void nearPowerSetLevel(int level) {
        try {
            mService.nearPowerSetLevel(level);
        } catch (Exception e) {
        }
    }

    ;

    /**
     * Returns the service's status, or -1 when any exception is thrown.
     */
    public int nearPowerGetStatus() {
        try {
            int status = mService.nearPowerGetStatus();
            return status;
        } catch (Exception e) {
        }
        return -1;
    }

    ;

    /**
     * Unlike getDeviceSN, a failed call here returns a null reference, not the text "NULL".
     */
    public String getImei() {
        try {
            String imei = mService.getImei();
            return imei;
        } catch (Exception e) {
        }
        return null;
    }

    ;

    /**
     * Like getImei, failure gives null, while getDeviceSN falls back to the text "NULL".
     */
    public String getSn() {
        try {
            String sn = mService.getSn();
            return sn;
        } catch (Exception e) {
        }
        return null;
    }
}
