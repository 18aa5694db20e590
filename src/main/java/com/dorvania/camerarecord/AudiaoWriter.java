package com.dorvania.camerarecord;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Records the microphone and encodes it to AAC. The output format goes to
 * MovieEncoderCore.setMediaFormat(MediaSource.AUDIO, ...) and every encoded packet to
 * addMuxerAudioData.
 */
public class AudiaoWriter {
    private static final String TAG = "AudiaoWriter";
    private static final String MIME = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final long TIMEOUT_US = 10000;

    private MovieEncoderCore encoderCore;
    private AudioRecord audioRecord;
    private MediaCodec codec;
    private int bufferSize;
    private Thread thread;
    private volatile boolean running;

    public void prepareMediaRecorder(Context context, MovieEncoderCore core) {
        encoderCore = core;
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = 4096;
        }
        MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            Log.e(TAG, "prepare audio failed: " + e.getMessage());
            releaseMediaRecorder();
        }
    }

    public void startMediaRecorder() {
        if (codec == null || audioRecord == null) {
            return;
        }
        codec.start();
        audioRecord.startRecording();
        running = true;
        thread = new Thread(this::loop, TAG);
        thread.start();
    }

    public void releaseMediaRecorder() {
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                Log.w(TAG, "stop audio: " + e.getMessage());
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                Log.w(TAG, "stop encoder: " + e.getMessage());
            }
            codec.release();
            codec = null;
        }
    }

    private void loop() {
        byte[] pcm = new byte[bufferSize];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (running) {
            int read = audioRecord.read(pcm, 0, pcm.length);
            if (read > 0) {
                int in = codec.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    ByteBuffer input = codec.getInputBuffer(in);
                    input.clear();
                    input.put(pcm, 0, Math.min(read, input.remaining()));
                    codec.queueInputBuffer(in, 0, read, System.nanoTime() / 1000, 0);
                }
            }
            int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            while (out >= 0 || out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    encoderCore.setMediaFormat(MovieEncoderCore.MediaSource.AUDIO, codec.getOutputFormat());
                } else {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer output = codec.getOutputBuffer(out);
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        ByteBuffer copy = ByteBuffer.allocate(info.size);
                        copy.put(output);
                        copy.flip();
                        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
                        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
                        encoderCore.addMuxerAudioData(new MuxerData(MovieEncoderCore.MediaSource.AUDIO, copy, copyInfo));
                    }
                    codec.releaseOutputBuffer(out, false);
                }
                out = codec.dequeueOutputBuffer(info, 0);
            }
        }
    }
}
