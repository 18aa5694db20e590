/*
 * Hands out integer handles for preview and audio streams, each bound to a camera or mic index,
 * and keeps that device's reference count in step: adding a stream increments it through CamMgr or
 * MicMgr, and removing one decrements it. On construction the singleton registers one callback
 * with each device manager. Incoming preview frames and audio buffers are then fanned out to every
 * stream bound to the sending device, tagged with each stream's own handle. Both stream kinds draw
 * handles from one shared counter.
 */
package com.mivibex.framework.dataio.stream;

import com.mivibex.framework.dataio.bean.AudioData;
import com.mivibex.framework.dataio.bean.AudioStream;
import com.mivibex.framework.dataio.bean.VideoData;
import com.mivibex.framework.dataio.bean.VideoStream;
import com.mivibex.framework.dataio.camera.CamMgr;
import com.mivibex.framework.dataio.camera.CameraCallback;
import com.mivibex.framework.dataio.camera.ICam;
import com.mivibex.framework.dataio.mic.IMic;
import com.mivibex.framework.dataio.mic.MicCallback;
import com.mivibex.framework.dataio.mic.MicMgr;

import java.util.ArrayList;
import java.util.List;

public class StreamMgr {

    private static StreamMgr mInstance;
    /**
     * Starts at 16 and grows by one on every add call, whether or not it succeeds. The first
     * stream gets 16, and a failed add still uses up a number, so video and audio handles never
     * collide.
     */
    private static int glHandle = 0x10;
    private List<VideoStream> mVideoStreams = new ArrayList<>();
    private List<AudioStream> mAudioStreams = new ArrayList<>();


    /**
     * Returns the new handle on success, or -65536 from addVideoStream when no camera has this
     * index. Success values come from a counter starting at 16, so the sign tells the two apart.
     */
    public int addPreviewStream(int iCamIdx, VideoStreamCallback cb) {
        VideoStream stream = new VideoStream();
        stream.cb = cb;
        stream.iCamIdx = iCamIdx;
        stream.handle = glHandle++;
        int result = addVideoStream(stream);
        return result == 0 ? stream.handle : result;
    }

    /**
     * An unknown handle is ignored. The loop breaks right after the removal because continuing to
     * iterate after List.remove would throw ConcurrentModificationException.
     */
    public void removePreviewStream(int iStreamIdx) {
        for (VideoStream stream : mVideoStreams) {
            if (stream.handle == iStreamIdx) {
                CamMgr.getInst().decrement(stream.iCamIdx);
                mVideoStreams.remove(stream);
                break;
            }
        }
    }

    private int addVideoStream(VideoStream stream) {
        // The camera's existence is checked before counting, so a failed add leaves the camera's
        // count and the stream list unchanged.
        if (CamMgr.getInst().getCamera(stream.iCamIdx) == null) {
            return -65536;
        }
        CamMgr.getInst().increment(stream.iCamIdx);
        mVideoStreams.add(stream);
        return 0;
    }

    /**
     * Returns the new handle, or -1 when MicMgr has no mic with this index.
     */
    public int addAudioStream(int iMicIdx, AudioStreamCallback cb) {
        AudioStream stream = new AudioStream();
        stream.cb = cb;
        stream.iMicIdx = iMicIdx;
        stream.handle = glHandle++;
        int result = addAudioStream(stream);
        return result == 0 ? stream.handle : result;
    }

    private int addAudioStream(AudioStream stream) {
        if (MicMgr.getInst().getMic(stream.iMicIdx) == null) {
            return -1;
        }
        // Through MicMgr and ReferenceCounter, the first audio stream on a mic opens it and starts
        // recording. Later streams on the same mic only raise the count.
        MicMgr.getInst().increment(stream.iMicIdx);
        mAudioStreams.add(stream);
        return 0;
    }

    public void removeAudioStream(int iStreamIdx) {
        for (AudioStream stream : mAudioStreams) {
            if (stream.handle == iStreamIdx) {
                // Removing the last stream on a mic brings its count to 0, which stops recording
                // and closes it.
                MicMgr.getInst().decrement(stream.iMicIdx);
                mAudioStreams.remove(stream);
                break;
            }
        }
    }

    /**
     * Created lazily and unsynchronized. The first call also triggers CamMgr.getInst() and
     * MicMgr.getInst() through the constructor.
     */
    public static StreamMgr getInst() {
        if (mInstance == null) {
            mInstance = new StreamMgr();
        }
        return mInstance;
    }

    private StreamMgr() {


        // Both callbacks are field initializers, which Java runs before this constructor body, so
        // they are non-null when registered.
        CamMgr.getInst().addCallback(mCameraCallback);
        MicMgr.getInst().addCallback(mMicCallback);
    }

    public void loop() {

    }


    private CameraCallback mCameraCallback = new CameraCallback() {
        @Override
        public void onEvent(int event, int infoValue, ICam cam) {

        }

        @Override
        public void onPhotoData(VideoData data, int width, int height, int iCamIdx) {

        }

        @Override
        public void onPreviewData(VideoData data, ICam cam) {
            // Every stream bound to this camera receives the same VideoData reference with its own
            // handle. If no stream matches, the frame goes nowhere.
            for (VideoStream stream : mVideoStreams) {
                if (stream.iCamIdx == cam.getIndex()) {
                    stream.cb.onPreviewData(data, stream.handle);
                }
            }
        }
    };

    private MicCallback mMicCallback = new MicCallback() {
        @Override
        public void onEvent(int event, int infoValue, IMic mic) {

        }

        @Override
        public void onRecordData(AudioData data, IMic mic) {
            // Matches on the IMic index, so several audio streams on one mic each get the same
            // AudioData, tagged with their own handle.
            for (AudioStream stream : mAudioStreams) {
                if (stream.iMicIdx == mic.getIndex()) {
                    stream.cb.onRecordData(data, stream.handle);
                }
            }
        }
    };


}
