/*
 * Finds an attached USB camera, gets permission for it and opens it according to its type.
 * selfCheck and handleDeviceAttach reach doOpenDevice at once when permission is held; otherwise
 * permission is checked again after 200 ms and then requested, and the system's answer arrives in
 * usbReceiver. UVC devices are opened through the SDK, which reports back via OnOpenResponse,
 * while Empia capabilities are read directly. Both paths end in handleDeviceOpened, which records
 * that an external camera exists and switches the camera index to 3 only when nothing blocks it.
 * handleDeviceDetached reverses that selection.
 */
package com.mivibex.camera;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVPU_ExtCamCapabilities;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.DialogBroadCast;
import com.mivibex.common.ExtCamData;
import com.mivibex.common.Utils;
import com.mivibex.framework.eventwarning.EventWarningMgr;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.mcu.R;
import com.mivibex.pu.PUCore;
import com.mivibex.pu.extcam.UVCCallback;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.HashMap;
import java.util.Iterator;

public class UvcManager {

    private static final String TAG = "UvcManager";
    private static UvcManager uvcManager;
    /**
     * The same action string builds both the receiver's filter and the permission PendingIntent,
     * so the two must match for the result to be delivered.
     */
    private static String ACTION_USB_PERMISSION = "action_usb_permission";
    public static final int USB_DEVICE_TYPE_UNKNOWN = 0;
    public static final int USB_DEVICE_TYPE_UVC = 1;
    public static final int USB_DEVICE_TYPE_EMPIA = 2;

    private Context context;
    private UsbManager usbManager;
    private MCUApplication mcu;
    private MPUApplication mpu;
    /**
     * Static; refreshed on every permission check and cleared on detach.
     */
    private static boolean hasUsbPermission;
    private UVCCallback uvcCallback = new UVCCallback() {
        @Override
        public void OnOpenResponse(int errorCode,BVPU_ExtCamCapabilities camCaps) {
            // Any non-negative code with capabilities counts as opened; only code 0 also marks USB
            // audio as supported, so code 1 opens the camera with audio support set to false.
            if (errorCode >= 0 && camCaps != null) {
                mpu.setCamCapabilities(camCaps);
                mcu.setSupportUsbAudio(errorCode == 0);
                ExtCamData extCamData=new ExtCamData(context);
                extCamData.ExtDataIsRight();
                handleDeviceOpened();
            }
        }

        @Override
        public void OnDisconnect() {

        }
    };

    public UvcManager(Context context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.mpu = mcu.getMPUApplication();
    }

    public static UvcManager getInstance(Context context) {
        if (uvcManager == null) {
            uvcManager = new UvcManager(context);
        }
        return uvcManager;
    }

    public void selfCheck() {
        // The second argument passed is true; a false result skips the whole check.
        Boolean uvcSelfCheckFlag = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_UVC_CAM_SELF_CHECK, true);
        if(!uvcSelfCheckFlag) {
            return;
        }
        UsbDevice usbDevice = searchDevice(context);
        if (usbDevice != null) {
            handleDeviceAttach(usbDevice);
        } else if (mcu.getCameraIndex() == 3) {
            mcu.setCameraIndex(0);
        }
    }

    /**
     * Unregisters itself after handling the broadcast on every path, including a denied permission
     * and a failed Empia capability read, which unregisters before returning.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                hasUsbPermission=usbManager.hasPermission(device);
                if (hasUsbPermission) {
                    int type=getUsbDeviceType(device);
                    if(type==USB_DEVICE_TYPE_UVC){
                        openUvcDevice(device);
                    } else if (type==USB_DEVICE_TYPE_EMPIA) {
                        EmpiaCamControl.setContext(context);
                        BVPU_ExtCamCapabilities camCaps = EmpiaCamControl.getCamCapabilities();
                        Log.d(TAG, "EMPIA :" + new Gson().toJson(camCaps));
                        if (camCaps == null){
                            Log.d(TAG, "getCamCapabilities failed!");
                            context.unregisterReceiver(usbReceiver);
                            return;
                        }
                        mpu.setCamCapabilities(camCaps);
                        handleDeviceOpened();
                    }
                }
            }
            context.unregisterReceiver(usbReceiver);
        }
    };

    /**
     * Returns the first UVC or Empia device in the map's iteration order, which HashMap does not
     * define; null if none is found.
     */
    private UsbDevice searchDevice(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();

        UsbDevice device;
        while (iterator.hasNext()) {
            device = iterator.next();
            int type=getUsbDeviceType(device);
            if (type != USB_DEVICE_TYPE_UNKNOWN) {
                return device;
            }
        }
        return null;
    }

    public void handleDeviceAttach(UsbDevice device) {
        if (device == null) {
            Log.e(TAG, "handleDeviceAttach but device is null.");
            return;
        }

        // 检查是否已授予USB权限，如果已授权则直接打开USB设备
        hasUsbPermission = usbManager.hasPermission(device);
        if (hasUsbPermission) {
            doOpenDevice(device);
            return;
        }else {
            // 未授权，设置一个延迟时间后再次检查权限
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                hasUsbPermission = usbManager.hasPermission(device);
                if (hasUsbPermission) {
                    Log.i(TAG, "Usb permission granted after retry, opening device.");
                    doOpenDevice(device);
                } else {
                    Log.i(TAG, "Usb permission not granted, requesting permission.");
                    //启动USB授权广播
                    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                    mcu.registerReceiver(usbReceiver, filter);
                    // Request code 0 and flags 0; the result broadcast carries the device as
                    // EXTRA_DEVICE, which usbReceiver reads.
                    PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    usbManager.requestPermission(device, intent);
                }
            }, 200); // 设置200ms的延迟时间
        }
    }

    /**
     * A device of unknown type is ignored; an Empia device whose capabilities are null stops here
     * without opening.
     */
    private void doOpenDevice(UsbDevice device) {
        int type = getUsbDeviceType(device);
        if (type == USB_DEVICE_TYPE_UVC) {
            openUvcDevice(device);
        } else if (type == USB_DEVICE_TYPE_EMPIA) {
            EmpiaCamControl.setContext(context);
            BVPU_ExtCamCapabilities camCaps = EmpiaCamControl.getCamCapabilities();
            Log.d(TAG, "EMPIA :" + new Gson().toJson(camCaps));
            if (camCaps == null) {
                Log.d(TAG, "getCamCapabilities failed!");
                return;
            }
            mpu.setCamCapabilities(camCaps);
            handleDeviceOpened();
        }
    }

    /**
     * When the external camera was not the selected one (index 3), only a toast is shown;
     * otherwise selection resets to 0, a video-loss warning is raised and transmission and
     * recording are closed.
     */
    public void handleDeviceDetached() {
        hasUsbPermission = false;
        mpu.setHasExtCamera(false);
        if (mcu.getCameraIndex() != 3) {
            ToastUtils.showToast(context, context.getString(R.string.ExtCamDisconnect));
        } else {
            mcu.setCameraIndex(0);
            EventWarningMgr.getInst().handleWarningEvent(EventWarningMgr.WarningEvent.VIDEO_LOSS);
            Utils.closeTransAndRecord(mcu);
            // With a preview activity open, closing is left to it through the broadcast; without
            // one, the external camera is closed here directly.
            if (mcu.getVideoPreviewActivity() != null) {
                DialogBroadCast.sendDialogBroadCast("mpu.extcam.delete", context);
            } else {
                CameraUtils.closeExtCameraOnly(false);
            }
        }
    }

    /**
     * The class test runs first, so a device with class 239 and subclass 2 counts as UVC even if
     * its vendor ID matches an Empia one.
     */
    private int getUsbDeviceType(UsbDevice usbDevice) {
        if (usbDevice.getDeviceClass() == 239 && usbDevice.getDeviceSubclass() == 2) {
            Log.d(TAG, "it is UVC Device");
            return USB_DEVICE_TYPE_UVC;
        } else if (usbDevice.getVendorId() == 0xEB1A || usbDevice.getVendorId() == 0x1B80) {
            Log.d(TAG, "it is Empia Device");
            return USB_DEVICE_TYPE_EMPIA;
        } else {
            Log.d(TAG, "it is unknown Device");
            return USB_DEVICE_TYPE_UNKNOWN;
        }
    }

    public void openUvcDevice(UsbDevice device) {
        PUCore.getSDK().getUVC().setEventCallback(uvcCallback);
        /* bUseAudio: If the USBCam has audio, whether to use audio */
        if (mcu.getMcuShareDate().isbUseUSBAudio()) {
            PUCore.getSDK().getUVC().open(usbManager, device, 1);
        } else {
            PUCore.getSDK().getUVC().open(usbManager, device, 0);
        }
    }

    public void startUvcCapture() {
        PUCore.getSDK().getUVC().startCapture(mcu.getExtCamCaptureParam());
        // The bitrate is updated after capture starts with the stored capture parameters.
        Utils.updateBitrate(context);
    }

    public static void closeUvcDevice() {
        PUCore.getSDK().getUVC().close();
    }

    public static int setUvcParam(String type, int value) {
        return PUCore.getSDK().getUVC().control(type, value);
    }

    private void handleDeviceOpened() {
        mpu.setHasExtCamera(true);
        // hasExtCamera is set before this early return, so a camera index of 2 still records the
        // camera but leaves the selection alone.
        if (mcu.getCameraIndex() == 2)
            return;
        // Example: not recording or pre-recording, both media directions 0 and platform index 1
        // lead to index 3 and the open broadcast; the same state with platform index 3 and a login
        // shows ExternalWarning2; any recording shows ExternalWarning.
        if (!(mpu.getMpuShareDate().isRecord() || mpu.getMpuShareDate().isPreRecord()) &&
                !(mcu.getPUDeviceinfo().getMediaDir() != 0 || mcu.getI28181MediaDir() != 0)) {
            if (!((mcu.getMcuShareDate().getPlatformIndex() == 3 || mcu.getMcuShareDate().getPlatformIndex() == 2) && mcu.getMcuShareDate().isLogin())) {
                mcu.setCameraIndex(3);
                // The recorder is released and re-initialized with argument 1 before the open
                // broadcast is sent.
                AudioHelper.GetAudioHelper().ReleaseAudioRecorder();
                AudioHelper.GetAudioHelper().InitAudioRecorder(1);
                DialogBroadCast.sendDialogBroadCast("mpu.extcam.open", context);
                ToastUtils.showToast(context, context.getString(R.string.ExtCamera) + this.context.getString(R.string.ConnectionSuccessful));
            } else {
                Toast.makeText(context, R.string.ExternalWarning2, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.ExternalWarning), Toast.LENGTH_SHORT).show();
        }
    }
}
