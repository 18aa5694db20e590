/*
 * Shows a non-cancelable alert dialog for a full call on one conference and drives joining,
 * speaking and leaving through the conference layer. The constructor builds and shows the dialog
 * and registers for EventBus events. The caller then sets the conference ID and receiver flag and
 * calls action(), which leaves a different open group conference and rejoins this one. A matching
 * type 502 event triggers an invite request. On the calling side, it also starts a 200 ms poll
 * that enables and auto-presses the speak button once the local participator status is 2.
 * Dismissal ends speaking, restores the previous conference ID, deletes the conference on the
 * calling side and asks to return to the previous conference.
 */
package com.mivibex.dispatch.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.conf.PlayConfBell;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullCallingDialog {

    private final String TAG = "FullCallingDialog";

    // 全呼已存在
    public static boolean exist;

    private Context context;

    /**
     * Group conference ID that was current when action() ran, written back on dismiss. It stays
     * empty if the dialog is dismissed before action(), so the last group ID becomes "".
     */
    private String tempLastConfID = "";

    private String confID;

    private AlertDialog alertDialog;

    /**
     * Stays false until the poll sees status 2. Until then a press only shows the waiting toast.
     */
    private boolean canSpeak = false;

    /**
     * When true, the speak button is hidden, cancelling is blocked while the creator's status is 2
     * or 3, and the poll, conference deletion and end-of-speak cleanup are skipped.
     */
    private boolean receiver = false;

    /**
     * True only after a start-speak post returned true and no end-speak post has succeeded since.
     * Dismissal uses it to decide whether speaking must be ended.
     */
    private boolean FCspeak = false;

    /**
     * Time in milliseconds of the last accepted speak press. Zero lets the first press through.
     */
    private long clickTime = 0;

    private final int CHECK_SPEAK_STATE = 1;

    private ImageButton speakBtn;

    private TextView speakerText;

    private ImageView speakerImage;

    private LinearLayout speakerLayout;

    private MCUApplication mcu;

    private ReceiveFullCallingActivity receiveFullCallingActivity;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this dialog, so
     * construction must happen on a thread with a Looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Re-posts itself every 200 ms until the local participator exists with status 2. It
            // then enables the button and simulates a press, which posts start-speak because
            // FCspeak is still false.
            if (msg.what == CHECK_SPEAK_STATE) {
                BVCU_Conf_Participator_Info myPInfo = ConfUtils.getMeParticipatorInfo(confID);
                boolean speakStatusOK = false;
                if (myPInfo == null) {
                    Log.w(TAG, "myPInfo is null!");
                    speakStatusOK = false;
                } else if (myPInfo.iStatus == 2) {
                    speakStatusOK = true;
                } else {
                    Log.w(TAG, "speak not ok!");
                    speakStatusOK = false;
                }

                if (!speakStatusOK) {
                    handler.sendEmptyMessageDelayed(CHECK_SPEAK_STATE, 200);
                } else {
                    speakBtn.setEnabled(true);
                    speakBtn.setImageResource(R.drawable.image_full_calling_gray);
                    canSpeak = true;
                    // Drops any check messages still queued, for example when two matching events
                    // each started a poll.
                    handler.removeMessages(CHECK_SPEAK_STATE);
                    speakBtn.performClick();
                }
            }
        }

    };

    /**
     * confID is still null here. A 502 event arriving before setConfID is ignored, because
     * equals(null) returns false.
     */
    public FullCallingDialog(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
        this.context = context;
        EventBus.getDefault().register(this);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_full_calling_view, null, false);
        speakBtn = (ImageButton) view.findViewById(R.id.dialog_full_calling_speak_btn);
        speakerText = (TextView) view.findViewById(R.id.dialog_full_calling_speaker_text);
        speakerLayout = (LinearLayout) view.findViewById(R.id.dialog_full_calling_speaker_layout);
        speakerImage = (ImageView) view.findViewById(R.id.dialog_full_calling_speaker_image);

        // Enabled only by the poll. On the receiving side it stays disabled and is hidden by
        // action().
        speakBtn.setEnabled(false);
        exist = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.FullCalling));
        builder.setView(view);
        builder.setNegativeButton(context.getString(R.string.BwCancel), null);
        alertDialog = builder.create();
        // Back and outside touches cannot close the dialog, so the negative button is the only way
        // out and its veto cannot be bypassed.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The button exists only after show(). Replacing its listener also replaces AlertDialog's
        // automatic dismiss, which is what lets the return below keep the dialog open.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (receiver) {
                            BVCU_Conf_Info confRoomInfo = PrimaryActivity
                                    .getConfInfoForID(confID);
                            if (confRoomInfo != null && confRoomInfo.pCreator != null) {
                                BVCU_Conf_Participator_Info pInfo = ConfUtils
                                        .getParticipatorInfoForName(confID,
                                                confRoomInfo.pCreator.szUserName);
                                // A receiver cannot leave while the conference creator's
                                // participator status is 2 or 3.
                                if (pInfo != null && (pInfo.iStatus == 2
                                        || pInfo.iStatus == 3)) {
                                    ToastUtils.showToast(context,
                                            context.getString(R.string.FullCallInProgressUnableToExit));
                                    return;
                                }
                            }
                        }
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(TAG, "FullCallingDialog onDismiss");
                // 发消息结束bell
                if (FCspeak && !receiver) {
                    // Posts end-speak, stops capture and recording, interrupts the speak delay
                    // thread, then plays the end bell.
                    ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak();
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                    AudioHelper.GetAudioHelper().stopRecordByCounter();
                    ConfSpeakPost.getConfSpeakPostInstance().interruptDelayThread();
                    PlayConfBell.playBell(context, R.raw.end);
                }
                EventBus.getDefault().unregister(FullCallingDialog.this);
                // Undoes the 9999 delay set in initAction.
                ConfSpeakPost.setDelayTime(-1);
                // Must precede the calling-side block and the return request below, because both
                // read the restored ID.
                mcu.setLastGroupConfID(tempLastConfID);
                exist = false;

                if (!receiver) {
                    // The caller records the restored previous conference, under its own user
                    // name, as the one to wait to rejoin, then deletes this conference.
                    mcu.getMcuShareDate().setWaitForJoinConfID(mcu.getLastGroupConfID());
                    mcu.getMcuShareDate().setWaitJoinConfIDForUserName(
                            mcu.getServerParam().szUserName);
                    int ret = IMControl.confDelete(confID);
                    Log.i(TAG, "FullCallingDialog confDelete:" + ret);
                }
                // Stops the poll so it cannot press the button of a dismissed dialog.
                handler.removeMessages(CHECK_SPEAK_STATE);
                if (receiveFullCallingActivity != null) {
                    receiveFullCallingActivity.finish();
                }
                if (!TextUtils.isEmpty(mcu.getLastGroupConfID())) {
                    BVCU_Conf_Participator_Info pInfo = ConfUtils.getMeParticipatorInfo(mcu
                            .getLastGroupConfID());
                    if (pInfo != null) {
                        int ret = IMControl.requestReturnConf(mcu.getLastGroupConfID(), pInfo);
                        Log.i(TAG, "returnToken:" + ret);
                    }
                }
            }
        });
        initAction();
    }

    /**
     * The 9999 delay stays in effect until dismissal resets it.
     */
    private void initAction() {
        ConfSpeakPost.setDelayTime(9999);
        speakBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canSpeak == false) {
                    ToastUtils.showToast(context, context.getString(R.string.waiting));
                    return;
                } else if (System.currentTimeMillis() - clickTime <= 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // The flag and icon change only when the post returns true, so a failed post
                // leaves the state as it was.
                if (FCspeak) {
                    if (ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak()) {
                        FCspeak = false;
                        speakBtn.setImageResource(R.drawable.image_full_calling_gray);
                    }
                } else {
                    if (ConfSpeakPost.getConfSpeakPostInstance().postStartSpeak()) {
                        FCspeak = true;
                        speakBtn.setImageResource(R.drawable.image_full_calling_color);
                    }
                }
            }
        });
    }

    /**
     * Reads confID and receiver, so setConfID and setReceiver must be called first.
     */
    public void action() {
        if (receiver) {
            speakBtn.setVisibility(View.GONE);
            speakerLayout.setVisibility(View.VISIBLE);
        }
        // Leaves the previous group conference only when it differs from this one and its base
        // status is 1.
        if (mcu.getLastGroupConfID() != null) {
            if (!mcu.getLastGroupConfID().equals(confID)) {
                BVCU_Conf_BaseInfo lastConfInfo = PrimaryActivity
                        .getBaseInfoForID(mcu.getLastGroupConfID());
                if (lastConfInfo != null
                        && lastConfInfo.iConfStatus == 1) {
                    int ret = IMControl.requestLeaveConf(mcu.getLastGroupConfID());
                    Log.i(TAG, "FullCallingDialog requestLeaveConf:" + ret);
                }
            }
        }
        BVCU_Conf_Participator_Info pInfo = ConfUtils.getMeParticipatorInfo(confID);
        // The previous ID is saved before joining, so onDismiss restores it whether or not
        // joining succeeds.
        tempLastConfID = mcu.getLastGroupConfID();
        // Only with an existing local participator record does it request return and make this
        // conference the last group conference.
        if (pInfo != null) {
            int ret2 = IMControl.requestReturnConf(confID, pInfo);
            Log.i(TAG, "FullCallingDialog requestReturnConf:" + ret2);
            mcu.setLastGroupConfID(confID);
        }
    }

    /**
     * Runs on the main thread. It reacts only to type 502 events whose first object matches this
     * conference's ID.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        if (event.getMessageType() == 502) {
            // Assumes the first array element is a BVCU_Conf_BaseInfo. Any other type throws
            // ClassCastException here.
            BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) event.getObjectArray()[0];
            if (baseInfo != null) {
                if (baseInfo.szID.equals(confID)) {
                    int ret2 = IMControl.requestInviteConf(confID);
                    Log.i(TAG, "FullCallingDialog requestInviteConf:" + ret2);
                    mcu.setBVCU_Conf_BaseInfo(baseInfo);
                    // Only the calling side polls for permission to speak, because the receiving
                    // side has no speak button.
                    if (!receiver) {
                        handler.sendEmptyMessage(CHECK_SPEAK_STATE);
                    }
                }
            }
        }
    }

    public String getConfID() {
        return confID;
    }

    public void setConfID(String confID) {
        this.confID = confID;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public void setReceiveFullCallingActivity(
            ReceiveFullCallingActivity receiveFullCallingActivity) {
        this.receiveFullCallingActivity = receiveFullCallingActivity;
    }

    public void setReceiver(boolean receiver) {
        this.receiver = receiver;
    }

    public TextView getSpeakerText() {
        return speakerText;
    }

    public ImageView getSpeakerImage() {
        return speakerImage;
    }

}
