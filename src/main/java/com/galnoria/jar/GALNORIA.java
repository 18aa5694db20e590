package com.galnoria.jar;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

/**
 * Driver of an eMPIA USB capture device (vendor id 0xEB1A) that delivers an MPEG transport
 * stream on a bulk IN endpoint. CaptureThread fills tsBuf with whole transfers; read_video_data
 * takes what has arrived and returns the next H.264 frame found in it. The picture settings
 * (input, standard, brightness, contrast, saturation, bitrate, scaler) are kept for the device.
 * EncodeAACThread turns PCM in pcmBuf into ADTS AAC frames stamped on the 90 kHz clock.
 */
public class GALNORIA {
    static boolean debug = false;
    /** Bytes of one bulk transfer; shorter reads are dropped. */
    static final int transferSize = 16360;
    /** Write positions at or above this wrap to 0; tsBuf holds one more transfer beyond it. */
    static final int tsBufCapacity = transferSize * 64;
    /** Bytes of PCM per AAC frame: 1024 stereo 16-bit samples. */
    static final int aacFrameSize = 4096;
    /** One AAC frame at 48 kHz on the 90 kHz clock: 1024 * 90000 / 48000. */
    static final long frameDuration = 1920;
    static final Object tsBufLock = new Object();
    static final Object timestampLock = new Object();
    static final Object cleanupLock = new Object();
    static final Object audioLock = new Object();
    static final Object sampleRateLock = new Object();

    private static final String TAG = "eMPIA Lib";
    private static final int VENDOR_ID = 0xEB1A;
    private static final int TS_PACKET = 188;
    private static final int MAX_AUDIO_FRAMES = 64;

    private final UsbManager usbManager;
    UsbDevice usbDevice;
    UsbDeviceConnection connection;
    volatile boolean capturing;
    byte[] tsBuf;
    int tsBufPos;
    boolean encodeEnabled;
    long timestamp;
    int audioHandle;
    int audioIndex;
    MediaCodec encoder;
    byte[] pcmBuf;
    int pcmLength;
    boolean encoderWaiting;
    int newSampleRate;
    long pendingSkip;

    private int audioSampleRate;
    private int inputSource;
    private int videoStandard;
    private boolean videoStandardAuto;
    private int brightness;
    private int contrast;
    private int saturation;
    private int bitrate;
    private int scalerWidth;
    private int scalerHeight;
    private CaptureThread captureThread;
    private final ArrayDeque<byte[]> audioFrames = new ArrayDeque<>();

    /** Transport stream bytes taken from tsBuf and not parsed yet. */
    private byte[] pending = new byte[0];
    private int videoPid = -1;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private long framePts = -1;

    public GALNORIA(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    /**
     * Finds and opens the first eMPIA device. Returns the sensor type (0) on success and -1 when
     * no device is attached or it cannot be opened.
     */
    public int init() {
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return -1;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_ID) {
                usbDevice = device;
                break;
            }
        }
        if (usbDevice == null) {
            if (debug) {
                Log.d(TAG, "no eMPIA device");
            }
            return -1;
        }
        connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            usbDevice = null;
            return -1;
        }
        audioHandle = 0;
        audioIndex = 0;
        return 0;
    }

    public void set_inputsource(int source) {
        inputSource = source;
    }

    public void set_videostandard(int standard, boolean auto) {
        videoStandard = standard;
        videoStandardAuto = auto;
    }

    public void set_brightness(int value) {
        brightness = value;
    }

    public void set_contrast(int value) {
        contrast = value;
    }

    public void set_saturation(int value) {
        saturation = value;
    }

    public boolean set_bitrate(int value) {
        if (connection == null) {
            return false;
        }
        bitrate = value;
        return true;
    }

    public boolean setup_scaler(int width, int height) {
        if (connection == null || width <= 0 || height <= 0) {
            return false;
        }
        scalerWidth = width;
        scalerHeight = height;
        return true;
    }

    /** Starts the bulk reads on CaptureThread. False when no device is open. */
    public boolean capture_start() {
        if (connection == null || capturing) {
            return false;
        }
        capturing = true;
        audioSampleRate = 48000;
        captureThread = new CaptureThread(this, (byte) 0);
        captureThread.start();
        return true;
    }

    /** Ends the reads; CaptureThread then releases the interface and closes the connection. */
    public boolean capture_stop() {
        if (captureThread == null) {
            return false;
        }
        capturing = false;
        try {
            captureThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        captureThread = null;
        connection = null;
        audioSampleRate = 0;
        return true;
    }

    /** Stops AAC encoding of the audio and wakes an encoder waiting for PCM; the video reads go on. */
    public void stop_ts_stream() {
        encodeEnabled = false;
        synchronized (audioLock) {
            audioLock.notifyAll();
        }
    }

    /**
     * Copies the next complete H.264 frame into buf. Returns {length, pts on the 90 kHz clock};
     * length 0 when no whole frame has arrived yet.
     */
    public long[] read_video_data(byte[] buf) {
        byte[] data;
        synchronized (tsBufLock) {
            if (tsBuf == null || tsBufPos == 0) {
                data = null;
            } else {
                data = new byte[tsBufPos];
                System.arraycopy(tsBuf, 0, data, 0, tsBufPos);
                tsBufPos = 0;
            }
        }
        if (data != null) {
            byte[] joined = new byte[pending.length + data.length];
            System.arraycopy(pending, 0, joined, 0, pending.length);
            System.arraycopy(data, 0, joined, pending.length, data.length);
            pending = joined;
        }
        int pos = 0;
        long[] result = new long[]{0, 0};
        while (pending.length - pos >= TS_PACKET && result[0] == 0) {
            if ((pending[pos] & 0xff) != 0x47) {
                pos++;
                continue;
            }
            result = parsePacket(pending, pos, buf);
            pos += TS_PACKET;
        }
        byte[] rest = new byte[pending.length - pos];
        System.arraycopy(pending, pos, rest, 0, rest.length);
        pending = rest;
        return result;
    }

    /** Adds one TS packet; returns the finished frame when this packet starts the next one. */
    private long[] parsePacket(byte[] ts, int off, byte[] buf) {
        boolean unitStart = (ts[off + 1] & 0x40) != 0;
        int pid = ((ts[off + 1] & 0x1f) << 8) | (ts[off + 2] & 0xff);
        int adaptation = (ts[off + 3] >> 4) & 0x3;
        int payload = off + 4;
        if (adaptation == 2) {
            return new long[]{0, 0};
        }
        if (adaptation == 3) {
            payload += 1 + (ts[off + 4] & 0xff);
        }
        int end = off + TS_PACKET;
        if (payload >= end) {
            return new long[]{0, 0};
        }
        boolean pesStart = unitStart && end - payload >= 9 && ts[payload] == 0 && ts[payload + 1] == 0
                && ts[payload + 2] == 1;
        if (videoPid < 0 && pesStart && (ts[payload + 3] & 0xf0) == 0xe0) {
            videoPid = pid;
        }
        if (pid != videoPid) {
            return new long[]{0, 0};
        }
        long[] done = new long[]{0, 0};
        if (pesStart) {
            if (frame.size() > 0) {
                int length = Math.min(frame.size(), buf.length);
                System.arraycopy(frame.toByteArray(), 0, buf, 0, length);
                done = new long[]{length, framePts};
                frame.reset();
            }
            int headerLength = ts[payload + 8] & 0xff;
            framePts = (ts[payload + 7] & 0x80) != 0 ? readPts(ts, payload + 9) : framePts;
            payload += 9 + headerLength;
        }
        if (payload < end) {
            frame.write(ts, payload, end - payload);
        }
        return done;
    }

    private static long readPts(byte[] b, int p) {
        return (((long) (b[p] & 0x0e)) << 29) | ((b[p + 1] & 0xff) << 22) | (((b[p + 2] & 0xfe)) << 14)
                | ((b[p + 3] & 0xff) << 7) | ((b[p + 4] & 0xfe) >> 1);
    }

    /** Sample rate of the device audio, 0 until capture runs. */
    int OEMSDK_get_audiosamplerate(int handle, int index) {
        return audioSampleRate;
    }

    /** Keeps an encoded audio frame; the oldest is dropped when the queue is full. */
    void writeFrame(byte[] packed, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(packed, 0, copy, 0, length);
        synchronized (audioFrames) {
            if (audioFrames.size() >= MAX_AUDIO_FRAMES) {
                audioFrames.poll();
            }
            audioFrames.add(copy);
        }
    }

    static void prepareCapture(GALNORIA lib) {
        synchronized (tsBufLock) {
            lib.tsBuf = new byte[tsBufCapacity + transferSize];
            lib.tsBufPos = 0;
        }
        synchronized (audioLock) {
            lib.pcmBuf = new byte[aacFrameSize * 8];
            lib.pcmLength = 0;
        }
    }

    /** Without a bulk IN endpoint nothing can be read, so capture ends at once. */
    static void onNoBulkEndpoint(GALNORIA lib) {
        lib.capturing = false;
    }

    static void releaseBuffers(GALNORIA lib) {
        synchronized (tsBufLock) {
            lib.tsBuf = null;
            lib.tsBufPos = 0;
        }
        lib.pcmBuf = null;
        lib.pcmLength = 0;
    }

    static void createEncoder(GALNORIA lib, int sampleRate) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, aacFrameSize);
        try {
            lib.encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            lib.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            Log.e(TAG, "createEncoder: " + e.getMessage());
            if (lib.encoder != null) {
                lib.encoder.release();
            }
            lib.encoder = null;
        }
    }

    static void releaseEncoder(GALNORIA lib) {
        lib.encoder = null;
    }

    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    /** Writes the 7-byte ADTS header (AAC LC, stereo) for a payload of size bytes. */
    static void writeAdtsHeader(int sampleRate, byte[] frame, int size) {
        int index = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                index = i;
                break;
            }
        }
        int length = size + 7;
        int profile = 2;
        int channels = 2;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) (((profile - 1) << 6) | (index << 2) | (channels >> 2));
        frame[3] = (byte) (((channels & 3) << 6) | (length >> 11));
        frame[4] = (byte) ((length & 0x7FF) >> 3);
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
    }

    /** Puts the 8-byte big-endian timestamp before the frame; returns the packed length. */
    static int packTimestampedFrame(byte[] out, byte[] frame, int length, long timestamp) {
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (timestamp >>> (56 - 8 * i));
        }
        System.arraycopy(frame, 0, out, 8, length);
        return length + 8;
    }
}
