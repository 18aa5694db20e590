/*
 * Shows a live video preview of one device on a SurfaceView. onCreate registers for EventBus and
 * the "com.mivibex.Screen" broadcast, then binds the views and reads the device ID from the
 * intent. About 500 ms later it opens an invite through the application's connection, rendered
 * onto the surface. previewEntity holds the tokens the invite returns. Surface callbacks re-point
 * or clear rendering on the video token, destoryPreview sends bye for the open tokens and drops
 * the entity, and broadcasts repaint the status text from the entity's invite state.
 */
package com.mivibex.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenVideoActivity extends MainBaseActivity {
    private Toolbar openVideoToolbar;
    private SurfaceView surfaceView;
    /**
     * Device ID from the intent extra "deviceID"; it becomes the single invite target once the
     * delayed click fires.
     */
    private String deviceID;
    private SurfaceHolder holder;
    private ImageButton closeBtn;
    private TextView stateTextView;
    private MCUApplication mcu;
    private Receiver mReceiver;
    /**
     * Null whenever no preview is open. It is replaced on each onVideoClick, and destoryPreview
     * sets it back to null, so every callback below checks for null first.
     */
    private VideoPreviewEntity previewEntity;
    /**
     * Created with the activity on the main thread. It only carries the delayed invite, and
     * destoryPreview clears everything queued on it.
     */
    private Handler handler = new Handler();
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatch_video_preview_layout);
        openVideoToolbar = (Toolbar) findViewById(R.id.dispatch_video_preview_toolbar);
        setSupportActionBar(openVideoToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // finish and onDestroy both unregister. onDestroy checks isRegistered so it skips the call
        // when finish has already done it.
        EventBus.getDefault().register(this);
        mcu = (MCUApplication) getApplicationContext();
        registerReceiver();

        initView();
        initData();
        initAction();
    }

    @Override
    public void finish() {
        // Dialogs are closed before the base finish runs. The later destoryPreview in onDestroy
        // then finds previewEntity null and only resets the status text.
        destoryPreview();
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed without finish (e.g. on rotation) closes its dialogs here.
        destoryPreview();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pairs with registerReceiver in onCreate. It is only undone here, not in finish.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    private void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.dispatch_video_preview_layout_surface_view);
        //按屏幕高度的一半设置视频显示区域尺寸
        Utils.changeViewSize(surfaceView, CommonUtils.getHeightPixels(mcu.getDispatchActivity()) / 2, -1);
        holder = surfaceView.getHolder();
        closeBtn = (ImageButton) findViewById(R.id.dispatch_video_preview_layout_close_btn);
        stateTextView = (TextView) findViewById(R.id.dispatch_video_preview_layout_state_text_view);
        titleTV = (TextView) findViewById(R.id.dispatch_video_preview_title);
    }

    /**
     * 初始化数据值
     */
    private void initData() {
        deviceID = getIntent().getStringExtra("deviceID");
    }

    /**
     * 初始化事件响应
     */
    private void initAction() {
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // When the surface is recreated, an open dialog is re-pointed at the new Surface.
                // A video token of -1 means no dialog to re-attach.
                if (previewEntity != null && previewEntity.getTokenVideo() != -1) {
                    BVCU_DialogControlParam pstParam = new BVCU_DialogControlParam();
                    pstParam.stRender = new BVCU_DialogControlParam_Render();
                    pstParam.stRender.hWnd = holder.getSurface();
                    mcu.getConnection().control(previewEntity.getTokenVideo(), pstParam);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                // Every size change fixes the buffer to the dispatch activity's full display width
                // and height, not to the view's own size.
                onChangeDisplayScreen();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                onPauseDisplayScreen();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destoryPreview();
            }
        });
        // The invite waits 500 ms. Closing the preview or finishing before then removes this
        // runnable, so no invite is sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onVideoClick(deviceID);
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage busMessage) {
        // Message type 401 closes the screen. Any other type is ignored here.
        if (busMessage.getMessageType() == 401) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen. The method returns false for every item, whether handled or
        // not.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return false;
    }

    //进行视频邀请
    public void onVideoClick(String sDevId) {
        // Any earlier preview is closed first, and its pending callbacks are cancelled, so at most
        // one entity holds open tokens.
        destoryPreview();
        previewEntity = new VideoPreviewEntity();
        this.previewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
        // Major index 0, stream direction 10, and isTalk false. With isTalk false, openInvite
        // copies the video token into the voice token.
        openInvite(sDevId, 0, 10, false, previewEntity);
    }

    //销毁当前预览界面
    private void destoryPreview() {
        // Only positive tokens are released, and only while the invite is not already closed. The
        // status text is reset even when nothing was open. An invite still waiting to be sent is
        // dropped.
        handler.removeCallbacksAndMessages(null);
        if (previewEntity != null) {
            if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                // Only an entity in the TransferPPT state switches audio capture off.
                AudioHelper.GetAudioHelper().CaptureControl(false);
            }
            if (previewEntity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {
                // After a non-talk invite the voice and video tokens are equal, so the same token
                // reaches bye twice here.
                if (previewEntity.getTokenVoice() > 0) {
                    mcu.getConnection().bye(previewEntity.getTokenVoice());
                }
                if (previewEntity.getTokenVideo() > 0) {
                    mcu.getConnection().bye(previewEntity.getTokenVideo());
                }
                if (previewEntity.getTokenGPS() > 0) {
                    mcu.getConnection().bye(previewEntity.getTokenGPS());
                }
                if (previewEntity.getTokenPtzattr() > 0) {
                    mcu.getConnection().bye(previewEntity.getTokenPtzattr());
                }
            }
            // Clearing the entity makes later surface callbacks and broadcasts behave as if no
            // preview exists.
            previewEntity = null;
        }
        // Not bound yet when the base class finishes the screen from within onCreate.
        if (stateTextView != null) {
            stateTextView.setText(getString(R.string.NoVideo));
        }
    }

    private void onPauseDisplayScreen() {
        // Passing a null hWnd detaches rendering without ending the dialog, so surfaceCreated can
        // attach it again.
        if (previewEntity != null && previewEntity.getTokenVideo() != -1) {
            BVCU_DialogControlParam pstParam = new BVCU_DialogControlParam();
            pstParam.stRender = new BVCU_DialogControlParam_Render();
            pstParam.stRender.hWnd = null;
            mcu.getConnection().control(previewEntity.getTokenVideo(), pstParam);
        }
    }

    private void onChangeDisplayScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics are read from the dispatch activity's window, matching the source used for the
        // surface height in initView.
        mcu.getDispatchActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        holder.setFixedSize(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Builds a dialog with exactly one target: minor index -1, the given major index and device
     * ID. It renders to the holder's current Surface. The token returned by invite is stored as
     * the video token, and the state is set to InviteStateing, so setViewInfo shows VideoOpening
     * until a later broadcast finds another state.
     */
    private void openInvite(String szID, int iIndexMajor, int iAVStreamDir, boolean isTalk, VideoPreviewEntity previewEntity) {
        BVCU_DialogInfo pstDInfo = new BVCU_DialogInfo();

        pstDInfo.stParam = new BVCU_DialogParam();
        pstDInfo.stParam.iTargetCount = 1;

        pstDInfo.stParam.pTarget = new BVCU_DialogTarget[1];
        pstDInfo.stParam.pTarget[0] = new BVCU_DialogTarget();
        pstDInfo.stParam.pTarget[0].iIndexMajor = iIndexMajor;
        pstDInfo.stParam.pTarget[0].iIndexMinor = -1;

        pstDInfo.stParam.pTarget[0].szID = szID;
        pstDInfo.stParam.iAVStreamDir = iAVStreamDir;

        pstDInfo.stControlParam = new BVCU_DialogControlParam();
        pstDInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
        pstDInfo.stControlParam.stRender.hWnd = holder.getSurface();

        previewEntity.setDeviceID(szID);
        previewEntity.setDeviceChannel(iIndexMajor);
        // The raw token is stored as returned. destoryPreview releases it only when it is
        // positive, while the surface callbacks act on any value other than -1.
        previewEntity.setTokenVideo(mcu.getConnection().invite(pstDInfo));

        if (!isTalk) {
            previewEntity.setTokenVoice(previewEntity.getTokenVideo());
        } else {
            // The talk branch records the token and direction on the application instead of
            // filling the voice token.
            mcu.setTalkToken(previewEntity.getTokenVideo());
            mcu.setTalkDir(iAVStreamDir);
        }
        previewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);
        Log.d("DispatchActivity", "vtoken----->" + previewEntity.getTokenVideo());
    }


    /**
     * 注册视频界面状态变化广播
     */
    private void registerReceiver() {
        // Each "com.mivibex.Screen" broadcast refreshes the status text from the current preview
        // entity.
        mReceiver = new Receiver();
        // The intent's extras are never read. Each matching broadcast only triggers setViewInfo.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivibex.Screen");
        registerReceiver(mReceiver, filter);
    }

    /**
     * 视频状态显示
     */
    private void setViewInfo() {
        // Maps the invite state to text: fail and success split on TransferPPT, and opening has a
        // single text. Any other state, including InviteClose, leaves the current text unchanged.
        if (previewEntity != null) {
            if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateFail) {
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    stateTextView.setText(getString(R.string.TalkFailing));
                } else {
                    stateTextView.setText(getString(R.string.VideoFailing));
                }
            } else if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateing) {
                stateTextView.setText(getString(R.string.VideoOpening));
            } else if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    stateTextView.setText(getString(R.string.TalkSuccess));
                } else {
                    // Text has the form "<Device>ID:<device id> <Channel>:<channel>". For the
                    // invites made here, the channel is 0.
                    String tempStr = getString(R.string.Device) + "ID:" + previewEntity.getDeviceID() + " " + getString(R.string.Channel) + ":" + previewEntity.getDeviceChannel();
                    stateTextView.setText(tempStr);
                }
            }
        } else {
            // With no preview open, the screen falls back to the same NoVideo text that
            // destoryPreview sets.
            stateTextView.setText(getString(R.string.NoVideo));
        }
    }


    /**
     * 接收视频邀请状态发生变化
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so it can touch stateTextView directly. It reads only
            // previewEntity.
            setViewInfo();
        }
    }
}
