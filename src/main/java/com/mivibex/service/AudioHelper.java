package com.mivibex.service;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import com.mivibex.common.MCUPath;
import com.mivibex.pu.PUCore;
import com.mivibex.rtmp.BVRtmp;
import com.mivibex.rtspserver.BVRtspServer;
import com.mivibex.sdk.BVCU;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Microphone capture shared by talk, conference, recording and voice messages, plus the play
 * route (speaker or earpiece).
 * <p>
 * Every user of the microphone calls startRecordByCounter / stopRecordByCounter in pairs: the
 * capture thread runs while the counter is above 0. CaptureControl decides whether captured
 * frames go to the SDKs; a voice fragment, between voiceFragmentStart and voiceFragmentEnd, is
 * saved as a WAV file whose path and length in seconds are left in the application's
 * ConfAudioFileEntity.
 */
public class AudioHelper {
    private static final String TAG = "AudioHelper";

    public static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    // 40 ms of 8 kHz mono 16-bit audio.
    private static final int FRAME_BYTES = 640;

    /**
     * Told the level of each captured frame, in dB.
     */
    public interface OnVolumeChangeListener {
        void onVolumeChange(double volume);
    }

    private static volatile AudioHelper audioHelper;

    private Context context;
    private AudioRecord audioRecord;
    private int audioSource = 1;
    private Thread recordThread;
    private volatile boolean mRecordThreadExitFlag = true;
    private int recordCounter = 0;
    private volatile boolean captureEnable = false;
    private volatile OnVolumeChangeListener onVolumeChangeListener;

    private final Object fragmentLock = new Object();
    private RandomAccessFile fragmentFile;
    private String fragmentPath;
    private long fragmentDataBytes;

    private AudioTrack emptyAudioTrack;
    private Thread emptyAudioThread;
    private volatile boolean emptyAudioPlaying;

    private AudioHelper() {
    }

    public static AudioHelper GetAudioHelper() {
        if (audioHelper == null) {
            synchronized (AudioHelper.class) {
                if (audioHelper == null) {
                    audioHelper = new AudioHelper();
                }
            }
        }
        return audioHelper;
    }

    public void SetContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
        this.onVolumeChangeListener = listener;
    }

    /**
     * Builds the recorder on the given MediaRecorder.AudioSource (1 is the microphone).
     *
     * @return 0 on success, -1 when the recorder cannot be built
     */
    public synchronized int InitAudioRecorder(int audioSource) {
        this.audioSource = audioSource;
        if (audioRecord != null) {
            return 0;
        }
        try {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
            audioRecord = new AudioRecord(audioSource, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT,
                    Math.max(minSize, FRAME_BYTES * 4));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "InitAudioRecorder: recorder not initialized");
                audioRecord.release();
                audioRecord = null;
                return -1;
            }
            // A user that started before the recorder existed gets its capture now.
            if (recordCounter > 0) {
                startRecordThread();
            }
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "InitAudioRecorder error = ", e);
            audioRecord = null;
            return -1;
        }
    }

    public synchronized void ReleaseAudioRecorder() {
        stopRecordThread();
        if (audioRecord != null) {
            try {
                audioRecord.release();
            } catch (Exception e) {
                Log.e(TAG, "ReleaseAudioRecorder error = ", e);
            }
            audioRecord = null;
        }
    }

    public synchronized void startRecordByCounter() {
        recordCounter++;
        Log.i(TAG, "startRecordByCounter = " + recordCounter);
        if (audioRecord == null) {
            InitAudioRecorder(audioSource);
        }
        startRecordThread();
    }

    public synchronized void stopRecordByCounter() {
        if (recordCounter > 0) {
            recordCounter--;
        }
        Log.i(TAG, "stopRecordByCounter = " + recordCounter);
        if (recordCounter == 0) {
            stopRecordThread();
        }
    }

    /**
     * Whether captured frames are passed to the SDKs.
     */
    public void CaptureControl(boolean enable) {
        captureEnable = enable;
    }

    /**
     * Ends capture for every user at once.
     */
    public synchronized void CaptureClose() {
        captureEnable = false;
        recordCounter = 0;
        stopRecordThread();
    }

    public boolean ismRecordThreadExitFlag() {
        return mRecordThreadExitFlag;
    }

    private void startRecordThread() {
        if (recordThread != null || audioRecord == null) {
            return;
        }
        mRecordThreadExitFlag = false;
        final AudioRecord record = audioRecord;
        recordThread = new Thread(() -> runRecord(record), "AudioHelperRecord");
        recordThread.start();
    }

    private void stopRecordThread() {
        mRecordThreadExitFlag = true;
        Thread thread = recordThread;
        recordThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void runRecord(AudioRecord record) {
        try {
            record.startRecording();
        } catch (Exception e) {
            Log.e(TAG, "startRecording error = ", e);
            onRecordThreadEnd();
            return;
        }
        byte[] buffer = new byte[FRAME_BYTES];
        while (!mRecordThreadExitFlag) {
            int size = record.read(buffer, 0, buffer.length);
            if (size < 0) {
                Log.e(TAG, "read error = " + size);
                break;
            }
            if (size == 0) {
                continue;
            }
            onAudioFrame(buffer, size);
        }
        try {
            record.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop error = ", e);
        }
        if (!mRecordThreadExitFlag) {
            onRecordThreadEnd();
        }
    }

    private synchronized void onRecordThreadEnd() {
        if (recordThread == Thread.currentThread()) {
            recordThread = null;
            mRecordThreadExitFlag = true;
        }
    }

    private void onAudioFrame(byte[] data, int size) {
        OnVolumeChangeListener listener = onVolumeChangeListener;
        if (listener != null) {
            listener.onVolumeChange(calculateVolume(data, size));
        }
        writeFragment(data, size);
        if (!captureEnable) {
            return;
        }
        long pts = System.currentTimeMillis() * 1000;
        PUCore.getSDK().inputAudioData(data, size, pts);
        int platformIndex = getPlatformIndex();
        if (platformIndex == 0) {
            BVCU.getData().inputAudioData(data, size, pts);
        } else if (platformIndex == 2) {
            BVRtspServer.inputAudioData(data, size, pts);
        } else if (platformIndex == 3) {
            BVRtmp.inputAudioData(data, size, pts);
        }
    }

    private int getPlatformIndex() {
        if (context instanceof MCUApplication) {
            return ((MCUApplication) context).getMcuShareDate().getPlatformIndex();
        }
        return 0;
    }

    /**
     * Level of a 16-bit PCM frame in dB: 10 * log10 of the mean square sample.
     */
    private static double calculateVolume(byte[] data, int size) {
        long sum = 0;
        int samples = size / 2;
        for (int i = 0; i + 1 < size; i += 2) {
            short sample = (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
            sum += (long) sample * sample;
        }
        if (samples == 0 || sum == 0) {
            return 0;
        }
        return 10 * Math.log10((double) sum / samples);
    }

    /**
     * Starts saving captured audio to a new WAV file in the temp folder.
     */
    public void voiceFragmentStart() {
        synchronized (fragmentLock) {
            closeFragment();
            File dir = new File(MCUPath.MCU_PATH_TEMP);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "voiceFragmentStart: cannot create " + dir);
                return;
            }
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".wav";
            File file = new File(dir, name);
            try {
                fragmentFile = new RandomAccessFile(file, "rw");
                fragmentFile.setLength(0);
                fragmentFile.write(new byte[44]);
                fragmentPath = file.getAbsolutePath();
                fragmentDataBytes = 0;
            } catch (IOException e) {
                Log.e(TAG, "voiceFragmentStart error = ", e);
                fragmentFile = null;
                fragmentPath = null;
            }
        }
    }

    /**
     * Closes the fragment file and leaves its path and whole seconds in ConfAudioFileEntity.
     */
    public void voiceFragmentEnd() {
        String path;
        int seconds;
        synchronized (fragmentLock) {
            if (fragmentFile == null) {
                return;
            }
            path = fragmentPath;
            seconds = (int) (fragmentDataBytes / (SAMPLE_RATE * 2));
            closeFragment();
        }
        if (context instanceof MCUApplication) {
            MCUApplication mcu = (MCUApplication) context;
            mcu.getConfAudioFileEntity().setFilePath(path);
            mcu.getConfAudioFileEntity().setFileLength(seconds);
        }
        Log.i(TAG, "voiceFragmentEnd path = " + path + ", seconds = " + seconds);
    }

    private void writeFragment(byte[] data, int size) {
        synchronized (fragmentLock) {
            if (fragmentFile == null) {
                return;
            }
            try {
                fragmentFile.write(data, 0, size);
                fragmentDataBytes += size;
            } catch (IOException e) {
                Log.e(TAG, "writeFragment error = ", e);
            }
        }
    }

    private void closeFragment() {
        if (fragmentFile == null) {
            return;
        }
        try {
            fragmentFile.seek(0);
            fragmentFile.write(wavHeader(fragmentDataBytes));
            fragmentFile.close();
        } catch (IOException e) {
            Log.e(TAG, "closeFragment error = ", e);
        }
        fragmentFile = null;
        fragmentPath = null;
    }

    private static byte[] wavHeader(long dataBytes) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        putString(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataBytes));
        putString(h, 8, "WAVE");
        putString(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, 1);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, 2);
        putShort(h, 34, 16);
        putString(h, 36, "data");
        putInt(h, 40, (int) dataBytes);
        return h;
    }

    private static void putString(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    /**
     * 1: earpiece (or the connected headset); 2: loudspeaker.
     */
    public void SwitchPlayMode(int mode) {
        AudioManager audioManager = getAudioManager();
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(mode == 2);
    }

    public boolean IsSpeakerMode() {
        AudioManager audioManager = getAudioManager();
        return audioManager != null && audioManager.isSpeakerphoneOn();
    }

    private AudioManager getAudioManager() {
        if (context == null) {
            return null;
        }
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Plays silence on the voice stream so an opened Bluetooth SCO link carries audio.
     */
    public synchronized void initEmptyAudioTrack() {
        if (emptyAudioTrack != null) {
            return;
        }
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AUDIO_FORMAT);
        try {
            emptyAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AUDIO_FORMAT, Math.max(minSize, FRAME_BYTES), AudioTrack.MODE_STREAM);
            emptyAudioTrack.play();
        } catch (Exception e) {
            Log.e(TAG, "initEmptyAudioTrack error = ", e);
            if (emptyAudioTrack != null) {
                emptyAudioTrack.release();
            }
            emptyAudioTrack = null;
            return;
        }
        emptyAudioPlaying = true;
        final AudioTrack track = emptyAudioTrack;
        emptyAudioThread = new Thread(() -> {
            byte[] silence = new byte[FRAME_BYTES];
            while (emptyAudioPlaying) {
                if (track.write(silence, 0, silence.length) < 0) {
                    break;
                }
            }
        }, "AudioHelperEmptyTrack");
        emptyAudioThread.start();
    }

    public synchronized void releaseEmptyAudioPlayer() {
        emptyAudioPlaying = false;
        if (emptyAudioThread != null) {
            try {
                emptyAudioThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            emptyAudioThread = null;
        }
        if (emptyAudioTrack != null) {
            try {
                emptyAudioTrack.stop();
                emptyAudioTrack.release();
            } catch (Exception e) {
                Log.e(TAG, "releaseEmptyAudioPlayer error = ", e);
            }
            emptyAudioTrack = null;
        }
    }

    /**
     * Stops every player this helper holds.
     */
    public void ReleaseAudioPlayer() {
        releaseEmptyAudioPlayer();
    }
}
