/*
 * Buffers encoded audio and video samples and writes them into an MPEG-4 file through MediaMuxer,
 * with an optional rolling pre-record window. startRunning starts the video and optional audio
 * writers on a helper thread and blocks until they are set up. setMediaFormat stores the track
 * formats, and the two add methods feed the static queues. startRecording opens the muxer, adds
 * tracks and hands RecordRunnable to a thread pool, which drains the queues into the muxer until
 * its time budget runs out or handleStopRecording clears mRecording. The writer sleeps on mLock
 * and is woken by lockNotify; mRecording, mRunning and mNeedPutStack are shared by the caller, the
 * producers and the writer.
 */
package com.dorvania.camerarecord;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class MovieEncoderCore implements Runnable {
    private static final String TAG = "MovieEncoderCore";

    private VideoCore videoCore;
    private AudiaoWriter audiaoWriter;
    private Camera mCamera;
    private ExecutorService mExecutorService = null;

    private MediaFormat mAudioFormat;
    private MediaFormat mVideoFormat;
    private MediaMuxer mMuxer;
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    /**
     * Static, so every instance of this class shares these queues; samples stay in arrival order,
     * which the trimming and the writer rely on.
     */
    private static BlockingQueue<MuxerData> audioList = new LinkedBlockingQueue<>();// 音频容器
    private static BlockingQueue<MuxerData> videoList = new LinkedBlockingQueue<>();// 视频容器
    private MediaConfig mediaConfig;
    private String mFilePath;

    /**
     * While true, the queues act as a rolling pre-record window and the writer is not woken.
     * RecordRunnable.run clears it, and handleStopRecording sets it again when preRecTime > 0 or
     * the encoders keep running.
     */
    private boolean mNeedPutStack = true; // 是否处于预录缓存状态
    /**
     * A single writer task reused for every recording; init resets its per-recording counters
     * before each execute.
     */
    private RecordRunnable recordRunnable = new RecordRunnable();
    private boolean mReady; // 编码线程已就绪
    // let the thread main and sub thread sync
    private Object mReadyFence = new Object();
    /**
     * Monitor the writer waits on when both queues are empty; the add methods, delayed stop and
     * handleStopRecording notify it.
     */
    private Object mLock = new Object();

    private boolean mInit = false;
    private boolean mRunning = false;
    private boolean mMuxerStarted = false;
    private boolean mStopDelay = false;
    private boolean mRecording = false;

    private long firstTime = -1;

    // init audio & video encode object
    private void initEncoder() {
        // Runs on the thread started by startRunning while it holds mReadyFence, so startRunning
        // returns only after the writers are prepared and started. The audio writer exists only
        // with recordWithAudio, which is also when startRecording demands an audio format.
        videoCore = new VideoCore();
        videoCore.prepareMediaRecorder(mediaConfig.context, this, mCamera, mediaConfig.camSet.recordW, mediaConfig.camSet.recordH, 3);
        videoCore.startMediaRecorder();

        if (mediaConfig.camSet.recordWithAudio) {
            audiaoWriter = new AudiaoWriter();
            audiaoWriter.prepareMediaRecorder(mediaConfig.context, this);
            audiaoWriter.startMediaRecorder();
        }
    }
    // release object
    private void releaseEncoder() {
        // Each writer is nulled after release, so a repeated stopRunning skips it.
        if (audiaoWriter != null) {
            audiaoWriter.releaseMediaRecorder();
            audiaoWriter = null;
        }
        if (null != videoCore) {
            videoCore.releaseMediaRecorder();
            videoCore = null;
        }
    }
    // thread
    public void startRunning(MediaConfig muxerConfig, Camera cam) {
        // The caller holds mReadyFence while starting the thread; run blocks on the same monitor
        // until wait() releases it, then sets mReady and notifies. The loop re-checks mReady after
        // each wakeup and swallows interrupts, so the call keeps waiting. mInit makes a second
        // call a no-op until stopRunning resets it.
        synchronized (mReadyFence) {
            if (mInit) {
                return;
            }
            mCamera = cam;
            mediaConfig = muxerConfig;
            mInit = true;
            mReady = false;
            new Thread(this).start();

            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }
    // stop
    public void stopRecording(boolean useDelay) {
        // With useDelay the stop is deferred: on its next video sample the writer shortens its
        // remaining budget to delayRecTime. Otherwise the muxer is stopped at once on the calling
        // thread.
        if (useDelay) {
            updateDelayStop(); //开启停止功能
        } else {
            handleStopRecording();
        }
    }

    public void setMediaFormat(int mediaType, MediaFormat mediaFormat) {
        if (mediaType == MediaSource.AUDIO) {
            mAudioFormat = mediaFormat;
        }
        // Video is identified by 0 here, in addMuxerVideoData and in writeData, not by
        // MediaSource.VIDEO. A later call replaces the stored format, which startRecording reads
        // when it adds tracks.
        if (mediaType == 0) {
            mVideoFormat = mediaFormat;
        }
    }

    @Override
    public void run() {
        // handleStartEncoder runs before initEncoder, so the queues are empty and mRunning is true
        // before any sample can be offered; the add methods drop everything while mRunning is
        // false.
        synchronized (mReadyFence) {
            handleStartEncoder();
            initEncoder();

            mReady = true;
            mReadyFence.notify();
        }
    }
    // encode
    /**
     * encode about,clear cache list
     */
    private void handleStartEncoder() {
        audioList.clear();
        videoList.clear();
        // When preRecTime is 0 the flag keeps its current value; a fresh instance starts with it
        // true.
        if (mediaConfig.camSet.preRecTime > 0) {
            mNeedPutStack = true;
        }
        mRunning = true;
    }

    /**
     * realease all
     */
    public void stopRunning() {
        // Clearing mRunning first makes the add methods drop new samples while the recording and
        // writers are torn down. Resetting mReady and mInit lets startRunning run again on this
        // instance.
        mRunning = false;
        if (mRecording) {
            handleStopRecording();
        }
        releaseEncoder();
        audioList.clear();
        videoList.clear();
        mReady = false;
        mInit = false;
    }
    // start/stop record video
    public void startRecording() {
        if (mRecording)
            return;
        if (!mRunning)
            return;

        FileUtils fUtils = FileUtils.getInstance();
        String savePath = mediaConfig.camSet.filePath + fUtils.getVideoName();
        Log.d(TAG, "record file name: " + savePath);
        mFilePath = savePath;
        try {
            // On failure the handler gets MSG_VIDCORE_STOP_ERR with arg1 4, and mRecording stays
            // false.
            mMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            if(mediaConfig.camHandler != null){
                Message msg = new Message();
                msg.what = RecordManager.MSG_VIDCORE_STOP_ERR;
                msg.arg1 = 4;
                msg.obj = "record exception";
                mediaConfig.camHandler.sendMessage(msg);
            }
            return;
        }
        // Set before the track checks; each failure branch below resets it.
        mRecording = true;
        if (mVideoFormat != null) {
            mVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
            // With audio enabled, a missing audio format aborts the whole recording and deletes
            // the file rather than producing a video-only file.
            if (mediaConfig.camSet.recordWithAudio) {
                if (mAudioFormat != null) {
                    mAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
                }else {
                    Log.e(TAG, "audio format is null");
                    mMuxer.release();
                    mMuxer = null;
                    new File(savePath).delete();
                    mRecording = false;
                    return;
                }
            }
            // MediaMuxer must be started only after all tracks are added; mMuxerStarted then gates
            // every writeSampleData in the writer.
            mMuxer.start();
            mMuxerStarted = true;
            Log.d(TAG, "muxer started");

            if (null == mExecutorService) {
                mExecutorService = Executors.newCachedThreadPool();
            }

            // The writer first drains whatever is already queued, including the pre-record window.
            // RecordRunnable.run clears mNeedPutStack, so later samples wake it instead of being
            // trimmed.
            recordRunnable.init(mediaConfig.context, savePath, mediaConfig.camSet, mediaConfig.camHandler);
            mExecutorService.execute(recordRunnable);
            if(mediaConfig != null && mediaConfig.camHandler != null){
                mediaConfig.camHandler.sendMessage(mediaConfig.camHandler.obtainMessage(RecordManager.MSG_REC_STARTED));
            }
        } else {
            mRecording = false;
            Log.e(TAG, "video format is null");
        }
    }
    /**
     * delay stop,current gop complete stop
     */
    private void updateDelayStop() {
        // Wakes the writer so a sleeping loop re-checks state; writeData applies the shortened
        // deadline on the next video sample.
        lockNotify();
        mStopDelay = true;
    }

    /**
     * stop video, relasea all object
     */
    private synchronized void handleStopRecording() {
        // Synchronized on this instance, the same monitor writeData holds around writeSampleData,
        // so the muxer is never stopped in the middle of a write. The started flag is captured and
        // then cleared first, so a writer taking the monitor next skips writing.
        boolean muxerStarted = mMuxerStarted;
        mStopDelay = false;
        mMuxerStarted = false;
        mRecording = false;

        if (mMuxer != null) {
            try {
                if (muxerStarted)
                    mMuxer.stop();
            } catch (Exception e) {
                // A failed stop reports arg1 6 and deletes the partial file, but only when a
                // handler is configured.
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                if(mediaConfig != null && mediaConfig.camHandler != null){
                    Message msg = new Message();
                    msg.what = RecordManager.MSG_VIDCORE_STOP_ERR;
                    msg.arg1 = 6;
                    msg.obj = "stop record fail";
                    mediaConfig.camHandler.sendMessage(msg);
                    //delete file
                    if(mFilePath != null){
                        File file = new File(mFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        mFilePath = null;
                    }
                }
            }
            mMuxer.release();
            mMuxer = null;
            // Because the queues are cleared here, the pre-record window starts empty after each
            // recording that opened a muxer.
            audioList.clear();
            videoList.clear();
        }

        // Wakes a writer blocked in lockOn so it sees mRecording false and leaves its loop.
        lockNotify();

        if(mediaConfig != null && mediaConfig.camHandler != null){
            mediaConfig.camHandler.sendMessage(mediaConfig.camHandler.obtainMessage(RecordManager.MSG_REC_STOPED));
        }

        // With pre-recording on, config and formats are kept so the next startRecording can reuse
        // them on the still-running encoders. Otherwise they are dropped once the encoders stop.
        if (mediaConfig != null && mediaConfig.camSet.preRecTime > 0) {
            // recycle
            mNeedPutStack = true;

        }else if (!mRunning) {
            mediaConfig = null;
            mAudioFormat = null;
            mVideoFormat = null;
        }else{
            // Encoders keep running: trim the queues as before the first recording, so the next
            // one does not start with everything queued since this stop.
            mNeedPutStack = true;
        }

    }

    /**
     * remove audio outof prerecord time (when audio package exceed prerecord time,delete)
     */
    private void removeAudioOutData(BlockingQueue<MuxerData> list, long pts) {
        MuxerData findData = list.peek();
        if (findData != null) {
            // Compares the new pts with the oldest queued pts and drops at most one sample per
            // call, so the window shrinks gradually. E.g. preRecTime 3 and a head 3,020,000 µs
            // older than the new sample: 3,020,000 > 3,000,000, so the head is polled.
            long trackIndex = pts - findData.bufferInfo.presentationTimeUs;

            if (trackIndex > mediaConfig.camSet.preRecTime * 1000 * 1000) {
                list.poll();
            }
        }
    }

    /**
     * remove video outof prerecord time (when exceed prerecord time and not a gop back to gop current)
     */
    private void removeVideoOutData(BlockingQueue<MuxerData> list, long pts) {
        // remove video time > preRecTime
        MuxerData findData = list.peek();
        if (findData != null) {
            long trackIndex = pts - findData.bufferInfo.presentationTimeUs;
            // Trimming starts only once the queued span exceeds preRecTime plus one second.
            if (trackIndex > (mediaConfig.camSet.preRecTime + 1) * 1000 * 1000) {
                // remove if the frist and second i frame time is more then preRecTime, and the frist is not i frame.
                Iterator<MuxerData> iterator = list.iterator();
                // Counts the samples ahead of the second frame whose byte 4 is 0x65 (the I-frames
                // of the comment above). Polling that many leaves the queue starting at an
                // I-frame. E.g. I-frames at positions 0 and 45: count is 45, 45 samples are
                // polled, and the head becomes the second I-frame. With fewer than two such frames
                // nothing is removed.
                int iframe = 0;
                int count = 0;
                while (iterator.hasNext()) {
                    MuxerData data = iterator.next();
                    // get(int) is absolute, so the buffer position later used by writeSampleData
                    // is left unchanged.
                    if (data.byteBuf.get(4) == 0x65) {
                        iframe++;

                        if (iframe >= 2) {
                            break;
                        }
                    }
                    count++;
                }
                if (iframe >= 2) {
                    while (count-- > 0) {
                        list.poll();
                    }
                }
            }
        }
    }

    public void addMuxerAudioData(MuxerData data) {
        if (null == data)
            return;
        // not need add if record stoped
        if (!mRunning) {
            return;
        }
        if (data.trackIndex != MediaSource.AUDIO) {
            return;
        }
        // The sample is queued first. In pre-record mode the queue is then trimmed against its
        // pts; otherwise the writer is woken.
        audioList.offer(data);

        if (mNeedPutStack) {
            removeAudioOutData(audioList, data.bufferInfo.presentationTimeUs);
        } else {
            lockNotify(); //继续上次阻塞的线程
        }
    }

    public void addMuxerVideoData(MuxerData data) {
        if (null == data)
            return;
        // not need add if record stoped
        if (!mRunning) {
            return;
        }
        // Only samples tagged 0 are accepted as video.
        if (data.trackIndex != 0) {
            return;
        }
        videoList.offer(data);

        if (mNeedPutStack) {
            removeVideoOutData(videoList, data.bufferInfo.presentationTimeUs);
        } else  {
            lockNotify();
        }
    }

    private void lockNotify() {
        synchronized (mLock) {
            mLock.notify();
        }
    }

    private void lockOn() {
        synchronized (mLock) {
            try {
                // Waits only while a recording is active, checked under mLock, so once
                // handleStopRecording has cleared mRecording the writer does not sleep again.
                if (mRecording) {
                    mLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writer loop executed on the pool for each recording; its fields describe the current
     * recording and are reset by init.
     */
    class RecordRunnable implements Runnable {
        long recordFirstTime = 0;
        long recordPreTime = 0;
        long stopTime;
        boolean waiteStopSure = false;
        boolean preareStop = false;
        Context context;
        String fileName;
        CameraSet cameraSet;
        Handler viewHandler;

        public void init(Context context, String fileName, CameraSet cameraSet, Handler vh) {
            this.context = context;
            this.fileName = fileName;
            this.cameraSet = cameraSet;
            this.viewHandler = vh;

            // recordTime seconds converted to µs, e.g. 10 gives 10,000,000; this budget counts
            // down with video timestamps.
            stopTime = cameraSet.recordTime * 1000 * 1000;
            // Allows the delayed-stop clamp only once per recording.
            waiteStopSure = true;
            preareStop = false;
            recordFirstTime = 0;
            recordPreTime = 0;
        }

        private void writeData(MuxerData data) {
            if (null == data)
                return;

            if (!mMuxerStarted) {
                Log.e(TAG, "muxer not started, can't write");
                return;
            }
            int index = -1;
            // Only video advances the clock: stopTime drops by the pts gap between consecutive
            // video samples. E.g. at 33,333 µs per frame, a 10,000,000 µs budget runs out after
            // about 300 frames.
            if (data.trackIndex == 0) {
                index = mVideoTrackIndex;
                //stop mecha
                long recordCurrTime = data.bufferInfo.presentationTimeUs;
                if (recordFirstTime == 0) {
                    recordFirstTime = recordCurrTime;
                }

                if (recordPreTime != 0) {
                    stopTime -= recordCurrTime - recordPreTime;
                    if (stopTime <= 0) {
                        Log.d(TAG, "recordPreTime=" + recordPreTime + ", recordCurrTime=" + recordCurrTime);
                    }
                }
                recordPreTime = recordCurrTime;

                if (viewHandler != null) {
                    // Posts the µs elapsed since the first written video sample.
                    viewHandler.sendMessage(viewHandler.obtainMessage(RecordManager.MSG_VIDCORE_CHG_TIME, recordCurrTime - recordFirstTime));
                }
                if (mStopDelay) {
                    //delay stop, only once
                    if (waiteStopSure) {
                        // Clamps only if more time remains than the delay: 8,000,000 µs left with
                        // delayRecTime 2 becomes 2,000,000, while 1,000,000 left stays as is.
                        long leftTime = cameraSet.delayRecTime * 1000 * 1000;
                        if (stopTime -leftTime > 0) {
                            stopTime = leftTime;
                        }
                        waiteStopSure = false;
                    }
                }

            }
            if (data.trackIndex == MediaSource.AUDIO) {
                index = mAudioTrackIndex;
            }
            if (index != -1) {
                try {
                    // Held on the outer instance so handleStopRecording cannot stop or release the
                    // muxer mid-write; mMuxerStarted is re-checked inside for a stop that just
                    // finished.
                    synchronized (MovieEncoderCore.this) {
                        if (mMuxerStarted) {
                            mMuxer.writeSampleData(index, data.byteBuf, data.bufferInfo);
                        }else{
                            Log.d(TAG,"muxer not started or has stopped");
                        }
                    }
                    // Also checked after audio writes, though only video reduces it. preareStop
                    // makes the loop discard the remaining queued samples unwritten.
                    if(stopTime <= 0){
                        Log.d(TAG,"stopTime="+stopTime);
                        preareStop = true;
                        // Stops on this writer thread; handleStopRecording clears mRecording, so
                        // run's loop ends.
                        stopRecording(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(viewHandler != null){
                        Message msg = new Message();
                        msg.what = RecordManager.MSG_VIDCORE_STOP_ERR;
                        msg.arg1 = 4;
                        msg.obj = e.getMessage();
                        viewHandler.sendMessage(msg);
                        // After a write exception, the recording stops only when a handler exists
                        // to report it.
                        stopRecording(false);
                    }
                }
            }
        }

        public void run() {
            // Leaving pre-record mode first makes the add methods wake this loop instead of
            // trimming.
            mNeedPutStack = false; //开始采集数据
            while (mRecording) {
                int videoSize = videoList.size();
                int audioSize = audioList.size();

                // Both queues are empty: sleep on mLock until a sample or a stop wakes it, then
                // re-check.
                if (videoSize == 0 && audioSize == 0) {
                    lockOn(); //阻塞
                    continue;
                }

                // Takes at most one video and one audio sample per pass, so the two tracks are
                // interleaved roughly in arrival order.
                if (videoSize > 0) {
                    MuxerData data = videoList.poll();
                    if (!preareStop) {
                        writeData(data);
                    }
                }
                if (audioSize > 0) {
                    MuxerData data = audioList.poll();
                    if (!preareStop) {
                        writeData(data);
                    }
                }
            }
            Log.d(TAG, "record exit");
            recordFirstTime = 0;
        }
    }

    public static final class MediaSource {
        public static final int AUDIO = 1;
        /**
         * In this class VIDEO serves only as a bit in MediaConfig.mediaSource; video samples and
         * formats are tagged 0.
         */
        public static final int VIDEO = 2;
    }

    public static class MediaConfig {
        public Context context;
        public CameraSet camSet;
        public Handler camHandler;
        public int mediaSource = 0;

        public MediaConfig(Context ctx, CameraSet cs, Handler ch) {
            context = ctx;
            camSet = cs;
            camHandler = ch;
            // Bitmask: video is always set, and audio is added with recordWithAudio, e.g. 2 | 1 =
            // 3.
            mediaSource |= MediaSource.VIDEO;
            if (cs.recordWithAudio) {
                mediaSource |= MediaSource.AUDIO;
            }
        }
    }

    private long getNanoTime() {
        return System.currentTimeMillis();
    }

}
