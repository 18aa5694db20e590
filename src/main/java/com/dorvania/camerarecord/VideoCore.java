package com.dorvania.camerarecord;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * H.264 encoder fed from the camera's NV21 preview frames. The output format goes to
 * MovieEncoderCore.setMediaFormat(0, ...) and every encoded frame to addMuxerVideoData as track 0.
 */
public class VideoCore {
    private static final String TAG = "VideoCore";
    private static final String MIME = "video/avc";
    private static final int FRAME_RATE = 25;
    private static final long TIMEOUT_US = 10000;

    private MovieEncoderCore encoderCore;
    private Camera camera;
    private MediaCodec codec;
    private int width;
    private int height;
    private byte[] nv12;
    private Thread drainThread;
    private volatile boolean running;

    /**
     * @param iFrameInterval seconds between key frames
     */
    public void prepareMediaRecorder(Context context, MovieEncoderCore core, Camera cam, int w, int h, int iFrameInterval) {
        encoderCore = core;
        camera = cam;
        width = w;
        height = h;
        nv12 = new byte[w * h * 3 / 2];
        MediaFormat format = MediaFormat.createVideoFormat(MIME, w, h);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, w * h * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        codec = null;
        try {
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            Log.e(TAG, "prepare encoder failed: " + e.getMessage());
            if (codec != null) {
                codec.release();
            }
            codec = null;
        }
    }

    public void startMediaRecorder() {
        if (codec == null) {
            return;
        }
        codec.start();
        running = true;
        drainThread = new Thread(this::drain, TAG);
        drainThread.start();
        if (camera != null) {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    encodeFrame(data);
                }
            });
        }
    }

    public void releaseMediaRecorder() {
        running = false;
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                Log.w(TAG, "clear preview callback: " + e.getMessage());
            }
            camera = null;
        }
        if (drainThread != null) {
            try {
                drainThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            drainThread = null;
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

    private synchronized void encodeFrame(byte[] nv21) {
        if (!running || codec == null || nv21 == null || nv21.length < nv12.length) {
            return;
        }
        // NV21 keeps V before U in the chroma plane; the encoder takes NV12 (U before V).
        int ySize = width * height;
        System.arraycopy(nv21, 0, nv12, 0, ySize);
        for (int i = ySize; i + 1 < nv12.length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        input.put(nv12);
        codec.queueInputBuffer(index, 0, nv12.length, System.nanoTime() / 1000, 0);
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (running) {
            int index;
            try {
                index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            } catch (IllegalStateException e) {
                break;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                encoderCore.setMediaFormat(0, codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec config (SPS/PPS) is carried by the output format, not written as a frame.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer output = codec.getOutputBuffer(index);
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    ByteBuffer copy = ByteBuffer.allocate(info.size);
                    copy.put(output);
                    copy.flip();
                    MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
                    copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
                    encoderCore.addMuxerVideoData(new MuxerData(0, copy, copyInfo));
                }
                codec.releaseOutputBuffer(index, false);
            }
        }
    }
}
