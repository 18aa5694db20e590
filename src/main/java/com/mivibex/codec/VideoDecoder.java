package com.mivibex.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H264 decoder around MediaCodec. Call start (creates the decoder), then configure (sets the size
 * and starts decoding), then decodeSample per access unit; decoded frames reach the callback as
 * they come out. stop releases the decoder.
 */
public class VideoDecoder {
    private static final String TAG = "VideoDecoder";
    private static final String MIME = "video/avc";
    private static final long TIMEOUT_US = 10000;

    public interface DecoderBufferCallback {
        void processDecoderBuffer(ByteBuffer bb, int flags, int size, long pts);
    }

    private MediaCodec mCodec;
    private boolean mConfigured = false;
    private boolean mHasSurface = false;
    private DecoderBufferCallback mCallback;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();

    public void setCallback(DecoderBufferCallback callback) {
        mCallback = callback;
    }

    public synchronized void start() {
        if (mCodec != null) {
            return;
        }
        try {
            mCodec = MediaCodec.createDecoderByType(MIME);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "create decoder failed", e);
        }
    }

    /**
     * @param surface output surface, or null to get the frames in the callback
     * @param csd     codec specific data (SPS/PPS) with its offset and length, or null when the
     *                stream carries it in band
     */
    public synchronized void configure(Surface surface, int width, int height, byte[] csd, int offset, int length) {
        if (mCodec == null || mConfigured) {
            return;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        if (csd != null && length > 0) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(csd, offset, length));
        }
        mCodec.configure(format, surface, null, 0);
        mHasSurface = surface != null;
        mCodec.start();
        mConfigured = true;
    }

    /**
     * Queues one sample and hands every frame that is ready to the callback.
     */
    public synchronized void decodeSample(byte[] data, int offset, int size, long pts, int flags) {
        if (!mConfigured) {
            return;
        }
        boolean queued = false;
        do {
            int inIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer in = mCodec.getInputBuffer(inIndex);
                in.clear();
                in.put(data, offset, size);
                mCodec.queueInputBuffer(inIndex, 0, size, pts, flags);
                queued = true;
            }
            int outIndex = mCodec.dequeueOutputBuffer(mInfo, 0);
            while (outIndex >= 0) {
                ByteBuffer out = mCodec.getOutputBuffer(outIndex);
                if (mCallback != null && out != null && mInfo.size > 0) {
                    out.position(mInfo.offset);
                    out.limit(mInfo.offset + mInfo.size);
                    mCallback.processDecoderBuffer(out, mInfo.flags, mInfo.size, mInfo.presentationTimeUs);
                }
                mCodec.releaseOutputBuffer(outIndex, mHasSurface);
                outIndex = mCodec.dequeueOutputBuffer(mInfo, 0);
            }
        } while (!queued);
    }

    public synchronized void stop() {
        if (mCodec == null) {
            return;
        }
        try {
            if (mConfigured) {
                mCodec.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop decoder failed", e);
        }
        mCodec.release();
        mCodec = null;
        mConfigured = false;
    }
}
