/*
 * Plays back a recorded file from a remote device on a full-screen surface, with controls for play
 * and pause, seeking and playback speed. The intent extras give the device, the file path and the
 * begin and end times, and the clip length is end minus begin. Playback opens when the surface is
 * created, and the returned token tags every later RTSP control command. The controls and the
 * position callback share state: the pause flag, the chosen scale and the flag that lets the seek
 * bar follow playback. The session is closed through bye on the token, either when the surface is
 * destroyed or when the activity finishes.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_CTRL_RTSP;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.IMControl;
import com.mivibex.coresdk.CoreSDK;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayerActivity extends MainBaseActivity {
    private static final String TAG = "VideoPlayerActivity";

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView backImageView;
    private ImageView playImageView;
    private TextView videoTimeCurrentText, videoTimeCountText;
    private SeekBar videoPlaySeekBar;
    private Spinner videoScaleSpinner;
    private List<String> scaleList = new ArrayList<>();
    private MCUApplication mcu;
    /**
     * Dialog handle returned by openRemotePlayback; controls and teardown act only while it is
     * positive, so -1 means no open session.
     */
    private int token = -1;
    private String deviceID = "", filePath = "";
    /**
     * timeBegin and timeEnd are read as integers from string extras; playedTime and lengthOfTime
     * are in the same unit as pts from the playback callback, which secToTime treats as seconds;
     * videoScale starts at 100, matching the default "1x" entry.
     */
    private int timeBegin, timeEnd, lengthOfTime, playedTime, videoScale = 100;
    // PLAY PAUSE
    private boolean isStop = false, isCanSet = true;
    private static final int SEEKBAR_CAN_CHANGE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        // Unregistered in finish(), or in onDestroy() when destroyed without finish().
        EventBus.getDefault().register(this);
        mcu = (MCUApplication) getApplicationContext();
        initView();
        initData();
    }

    private void initView() {
        surfaceView = findViewById(R.id.video_play_surface);
        backImageView = findViewById(R.id.back_image_id);
        playImageView = findViewById(R.id.video_play_image);
        videoTimeCurrentText = findViewById(R.id.video_time_current);
        videoTimeCountText = findViewById(R.id.video_time_count);
        videoScaleSpinner = findViewById(R.id.video_scale_spinner);
        videoPlaySeekBar = findViewById(R.id.video_player_seek_bar);
        videoScaleSpinner.setVisibility(View.GONE);
        initSpinner();
    }

    private void initSpinner() {
        scaleList.add("0.25x");
        scaleList.add("0.5x");
        scaleList.add("1x");
        scaleList.add("2x");
        scaleList.add("4x");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item, R.id.itemText, scaleList);
        videoScaleSpinner.setAdapter(arrayAdapter);
        // Index 2 is "1x"; the listener is attached only after this call, and token is still -1 at
        // this point anyway.
        videoScaleSpinner.setSelection(2, true);
        videoScaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Ignored until a playback session is open.
                if (token > 0) {
                    // Each spinner step doubles the scale: position 0 gives 25, position 2 gives
                    // 100 and position 4 gives 400, matching the 0.25x to 4x labels.
                    videoScale = (int) (25 * Math.pow(2, position));
                    BVCU_CTRL_RTSP cmd = new BVCU_CTRL_RTSP();
                    cmd.hDialog = token;
                    // Resends the current state rather than toggling it, so a change of speed
                    // keeps playback paused or playing.
                    if (isStop) {
                        cmd.szCmdType = "PAUSE";// play pause
                    } else {
                        cmd.szCmdType = "PLAY";// play pause
                    }
                    // -1 for both range ends leaves the position unchanged and changes only the
                    // scale.
                    cmd.iRange_npt_begin = -1;
                    cmd.iRange_npt_end = -1;
                    cmd.iScale = videoScale;
                    //select scale
                    sendControlCmd(cmd);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initData() {
        surfaceHolder = surfaceView.getHolder();
        Bundle bundle = getIntent().getExtras();
        deviceID = bundle.getString("deviceID");
        filePath = bundle.getString("filePath");
        // requireNonNull throws if either time extra is missing; parseInt throws if it is not a
        // number.
        timeBegin = Integer.parseInt(Objects.requireNonNull(bundle.getString("iTimeBegin")));
        timeEnd = Integer.parseInt(Objects.requireNonNull(bundle.getString("iTimeEnd")));
        lengthOfTime = timeEnd - timeBegin;
        Log.d(TAG, "Remote file replay deviceID : " + deviceID + " filePath : " + filePath + " timeBegin : " + timeBegin
                + " timeEnd : " + timeEnd + " lengthOfTime : " + lengthOfTime);
        videoTimeCountText.setText(BVTimeUtils.secToTime(lengthOfTime));
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // open rtsp
                if (isDeviceOnline()) {
                    // The value 10 is passed through unchanged; the returned token identifies this
                    // playback in commands and callbacks.
                    token = IMControl.openRemotePlayback(deviceID, 10, holder.getSurface(), filePath);
                } else {
                    ToastUtils.showToastInCenter(VideoPlayerActivity.this, getString(R.string.device_offline));
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (token > 0) {
                    mcu.getConnection().bye(token);
                }
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (token > 0) {
                    BVCU_CTRL_RTSP cmd = new BVCU_CTRL_RTSP();
                    cmd.hDialog = token;
                    // Sends the opposite of the current state, which makes the button a toggle.
                    if (isStop) {
                        cmd.szCmdType = "PLAY";// play pause
                    } else {
                        cmd.szCmdType = "PAUSE";//play pause
                    }
                    cmd.iRange_npt_begin = -1;
                    cmd.iRange_npt_end = -1;
                    cmd.iScale = videoScale;
                    // The state flips only when the command returns a positive result, so a failed
                    // or offline send leaves isStop unchanged.
                    if (sendControlCmd(cmd) > 0) {
                        isStop = !isStop;
                    }
                    // The icon is set from isStop after the send whether or not the command
                    // succeeded.
                    if (isStop) {
                        playImageView.setBackgroundResource(R.drawable.video_play_play);
                    } else {
                        playImageView.setBackgroundResource(R.drawable.video_play_pause);
                    }
                }
            }
        });
        videoPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (token > 0) {
                    // Stops playback updates from moving the bar for 1500 ms; removing any pending
                    // message first restarts the window when the user seeks again quickly.
                    isCanSet = false;
                    handler.removeMessages(SEEKBAR_CAN_CHANGE);
                    handler.sendEmptyMessageDelayed(SEEKBAR_CAN_CHANGE, 1500);

                    // Turns the 0 to 100 progress into an offset into the clip: progress 50 with a
                    // 600 length gives 300, sent as 300000 in iRange_npt_begin.
                    int progress = seekBar.getProgress() * lengthOfTime / 100;
                    BVCU_CTRL_RTSP cmd = new BVCU_CTRL_RTSP();
                    cmd.hDialog = token;
                    // Keeps the current play or pause state and changes only the start of the
                    // range.
                    if (isStop) {
                        cmd.szCmdType = "PAUSE";// play pause
                    } else {
                        cmd.szCmdType = "PLAY";// play pause
                    }
                    cmd.iRange_npt_begin = progress * 1000;
                    cmd.iRange_npt_end = -1;
                    cmd.iScale = videoScale;
                    sendControlCmd(cmd);
                }
            }
        });
        CoreSDK.setPlaybackCallback(new CoreSDK.PlaybackMsgCallback() {
            @Override
            public void playCallback(int cmdToken, int pts) {
                // Reports for any other token are dropped.
                if (cmdToken == token) {
                    // View updates are posted to the main-looper handler so that the views are
                    // changed on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Turns the absolute pts into time since the clip began: with
                            // timeBegin 1000, pts 1059 gives 60.
                            playedTime = pts - timeBegin + 1;
                            // Only values from 0 to 3600 update the labels and the bar.
                            if (playedTime >= 0 && playedTime <= 3600) {
                                videoTimeCurrentText.setText(BVTimeUtils.secToTime(playedTime));
                                if (isCanSet) {
                                    // Guards the division below when the end time is not after the
                                    // begin time.
                                    if (lengthOfTime <= 0) {
                                        videoPlaySeekBar.setProgress(0);
                                    } else {
                                        // With playedTime 60 and length 600 the bar is set to 10.
                                        videoPlaySeekBar.setProgress(playedTime * 100 / lengthOfTime);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up this device in the session's channel list; the first entry whose PUID matches
     * decides, and it counts as online only when iOnlineStatus is 1. A null or empty list, or no
     * match, means offline.
     */
    private boolean isDeviceOnline() {
        List<BVCU_PUChannelInfo> infos = mcu.getSession().getPuChannelInfos();
        if (infos == null || infos.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < infos.size(); i++) {
                if (deviceID.equals(infos.get(i).szPUID)) {
                    return 1 == infos.get(i).iOnlineStatus;
                }
            }
            return false;
        }
    }

    /**
     * Returns -1 without sending, and shows a toast, when the device is offline; otherwise it
     * returns whatever sendControlRemotePlaybackCmd returns, which callers treat as success when
     * it is positive.
     */
    private int sendControlCmd(BVCU_CTRL_RTSP cmd) {
        int result = -1;
        if (isDeviceOnline()) {
            result = IMControl.sendControlRemotePlaybackCmd(mcu, cmd, deviceID);
        } else {
            ToastUtils.showToastInCenter(VideoPlayerActivity.this, getString(R.string.device_offline));
        }
        return result;
    }

    /**
     * 事件总线
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        switch (message.getMessageType()) {
            // Message type 401 closes the player; all other types are ignored.
            case 401: {
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Runs on the main looper, so isCanSet is set back on the same thread that reads it in the
     * position update.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEEKBAR_CAN_CHANGE) {
                isCanSet = true;
            }
        }
    };

    @Override
    public void finish() {
        EventBus.getDefault().unregister(this);
        // Ends the remote session, then clears the global playback callback so that later reports
        // no longer reach this activity.
        if (token > 0) {
            mcu.getConnection().bye(token);
        }
        CoreSDK.setPlaybackCallback(null);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Skips unregistering when finish() has already done it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
