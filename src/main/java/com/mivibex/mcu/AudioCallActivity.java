package com.mivibex.mcu;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_AVCALL_CODE;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_MediaDir;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.entity.TimeInfo;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One-to-one voice call screen, the audio-only sibling of VideoCallActivity: the other side's
 * name, a call timer, speaker toggle and hang-up. It takes the same extras, opens an audio dialog
 * to the target and closes it when the call ends, from here or from the other side.
 */
public class AudioCallActivity extends MainBaseActivity implements View.OnClickListener {

    private static final String TAG = "AudioCallActivity";

    /** Name of the caller of an incoming call invite (PopupGroupActivity), shown when the intent names nobody. */
    public static String inCallName = "";

    private TextView nameText;
    private TextView timeText;
    private ImageButton handsFreeBtn;
    private ImageButton closeBtn;

    private MCUApplication mcu;
    private AudioManager audioManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimeInfo timeInfo;
    private Timer timer;

    private String name;
    private String targetID;
    private String targetUserName;
    private String callID;
    private boolean active;
    private boolean newAvCall;
    private int channelIndex, mediaDir, applierID = -1;
    private boolean isSpeakerMode;
    private boolean bManualClose;
    private VideoPreviewEntity previewEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_audio_call);
        mcu = (MCUApplication) getApplicationContext();
        audioManager = (AudioManager) getSystemService(android.content.Context.AUDIO_SERVICE);
        EventBus.getDefault().register(this);
        initView();
        initData();
        initAction();
        open();
    }

    private void initView() {
        nameText = findViewById(R.id.activity_audio_call_name_text);
        timeText = findViewById(R.id.activity_audio_call_time_text);
        handsFreeBtn = findViewById(R.id.activity_audio_call_hands_free_btn);
        closeBtn = findViewById(R.id.activity_audio_call_close_btn);
    }

    private void initData() {
        Intent intent = getIntent();
        targetID = intent.getStringExtra("targetID");
        name = intent.getStringExtra("name");
        active = intent.getBooleanExtra("active", false);
        applierID = intent.getIntExtra("applierID", -1);
        targetUserName = intent.getStringExtra("targetUserName");
        callID = intent.getStringExtra("callID");
        channelIndex = intent.getIntExtra("channelIndex", 0);
        mediaDir = intent.getIntExtra("mediaDir", BVCU_MediaDir.BVCU_MEDIADIR_AUDIOSEND);
        newAvCall = intent.getBooleanExtra("newAvCall", false);
        if (TextUtils.isEmpty(name)) {
            name = !TextUtils.isEmpty(inCallName) ? inCallName
                    : !TextUtils.isEmpty(targetUserName) ? targetUserName : targetID;
        }
        nameText.setText(name);
        previewEntity = new VideoPreviewEntity();

        // A headset plays the call; otherwise the speaker does.
        if (mcu.getMcuShareDate().getiLineHeadsetCount() == 1 || mcu.getMcuShareDate().getiBluetoothHeadsetCount() == 1) {
            AudioHelper.GetAudioHelper().SwitchPlayMode(1);
        } else {
            AudioHelper.GetAudioHelper().SwitchPlayMode(2);
            handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_open));
            isSpeakerMode = true;
        }
        timeInfo = new TimeInfo();
        timeText.setText(timeInfo.getTimeInfo());
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeInfo.augmentTime();
                runOnUiThread(() -> timeText.setText(timeInfo.getTimeInfo()));
            }
        }, 1000, 1000);
    }

    private void initAction() {
        closeBtn.setOnClickListener(this);
        handsFreeBtn.setOnClickListener(this);
        if (DeviceManager.getUIGlobalFeature(IUIFeature.KEY_DEVICE_NOT_HAVE_RECEIVER, false)) {
            handsFreeBtn.setEnabled(false);
        }
        if (mcu.getMcuShareDate().getiLineHeadsetCount() == 1 || mcu.getMcuShareDate().getiBluetoothHeadsetCount() == 1) {
            handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_unclick));
            handsFreeBtn.setEnabled(false);
        }
    }

    /**
     * Opens the audio dialog to the target after 1000 ms for the calling side and 2000 ms for the
     * called side, receiving the voice the other side sends.
     */
    private void open() {
        handler.postDelayed(() -> {
            int direction = 0;
            if ((mediaDir & BVCU_MediaDir.BVCU_MEDIADIR_AUDIOSEND) == BVCU_MediaDir.BVCU_MEDIADIR_AUDIOSEND) {
                direction = BVCU_MediaDir.BVCU_MEDIADIR_AUDIORECV;
            }
            openInvite(direction);
        }, active ? 1000 : 2000);
    }

    private void openInvite(int iAVStreamDir) {
        if (previewEntity == null) {
            return;
        }
        Log.i(TAG, "openInvite szID = " + targetID + ", iIndexMajor = " + channelIndex + ", iAVStreamDir = " + iAVStreamDir);
        BVCU_DialogInfo openDialog = new BVCU_DialogInfo();
        openDialog.stParam = new BVCU_DialogParam();
        openDialog.stParam.iTargetCount = 1;
        openDialog.stParam.pTarget = new BVCU_DialogTarget[1];
        openDialog.stParam.pTarget[0] = new BVCU_DialogTarget();
        openDialog.stParam.pTarget[0].iIndexMajor = channelIndex;
        openDialog.stParam.pTarget[0].iIndexMinor = -1;
        openDialog.stParam.pTarget[0].szID = targetID;
        openDialog.stParam.iAVStreamDir = iAVStreamDir;
        openDialog.stParam.szCallID = callID;
        previewEntity.setDeviceID(targetID);
        previewEntity.setDeviceChannel(channelIndex);
        previewEntity.setTokenVoice(mcu.getConnection().invite(openDialog));
        previewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        switch (message.getMessageType()) {
            case 501:
                BVCU_UCFG_User_Online userOnline = (BVCU_UCFG_User_Online) message.getObjectArray()[0];
                // the other side went offline
                if (userOnline.iStatus == 0 && userOnline.szDevID.equals(targetID)) {
                    endCallAction();
                    ToastUtils.showToast(mcu, getString(R.string.HangUp));
                }
                break;
            case 301:
            case 401:
                endCallAction();
                Toast.makeText(this, getString(R.string.HangUp), Toast.LENGTH_SHORT).show();
                break;
            case 15:
                BVCU_DialogTarget target = (BVCU_DialogTarget) message.getObjectArray()[0];
                if (target != null && !TextUtils.isEmpty(target.szID) && target.szID.equals(targetID) && !bManualClose) {
                    ToastUtils.showToast(mcu, getString(R.string.disconnect));
                    endCallAction();
                }
                break;
            default:
                break;
        }
    }

    /** Every way a call ends comes here: hang-up, the other side's hang-up, offline, disconnect. */
    private void endCallAction() {
        PlayConfBell.playBell(this, R.raw.playend);
        destroyDialog();
        if (timer != null) {
            timer.cancel();
        }
        finish();
    }

    private void closeAVCall() {
        BVCU_IM_AVCall avCall = new BVCU_IM_AVCall();
        avCall.szCallID = this.callID;
        avCall.szID = this.targetID;
        avCall.szUser = this.targetUserName;
        avCall.iChannelIndex = this.channelIndex;
        avCall.iStreamDir = this.mediaDir;
        avCall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Bye;
        Log.i(TAG, "closeAVCall, targetID = " + targetID);
        IMControl.sendAVCallCmd(avCall);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeBtn.getId()) {
            bManualClose = true;
            if (newAvCall) {
                closeAVCall();
            } else {
                IMControl.sendOpenDialogAvCallCmd(targetID, 0, targetUserName);
            }
            endCallAction();
        } else if (v.getId() == handsFreeBtn.getId()) {
            if (AudioHelper.GetAudioHelper().IsSpeakerMode()) {
                AudioHelper.GetAudioHelper().SwitchPlayMode(1);
                handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_close));
                isSpeakerMode = false;
            } else {
                AudioHelper.GetAudioHelper().SwitchPlayMode(2);
                handsFreeBtn.setBackground(getResources().getDrawable(R.drawable.hands_free_open));
                isSpeakerMode = true;
            }
        }
    }

    private void destroyDialog() {
        if (previewEntity == null) {
            return;
        }
        if (previewEntity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose
                && previewEntity.getTokenVoice() > 0) {
            mcu.getConnection().bye(previewEntity.getTokenVoice());
        }
        previewEntity = null;
    }

    @Override
    protected void onDestroy() {
        AudioHelper.GetAudioHelper().SwitchPlayMode(2);
        handler.removeCallbacksAndMessages(null);
        destroyDialog();
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
        inCallName = "";
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is swallowed: the call ends only through hang-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
