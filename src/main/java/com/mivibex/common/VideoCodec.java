/*
 * Decides whether H.265 encoding can be used by scanning the platform encoders and checking the
 * API level. Also holds MIME type strings and encoder defaults.
 */
package com.mivibex.common;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

public class VideoCodec {
    /**
     * Walks MediaCodecList in index order and returns the first encoder whose supported types
     * match mime, ignoring case. Returns null if none matches; decoders are skipped.
     */
    private static MediaCodecInfo findEncoder(String mime){
        MediaCodecInfo mediaCodecInfo = null;

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder())
            {

                String[] types = codecInfo.getSupportedTypes();
                for (String type: types){
                    if (type.equalsIgnoreCase(mime)){
                        Log.i("selectCodec", "SelectCodec : " + codecInfo.getName()) ;
                        mediaCodecInfo = codecInfo ;
                        break ;
                    }
                }
                // Stops the outer loop as soon as the inner loop has found a match, so the
                // lowest-index encoder wins.
                if (mediaCodecInfo!=null)
                    break ;
            }
        }
        return mediaCodecInfo ;
    }

    public static boolean isApplyMediaNDK(){
        // VERSION_CODES.M is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ;
    }

    public static boolean isSupportH265Encoder(){
        // Both an HEVC encoder and API 23 or higher are required. The encoder scan runs first,
        // even on older API levels.
        return findEncoder(AMIME_VIDEO_HEVC) != null && isApplyMediaNDK();
    }

    /**
     * These three are per-instance, package-private fields, so they are reached only through a
     * VideoCodec instance. For example, 3000000 means 3 Mbit/s.
     */
    int VIDEO_FRAME_PER_SECOND = 30;//视频编码帧率
    int VIDEO_I_FRAME_INTERVAL = 2;//关键帧间隔
    int VIDEO_BITRATE = 3000000 ;//视频的比特率。
    static String AMIME_AUDIO_AMR_NB = "audio/3gpp";
    static String AMIME_AUDIO_AMR_WB = "audio/amr-wb";
    static String AMIME_AUDIO_MP3 = "audio/mpeg";
    static String AMIME_AUDIO_G711_ALAW = "audio/g711-alaw";
    static String AMIME_AUDIO_G711_MLAW = "audio/g711-mlaw";
    static String AMIME_AUDIO_RAW_AAC = "audio/mp4a-latm";
    static String AMIME_AUDIO_VORBIS = "audio/vorbis";

    static String AMIME_VIDEO_H264 = "video/3gpp";
    static String AMIME_VIDEO_AVC = "video/avc";
    static String AMIME_VIDEO_HEVC = "video/hevc";
    static String AMIME_VIDEO_MPEG4 = "video/mp4v-es";
    static String AMIME_VIDEO_VP8 = "video/x-vnd.on2.vp8";
    static String AMIME_VIDEO_VP9 = "video/x-vnd.on2.vp9";

    /**
     * Same string as AMIME_VIDEO_AVC, exposed as a public constant.
     */
    public static final String VIDEO_FORMAT = "video/avc";

}
