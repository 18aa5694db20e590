/*
 * Bridges a USB camera opened through Android's UsbManager to native capture code by posting
 * JNIMessage objects. open hands native code the connection's file descriptor, the vendor and
 * product ids and a USBFS path as JSON under "extcam.capabilities". Native code answers under the
 * same id, and handleMsg turns that answer into OnOpenResponse, while "extcam.plugout" becomes
 * OnDisconnect. startCapture and close both post an "extcam" capture parameter, with close using
 * device index -1. The UsbDeviceConnection is held in mConnection between open and close.
 */
package com.mivibex.pu.extcam;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVPU_ExtCamCapabilities;
import com.mivibex.adapter.BVPU_ExtCam_CaptureParam;
import com.mivibex.bean.JNIMessage;
import com.mivibex.coresdk.BVPU;
import com.mivibex.pu.IHandleMsg;
import com.mivibex.pu.extcam.bean.UVCControlEntity;

/**
 * local usb cam
 */
class UVCImpl implements IUVC, IHandleMsg {
    private static final String TAG = "UVCImpl";

    /**
     * This fallback is used when the device name cannot be split into a usable parent path.
     */
    private static final String DEFAULT_USBFS = "/dev/bus/usb";

    private UVCCallback mUVCCallback;

    /**
     * This class owns the connection. It is closed by close() or replaced on the next open.
     */
    private UsbDeviceConnection mConnection;

    public void startCapture(BVPU_ExtCam_CaptureParam param) {
        JNIMessage msg = new JNIMessage();
        msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "extcam");
        // The parameter object is attached as it is, not as JSON, unlike the payloads in open and
        // control.
        msg.setObj(param);
        BVPU.PostMessageToNative(msg);
    }

    public void close() {
        BVPU_ExtCam_CaptureParam param = new BVPU_ExtCam_CaptureParam();
        // Index -1 is posted to native code before the connection below is closed.
        param.iDeviceIndex = -1;
        startCapture(param);
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
    }

    /**
     * Returns 0 once the request is posted. The real outcome arrives later as
     * "extcam.capabilities" through OnOpenResponse. -1 means only that openDevice returned null.
     * The connection stays open until close() or the next open, because native code uses its fd.
     */
    public int open(UsbManager manager, UsbDevice device, int openUAC) {
        // Only one device connection is kept, so any previous one is closed before the new device
        // is opened.
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
        UsbDeviceConnection connection = manager.openDevice(device);
        if (connection == null) {
            Log.d(TAG, "openDevice Failed!");
            return -1;
        }
        mConnection = connection;

        UVCControlEntity entity = new UVCControlEntity();
        entity.fd = connection.getFileDescriptor();
        entity.productId = device.getProductId();
        entity.vendorId = device.getVendorId();
        // The serialNumber field carries the USBFS parent path, not the device's serial.
        entity.serialNumber = getUSBFSName(device.getDeviceName());
        entity.openUAC = openUAC;
        String str = new Gson().toJson(entity, UVCControlEntity.class);
        final JNIMessage msg = new JNIMessage();
        msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "extcam.capabilities");
        msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName(), str);
        BVPU.PostMessageToNative(msg);

        return 0;
    }

    public int control(String szFunc, int iValue) {
        JNIMessage msg = new JNIMessage();
        msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName(), "uvc.control");
        msg.addStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_FUNCTION.getName(), szFunc);
        msg.addIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), iValue);
        BVPU.PostMessageToNative(msg);
        // Reads the token parameter back from the same message after posting it, with 0 given as
        // the fallback value.
        return msg.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
    }

    // Strips the last two segments (bus and device number) from the device path
    private static final String getUSBFSName(final String path) {
        String result = null;
        // The path is split on "/". For example, "/dev/bus/usb/001/002" gives six segments, the
        // first of them empty, and joining all but the last two yields "/dev/bus/usb". A null or
        // empty path, or a path with two or fewer segments, falls through to the default.
        final String[] segs = TextUtils.isEmpty(path) ? null : path.split("/");
        if ((segs != null) && (segs.length > 2)) {
            final StringBuilder sb = new StringBuilder(segs[0]);
            for (int i = 1; i < segs.length - 2; i++) {
                sb.append("/").append(segs[i]);
            }
            result = sb.toString();
        }
        // This check also catches kept segments that join to an empty string. For example, "/x/y"
        // keeps only the empty first segment, so the default is used.
        if (TextUtils.isEmpty(result)) {
            Log.w(TAG, "failed to get USBFS path, try to use default path:" + path);
            result = DEFAULT_USBFS;
        }
        return result;
    }

    @Override
    public boolean handleMsg(JNIMessage msg) {
        // Declining without a callback lets ExtCamMgr pass the message on to the RTSP handler.
        if (mUVCCallback == null) {
            return false;
        }

        final String id = msg.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName());
        if ("extcam.capabilities".equals(id)) {
            final String capabilitiesString = msg.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
            final int result = msg.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 0);

            // A missing or empty capabilities string is reported as -1 with no capabilities.
            if (capabilitiesString == null || capabilitiesString.equals("")) {
                   mUVCCallback.OnOpenResponse(-1, null);
                    return true;
            }
            Gson mGson = new Gson();
            BVPU_ExtCamCapabilities mBVPU_ExtCamCapabilities;
            Log.d("ExtcamProcess",capabilitiesString);
            mBVPU_ExtCamCapabilities = mGson.fromJson(capabilitiesString, BVPU_ExtCamCapabilities.class);

            // The int result from native code is collapsed to 1 when nonzero and to 0 otherwise.
            mUVCCallback.OnOpenResponse(result != 0 ? 1 : 0, mBVPU_ExtCamCapabilities);
            return true;
        }else if ("extcam.plugout".equals(msg.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName()))) {
            if (mUVCCallback != null) {
                mUVCCallback.OnDisconnect();
            }
            return true;
        }

        return false;
    }

    @Override
    public void setEventCallback(UVCCallback cb) {
        mUVCCallback = cb;
    }
}
