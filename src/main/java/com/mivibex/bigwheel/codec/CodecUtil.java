/*
 * Queries the platform's regular codec list to tell whether a MIME type has an encoder and which
 * raw YUV layout the first AVC encoder accepts. findColorFormat chains findEncoderInfo into the
 * color-format scan and returns a small code that XkCodecTask.open maps back to a MediaCodecInfo
 * color constant.
 */
package com.mivibex.bigwheel.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

public class CodecUtil {
    private static final String TAG = "CodecUtil";
    /**
     * Matches against a format that sets only the MIME key; a null name means no encoder, which
     * isSupportH265Encoder reads as no H.265 support.
     */
    private static String findEncoderName(String mimeType) {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, mimeType);
        return mediaCodecList.findEncoderForFormat(mediaFormat);
    }

    /**
     * Returns the first encoder, in codec-list order, whose getCapabilitiesForType succeeds;
     * unsupported types throw IllegalArgumentException and are skipped, and null means none
     * matched.
     */
    public static MediaCodecInfo findEncoderInfo(final String mimeType) {
        for (MediaCodecInfo mediaCodecInfo : CodecUtil.getCodecList()) {
            if (!mediaCodecInfo.isEncoder()) {
                continue;
            }
            try{
                MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(mimeType);
                if(capabilities != null) {
                    return mediaCodecInfo;
                }
            }catch(IllegalArgumentException e) {
                continue;
            }
        }

        return null;
    }

    public static boolean isSupportH265Encoder() {
        String encoderName = findEncoderName("video/hevc");
        return encoderName != null;
    }

    public static MediaCodecInfo[] getCodecList() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        return mediaCodecList.getCodecInfos();
    }

    public static int findColorFormat() {
        return findNonAndroidOpaqueColorFormat(findEncoderInfo("video/avc"), "video/avc") ;
    }

    /**
     * Returns 0 or 1 for whichever of planar or semi-planar YUV 4:2:0 comes first in the encoder's
     * list, or -1 after logging when neither appears.
     */
    private static int findNonAndroidOpaqueColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                return 0;
            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                return 1;
            }
        }

        Log.d(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        return -1;
    }
}
