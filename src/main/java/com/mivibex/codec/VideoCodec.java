/*
 * Holds MIME type names used by the codec classes and checks whether the device can encode HEVC.
 * findEncoder scans the platform codec list for the first encoder that lists a given type.
 * isSupportH265Encoder then requires both such an encoder and API level 23 or higher, which
 * isApplyMediaNDK reports.
 */
package com.mivibex.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

public class VideoCodec {
	
	static String AMIME_AUDIO_MP3 = "audio/mpeg";
	static String AMIME_AUDIO_VORBIS = "audio/vorbis";
	static String AMIME_AUDIO_RAW_AAC = "audio/mp4a-latm";
	static String AMIME_AUDIO_AMR_NB = "audio/3gpp";
	static String AMIME_AUDIO_AMR_WB = "audio/amr-wb";
	static String AMIME_AUDIO_G711_ALAW = "audio/g711-alaw";
	static String AMIME_AUDIO_G711_MLAW = "audio/g711-mlaw";
	static String AMIME_VIDEO_MPEG4 = "video/mp4v-es";
	static String AMIME_VIDEO_AVC = "video/avc";
	static String AMIME_VIDEO_HEVC = "video/hevc";
	static String AMIME_VIDEO_H264 = "video/3gpp";
	static String AMIME_VIDEO_VP8 = "video/x-vnd.on2.vp8";
	static String AMIME_VIDEO_VP9 = "video/x-vnd.on2.vp9";
	
	public final static String VIDEO_FORMAT = "video/avc";
	int VIDEO_FRAME_PER_SECOND = 30;
	int VIDEO_I_FRAME_INTERVAL = 2;
	int VIDEO_BITRATE = 3000000;
	
	/**
	 * Types are compared case-insensitively and the first match in list order wins; null means no
	 * encoder lists the type.
	 */
	private static MediaCodecInfo findEncoder(String mimeType) {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
		    MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
		    if(mediaCodecInfo.isEncoder()== false)
		    	continue;
		    String[] types = mediaCodecInfo.getSupportedTypes();
		    for (int j = 0; j < types.length; j++) {
		        if (types[j].equalsIgnoreCase(mimeType))
		        {
		        	Log.i("selectCodec", "SelectCodec : "+mediaCodecInfo.getName());	
		            return mediaCodecInfo;	 
		        }
		    }
		}
		return null;
	 }
	public static boolean isApplyMediaNDK(){
    	int version = Build.VERSION.SDK_INT;
    	if(version >= 23){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Both checks must pass, so a device with an HEVC encoder on API 22 or lower still gets false.
     */
    public static boolean isSupportH265Encoder(){
    	MediaCodecInfo mediaCodecInfo = VideoCodec.findEncoder(VideoCodec.AMIME_VIDEO_HEVC);
    	if(mediaCodecInfo!= null && VideoCodec.isApplyMediaNDK()){
    		return true;
    	}
    	return false;
    }
}
