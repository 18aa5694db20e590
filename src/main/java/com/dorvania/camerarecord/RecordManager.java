/*
 * Drives a MovieEncoderCore from public calls by posting messages to its own Handler, so record
 * state changes run on the handler's thread. recOption holds bit flags: REC_FLAG while recording,
 * PRE_REC_FLAG and PRE_STOP_FLAG while a start or stop awaits the core's MSG_REC_STARTED or
 * MSG_REC_STOPED, REC_FIXED_FLAG when pre-recording is configured, REC_CONTINUE_FLAG to begin a
 * new file when one ends, and PREVIEW_DESTORY_FLAG after preview stops. The core reports back
 * through this same handler via MediaConfig.
 */
package com.dorvania.camerarecord;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.videowalkieApi.VideoCallback;

import java.io.File;

public class RecordManager {
	public static final int MSG_RECORD = 1;
	public static final int MSG_CHG_SDSIZE = 2;
	public static final int MSG_VIDCORE_STOP_ERR = 3;
	public static final int STOP = 4;
	public static final int MSG_REC_STARTED = 5;
	public static final int NONE = 6;
	public static final int MSG_REC_STOPED = 7;
	public static final int MSG_VIDCORE_CHG_TIME = 8;
	public static final int MSG_START_PREVIEW = 9;
	public static final int MSG_STOP_PREVIEW = 10;

	public static final int  REC_FLAG = 0x0001;
	public static final int  REC_FIXED_FLAG = 0x0002;
	public static final int  PREVIEW_DESTORY_FLAG = 0x0040;
    public static final int PRE_REC_FLAG = 0x000010;
    public static final int PRE_STOP_FLAG = 0x000020;
    public static final int REC_CONTINUE_FLAG = 0x000008;

	/**
	 * Static, so the context of the last constructed manager is shared.
	 */
	public static Context mContext;
	private MovieEncoderCore movieEncoderCore;
	private VideoCallback mVideoCallback;
	private int recOption = 0;//符号位开关
	private final String TAG = "RecordManager";
	private long rectime = 0;
	private Camera mCamera;
	private CameraSet cameraSet;

	public RecordManager (Context context) {
		Log.d(TAG, "constructor");
		mContext = context;
		cameraSet = CameraSet.getInstance();
	}
    public void setVideoCallback(VideoCallback shellVC) {
        mVideoCallback = shellVC;
        FileUtils.getInstance().setVideoCallback(shellVC);
    }

    public void setVideoRecordSize(int width, int height) {
        if (!cameraSet.isValidVideoSize(width, height)) {
            Log.e(TAG, "video size invalid");
            return;
        }
        cameraSet.recordW = width;
        cameraSet.recordH = height;
    }

	public void setVideoRecordWithAudio(boolean record_with_audio) {
	    cameraSet.recordWithAudio = record_with_audio;
    }

    public void setPreVideoRecordTime(int time_in_second) {
        if (!cameraSet.isValidPreRecordTime(time_in_second)) {
            Log.e(TAG, "video pre record time invalid");
            return;
        }
	    cameraSet.preRecTime = time_in_second;
	    // A positive pre-record time sets REC_FIXED_FLAG, which keeps the core alive between
	    // recordings and recreates it on preview start.
	    setOption(REC_FIXED_FLAG, (time_in_second > 0));
    }

	/**
	 * Start the video preview.
	 * Only one recording is allowed.
	 * The camera should be opened and configured before the video preview.
	 */
	public void startCameraPreview (Camera camera) {
		Log.d(TAG,"start camera preview");
		if (HasOption(REC_FLAG)) {
			Log.i(TAG, "video recording, call this function when camera start preview");
			return;
		}
		if (null == camera) {
			Log.e(TAG,"start camera preview, but camera is null");
			return;
		}

		// Clearing the destroy flag re-enables recording; the core itself is set up later, in
		// MSG_START_PREVIEW on the handler thread.
		setOption(PREVIEW_DESTORY_FLAG,false);
		this.mCamera = camera;
	    handler.sendEmptyMessage(MSG_START_PREVIEW);

	}

	/**
	 * Stop the video preview.
	 * For safe, please call startCameraPreview firstly
	 */
	public void stopCameraPreview () {
		Log.d(TAG,"stop camera preview");
		handler.sendEmptyMessage(MSG_STOP_PREVIEW);
	}

	/**
	 * Start video record
	 * @param record_time the length of the video
	 */

	public void startVideoRecord (int record_time, String video_path) {
		Log.d(TAG,"start video record");
		if (HasOption(REC_FLAG)) {
			Log.i(TAG, "video recording, skip");
			return;
		}
		if (null == mCamera) {
			Log.e(TAG, "start video record, but camera is null");
			return;
		}
        if (!cameraSet.isValidRecordTime(record_time)) {
            Log.e(TAG, "video record time invalid");
            return;
        }
		if(video_path == null) {
			Log.e(TAG,"video record file path null");
			return;
		}
		// mkdir creates only the final path level.
		File videoDir = new File(video_path);
		if(!videoDir.exists()){
			videoDir.mkdir();
		}
		cameraSet.recordTime = record_time;
		cameraSet.filePath = video_path;
		handler.sendEmptyMessage(MSG_RECORD);

	}

	/**
	 * stop the video record
	 */
	public void stopVideoRecord () {
		Log.d(TAG,"stop video record");
		if (!HasOption(REC_FLAG)) {
			Log.i(TAG, "has not any video recording");
			return;
		}
		// Start and stop both post MSG_RECORD; changeRecording picks the direction from REC_FLAG.
		handler.sendEmptyMessage(MSG_RECORD);
	}

	public boolean HasOption(int option){
		// True only when every bit of option is set, e.g. 0x0003 needs both REC_FLAG and
		// REC_FIXED_FLAG.
		return (recOption & option) == option;
	}

	public void setOption(int option, boolean enable){
		if(enable){
			recOption |= option;
		}else{
			recOption &= ~option;
		}
	}

    private void changeRecording() {
        // While a start or stop is pending, further toggles are dropped, not queued.
        if (HasOption(PRE_STOP_FLAG)) {
            Log.d(TAG, "PRE_STOP_FLAG");
            return;
        }
        if (HasOption(PRE_REC_FLAG)) {
            Log.d(TAG, "PRE_REC_FLAG");
            return;
        }
        if (HasOption(REC_FLAG)) {
            Log.d(TAG, "stop record");
            // A user stop clears REC_CONTINUE_FLAG so MSG_REC_STOPED does not begin a new file.
            setOption(PRE_STOP_FLAG, true);
            setOption(REC_CONTINUE_FLAG, false);
            movieEncoderCore.stopRecording(false);

        } else {
            if (HasOption(PREVIEW_DESTORY_FLAG)) {
                Log.e(TAG, "start video record, but camera preview stopped");
                return;
            }
            // REC_CONTINUE_FLAG stays set during this recording, so when the writer ends it on its
            // time budget, MSG_REC_STOPED calls changeRecording again and a new file starts.
            setOption(PRE_REC_FLAG, true); //preparing to record
            setOption(REC_CONTINUE_FLAG, true);
            setOption(REC_FLAG, true);

            // Without pre-recording the core is released after each recording and is created here.
            // With REC_FIXED_FLAG the running core is reused, and its buffered pre-record samples
            // go into the new file.
            if (null == movieEncoderCore) {
                prepareRecord(true);
            } else {
                movieEncoderCore.startRecording();
            }
            Log.w(TAG, "changeRecording ->startRecording()");
        }
    }

	/**
	 * start movieEncoderCore running.
	 * Use thread and fence to complete.
	 *
     */
	private void prepareRecord(boolean needStart) {
		// startRunning blocks until the core's writers are started, so the following
		// startRecording sees it running.
		MovieEncoderCore.MediaConfig muxerConfig = new MovieEncoderCore.MediaConfig(mContext, cameraSet, handler);
		movieEncoderCore = new MovieEncoderCore();
		movieEncoderCore.startRunning(muxerConfig, mCamera);
		if (needStart) {
            movieEncoderCore.startRecording();
        }
		Log.w(TAG,"prepare record thread finish");
	}

	private void releaseResourse(){
		releaseRecord();
	}

	private void releaseRecord(){
		// REC_FLAG is cleared before stopRunning, which may stop an active recording and post
		// MSG_REC_STOPED.
		setOption(REC_FLAG, false);
		if (null != movieEncoderCore) {
			movieEncoderCore.stopRunning();
			movieEncoderCore = null;
		}
	}

	/**
	 * Created with the default constructor, so it handles messages on the Looper of the thread
	 * that constructed this manager.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REC_STARTED:
					setOption(PRE_REC_FLAG, false);
					rectime = 0;
					break;
				case MSG_REC_STOPED:
					setOption(PRE_STOP_FLAG, false);
					setOption(REC_FLAG, false);
					Log.d(TAG,"rectime="+rectime);

					// After preview stop the core was already released, so neither release nor a
					// new recording happens here.
					if(!HasOption(PREVIEW_DESTORY_FLAG)){
						if(!HasOption(REC_FIXED_FLAG)){
							releaseRecord();
						}
                        if (HasOption(REC_CONTINUE_FLAG)) {
                            changeRecording();
                        }
					}
					break;
                case MSG_RECORD:
                    changeRecording();
                    break;
				case MSG_CHG_SDSIZE:
					break;
				case MSG_VIDCORE_STOP_ERR:
					String tmpMsg = (String) msg.obj;
					Log.e(TAG, "vidcore stop error:" + tmpMsg);
					break;
				case MSG_VIDCORE_CHG_TIME:
					// µs to whole seconds by integer division, e.g. 12,500,000 gives 12.
					rectime = (long)msg.obj/1000/1000;
					if(mVideoCallback != null){
						mVideoCallback.videoTimeChange(rectime);
					}
					break;
				case MSG_START_PREVIEW:
					// Recreates the core without recording so the pre-record queues refill from
					// the current camera.
					if(HasOption(REC_FIXED_FLAG) && !HasOption(REC_FLAG)){
						releaseRecord();
						prepareRecord(false); //不打开录像
					}
					break;
				case MSG_STOP_PREVIEW:
					// Set before the release so a later MSG_REC_STOPED neither releases nor
					// restarts, and changeRecording refuses to start.
					setOption(PREVIEW_DESTORY_FLAG,true);
					releaseResourse();
					break;
			}
		}
	};

}
