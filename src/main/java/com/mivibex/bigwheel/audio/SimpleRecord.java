/*
 * Records microphone PCM through one shared AudioRecord and passes each chunk to a RecordCallback
 * on its own thread. Calls are expected as setCallback, init, startRecord, then stopRecord or
 * release. The thread reads until the exit flag is set, the thread field stops pointing to it, or
 * a read returns a negative code; stopRecord keeps the recorder for restarts, while release frees
 * it.
 */
package com.mivibex.bigwheel.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

/**
 * SimpleRecord  实现简单的AudioRecord接口,仅实现录音
 */
public class SimpleRecord {

    private static final String TAG = "SimpleRecord";

    private RecordCallback mCallback;
    private AudioRecord mAudioRecord = null;
    /**
     * The loop also checks that this field still refers to its own thread, so an old thread stops
     * even after startRecord resets the exit flag for a new one.
     */
    private volatile RecordAudioThread mRecordAudioThread = null;
    private volatile boolean mRecordThreadExitFlag = false;
    private int mMinRecordBufSize = 0;

    /**
     * Makes release run once per init; init clears it again.
     */
    private boolean mAudioRecordReleased = false;



    /**
     * 设置音频回调
     *
     * @param callback
     */
    public void setCallback(RecordCallback callback) {

        this.mCallback = callback;
    }

    public static SimpleRecord getInst() {
        return SingletonHolder.INSTANCE;
    }

    private SimpleRecord() {

    }

    /**
     * 默认初始化方法,采样率8k、单声道、16位PCM
     *
     * @return 0成功 -1失败
     */
    public int init() {

        // At 8000 Hz mono 16-bit the stream is 16000 bytes per second, so each 640-byte read in
        // the thread holds 320 samples, 20 ms.
        return init(MediaRecorder.AudioSource.DEFAULT, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * 初始化方法,对AudioRecord 进行初始化
     *
     * @param audioSource   音频源
     * @param sampleRate    采样率
     * @param channelConfig 声道配置
     * @param audioFormat   音频格式
     * @return 0成功 -1失败
     */
    public int init(int audioSource, int sampleRate, int channelConfig, int audioFormat) {

        // An existing recorder is kept even if the arguments differ, and 0 is returned.
        if (mAudioRecord != null) {
            return 0;
        }

        int errorIndex = 0;
        try {
            mAudioRecordReleased = false;
            // getMinBufferSize returns a negative error code for unsupported settings; the
            // constructor then throws, and the catch reports it through OnError and returns -1.
            mMinRecordBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            mAudioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, mMinRecordBufSize);
            Log.d(TAG, "mMinRecordBufSize = " + mMinRecordBufSize);
        } catch (Exception e) {
            errorIndex = -1;
            if (null != mCallback) {
                mCallback.OnError(e.getLocalizedMessage());
            }
        }
        return errorIndex;
    }

    /**
     * 启动录音线程
     */
    public void startRecord() {
        if (null == mRecordAudioThread) {
            mRecordThreadExitFlag = false;
            mRecordAudioThread = new RecordAudioThread();
            try {
                mRecordAudioThread.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止录音线程
     */
    public void stopRecord() {

        if (null != mRecordAudioThread) {
            mRecordThreadExitFlag = true;
            // The thread is not joined. It exits on its next loop check, and the reference is
            // cleared so startRecord can start a new thread straight away.
            mRecordAudioThread = null;
            if (null != mAudioRecord) {
                try {
                    mAudioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 释放AudioRecord
     */
    public void release(){
        if (mAudioRecordReleased) {
            return;
        }
        mAudioRecordReleased = true;
        Log.d(TAG, "ReleaseAudioRecorder");
        if (mRecordAudioThread != null) {
            mRecordThreadExitFlag = true;
            mRecordAudioThread = null;
        }
        if (null != mAudioRecord) {
            try {
                mAudioRecord.stop();
            } catch (Exception ex) {
                Log.e(TAG, "ReleaseAudioRecorder stop failed: " + ex.getMessage());
            } finally {
                // release runs in finally so the native recorder is freed even when stop throws,
                // and the field is cleared so init can create a new one.
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }

    /**
     * 录音线程
     */
    class RecordAudioThread extends Thread {

        @Override
        public void run() {

            // Without a successful init the thread ends here without calling OnStart or OnStop.
            if (null == mAudioRecord) {
                return;
            }

            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                Log.d(TAG, "priority = " + Process.getThreadPriority(Process.myTid()));
            } catch (Exception e) {
                Log.d(TAG, "Set record thread priority failed: " + e.getMessage());
            }
            try {
                // If recording cannot start, OnError fires and the thread returns without OnStart
                // or OnStop.
                mAudioRecord.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mCallback.OnError(e.getLocalizedMessage());
                }
                return;
            }
            Log.d(TAG, "audio record....");

            // The same buffer is refilled on each read, so callbacks must copy data they keep.
            byte[] buffer = new byte[640];

            Log.i(TAG, "mAudioRecord.getAudioSource() = " + mAudioRecord.getAudioSource());
            if (mCallback != null) {
                mCallback.OnStart();
            }
            while (!mRecordThreadExitFlag && mRecordAudioThread == this) {
                try {

                    // 读取MIC录音的PCM数据
                    int size = mAudioRecord.read(buffer, 0, buffer.length);
                    // Zero-length reads are still passed on; a negative result is an error code
                    // and ends the loop.
                    if (size >= 0) {
                        if (mCallback != null) {
                            mCallback.OnReadData(buffer, size);
                        }
                    } else {
                        break;
                    }
                } catch (Exception ex) {
                    // Exceptions are logged and reading continues. Only the exit checks or a
                    // negative read stop the loop.
                    Log.e(TAG, "RecordAudioThread----->" + ex.getMessage());
                }
            }

            // Reached after any loop exit, so OnStop also follows a read error.
            if (mCallback != null) {
                mCallback.OnStop();
            }
            Log.d(TAG, "audio record stop....");
        }
    }

    /**
     * Lazy holder: the instance is built on the first getInst call.
     */
    private static class SingletonHolder {
        private static final SimpleRecord INSTANCE = new SimpleRecord();
    }
}
