package com.mivibex.sdk.common;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

/**
 * Codec helpers for the SDK: the colour format the native encoder path should expect.
 */
public class CodecUtils {
    private static final String TAG = "CodecUtils";

    /**
     * Colour format of the first AVC encoder: 0 planar YUV420, 1 semi-planar YUV420, -1 neither or
     * no AVC encoder at all.
     */
    public static int findColorFormat() {
        MediaCodecInfo codecInfo = findEncoderInfo("video/avc");
        if (codecInfo == null) {
            Log.d(TAG, "no video/avc encoder");
            return -1;
        }
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
        for (int colorFormat : capabilities.colorFormats) {
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                return 0;
            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                return 1;
            }
        }
        Log.d(TAG, "couldn't find a good color format for " + codecInfo.getName());
        return -1;
    }

    private static MediaCodecInfo findEncoderInfo(String mimeType) {
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (MediaCodecInfo info : list.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }
}
