/*
 * Shows a non-cancellable conference invite or dispatch entry notice with a single OK button that
 * counts down from 30 seconds. onCreate sets the view, a system-level window type and a one-second
 * Timer that posts to handler. show starts the looping ring through the application's shared
 * SoundPool, and dismiss stops it. The user can only press OK, which sends the server reply, or
 * wait for the timeout, which declines a dispatch entry notice and just closes an invite.
 */
package com.mivibex.dispatch.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 只带确定按钮的会议邀请/通知对话框
 */
public class PopupGroupForBelowDialog extends Dialog implements View.OnClickListener, SoundPool.OnLoadCompleteListener {

    /**
     * Same codes as in PopupGroupDialog; any other type gets no server action on OK or on timeout.
     */
    public final static int TYPE_BE_INVITED = 11;// 紧急发起会议被邀请
    public final static int TYPE_CONF_START = 33;// 有调度指定进入会议通知


    private MCUApplication mcu;
    private Context context;

    private Button btnOK;

    private TextView detailText;
    private String detailStr;
    private int type;

    private SoundPool soundPool;

    private Timer timer;
    private int time = 30;// 超时时间【s】

    /**
     * Read by both types on OK and by TYPE_CONF_START on timeout.
     */
    private HandleCmdEntity hCmdEntity = null;

    public PopupGroupForBelowDialog(Context context, String detailStr, int type, HandleCmdEntity hCmdEntity) {
        super(context, R.style.bw_dialog);
        mcu = (MCUApplication) context.getApplicationContext();
        this.detailStr = detailStr;
        this.type = type;
        this.hCmdEntity = hCmdEntity;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatch_dialog_join_group_for_below);
        setCancelable(false);

        // Every type gets the system alert type on 6.0 and later, and TYPE_TOAST below 6.0 with no
        // MIUI exception.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }

        btnOK = findViewById(R.id.dispatch_dialog_join_group_for_below_btn_OK);
        detailText = findViewById(R.id.dispatch_dialog_join_group_for_below_detail_text);

        detailText.setText(detailStr);

        btnOK.setOnClickListener(this);

        // Ticks every second on a timer thread; about 30 s in, time reaches 0, so message 2 runs
        // the timeout before the queued 1 writes (0).
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                if (time <= 0) handler.sendEmptyMessage(2);

                handler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    public void show() {
        super.show();

        // Stops the stream of any pool a previous prompt published and releases that pool, so only
        // one ring is active; the new pool is published in onLoadComplete.
        soundPool = mcu.getSoundPool();
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            soundPool.setOnLoadCompleteListener(this);
            soundPool.load(context, R.raw.dispatch_join, 1);
        } else {
            soundPool.stop(mcu.getSoundPoolID());
            soundPool.release();
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            soundPool.setOnLoadCompleteListener(this);
            soundPool.load(context, R.raw.dispatch_join, 1);
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Loops sample 1 forever at full volume and records the stream and pool on the application
        // for dismiss.
        int streamId = soundPool.play(1, 1, 1, 0, -1, 1);
        mcu.setSoundPoolID(streamId);
        mcu.setSoundPool(soundPool);
    }

    public void onClick(View view) {
        if (view.getId() == btnOK.getId()) {// 确定
            switch (type) {
                case TYPE_BE_INVITED:// 被呼
                    // Accepting answers with 0; the steps that follow match the invite path in
                    // PopupGroupDialog.
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);

                    ToastUtils.showToast(context, "加入成功!");
                    ConfObserver.baseInfoAddToWithMe(hCmdEntity.getBaseInfo());
                    EventBus.getDefault().post(new EventBusMessage(602));
                    IMControl.getConfBaseInfo(DispatchActivity.joinOtherConfID);
                    IMControl.getConfInfo(DispatchActivity.joinOtherConfID);
                    EventBus.getDefault().post(new EventBusMessage(601));
                    break;
                case TYPE_CONF_START:// 有调度进入会议通知
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);
                    BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 112, hCmdEntity.getBaseInfo());
                    break;
            }
        }
        // Runs for any click, so the timer stops before the dialog closes.
        try {
            timer.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dismiss();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The seconds left are shown on the OK label itself, then counted down.
                    btnOK.setText("确定" + "(" + time + ")");
                    time--;
                    break;
                case 2:
                    timer.cancel();
                    overTimeAction();
                    break;
            }
        }
    };

    // 超时动作
    private void overTimeAction() {
        switch (type) {
            case TYPE_BE_INVITED:// 被呼
                break;
            case TYPE_CONF_START:// 有调度进入会议通知
                // An unanswered dispatch entry notice is declined with -65536, and the message
                // screen is told that the prompt is closing.
                mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), -65536);
                if (null != mcu.getNewMsgActivity()) {
                    BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_CONF_AUDIO_JOIN_DIALOG_DISMISS);
                }
                break;
        }
        dismiss();
    }

    public void dismiss() {
        // This relies on show having set soundPool. On every close the ring is stopped and the
        // application's pool is cleared while it is still this dialog's.
        super.dismiss();
        soundPool.stop(mcu.getSoundPoolID());
        soundPool.release();
        if (mcu.getSoundPool() == soundPool) {
            mcu.setSoundPool(null);
        }
    }

}
