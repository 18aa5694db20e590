package com.mivibex.common;

import android.content.Context;

import com.mivibex.adapter.BVPU_ExtCamCapabilities;
import com.mivibex.adapter.BVPU_ExtCamDiscretes;
import com.mivibex.adapter.BVPU_ExtCamIntervals;
import com.mivibex.adapter.BVPU_ExtCamPixelFormats;
import com.mivibex.adapter.BVPU_ExtCam_CaptureParam;
import com.mivibex.camera.CameraParam;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;

/**
 * Turns the capabilities of an opened external (UVC) camera into the format, size and frame
 * rate choices of the settings screen, and fits the stored external camera settings to them.
 */
public class ExtCamData {
    private final MCUApplication mcu;
    private final MPUApplication mpu;

    public ExtCamData(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        mpu = mcu.getMPUApplication();
    }

    /**
     * Builds the choice lists and checks the stored format, size and frame rate against them.
     * Returns true when they are all offered; otherwise the first offered choice replaces them
     * and false is returned.
     */
    public boolean ExtDataIsRight() {
        BVPU_ExtCamCapabilities caps = mpu.getCamCapabilities();
        ArrayList<ExtCamTempEntity> types = new ArrayList<>();
        ArrayList<ExtCamTempEntity> resolutions = new ArrayList<>();
        ArrayList<ExtCamTempEntity> fpsList = new ArrayList<>();
        if (caps == null || caps.stPixelFormats == null || caps.stPixelFormats.length == 0) {
            mpu.setExtcamTypeEntity(null);
            mpu.setExtcamResolutionEntity(null);
            mpu.setExtcamFpsEntity(null);
            return false;
        }
        CameraParam param = mcu.getCameraParam(2);
        boolean formatOK = false;
        boolean sizeOK = false;
        boolean fpsOK = false;
        for (int i = 0; i < caps.stPixelFormats.length; i++) {
            BVPU_ExtCamPixelFormats format = caps.stPixelFormats[i];
            types.add(new ExtCamTempEntity(i, 0, format.szPixelFormat));
            boolean isCurrentFormat = getFormatCode(format.szPixelFormat) == param.videoSourceFormat;
            formatOK |= isCurrentFormat;
            if (format.stDiscretes == null) {
                continue;
            }
            for (int j = 0; j < format.stDiscretes.length; j++) {
                BVPU_ExtCamDiscretes discrete = format.stDiscretes[j];
                resolutions.add(new ExtCamTempEntity(i, j, discrete.iWidth + "*" + discrete.iHeight));
                boolean isCurrentSize = isCurrentFormat && discrete.iWidth == param.width && discrete.iHeight == param.height;
                sizeOK |= isCurrentSize;
                if (discrete.stIntervals == null) {
                    continue;
                }
                for (BVPU_ExtCamIntervals interval : discrete.stIntervals) {
                    fpsList.add(new ExtCamTempEntity(i, j, interval.iNum + "/" + interval.iDen));
                    if (isCurrentSize && interval.iNum > 0 && interval.iDen / interval.iNum == param.outputFrameRate) {
                        fpsOK = true;
                    }
                }
            }
        }
        mpu.setExtcamTypeEntity(types);
        mpu.setExtcamResolutionEntity(resolutions);
        mpu.setExtcamFpsEntity(fpsList);
        if (formatOK && sizeOK && fpsOK) {
            return true;
        }
        // Fall back to the first format, its first size and that size's first frame rate.
        BVPU_ExtCamPixelFormats format = caps.stPixelFormats[0];
        param.videoSourceFormat = getFormatCode(format.szPixelFormat);
        if (format.stDiscretes != null && format.stDiscretes.length > 0) {
            BVPU_ExtCamDiscretes discrete = format.stDiscretes[0];
            param.width = discrete.iWidth;
            param.height = discrete.iHeight;
            if (discrete.stIntervals != null && discrete.stIntervals.length > 0 && discrete.stIntervals[0].iNum > 0) {
                param.outputFrameRate = discrete.stIntervals[0].iDen / discrete.stIntervals[0].iNum;
            }
        }
        return false;
    }

    /**
     * The capture format code of a pixel format name; H.264 for any name other than YUYV or MJPG.
     */
    private static int getFormatCode(String name) {
        if ("YUYV".equals(name)) {
            return BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_YUYV;
        } else if ("MJPG".equals(name) || "MJPEG".equals(name)) {
            return BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_MJPEG;
        }
        return BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_H264;
    }
}
