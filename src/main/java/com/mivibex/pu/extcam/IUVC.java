package com.mivibex.pu.extcam;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.mivibex.adapter.BVPU_ExtCam_CaptureParam;

public interface IUVC {
    /**
     * 打开本地USB CAM设备
     * @param manager usb manager
     * @param device usb device
     * @param openUAC open uac
     * @return <0 if failed
     */
    int open(UsbManager manager, UsbDevice device, int openUAC);

    void close();

    /**
     * UVCImpl.close() sends this same request with iDeviceIndex set to -1.
     */
    void startCapture(BVPU_ExtCam_CaptureParam param);

    int control(String szFunc, int iValue);

    void setEventCallback(UVCCallback cb);
}
