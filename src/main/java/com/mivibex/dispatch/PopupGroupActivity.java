/*
 * Shows a full-screen prompt, even over the lock screen, for an incoming call, an outgoing call
 * invite, a conference invitation, start or join request, a permission reminder, a dialog call or
 * an IM alert, all described by a HandleCmdEntity passed as JSON in the launching intent. onCreate
 * registers with EventBus and for a finish broadcast, then initView, initData and initAction set
 * up the layout for the popup type, post a notification, and start either a one-second countdown
 * or, for IM alerts, a shared repeating vibration, plus a shared ringing SoundPool. Button clicks
 * and the countdown running out mostly send the matching reply command through the application's
 * connection or IMControl, and outside events can close the popup. Static counters let several
 * open popups share one ringtone, one vibration and one notification, which finish releases only
 * when the last instance closes.
 */
package com.mivibex.dispatch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_AVCALL_CODE;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Join;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_IM_IMCtrl;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_PUCFG_OpenDialog;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.common.PopGroupNotificationClickReceiver;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.mcu.AudioCallActivity;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.VideoCallActivity;
import com.mivibex.service.MCUApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every button it shows and as the SoundPool load listener, so the
 * ring only starts once its sample has finished loading.
 */
public class PopupGroupActivity extends MainBaseActivity implements View.OnClickListener, SoundPool.OnLoadCompleteListener {

    private static final String TAG = "PopupGroupActivity";
    /**
     * Guards bellInstanceCount and the replacement of the application-wide SoundPool, so popups
     * opening and closing together agree on who starts and who releases the ring.
     */
    private static final Object bellInstanceLock = new Object();
    /**
     * Number of open IM alert popups; the first one starts the shared vibration and the last one
     * to finish stops it.
     */
    private static int vibrateInstanceCount = 0;

    /**
     * Intent extra holding the HandleCmdEntity serialized as JSON; onCreate also copies the string
     * into the application's shared data as the last popup intent.
     */
    public static final String INTENT_KEY = "PopupGroupAcvitity_data_key";

    /**
     * Popup type codes read from HandleCmdEntity.getPopupType(); they decide the layout, the
     * countdown length, the ringtone and what each button and the timeout send.
     */
    public static final int TYPE_BE_INVITED         = 101;              /* 被邀请 */
    public static final int TYPE_APPLY_JOIN         = 102;              /* 申请加入 */
    public static final int TYPE_CONF_START         = 103;              /* 会议开始 */
    public static final int TYPE_ALERT_PERMISSION   = 104;              /* 提醒权限 */
    public static final int TYPE_VIDEO_CALL         = 105;              /* 接受呼叫 */
    public static final int TYPE_VIDEO_CALL_INVITE  = 106;              /* 视频调度 */
    public static final int TYPE_AUDIO_CALL         = 107;              /* 呼叫 */
    public static final int TYPE_VOICE_CALL_INVITE  = 108;              /* 语音调度 */
    public static final int TYPE_DIALOG_CALL        = 110;              /* 对话呼叫 */
    public static final int TYPE_IM_ALERTING_NOTIFY = 201;              /* IM告警 */


    /**
     * Copied from the entity in initData and tested by the handler, click, timeout, finish and
     * back-key code, so it must be set before initAction starts any timer.
     */
    private int type;                                                   /* 此窗口的类型 */
    private String intentStr;
    private String detailStr;                                           /* 详细描述 */
    private String titleStr;                                            /* 标题描述 */

    private TextView titleText;
    private TextView detailText;
    private Button btnOK;
    private Button btnCancel;
    private Button btnOkForBelow;
    private TextView timeoutText;
    private LinearLayout linearLayout1;
    private LinearLayout dialogCallLinearLayout;
    /**
     * When true the OK/Cancel pair is hidden, one OK button is shown instead, and the countdown is
     * written on that button.
     */
    private boolean below;
    /**
     * Set for incoming video/audio calls and for outgoing call invites; it selects the phone ring,
     * blocks the back key and lets event 302 close the popup.
     */
    private boolean bVideoCall;                                           /* 是否为视频呼叫 */

    /**
     * Seconds left on the countdown: 25 by default, 15 for dialog calls and 29 for invites. With
     * 25, the ticks show 25 down to 1, and the timer run at about 25 s finds 0 and queues message
     * 2 ahead of that tick's update.
     */
    private int time = 25;
    /**
     * Seconds elapsed, counted up alongside time; only dialog calls display it.
     */
    private int timeCount = 0;
    private Timer timer;
    /**
     * Static so every IM alert popup shares one repeating vibration instead of stacking several.
     */
    private static Timer vibrateTimer;
    private static Vibrator vibrator;
    private MCUApplication mcu;
    private SoundPool soundPool;
    private HandleCmdEntity hCmdEntity = null;
    private Gson gson;
    /**
     * Open popups other than permission reminders that share the ring; only the first creates the
     * sound and only the last releases it.
     */
    public static int bellInstanceCount = 0;

    /**
     * One fixed ID for all popups, so each new popup replaces the previous notification;
     * notificationInstanceCount counts how many popups have posted it.
     */
    private final int Notification_ID = 1235;
    private static int notificationInstanceCount = 0;
    private NotificationManager mNotificationManager;

    /**
     * Created with the activity on the main thread, so messages sent from the Timer thread are
     * handled there and can touch views: what 1 is a one-second tick, what 2 is the timeout.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Types other than these five show the remaining seconds in a button label,
                    // for example the cancel label followed by (25); with below set the number
                    // goes on the single OK button instead.
                    if (PopupGroupActivity.this.type != TYPE_BE_INVITED &&
                            PopupGroupActivity.this.type != TYPE_CONF_START &&
                            PopupGroupActivity.this.type != TYPE_DIALOG_CALL &&
                            PopupGroupActivity.this.type != TYPE_VIDEO_CALL &&
                            PopupGroupActivity.this.type != TYPE_AUDIO_CALL) {
                        if (PopupGroupActivity.this.below) {
                            PopupGroupActivity.this.btnOkForBelow.setText(getString(R.string.BW_OK) + "(" + time + ")");
                        } else {
                            PopupGroupActivity.this.btnCancel.setText(getString(R.string.BwCancel) + "(" + time + ")");
                        }
                    }
                    // Dialog calls show elapsed time as 00:ss, padded under ten, so timeCount 7
                    // shows 00:07 and 12 shows 00:12.
                    if (PopupGroupActivity.this.type == TYPE_DIALOG_CALL) {
                        if (PopupGroupActivity.this.timeCount < 10) {
                            PopupGroupActivity.this.timeoutText.setText("00:0" + timeCount);
                        } else {
                            PopupGroupActivity.this.timeoutText.setText("00:" + timeCount);
                        }
                    }
                    timeCount++;
                    time--;
                    break;
                case 2:
                    // Stops further ticks before overTimeAction sends its reply, since some types
                    // keep the popup open afterwards.
                    timer.cancel();
                    overTimeAction();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any component can broadcast this action to close every open popup, because each instance
     * registers the receiver in register().
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("mcu.finish.popupGroupActivity")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the popup appear over the lock screen and switch the screen on, so an incoming
        // request is seen on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_popup_group);
        mcu = (MCUApplication) getApplicationContext();
        // Registered before the entity is parsed; finish is the only place that unregisters, so
        // each close path must run through finish.
        EventBus.getDefault().register(this);
        intentStr = getIntent().getStringExtra(PopupGroupActivity.INTENT_KEY);
        mcu.getMcuShareDate().setLastPopupGroupIntentStr(intentStr);
        // Order matters: views must exist before initData fills them, and initData may rebind
        // btnOK and btnCancel to the call layout's buttons, so initAction must attach listeners
        // after it.
        register();
        initView();
        initData();
        initAction();
    }

    /**
     * Closes the popup when a session notification reports that the conference whose ID matches
     * this popup's base info has stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfEventBean msg) {
        if (msg.getSubMethod() == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP && msg.getType() == ConfManager.SessionNotify) {
            if (((String) msg.getDataObjects()[0]).equals(hCmdEntity.getBaseInfo().szID)) {
                finish();
            }
        }
    }

    /**
     * Outside events that end the request: 205 carries an IM message whose control message ID is
     * compared with the entity's long parameter, 207 always closes, and 302 closes any popup with
     * bVideoCall set, first hanging up if it is an incoming call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage msg) {
        switch (msg.getMessageType()) {
            case 205:
                if (((BVCU_IM_Msg) msg.getObjectArray()[0]).stCtrl.iMsgID == hCmdEntity.getLongParam()) {
                    finish();
                }
                break;
            case 207:
                finish();
                break;
            case 302:
                if (bVideoCall) {
                    if ((type == TYPE_VIDEO_CALL || type == TYPE_AUDIO_CALL)) {
                        try {
                            // New-style calls are ended by resending the call with code Bye and
                            // result 0; older open-dialog requests are answered with result
                            // -65536, the same value the cancel button uses.
                            if (hCmdEntity.isNewAVCall()) {
                                // The JSON round trip turns whatever pData holds after the entity
                                // was parsed into the concrete call type, so its code can be set
                                // before resending.
                                String temAVCall = gson.toJson(hCmdEntity.getCmd().stMsgContent.pData);
                                BVCU_IM_AVCall avCall = gson.fromJson(temAVCall, BVCU_IM_AVCall.class);
                                avCall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Bye;
                                hCmdEntity.getCmd().stMsgContent.pData = avCall;
                                mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);
                            } else {
                                String temOpenDialog = gson.toJson(hCmdEntity.getCmd().stMsgContent.pData);
                                hCmdEntity.getCmd().stMsgContent.pData = gson.fromJson(temOpenDialog, BVCU_PUCFG_OpenDialog.class);
                                mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), -65536);
                            }
                        } catch (Exception e) {
                            // A failure to send is only logged; the popup still closes below.
                            Log.w(TAG, "" + e.toString());
                        }
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        titleText = findViewById(R.id.popup_group_activity_title_text);
        detailText = findViewById(R.id.popup_group_activity_detail_text);
        btnOK = findViewById(R.id.popup_group_activity_ok_btn);
        btnCancel = findViewById(R.id.popup_group_activity_cancel_btn);
        btnOkForBelow = findViewById(R.id.popup_group_activity_ok_btn_for_below);
        linearLayout1 = findViewById(R.id.popup_group_activity_layout2);
        dialogCallLinearLayout = findViewById(R.id.popup_group_activity_dialog_call_layout);
        timeoutText = findViewById(R.id.popup_group_activity_time_out_text);
    }

    private void initData() {
        gson = new Gson();
        // Every later step reads this entity, so intentStr must hold the JSON under INTENT_KEY
        // when the activity starts.
        hCmdEntity = gson.fromJson(intentStr, HandleCmdEntity.class);
        type = hCmdEntity.getPopupType();
        detailStr = hCmdEntity.getDetailStr();
        titleStr = hCmdEntity.getTitleStr();
        titleText.setText(titleStr);
        detailText.setText(detailStr);
        below = hCmdEntity.isBelow();
        // The three buttons keep their listeners whatever is visible, so the single OK button
        // counts as OK in onClick.
        if (below) {
            btnOK.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnOkForBelow.setVisibility(View.VISIBLE);
        }
        switch (type) {
            case TYPE_DIALOG_CALL:
                // Dialog calls get a 15-second countdown and the call layout; btnOK and btnCancel
                // are rebound to its call and hang-up buttons, so the ID checks in onClick compare
                // against these instead.
                time = 15;
                linearLayout1.setVisibility(View.GONE);
                dialogCallLinearLayout.setVisibility(View.VISIBLE);
                btnOK = findViewById(R.id.popup_group_activity_call_btn);
                btnCancel = findViewById(R.id.popup_group_activity_hang_up_btn);
                btnOK.setText("");
                btnCancel.setText("");
                break;
            // Incoming calls use the same call layout without the elapsed-time text and without
            // the countdown label, but the timer still runs from 25 and ends in a no-answer reply.
            case TYPE_VIDEO_CALL:
            case TYPE_AUDIO_CALL:
                bVideoCall = true;
                linearLayout1.setVisibility(View.GONE);
                dialogCallLinearLayout.setVisibility(View.VISIBLE);
                timeoutText.setVisibility(View.GONE);
                btnOK = findViewById(R.id.popup_group_activity_call_btn);
                btnCancel = findViewById(R.id.popup_group_activity_hang_up_btn);
                btnOK.setText("");
                btnCancel.setText("");
                break;
            // For call invites only the cancel button stays, with a 29-second countdown, and the
            // caller name is stored in AudioCallActivity.inCallName.
            case TYPE_VIDEO_CALL_INVITE:
            case TYPE_VOICE_CALL_INVITE:
                btnOK.setVisibility(View.GONE);
                bVideoCall = true;
                AudioCallActivity.inCallName = titleStr;
                time = 29;
                break;
            default:
                break;
        }

        // Posted after the type is known; finish decrements the counter this increments.
        showNotification(titleStr, detailStr);

        // 接收到对话呼叫则刷一下会话
        if (dialogCallLinearLayout.getVisibility() == View.VISIBLE &&
            hCmdEntity.getCmd() != null && !TextUtils.isEmpty(hCmdEntity.getCmd().szSourceID)) {
            mcu.getChatHandler().checkAddToConversationList(hCmdEntity.getCmd().szSourceID);
        }
    }

    /**
     * Starts looping playback (loop -1) at full volume on both channels once loading ends, and
     * stores the stream ID in the application so another popup or the last finish can stop it.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        int streamId = soundPool.play(1, 1, 1, 0, -1, 1);
        mcu.setSoundPoolID(streamId);
    }

    private void initAction() {
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnOkForBelow.setOnClickListener(this);
        // IM alerts get red detail text and vibration instead of a countdown, so they stay until a
        // button, broadcast or event closes them.
        if (type == TYPE_IM_ALERTING_NOTIFY) {
            detailText.setTextColor(getResources().getColor(R.color.bw_red));
            vibrateInstanceCount++;
            // Only the first concurrent IM alert starts vibration; every 3 s the timer reissues
            // the pattern wait 500 ms, buzz 1000 ms, wait 2000 ms, buzz 1000 ms, repeating from
            // index 2.
            if (vibrateInstanceCount <= 1) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.cancel();
                vibrateTimer = new Timer();
                vibrateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        vibrator.vibrate(new long[]{500, 1000, 2000, 1000}, 2);
                    }
                }, 0, 3000);
            }
        } else {
            // Ticks every second from the start; once time reaches 0 it queues the timeout and
            // still queues a tick on the same run.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (time <= 0) {
                        handler.sendEmptyMessage(2);
                    }
                    handler.sendEmptyMessage(1);
                }
            }, 0, 1000);
        }
        // Permission reminders are silent and are left out of bellInstanceCount, which is why
        // finish skips them as well.
        if (type != TYPE_ALERT_PERMISSION) {
            synchronized (bellInstanceLock) {
                bellInstanceCount++;
                // Taken before the early return so a second popup still holds the shared pool,
                // which finish needs if it closes last.
                soundPool = mcu.getSoundPool();
                // Later popups only join the count and leave the ring started by the first one
                // playing.
                if (bellInstanceCount > 1) {
                    return;
                }
                // Calls ring with the phone ring, IM alerts with the alert sound and all others
                // with the join sound; playback starts in onLoadComplete.
                if (soundPool == null) {
                    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
                    soundPool.setOnLoadCompleteListener(this);
                    mcu.setSoundPool(soundPool);
                    if (bVideoCall) {
                        soundPool.load(this, R.raw.phonering, 1);
                    } else if (type == TYPE_IM_ALERTING_NOTIFY) {
                        soundPool.load(this, R.raw.alerting_notify, 1);
                    } else {
                        soundPool.load(this, R.raw.dispatch_join, 1);
                    }
                } else {
                    // A pool left in the application from earlier is stopped and released before a
                    // new one is made for the new sound.
                    soundPool.stop(mcu.getSoundPoolID());
                    soundPool.release();
                    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
                    soundPool.setOnLoadCompleteListener(this);
                    mcu.setSoundPool(soundPool);
                    if (bVideoCall) {
                        soundPool.load(this, R.raw.phonering, 1);
                    } else if (type == TYPE_IM_ALERTING_NOTIFY) {
                        soundPool.load(this, R.raw.alerting_notify, 1);
                    } else {
                        soundPool.load(this, R.raw.dispatch_join, 1);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        BVCU_IM_AVCall avCall;
        String temAVCall;
        String temOpenDialog;
        // btnOkForBelow is checked here as well, so the single OK shown with below takes the same
        // path as OK.
        if (v.getId() == btnOK.getId() || v.getId() == btnOkForBelow.getId()) {
            switch (type) {
                case TYPE_VIDEO_CALL:
                case TYPE_AUDIO_CALL:
                    // Answering a new-style call sends it back with code Answer, channel 0 and
                    // stream direction 0x0C for audio or 0x0F for video; older requests are resent
                    // unchanged as an open dialog with result 0.
                    temAVCall = gson.toJson(hCmdEntity.getCmd().stMsgContent.pData);
                    if (hCmdEntity.isNewAVCall()) {
                        avCall = gson.fromJson(temAVCall, BVCU_IM_AVCall.class);
                        avCall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Answer;
                        avCall.iChannelIndex = 0;
                        if (type == TYPE_AUDIO_CALL) {
                            avCall.iStreamDir = 0x0C;
                        } else {
                            avCall.iStreamDir = 0x0F;
                        }
                        hCmdEntity.getCmd().stMsgContent.pData = avCall;
                    } else {
                        hCmdEntity.getCmd().stMsgContent.pData = gson.fromJson(temAVCall, BVCU_PUCFG_OpenDialog.class);
                    }
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);
                    // After the answer is sent, the audio or video call screen opens in a new task
                    // with the same extras, taken from the entity.
                    String targetID = hCmdEntity.getID();
                    if (type == TYPE_AUDIO_CALL) {
                        Intent intent = new Intent(PopupGroupActivity.this, AudioCallActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("targetID", targetID);
                        intent.putExtra("name", titleStr);
                        intent.putExtra("active", false);
                        intent.putExtra("applierID", hCmdEntity.getCmd().iSourceID);
                        intent.putExtra("targetUserName", (String) hCmdEntity.getObject());
                        intent.putExtra("callID", hCmdEntity.getCallID());
                        intent.putExtra("channelIndex", hCmdEntity.getChannelIndex());
                        intent.putExtra("mediaDir", hCmdEntity.getMediaDir());
                        intent.putExtra("newAvCall", hCmdEntity.isNewAVCall());
                        startActivity(intent);
                    } else {
                        //开始视频通话
                        Intent intent = new Intent(PopupGroupActivity.this, VideoCallActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("targetID", targetID);
                        intent.putExtra("name", titleStr);
                        intent.putExtra("active", false);
                        intent.putExtra("applierID", hCmdEntity.getCmd().iSourceID);
                        intent.putExtra("targetUserName", (String) hCmdEntity.getObject());
                        intent.putExtra("callID", hCmdEntity.getCallID());
                        intent.putExtra("channelIndex", hCmdEntity.getChannelIndex());
                        intent.putExtra("mediaDir", hCmdEntity.getMediaDir());
                        intent.putExtra("newAvCall", hCmdEntity.isNewAVCall());
                        startActivity(intent);
                    }
                    break;
                // The join time is recorded under the conference ID; once the countdown has run
                // out (the timeout keeps this popup open) OK joins directly with an empty password
                // and alias instead of answering the invitation.
                case TYPE_BE_INVITED:
                    mcu.getJoinConfTimeList().put(hCmdEntity.getBaseInfo().szID, System.currentTimeMillis());
                    if (time <= 0) {
                        //直接加入异域会议
                        BVCU_Conf_Participator_Join confIn = new BVCU_Conf_Participator_Join();
                        confIn.szPassword = "";
                        confIn.szAliasName = "";
                        IMControl.confParticipatorJoin(hCmdEntity.getBaseInfo().szID, confIn);
                    } else {
                        // The invitation is answered with the participator info carried in pNext,
                        // then the conference is added to the user's list, events 602 and 601 are
                        // posted and the conference data for DispatchActivity.joinOtherConfID is
                        // fetched again.
                        temOpenDialog = gson.toJson(hCmdEntity.getCmd().stMsgContent.pNext.pData);
                        hCmdEntity.getCmd().stMsgContent.pData = gson.fromJson(temOpenDialog, BVCU_Conf_Participator_Info.class);
                        mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);
                        Toast.makeText(this, getString(R.string.Dispatch_join_successfully), Toast.LENGTH_SHORT).show();
                        ConfObserver.baseInfoAddToWithMe(hCmdEntity.getBaseInfo());                       //主动加入异域，添加到了所在组织中
                        EventBus.getDefault().post(new EventBusMessage(602));
                        IMControl.getConfBaseInfo(DispatchActivity.joinOtherConfID);
                        IMControl.getConfInfo(DispatchActivity.joinOtherConfID);
                        EventBus.getDefault().post(new EventBusMessage(601));
                    }
                    break;
                case TYPE_APPLY_JOIN:
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);
                    break;
                case TYPE_CONF_START:
                    // The reply is sent only while the countdown is still running, but message 112
                    // with the base info goes to the connection handler on every OK, including
                    // after the timeout.
                    if (time > 0) {
                        mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);
                    }
                    BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 112, hCmdEntity.getBaseInfo());
                    break;
                case TYPE_ALERT_PERMISSION:
                    // 跳转到本应用的设置详情页
                    try {
                        // Opens this app's detail settings page; if no activity handles it, a
                        // toast asks the user to go there by hand.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, 44);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.Dispatch_jump_failed_please_proceed_manually), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case TYPE_IM_ALERTING_NOTIFY:
                    // Builds a one-message batch with operation 1, message type 12 and the alert's
                    // message ID, sends it to the entity's ID and posts event 206 carrying the
                    // send result.
                    BVCU_IM_Msgs msgs = new BVCU_IM_Msgs();
                    msgs.iCount = 1;
                    msgs.im_Msg = new BVCU_IM_Msg[msgs.iCount];
                    msgs.im_Msg[0] = new BVCU_IM_Msg();
                    BVCU_IM_IMCtrl ctrl = new BVCU_IM_IMCtrl();
                    ctrl.iOperate = 1;
                    ctrl.iMsgID = hCmdEntity.getLongParam();
                    msgs.im_Msg[0].stCtrl = ctrl;
                    msgs.im_Msg[0].iType = 12;
                    int ret = IMControl.sendMsgs(hCmdEntity.getID(), msgs, -1);
                    EventBus.getDefault().post(new EventBusMessage(206,
                            new Object[]{ret, 8, 1, hCmdEntity.getID()}));
                    break;
                // Dialog calls only report the choice through EventBus: 2401 for call, 2402 for
                // hang up, and the timeout also posts 2402.
                case TYPE_DIALOG_CALL:
                    EventBus.getDefault().post(new EventBusMessage(2401));
                    break;
                // The OK button is hidden for invites, so nothing is sent here.
                case TYPE_VIDEO_CALL_INVITE:
                case TYPE_VOICE_CALL_INVITE:
                    break;
                default:
                    break;
            }
        } else if (v.getId() == btnCancel.getId()) {
            switch (type) {
                // Rejecting a new-style call resends it with code Reject and result 0; older
                // requests get result -65536.
                case TYPE_VIDEO_CALL:
                case TYPE_AUDIO_CALL:
                    temAVCall = gson.toJson(hCmdEntity.getCmd().stMsgContent.pData);
                    if (hCmdEntity.isNewAVCall()) {
                        avCall = gson.fromJson(temAVCall, BVCU_IM_AVCall.class);
                        avCall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Reject;
                        hCmdEntity.getCmd().stMsgContent.pData = avCall;
                        mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);
                    } else {
                        hCmdEntity.getCmd().stMsgContent.pData = gson.fromJson(temAVCall, BVCU_PUCFG_OpenDialog.class);
                        mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), -65536);
                    }
                    break;
                case TYPE_CONF_START:
                    // A refused conference start also dismisses the audio-join dialog of the
                    // new-message screen when one is open.
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), -65536);
                    if (mcu.getNewMsgActivity() != null) {
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_CONF_AUDIO_JOIN_DIALOG_DISMISS);
                    }
                    break;
                case TYPE_DIALOG_CALL:
                    EventBus.getDefault().post(new EventBusMessage(2402));
                    break;
                case TYPE_BE_INVITED:
                case TYPE_APPLY_JOIN:
                    //拒绝异域会议
                    temOpenDialog = gson.toJson(hCmdEntity.getCmd().stMsgContent.pNext.pData);
                    hCmdEntity.getCmd().stMsgContent.pData = gson.fromJson(temOpenDialog, BVCU_Conf_Participator_Info.class);
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), -65536);
                    break;
                case TYPE_VIDEO_CALL_INVITE:
                case TYPE_VOICE_CALL_INVITE:
                    // Cancelling an invite ends a new-style call with Bye, or sends the older
                    // open-dialog call command with 0.
                    if (hCmdEntity.isNewAVCall()) {
                        cancelNewAvCall();
                    } else {
                        IMControl.sendOpenDialogAvCallCmd(hCmdEntity.getID(), 0, (String) hCmdEntity.getObject());
                    }
                    break;
            }
        }
        // timer is null for IM alert popups, so the exception this throws is caught; every click
        // then closes the popup.
        try {
            timer.cancel();
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Builds a fresh Bye rather than reusing the entity's command, using the entity's call ID and
     * its object as the user; the stream direction is 0x0C for voice invites and 0x0F for video
     * invites, and 0 for any other type.
     */
    private void cancelNewAvCall() {
        int streamDir = 0;
        BVCU_IM_AVCall avCall = new BVCU_IM_AVCall();
        avCall.szCallID = hCmdEntity.getCallID();
        avCall.szID = "";
        avCall.szUser = (String) hCmdEntity.getObject();
        avCall.iChannelIndex = 0;
        if (type == TYPE_VOICE_CALL_INVITE) {
            streamDir = 0x0C;
        } else if (type == TYPE_VIDEO_CALL_INVITE) {
            streamDir = 0x0F;
        }
        avCall.iStreamDir = streamDir;
        avCall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Bye;
        IMControl.sendAVCallCmd(avCall);
    }

    /**
     * The timeout reply depends on the type: incoming new-style calls send NoAnswer, older ones
     * send result -65516, dialog calls post 2402 and invites hang up as Cancel does.
     */
    private void overTimeAction() {
        switch (type) {
            case TYPE_VIDEO_CALL:
            case TYPE_AUDIO_CALL:
                String temAVCall = gson.toJson(hCmdEntity.getCmd().stMsgContent.pData);
                if (hCmdEntity.isNewAVCall()) {
                    BVCU_IM_AVCall avCall = gson.fromJson(temAVCall, BVCU_IM_AVCall.class);
                    avCall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_NoAnswer;
                    hCmdEntity.getCmd().stMsgContent.pData = avCall;
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);
                } else {
                    hCmdEntity.getCmd().stMsgContent.pData = gson.fromJson(temAVCall, BVCU_PUCFG_OpenDialog.class);
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), -65516);
                }
                break;
            case TYPE_DIALOG_CALL:
                EventBus.getDefault().post(new EventBusMessage(2402));
                break;
            case TYPE_VOICE_CALL_INVITE:
            case TYPE_VIDEO_CALL_INVITE:
                if (hCmdEntity.isNewAVCall()) {
                    cancelNewAvCall();
                } else {
                    IMControl.sendOpenDialogAvCallCmd(hCmdEntity.getID(), 0, (String) hCmdEntity.getObject());
                }
                break;
            default:
                break;
        }

        // Invitations and conference starts stay open after the timeout so a later OK can take
        // their time <= 0 branches; every other type closes.
        switch (type) {
            case TYPE_BE_INVITED:
            case TYPE_CONF_START:
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Every close path runs through here: buttons, timeout, the finish broadcast and EventBus
     * events, so shared resources are released in one place.
     */
    @Override
    public void finish() {
        super.finish();
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
            // registered; the exception is ignored.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            ;
        }

        if (type != TYPE_ALERT_PERMISSION) {
            synchronized (bellInstanceLock) {
                // The last ringing popup stops the stored stream and releases the pool; the
                // application's reference is cleared only if it still points to this pool, so a
                // newer one is kept.
                --bellInstanceCount;
                if (bellInstanceCount <= 0) {
                    soundPool.stop(mcu.getSoundPoolID());
                    soundPool.release();
                    if (mcu.getSoundPool() == soundPool) {
                        mcu.setSoundPool(null);
                    }
                }
            }
            if (type == TYPE_IM_ALERTING_NOTIFY) {
                // The last IM alert cancels the shared vibration timer and vibrator and clears
                // both so the next alert starts fresh.
                --vibrateInstanceCount;
                if (vibrateInstanceCount <= 0) {
                    if (vibrateTimer != null) {
                        vibrateTimer.cancel();
                        vibrateTimer = null;
                    }
                    if (vibrator != null) {
                        vibrator.cancel();
                        vibrator = null;
                    }
                }
            }
        }
        // With two popups open the count is 2; the first to close leaves the shared notification
        // up and the second removes it.
        if (--notificationInstanceCount <= 0) {
            mNotificationManager.cancel(Notification_ID);
        }
    }

    /**
     * Registers the finish broadcast receiver; finish unregisters it.
     */
    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mcu.finish.popupGroupActivity");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 显示弹窗对应的通知，点击时发送广播
     *
     * @param title   标题
     * @param content 内容
     */
    private void showNotification(String title, String content) {
        // Shared ID for the builder and for the channel made in createNotifChannel.
        final String NOTIF_CHANNEL_ID = "com.mivibex.mcu";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(com.mivibex.lpr.R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content);

        builder.setTicker("New message");
        // Tapping does not remove the notification; it stays until the last popup cancels it in
        // finish.
        builder.setAutoCancel(false);

        // From Android O a notification needs a channel, so the builder names one and
        // createNotifChannel makes sure it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置通知渠道
            builder.setChannelId(NOTIF_CHANNEL_ID);
            createNotifChannel();
        }

        Intent intent = new Intent(PopupGroupActivity.this, PopGroupNotificationClickReceiver.class);
        // A tap sends a broadcast to PopGroupNotificationClickReceiver rather than opening an
        // activity.
        builder.setContentIntent(PendingIntent.getBroadcast(PopupGroupActivity.this, 0, intent, 0));

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationInstanceCount++;
        mNotificationManager.notify(Notification_ID, builder.build());
    }

    /**
     * 建通知渠道
     */
    private void createNotifChannel() {
        final String NOTIF_CHANNEL_ID = "com.mivibex.mcu";
        NotificationChannel notifChannel = new NotificationChannel(
                NOTIF_CHANNEL_ID, "MyApp events",
                NotificationManager.IMPORTANCE_LOW);

        notifChannel.setDescription("MyApp event controls");
        notifChannel.setShowBadge(false);
        // Low importance without a badge, and the content stays visible on the lock screen.
        notifChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notifManager =
                getSystemService(NotificationManager.class);
        notifManager.createNotificationChannel(notifChannel);
    }

    /**
     * Back is swallowed for calls, invites, IM alerts and dialog calls so they end only through a
     * button, the timeout or an outside event; other keys and other popups get the default
     * behaviour.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (bVideoCall) {
                    return true;
                } else if (type == TYPE_IM_ALERTING_NOTIFY || type == TYPE_DIALOG_CALL) {
                    return true;
                }
        }
        return super.onKeyUp(keyCode, event);
    }
}
