/*
 * Writes an MP4 file from AVC video and AAC audio samples delivered as native messages. The
 * constructor registers a BVPU callback that branches on each message's id. An SPS message is
 * stored, and a later PPS message carries the file path and frame size and opens the muxer. Write
 * messages append samples to the audio or video track, and close finishes the file. The SPS must
 * arrive before the PPS, because opening reads both. Samples that arrive while no muxer is open
 * are dropped.
 */
package com.mivibex.codec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.mivibex.bean.JNIMessage;
import com.mivibex.coresdk.BVPU;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MP4MuxerAPI {

	private Context context;
	private String filePath;
	private MediaMuxer mm;
	private int videoTrack;
	private int audioTrack;
	private ByteBuffer bbpps;
	private ByteBuffer bbsps;
	private int width, height;
	private long lastPts = 0;
	private long lastAudioPts = 0;

	private static String TAG = "Storage";

	public MP4MuxerAPI(Context context) {
		this.context = context;
		BVPU.setMediaMuxer2CallBack(new BVPU.MediaMuxerCallback() {
			@Override
			public void control(JNIMessage msg) {
				String sid = msg.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_ID.getName());
				if ("open.sps".equals(sid)) {
					bbsps = ByteBuffer.wrap(msg.getBinaryData());
				} else if ("open.pps".equals(sid)) {
					bbpps = ByteBuffer.wrap(msg.getBinaryData());
					filePath = msg.getStrParam(JNIMessage.Key.JNIMESSAGE_KEY_S_RESULT.getName());
					width = msg.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 0);
					height = msg.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
					openMuxer(filePath);
				} else if ("close".equals(sid)) {
					closeMuxer();
				} else if ("write.audio".equals(sid)) {
					int flags = msg.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 0);
					long pts = msg.getLongParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
					writeSampleData(audioTrack, msg.getBinaryData(), flags, pts);
				} else if ("write.video".equals(sid)) {
					int flags = msg.getIntParam(JNIMessage.Key.JNIMESSAGE_KEY_I_RESULT.getName(), 0);
					long pts = msg.getLongParam(JNIMessage.Key.JNIMESSAGE_KEY_I_TOKEN.getName(), 0);
					writeSampleData(videoTrack, msg.getBinaryData(), flags, pts);
				}
			}
		});
	}

	void openMuxer(String filePath) {
		try {
			// MediaMuxer needs every track added before start(), and samples can be written only
			// after it.
			mm = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			MediaFormat videoFormat = MediaFormat.createVideoFormat(VideoCodec.AMIME_VIDEO_AVC, width, height);
			videoFormat.setByteBuffer("csd-0", bbsps);
			videoFormat.setByteBuffer("csd-1", bbpps);
			videoTrack = mm.addTrack(videoFormat);

			// The audio track is declared as 8 kHz mono with a fixed codec-specific config,
			// whatever the incoming audio carries.
			MediaFormat audioFormat = MediaFormat.createAudioFormat(VideoCodec.AMIME_AUDIO_RAW_AAC, 8000, 1);
			audioFormat.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] { 0x15, (byte) 0x88 }));
			audioTrack = mm.addTrack(audioFormat);
			mm.setOrientationHint(0);
			mm.start();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		}
	}

	void closeMuxer() {
		Log.d(TAG, "closeMuxer");
		// The timestamps reset even when no muxer is open, so the next file's ordering check
		// starts again from 0.
		lastPts = 0;
		lastAudioPts = 0;
		if (mm == null) {
			return;
		}
		try {
			mm.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mm.release();
			mm = null;
		}
	}

	void writeSampleData(int track, byte[] data, int flags, long pts) {
		if (mm == null)
			return;
		try {
			// Each track keeps its own last timestamp, so a timestamp older than the last sample on
			// the same track is moved 40 ms past it. For example, last 1,000,000 µs and incoming
			// 980,000 gives 1,040,000.
			boolean isAudio = track == audioTrack;
			long last = isAudio ? lastAudioPts : lastPts;
			if (pts < last) {
				pts = last + 40000;
			}
			if (isAudio) {
				lastAudioPts = pts;
			} else {
				lastPts = pts;
			}

			// Each sample is written whole, with offset 0 and size equal to the array length.
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			info.offset = 0;
			info.presentationTimeUs = pts;
			info.flags = flags;
			info.size = data.length;
			ByteBuffer buffer = ByteBuffer.wrap(data);
			mm.writeSampleData(track, buffer, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isSupportMP4() {
		return true;
	}
}
