/*
 * Encodes PCM audio from the shared lib.pcmBuf into AAC with a MediaCodec encoder. Each output
 * frame, prefixed by a 7-byte ADTS header and packed with its timestamp, goes to lib.writeFrame.
 * The thread first polls every 10 ms for a positive sample rate, then loops while lib.capturing is
 * set. Under audioLock it waits for data if needed, takes one aacFrameSize block off the front of
 * pcmBuf and assigns it a timestamp; outside the lock it feeds the encoder and drains one output
 * buffer. A changed lib.newSampleRate restarts the encoder at the new rate.
 */
package com.galnoria.jar;

import android.media.MediaCodec;
import android.util.Log;

import java.nio.ByteBuffer;

final class EncodeAACThread extends Thread {
    final GALNORIA lib;

    private EncodeAACThread(GALNORIA lib) {
        this.lib = lib;
    }

    /**
     * The byte parameter only selects this constructor; its value is not used.
     */
    EncodeAACThread(GALNORIA lib, byte ignored) {
        this(lib);
    }

    @Override
    public final void run() {
        int sampleRate;
        int newSampleRate = 0;
        // pcm holds exactly one frame, so aacFrameSize must not exceed 4096. adtsFrame needs 7
        // header bytes plus the encoded payload, so payloads must stay within 1017 bytes.
        byte[] pcm = new byte[4096];
        boolean interrupted = false;
        byte[] adtsFrame = new byte[1024];
        byte[] packedFrame = new byte[1024];
        // Wait until the device reports an audio sample rate
        while (true) {
            sampleRate = lib.OEMSDK_get_audiosamplerate(lib.audioHandle, lib.audioIndex);
            if (sampleRate > 0) {
                break;
            }
            // An interrupt while polling ends the thread before any encoder is created.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
        if (GALNORIA.debug) {
            Log.d("eMPIA Lib", " Encode AAC : " + sampleRate + "hz");
        }
        GALNORIA.createEncoder(lib, sampleRate);
        lib.encoder.start();
        ByteBuffer[] inputBuffers = lib.encoder.getInputBuffers();
        ByteBuffer[] outputBuffers = lib.encoder.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        long timestamp = 0;
        boolean frameReady = false;
        int frameCount = 1;

        while (lib.capturing) {
            synchronized (GALNORIA.audioLock) {
                // Only one wait is made, so the steps below rely on the notifier having added at
                // least aacFrameSize bytes before waking this thread.
                if (lib.pcmLength < GALNORIA.aacFrameSize) {
                    lib.encoderWaiting = true;
                    try {
                        GALNORIA.audioLock.wait();
                    } catch (InterruptedException e2) {
                        // On interrupt the encoder is stopped and released, and interrupted stays
                        // true, so no further PCM is taken from the buffer while the loop keeps
                        // running.
                        if (lib.encoder != null) {
                            if (GALNORIA.debug) {
                                Log.d("eMPIA Lib", "thread_interrupt : encoder.stop...");
                            }
                            lib.encoder.stop();
                            lib.encoder.release();
                            GALNORIA.releaseEncoder(lib);
                        }
                        e2.printStackTrace();
                        interrupted = true;
                    }
                }
                lib.encoderWaiting = false;
                synchronized (GALNORIA.sampleRateLock) {
                    // newSampleRate keeps the last positive value seen, so once a change is picked
                    // up the test below stays true until sampleRate catches up.
                    if (lib.newSampleRate != sampleRate && lib.newSampleRate > 0) {
                        newSampleRate = lib.newSampleRate;
                    }
                }
                // Restart the encoder when the sample rate changes
                if (newSampleRate != sampleRate && newSampleRate > 0) {
                    if (GALNORIA.debug) {
                        Log.d("eMPIA Lib", "Encode AAC : " + sampleRate + "hz ---> " + newSampleRate + "hz +++");
                    }
                    if (lib.encoder != null) {
                        lib.encoder.stop();
                        lib.encoder.release();
                        GALNORIA.releaseEncoder(lib);
                        GALNORIA.createEncoder(lib, newSampleRate);
                        lib.encoder.start();
                        inputBuffers = lib.encoder.getInputBuffers();
                        outputBuffers = lib.encoder.getOutputBuffers();
                        if (GALNORIA.debug) {
                            Log.d("eMPIA Lib", "encoder restart...");
                        }
                    }
                    if (GALNORIA.debug) {
                        Log.d("eMPIA Lib", "Encode AAC : " + newSampleRate + "hz ---> " + lib.newSampleRate + "hz ---");
                    }
                    sampleRate = newSampleRate;
                    // Leaving the pass here skips taking a frame, so the next pass takes it at the
                    // new rate and with the new buffer arrays.
                    continue;
                }
                // frameReady stays true until the encoder accepts the frame, so no new block is
                // taken while one is still pending.
                if (!interrupted && !frameReady) {
                    System.arraycopy(lib.pcmBuf, 0, pcm, 0, GALNORIA.aacFrameSize);
                    lib.pcmLength -= GALNORIA.aacFrameSize;
                    frameReady = true;
                    // Moves the remaining bytes to the front so the next frame always starts at
                    // index 0. For example, with three frames' worth buffered, two frames' worth
                    // remain and now begin at offset 0.
                    System.arraycopy(lib.pcmBuf, GALNORIA.aacFrameSize, lib.pcmBuf, 0, lib.pcmLength);
                    // While pendingSkip holds at least one frameDuration, one duration is used up
                    // and the frame is queued with timestamp -1 instead of advancing
                    // lib.timestamp.
                    if (lib.pendingSkip >= GALNORIA.frameDuration) {
                        lib.pendingSkip -= GALNORIA.frameDuration;
                        timestamp = -1;
                    } else {
                        if (sampleRate == 44100) {
                            // Spread the fractional frame duration at 44.1 kHz over several frames
                            if (frameCount % 5 == 0) {
                                // Each five-frame cycle adds 4 × 2090 + 2089 = 10449, an average
                                // of 2089.8 per frame. frameCount starts at 1 and is reset to 0,
                                // then incremented, on every fifth frame.
                                lib.timestamp += 2089;
                                frameCount = 0;
                            } else {
                                lib.timestamp += 2090;
                            }
                            frameCount++;
                        } else {
                            lib.timestamp += GALNORIA.frameDuration;
                        }
                        timestamp = lib.timestamp;
                    }
                }
            }
            if (lib.encodeEnabled && frameReady) {
                // A timeout of -1 waits without limit, both here and in dequeueOutputBuffer below.
                int inputIndex = lib.encoder.dequeueInputBuffer(-1);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputIndex];
                    inputBuffer.clear();
                    inputBuffer.put(pcm, 0, GALNORIA.aacFrameSize);
                    lib.encoder.queueInputBuffer(inputIndex, 0, GALNORIA.aacFrameSize, timestamp, 0);
                    frameReady = false;
                }
                int outputIndex = lib.encoder.dequeueOutputBuffer(bufferInfo, -1);
                // The negative codes are MediaCodec's try-again-later (-1), output-format-changed
                // (-2) and output-buffers-changed (-3).
                switch (outputIndex) {
                    case -1:
                        if (!GALNORIA.debug) {
                            break;
                        }
                        Log.d("eMPIA Lib", "encoder : dequeueOutputBuffer timed out!");
                        break;
                    case -3:
                        if (GALNORIA.debug) {
                            Log.d("eMPIA Lib", "encoder : INFO_OUTPUT_BUFFERS_CHANGED");
                        }
                        // Refreshing the array keeps later output indices pointing at the
                        // encoder's current buffers.
                        outputBuffers = lib.encoder.getOutputBuffers();
                        break;
                    case -2:
                        if (!GALNORIA.debug) {
                            break;
                        }
                        Log.d("eMPIA Lib", "encoder : New format ");
                        break;
                    default:
                        ByteBuffer outputBuffer = outputBuffers[outputIndex];
                        // The 7-byte ADTS header precedes the encoded data
                        GALNORIA.writeAdtsHeader(sampleRate, adtsFrame, bufferInfo.size);
                        outputBuffer.get(adtsFrame, 7, bufferInfo.size);
                        // Counts the header plus the payload; for example, a 300-byte payload
                        // gives 307.
                        int frameLength = bufferInfo.size + 7;
                        // Frames whose presentation time is -1 or 0 are not written.
                        if (!(bufferInfo.presentationTimeUs == -1 || bufferInfo.presentationTimeUs == 0)) {
                            lib.writeFrame(packedFrame, GALNORIA.packTimestampedFrame(packedFrame, adtsFrame, frameLength, bufferInfo.presentationTimeUs));
                        }
                        outputBuffers[outputIndex].clear();
                        // Releasing the index returns the buffer to the encoder for reuse.
                        lib.encoder.releaseOutputBuffer(outputIndex, false);
                        break;
                }
            }
        }
        if (GALNORIA.debug) {
            Log.d("eMPIA Lib", "EncodeAACThread , clean memory");
        }
    }
}
