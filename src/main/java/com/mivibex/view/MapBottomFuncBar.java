/*
 * A bottom bar with two image buttons that start and stop an audio-video preview and a talk
 * session for the device ID saved under "deviceID" in shared preferences. Both sessions are opened
 * by sending a one-target dialog request through the application's connection and are ended with
 * bye on the returned token. The video token lives in mAvPreviewEntity. The talk token is stored
 * in the application, so other code can see it. A single mPopupWindow slot holds either the video
 * preview popup or the talk popup, and showing one dismisses the other. Talk state changes arrive
 * through a "PPTstate" broadcast, and destroy() must run to undo the receiver and EventBus
 * registrations.
 */
package com.mivibex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Display_Param;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.popupWindow.CommonPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapBottomFuncBar extends LinearLayout implements View.OnClickListener {

    private final String TAG = "MapBottomFuncBar";
    /**
     * Returns true only when every bit of flag is set in value. For example, with value 10, flag 8
     * gives 10 & 8 = 8, so true, while flag 4 gives 0, so false.
     */
    private static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }
    private Context mContext;
    private MCUApplication mcu;
    private ImageView mVideoAudioImage;
    private ImageView mPttImage;

    /**
     * Time in milliseconds of the last accepted click. It starts at 0, so the first click always
     * passes the 500 ms check.
     */
    private long mImageButtonClickTime = 0;

    /**
     * Holds the token of the latest video invite. closeAudioVideo does not clear it, so the
     * surface callbacks and the channel spinner test it together with token != -1.
     */
    private VideoPreviewEntity mAvPreviewEntity;
    /**
     * Non-null while this bar has started a talk session; closePTT_ resets it to null. Talk counts
     * as open only when this is set and the application's talk token is nonzero.
     */
    private VideoPreviewEntity mPttPreviewEntity;
    // whether the open talk showed its own popup, or was opened from the video preview popup
    private boolean bPttLayout;

    /**
     * One popup slot shared by the video preview and the talk popup. Every show method dismisses
     * whatever is in it first.
     */
    private CommonPopupWindow mPopupWindow;

    public MapBottomFuncBar(Context context) {
        super(context);
    }

    /**
     * Android's XML inflation calls this two-argument constructor, and it is the only one that
     * inflates the layout, registers with EventBus and wires listeners. initView must run before
     * initAction because the listeners are set on the views it finds, and initData supplies the
     * sharedTools that onClick reads.
     */
    public MapBottomFuncBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mcu = (MCUApplication) mContext.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.activity_map_bottom_func_bar, this, true);
        EventBus.getDefault().register(this);

        initView();
        initData();
        initAction();
    }

    public MapBottomFuncBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MapBottomFuncBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView() {
        mVideoAudioImage = findViewById(R.id.map_bottom_func_bar_video_audio_image);
        mPttImage = findViewById(R.id.map_bottom_func_bar_ptt_image);
    }

    private void initData() {
        sharedTools = mcu.getSharedTools();
    }

    private void initAction() {
        mVideoAudioImage.setOnClickListener(this);
        mPttImage.setOnClickListener(this);
        // The receiver only reacts to the "PPTstate" action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PPTstate");
        // RECEIVER_NOT_EXPORTED exists from API 33; earlier versions (the minimum is 21) use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mPTTBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mPTTBroadcastReceiver, filter);
        }
    }

    /**
     * Channels of the device last opened for video. openAudioVideo sets it before the preview
     * popup is built, because showPreviewSurface fills the channel spinner from it.
     */
    private List<BVCU_PUOneChannelInfo> mChannelList;
    private SharedTools sharedTools;
    @Override
    public void onClick(View v) {
        // A click within 500 ms of the last accepted click is dropped without updating the
        // timestamp. For example, if a click is accepted at 1000, a tap at 1300 is dropped and a
        // tap at 1550 is accepted.
        if (System.currentTimeMillis() - mImageButtonClickTime < 500) {
            Log.d(TAG, "按键间隔小于500ms");
            return;
        }
        mImageButtonClickTime = System.currentTimeMillis();
        // A null or empty device ID blocks both buttons and shows a toast instead.
        String currentDeviceID = sharedTools.getShareString("deviceID", null);
        if (TextUtils.isEmpty(currentDeviceID)) {
            ToastUtils.showToast(mContext, mcu.getString(R.string.PleaseSelectDeviceFirst));
            return;
        }
        if (v.getId() == mVideoAudioImage.getId()) {
            boolean bOpenAudioVideo = bOpenAudioVideo();
            if (bOpenAudioVideo) {
                closeAudioVideo();
            } else {
                openAudioVideo(currentDeviceID);
            }
        } else if (v.getId() == mPttImage.getId()) {
            // A zero application talk token counts as closed even when mPttPreviewEntity is still
            // set. So after a failed open or an outside reset of the token, the next tap opens
            // talk again.
            if (mPttPreviewEntity == null || mcu.getTalkToken() == 0) {
                openPTT(currentDeviceID);
            } else {
                closePTT();
            }
        }
    }

    /**
     * Uses the first channel whose media direction has flag 2 or 8. When no channel matches, or
     * the channel list is null, it shows a failure toast and leaves the state and popup unchanged.
     */
    public void openAudioVideo(String szID) {
        BVCU_PUChannelInfo channelInfo = mcu.getSession().findPUChannelInfo(szID);
        Log.i(TAG, "channelInfo = " + new Gson().toJson(channelInfo));
        // Kept in a field so that showPreviewSurface, which runs inside openAudioVideo_, lists the
        // channels of this same device.
        mChannelList = channelInfo.pChannel;
        BVCU_PUOneChannelInfo bestMedia = null;
        if (mChannelList != null) {
            for (int i = 0; i < mChannelList.size(); i++) {
                int iMediaDir = mChannelList.get(i).iMediaDir;
                // first channel carrying media flag 2 or 8
                if (hasFlag(iMediaDir, 2) || hasFlag(iMediaDir, 8)) {
                    bestMedia = mChannelList.get(i);
                    break;
                }
            }
            if (bestMedia == null) {
                Log.e(TAG, "no bestMedia");
                ToastUtils.showToast(mcu, mcu.getString(R.string.VideoFailing));
                return;
            }
            openAudioVideo_(szID, bestMedia, true);
        } else {
            Log.e(TAG, "no channelInfo");
            ToastUtils.showToast(mcu, mcu.getString(R.string.VideoFailing));
        }
    }
    /**
     * bLayout true builds a new preview popup and surface. The spinner passes false so the
     * existing popup and SurfaceView are reused, and the new invite replaces mAvPreviewEntity and
     * its token.
     */
    private void openAudioVideo_(String szID, BVCU_PUOneChannelInfo bestMedia, boolean bLayout) {
        try {
            Log.i(TAG, "iChannelIndex = " + bestMedia.iChannelIndex);
            if (bLayout) {
                showPreviewSurface();
            }

            // stream direction derived from the channel's media direction flags
            int iAVStreamDir = hasFlag(bestMedia.iMediaDir, 8) ? 8 : 0;
            if (hasFlag(bestMedia.iMediaDir, 2)) {
                iAVStreamDir ^= 2;
            }
            mAvPreviewEntity = new VideoPreviewEntity();
            BVCU_DialogInfo dialogInfo = new BVCU_DialogInfo();
            dialogInfo.stParam = new BVCU_DialogParam();
            dialogInfo.stParam.iTargetCount = 1;
            dialogInfo.stParam.pTarget = new BVCU_DialogTarget[1];
            dialogInfo.stParam.pTarget[0] = new BVCU_DialogTarget();
            dialogInfo.stParam.pTarget[0].iIndexMajor = bestMedia.iChannelIndex;
            dialogInfo.stParam.pTarget[0].iIndexMinor = -1;
            dialogInfo.stParam.pTarget[0].szID = szID;
            dialogInfo.stParam.iAVStreamDir = iAVStreamDir;
            dialogInfo.stControlParam = new BVCU_DialogControlParam();
            dialogInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
            // mSurfaceView must already exist, since showPreviewSurface creates it. The same
            // surface is sent again from surfaceCreated once it is ready.
            dialogInfo.stControlParam.stRender.hWnd = mSurfaceView.getHolder().getSurface();
            BVCU_Display_Param displayParam = new BVCU_Display_Param();
            displayParam.fMulZoom = 1;
            displayParam.iAngle = 0;
            dialogInfo.stControlParam.stRender.stDisplayParam = displayParam;
            mAvPreviewEntity.setDeviceID(szID);
            mAvPreviewEntity.setDeviceChannel(0);
            // One token serves as both the video and the voice token. The device channel is
            // recorded as 0 whatever channel index was picked.
            int dialogToken = mcu.getConnection().invite(dialogInfo);
            mAvPreviewEntity.setTokenVideo(dialogToken);
            mAvPreviewEntity.setTokenVoice(dialogToken);
            mAvPreviewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);
            mVideoAudioImage.setImageResource(R.drawable.video_audio_open_ic);
            // The open flag and the device ID are set only after invite returns.
            // currentAudioVideoDeviceID is what the spinner and the preview's talk button act on
            // later.
            bOpenAudioVideo = true;
            currentAudioVideoDeviceID = szID;
        } catch (Exception ex) {
            bOpenAudioVideo = false;
            Log.e(TAG, "openInviteAV error:" + ex.getMessage());
            closePreviewSurface();
        }
    }
    /**
     * Dismisses the popup before sending bye on the stored token, then resets the flag, the device
     * ID and the icon. The entity itself is kept.
     */
    public void closeAudioVideo() {
        closePreviewSurface();
        if (mAvPreviewEntity != null) {
            mcu.getConnection().bye(mAvPreviewEntity.getTokenVideo());
        }
        bOpenAudioVideo = false;
        currentAudioVideoDeviceID = "";
        mVideoAudioImage.setImageResource(R.drawable.video_audio_normal_ic);
    }
    public void openPTT(String szID) {
        openPTT_(szID, true);
    }
    /**
     * bLayout true replaces any popup, including the video preview, with the talk popup. Only the
     * popup is replaced: the video open flag is left as it is. false comes from the preview's talk
     * button and keeps the preview showing.
     */
    private void openPTT_(String szID, boolean bLayout) {
        if (TextUtils.isEmpty(szID)) {
            Log.w(TAG, "openPTT but szID is null.");
            return;
        }
        BVCU_PUChannelInfo channelInfo = mcu.getSession().findPUChannelInfo(szID);
        Log.i(TAG, "channelInfo = " + new Gson().toJson(channelInfo));
        List<BVCU_PUOneChannelInfo> channels = channelInfo.pChannel;
        BVCU_PUOneChannelInfo bestTalk = null;
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                int iMediaDir = channels.get(i).iMediaDir;
                // talk needs both flag 4 and flag 8
                if (hasFlag(iMediaDir, 4) && hasFlag(iMediaDir, 8)) {
                    bestTalk = channels.get(i);
                    break;
                }
            }
            if (bestTalk == null) {
                Log.e(TAG, "no bestTalk");
                ToastUtils.showToast(mcu, mcu.getString(R.string.TalkFailing));
                return;
            }
            try {
                Log.i(TAG, "iChannelIndex = " + bestTalk.iChannelIndex);
                if (bLayout)
                    showTalkLayout();
                // Recorded so that a later "stateFail" broadcast knows whether to dismiss the
                // popup.
                bPttLayout = bLayout;
                mPttPreviewEntity = new VideoPreviewEntity();
                BVCU_DialogInfo dialogInfo = new BVCU_DialogInfo();
                dialogInfo.stParam = new BVCU_DialogParam();
                dialogInfo.stParam.iTargetCount = 1;
                dialogInfo.stParam.pTarget = new BVCU_DialogTarget[1];
                dialogInfo.stParam.pTarget[0] = new BVCU_DialogTarget();
                dialogInfo.stParam.pTarget[0].iIndexMajor = bestTalk.iChannelIndex;
                dialogInfo.stParam.pTarget[0].iIndexMinor = -1;
                dialogInfo.stParam.pTarget[0].szID = szID;
                // 12 is 4 | 8, the same two bits the chosen channel must carry; the application's
                // talk direction is set to the same value.
                dialogInfo.stParam.iAVStreamDir = 12;
                dialogInfo.stControlParam = new BVCU_DialogControlParam();
                dialogInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
                mPttPreviewEntity.setDeviceID(szID);
                mPttPreviewEntity.setDeviceChannel(0);
                int dialogToken = mcu.getConnection().invite(dialogInfo);
                mPttPreviewEntity.setTokenVideo(dialogToken);
                // The application holds the talk token, device ID and direction, which bOpenPTT,
                // onClick and closePTT_ read back or reset.
                mcu.setTalkToken(mPttPreviewEntity.getTokenVideo());
                mcu.setDeviceID(szID);
                mcu.setTalkDir(12);
                mPttPreviewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);
                mcu.getConnection().getVideoPreviewManager().addVideoPreview(mPttPreviewEntity);
                // Audio capture starts only after the invite returns. closePTT_ stops it in the
                // reverse order.
                AudioHelper.GetAudioHelper().startRecordByCounter();
                AudioHelper.GetAudioHelper().CaptureControl(true);
                mPttImage.setImageResource(R.drawable.ptt_open_ic);
            } catch (Exception ex) {
                Log.e(TAG, "open ptt error:" + ex.getMessage());
                // The popup is dismissed only if this call showed it and no talk token was stored
                // yet. The entity may stay set, but the zero token makes the talk read as closed.
                if (bLayout && mcu.getTalkToken() == 0) {
                    closePreviewSurface();
                }
            }
        } else {
            Log.e(TAG, "no channelInfo");
            ToastUtils.showToast(mcu, mcu.getString(R.string.TalkFailing));
        }
    }
    public void closePTT() {
        closePTT_(true);
    }
    /**
     * bLayout false leaves the popup in place, so the video preview survives closing talk. In
     * every case it sends bye on the application token, resets the talk token, direction and
     * device to 0, 0 and "0000", stops audio capture, restores the icon and drops the entity.
     */
    private void closePTT_(boolean bLayout) {
        if (bLayout) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }
        mcu.getConnection().bye(mcu.getTalkToken());
        mcu.setTalkToken(0);
        mcu.setTalkDir(0);
        mcu.setDeviceID("0000");
        AudioHelper.GetAudioHelper().CaptureControl(false);
        AudioHelper.GetAudioHelper().stopRecordByCounter();
        mPttImage.setImageResource(R.drawable.ptt_normal_ic);
        mPttPreviewEntity = null;
    }

    /**
     * Builds a square popup half the screen width wide, with a text line and a close button,
     * centred over the map activity's window. It is not focusable and ignores outside touches, so
     * only the button or a close call removes it. For example, a width of 1080 gives a 540 by 540
     * popup.
     */
    private void showTalkLayout() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        TextView cancelTv = new TextView(mContext);
        cancelTv.setText(mcu.getString(R.string.Talking));
        cancelTv.setTextColor(Color.WHITE);
        cancelTv.setTextSize(18);
        cancelTv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tvParams.bottomMargin = 50;
        layout.addView(cancelTv, tvParams);
        ImageButton btn = new ImageButton(mContext);
        btn.setImageResource(R.drawable.preview_close_big_blue_new);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btn.setOnClickListener(v -> {
            // Closes only while talk is still open; closePTT then dismisses this popup.
            if (bOpenPTT()) {
                closePTT();
            }
        });
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(150, 150);
        layout.addView(btn, btnParams);

        int size = mContext.getResources().getDisplayMetrics().widthPixels / 2;
        mPopupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(layout)
                .setWidthAndHeight(size, size)
                .create();
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(mcu.getMapActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    private SurfaceView mSurfaceView;
    /**
     * The device whose video is open, or an empty string once closed. The spinner and the
     * preview's talk button use it instead of reading the preferences again.
     */
    private String currentAudioVideoDeviceID = "";
    /**
     * The popup is three quarters of the screen width wide and three quarters of that tall,
     * computed in integer arithmetic. For example, 1080 gives 810 by 607. The surface fills the
     * popup, with close at top-end, the channel spinner at bottom-end and the talk button at
     * bottom-start.
     */
    private void showPreviewSurface() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        int width = mContext.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        int height = width * 3 / 4;
        FrameLayout layout = new FrameLayout(mContext);

        mSurfaceView = new SurfaceView(mContext);
        // The callback is added before the view is attached, so surfaceCreated fires once the
        // popup is shown and hands the surface to the current dialog.
        mSurfaceView.getHolder().addCallback(callback);
        FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.addView(mSurfaceView, surfaceParams);

        ImageButton closeBtn = new ImageButton(mContext);
        closeBtn.setBackgroundResource(R.drawable.image_btn_cancel);
        closeBtn.setOnClickListener((v) -> {
            // Ends both video and talk. videoPttBtn is cleared so later broadcasts do not update a
            // button that has been removed.
            closeAll();
            videoPttBtn = null;
        });
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        btnParams.gravity = Gravity.TOP | Gravity.END;
        layout.addView(closeBtn, btnParams);

        // The spinner uses the same flag 2 or 8 test as openAudioVideo, so its first entry is the
        // channel opened at first. channelNames and videoChannels are filled in the same order, so
        // a spinner position indexes videoChannels directly.
        if (mChannelList != null && !mChannelList.isEmpty()) {
            Spinner chooseChannelSpinner = new Spinner(mContext);
            chooseChannelSpinner.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
            List<String> channelNames = new ArrayList<>();
            List<BVCU_PUOneChannelInfo> videoChannels = new ArrayList<>();
            for (BVCU_PUOneChannelInfo channel : mChannelList) {
                if (hasFlag(channel.iMediaDir, 2)
                || hasFlag(channel.iMediaDir, 8)) {
                    channelNames.add(channel.szName);
                    videoChannels.add(channel);
                }
            }

            ArrayAdapter<String> channelAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, channelNames);
            channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            chooseChannelSpinner.setAdapter(channelAdapter);
            FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            spinnerParams.gravity = (Gravity.BOTTOM | Gravity.END);
            spinnerParams.setMargins(0, 0, 10, 10);
            layout.addView(chooseChannelSpinner, spinnerParams);
            chooseChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // skips the selection fired when the adapter is first attached
                private boolean isInitialized = false;
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!isInitialized) {
                        isInitialized = true;
                        return;
                    }
                    BVCU_PUOneChannelInfo selectedChannel = videoChannels.get(position);
                    Log.i(TAG, "onItemSelected selectedChannel.szName = " + selectedChannel.szName);
                    // Ends the old dialog and detaches its render target before reopening on the
                    // new channel. openAudioVideo_ with false then reuses this popup and surface.
                    if (mAvPreviewEntity != null && mAvPreviewEntity.getTokenVideo() != -1) {
                        mcu.getConnection().bye(mAvPreviewEntity.getTokenVideo());
                        BVCU_DialogControlParam dialogControlParam = new BVCU_DialogControlParam();
                        dialogControlParam.stRender = new BVCU_DialogControlParam_Render();
                        dialogControlParam.stRender.hWnd = null;
                        mcu.getConnection().control(mAvPreviewEntity.getTokenVideo(), dialogControlParam);
                    }
                    openAudioVideo_(currentAudioVideoDeviceID, selectedChannel, false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Talk toggle inside the preview. It opens and closes talk with bLayout false so the
        // preview stays up. Its icon turns to open only when a "stateSuccess" broadcast arrives,
        // and back to normal on close.
        videoPttBtn = new ImageButton(mContext);
        videoPttBtn.setBackgroundResource(R.drawable.ptt_normal_ic);
        videoPttBtn.setOnClickListener(v -> {
            if (mPttPreviewEntity == null || mcu.getTalkToken() == 0) {
                openPTT_(currentAudioVideoDeviceID, false);
            } else {
                closePTT_(false);
                videoPttBtn.setBackgroundResource(R.drawable.ptt_normal_ic);
            }
        });
        FrameLayout.LayoutParams videoPttBtnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        videoPttBtnParams.gravity = Gravity.BOTTOM | Gravity.START;
        layout.addView(videoPttBtn, videoPttBtnParams);

        mPopupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(layout)
                .setWidthAndHeight(width, height)
                .create();
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(mcu.getMapActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    /**
     * Read by the broadcast receiver; null until a preview is built and after the preview's close
     * button is pressed.
     */
    private ImageButton videoPttBtn;

    /**
     * Dismisses whatever popup is in the shared slot, whether it is the video preview or the talk
     * popup.
     */
    private void closePreviewSurface() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Set true only after a successful invite, and false on close or failure. The method of the
     * same name just returns it.
     */
    private boolean bOpenAudioVideo = false;
    public boolean bOpenAudioVideo() {
        return bOpenAudioVideo;
    }

    /**
     * Needs both the bar's own talk entity and a nonzero application token.
     */
    public boolean bOpenPTT() {
        return mPttPreviewEntity != null && mcu.getTalkToken() != 0;
    }

    /**
     * Each session is closed only if it reads as open. closeAudioVideo runs first and already
     * dismisses the shared popup.
     */
    public void closeAll() {
        Log.i(TAG, "MapBottomFuncBar Close All");
        if (bOpenAudioVideo()) {
            closeAudioVideo();
        }
        if (bOpenPTT()) {
            closePTT();
        }
    }

    /**
     * Must run once when the bar is done. A second unregisterReceiver with the same receiver
     * throws IllegalArgumentException. The preview manager is cleared before the sessions are
     * closed.
     */
    public void destroy() {
        Log.i(TAG, "MapBottomFuncBar Destroy");
        mContext.unregisterReceiver(mPTTBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        mcu.getConnection().getVideoPreviewManager().clear();
        closeAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        // Message type 3350 closes both sessions; other types are ignored.
        if (event.getMessageType() == 3350){
            closeAll();
        }
    }

    /**
     * Created with the bar, registered in initAction and unregistered in destroy.
     */
    private PTTBroadcastReceiver mPTTBroadcastReceiver = new PTTBroadcastReceiver();
    private class PTTBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("PPTstate".equals(intent.getAction())) {
                // A "PPTstate" broadcast without a "Pstate" extra is ignored, as are state
                // values other than the two below.
                String state = intent.getStringExtra("Pstate");
                if (state == null) {
                    return;
                }
                switch (state) {
                    // The talk popup's icon was already set in openPTT_, so only the preview's
                    // talk button, when it exists, changes here.
                    case "stateSuccess":
                        ToastUtils.showToast(mcu, mcu.getString(R.string.TalkSuccess));
                        if (videoPttBtn != null) {
                            videoPttBtn.setBackgroundResource(R.drawable.ptt_open_ic);
                        }
                        break;
                    case "stateFail":
                        // -65536 is the fallback when the extra is missing. Only -65511 selects
                        // the ChannelOccupied message; any other value shows the generic failure.
                        int iResult = intent.getIntExtra("iResult", -65536);

                        if (iResult == -65511) {
                            ToastUtils.showToast(mcu, mcu.getString(R.string.ChannelOccupied));
                        } else {
                            ToastUtils.showToast(mcu, mcu.getString(R.string.TalkFailing));
                        }
                        // A failed talk is torn down fully, including the application-level
                        // token and its talk popup; talk opened from the video preview keeps
                        // that popup.
                        closePTT_(bPttLayout);
                        break;
                }
            }
        }
    }

    /**
     * Hands the preview surface to the current video dialog when the surface is created, and sends
     * a null surface when it is destroyed. Both steps act only when a video entity exists with a
     * token other than -1.
     */
    private final SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated");
            if (mAvPreviewEntity != null && mAvPreviewEntity.getTokenVideo() != -1) {
                BVCU_DialogControlParam dialogControlParam = new BVCU_DialogControlParam();
                dialogControlParam.stRender = new BVCU_DialogControlParam_Render();
                // Sends the surface again because the one passed at invite time may not have been
                // ready yet, since a SurfaceView's surface is created only after the view is
                // attached.
                dialogControlParam.stRender.hWnd = holder.getSurface();
                BVCU_Display_Param displayParam = new BVCU_Display_Param();
                displayParam.fMulZoom = 1;
                displayParam.iAngle = 0;
                dialogControlParam.stRender.stDisplayParam = displayParam;
                mcu.getConnection().control(mAvPreviewEntity.getTokenVideo(), dialogControlParam);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed");
            if (mAvPreviewEntity != null && mAvPreviewEntity.getTokenVideo() != -1) {
                BVCU_DialogControlParam dialogControlParam = new BVCU_DialogControlParam();
                dialogControlParam.stRender = new BVCU_DialogControlParam_Render();
                // A null hWnd takes rendering off the surface before it goes away. The channel
                // spinner does the same when it switches channels.
                dialogControlParam.stRender.hWnd = null;
                mcu.getConnection().control(mAvPreviewEntity.getTokenVideo(), dialogControlParam);
            }
        }
    };
}
