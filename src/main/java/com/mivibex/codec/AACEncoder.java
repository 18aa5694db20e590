/*
 * Encodes PCM audio chunks to AAC with the platform MediaCodec and writes each encoded frame, with
 * a 7-byte ADTS header in front, to a caller-supplied stream. initAACMediaEncode must run first,
 * because it creates, configures and starts the codec that dstAudioFormatFromPCM feeds for each
 * chunk. The codec, its buffer arrays and one BufferInfo are fields that every call reuses.
 * deinitAACMediaEncode stops and releases the codec.
 */
package com.mivibex.codec;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.mivibex.service.MCUApplication;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AACEncoder {
	
	private MCUApplication mcu;
	
	private MediaCodec mediaEncode;
	private ByteBuffer[] encodeInputBuffers;
	private ByteBuffer[] encodeOutputBuffers;
	private MediaCodec.BufferInfo encodeBufferInfo;
	
	private byte[] chunkAudio = new byte[0];
	private String encodeType = VideoCodec.AMIME_AUDIO_RAW_AAC;
	private final static String TAG = "AACEncoder";
	
	/**
	 * Passed to the codec as KEY_MAX_INPUT_SIZE, so it caps the input buffer size in bytes.
	 */
	private final static int samples_per_frame = 1280;
	
	public AACEncoder(Context c){
		mcu = (MCUApplication)c.getApplicationContext();
	}
	
	public void initAACMediaEncode(){
		try {
			// Any running codec is stopped and released first, so calling init again replaces the
			// encoder instead of leaving the old one running.
			if(mediaEncode != null){
				mediaEncode.stop();
				mediaEncode.release();
				mediaEncode = null;
			}
			MediaFormat encodeFormat = MediaFormat.createAudioFormat(VideoCodec.AMIME_AUDIO_RAW_AAC, 16000, 1);
			encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
			encodeFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
			encodeFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
			encodeFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			encodeFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, samples_per_frame);
			mediaEncode = MediaCodec.createEncoderByType(encodeType);
			mediaEncode.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(null == mediaEncode){
			Log.e(TAG, "create mediaEncode failed");
			return;
		}
		// start() has to come before the buffer arrays are fetched.
		mediaEncode.start();
		encodeInputBuffers = mediaEncode.getInputBuffers();
		encodeOutputBuffers = mediaEncode.getOutputBuffers();
		encodeBufferInfo = new MediaCodec.BufferInfo();
	}
	
	public void deinitAACMediaEncode(){
		if(mediaEncode != null){
			mediaEncode.stop();
			mediaEncode.release();
			mediaEncode = null;
			encodeBufferInfo = null;
		}
	}
	
	public void dstAudioFormatFromPCM(byte[] inputBuffer, BufferedOutputStream output){	
		encodeInputBuffers = mediaEncode.getInputBuffers();
		encodeOutputBuffers = mediaEncode.getOutputBuffers();
		if(encodeBufferInfo == null){
			encodeBufferInfo = new MediaCodec.BufferInfo();
		}
		ByteBuffer[] inputBuffers = encodeInputBuffers; 
		ByteBuffer[] outputBuffers = encodeOutputBuffers;
		
		// A timeout of 0 means no wait: if no input buffer is free at once, this chunk is not
		// queued and is not retried.
		int inputIndex = mediaEncode.dequeueInputBuffer(0);
		if (inputBuffers!= null &&  inputBuffer != null&& inputIndex >= 0) {
			ByteBuffer codecInputBuf = inputBuffers[inputIndex]; 				
			codecInputBuf.clear();
			codecInputBuf.limit(inputBuffer.length);
			codecInputBuf.put(inputBuffer);	
			mediaEncode.queueInputBuffer(inputIndex, 0,inputBuffer.length,0, 0);
		}
	
		// Waits up to 10,000 µs (10 ms) per dequeue; the loop drains every frame that is ready and
		// stops at the first negative result, such as a timeout.
		int outputIndex = mediaEncode.dequeueOutputBuffer(encodeBufferInfo, 10000);
		while (outputIndex >= 0) {
			// 7 bytes of ADTS header precede each AAC frame
			int outputsize = encodeBufferInfo.size + 7;
			ByteBuffer outPutBuf = outputBuffers[outputIndex];
			chunkAudio  = new byte[outputsize];
			addADTStoPacket(chunkAudio , chunkAudio.length);
			outPutBuf.get(chunkAudio ,encodeBufferInfo.offset + 7, encodeBufferInfo.size) ;
			
			try {
				output.write(chunkAudio,0,chunkAudio.length);
				output.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Each output buffer goes back to the codec before the next dequeue, or the encoder
			// runs out of buffers.
			mediaEncode.releaseOutputBuffer(outputIndex, false);
			outputIndex = mediaEncode.dequeueOutputBuffer(encodeBufferInfo, 10000);				
		}
	}
	
    /**
     * packetLen counts the whole frame with its header and is split over bytes 3 to 5 as 2, 8 and
     * 3 bits. For example, 200 AAC bytes give 207: byte 3 gets 207>>11 = 0, byte 4 is
     * (207&0x7FF)>>3 = 25, and byte 5 is (7<<5)+0x1F = 255.
     */
    private void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = 2;
        int freqIdx = 8;
        int chanCfg = 1;
        
        packet[0] = (byte)0xFF;
        packet[1] = (byte)0xF1;
        packet[2] = (byte)(((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
        packet[3] = (byte)(((chanCfg&3)<<6) + (packetLen>>11));
        packet[4] = (byte)((packetLen&0x7FF) >> 3);
        packet[5] = (byte)(((packetLen&7)<<5) + 0x1F);
        packet[6] = (byte)0xFC;
    }
}
