/*
 * Shows a non-cancellable prompt whose buttons, sound and window type depend on one of the TYPE
 * codes: conference invite, join request and dispatch entry notices (11, 22, 33), or local alerts
 * for permissions, leaving the full call, exiting the app and factory reset. onCreate builds the
 * view and starts a one-second Timer whose task posts to handler, which counts down the Cancel
 * label and runs overTimeAction once time reaches zero. For the three conference types, show
 * starts a looping ring through a SoundPool kept on the application, and dismiss stops it. Every
 * button click runs its type's action, cancels the timer and dismisses.
 */
package com.mivibex.dispatch.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.IniManage;
import com.mivibex.common.ShareKey;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 调度相关的提示对话框（会议邀请、申请加入、退出、恢复出厂设置等）
 */
public class PopupGroupDialog extends Dialog implements View.OnClickListener, SoundPool.OnLoadCompleteListener {

    private static final String TAG = "PopupGroupDialog";

    /**
     * Types 11, 22 and 33 are the conference prompts: only they get the system alert window type
     * on Android 6.0 and later and the ring started in show; the other codes are local alerts.
     */
    public final static int TYPE_BE_INVITED = 11;// 紧急发起会议被邀请

    public final static int TYPE_APPLY_JOIN = 22;// 申请加入会议

    public final static int TYPE_CONF_START = 33;// 有调度指定进入会议通知

    /**
     * Also used as the request code when OK opens the app's settings page through
     * startActivityForResult.
     */
    public final static int TYPE_ALERT_PERMISSION = 44;// 提示没有相册/麦克风/短信/电话 权限，需要手动到设置里面开启

    public final static int TYPE_ALERT_EXIT_GROUP = 55;// 提示退出全呼

    public final static int TYPE_ALERT_EXIT_APP = 66;// 提示退出马存 第一次

    /**
     * OK does the same as for TYPE_ALERT_EXIT_APP, but onCreate also shows the custom button,
     * which sends the main activity's task to the back instead of exiting.
     */
    public final static int TYPE_ALERT_EXIT_APP_2 = 67;// 提示退出马存 第二次

    public final static int TYPE_ALERT_FACTORY = 77;// 提示恢复出厂设置

    /**
     * Unlike TYPE_ALERT_FACTORY, which only sets a flag in the shared data, OK here runs
     * reSetConfig to clear the stored auth values and delete the auth ini files.
     */
    public final static int TYPE_ALERT_FACTORY_AUTH = 88;// 提示恢复出厂设置

    /**
     * The application object holds the shared SoundPool and its stream id, so a newer prompt can
     * stop an older prompt's ring; it also provides the connection used for HandleCmd.
     */
    private MCUApplication mcu;

    /**
     * dismiss casts this to Activity, and the permission branch casts it to PrimaryActivity.
     */
    private Context context;

    private Button btnOK, btnCancel, btnCustom;

    private View btnCustomView;

    private LinearLayout layout;

    private TextView titleText, detailText;

    private String detailStr;

    private int type;

    private SoundPool soundPool;

    private Timer timer;

    /**
     * Seconds left; message 1 decrements it on the main thread, and the timer thread reads it to
     * decide when to post message 2.
     */
    private int time = 30;// 超时时间【s】

    /**
     * Read only by the conference types and by TYPE_ALERT_EXIT_GROUP; the other types never touch
     * it.
     */
    private HandleCmdEntity hCmdEntity = null;

    private SharedTools sharedTools;//马存和工程设置时sharedTool的key区分
    /**
     * Store opened with ShareKey.SHARED_AUTH; reSetConfig blanks the same two keys here and in
     * sharedTools.
     */
    private SharedTools sharedToolsAuth;
    public PopupGroupDialog(Context context, String detailStr, int type, HandleCmdEntity hCmdEntity) {
        super(context, R.style.bw_dialog);
        mcu = (MCUApplication) context.getApplicationContext();
        this.detailStr = detailStr;
        this.type = type;
        this.hCmdEntity = hCmdEntity;
        this.context = context;
        sharedTools = new SharedTools(mcu);
        sharedToolsAuth = new SharedTools(mcu, ShareKey.SHARED_AUTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatch_dialog_join_group);
        // Blocks back-key dismissal, so the prompt closes only through a button or the timeout.
        setCancelable(false);

        //android 6.0及以上，对话框窗口类型
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Local alert types keep the default window type on 6.0 and later; the conference
            // prompts use the system alert type so they can appear over other apps.
            if (type != TYPE_ALERT_PERMISSION &&
                    type != TYPE_ALERT_EXIT_GROUP &&
                    type != TYPE_ALERT_EXIT_APP &&
                    type != TYPE_ALERT_EXIT_APP_2 &&
                    type != TYPE_ALERT_FACTORY &&
                    type != TYPE_ALERT_FACTORY_AUTH)
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);//TYPE_SYSTEM_ALERT
        } else {
            // Below 6.0 this applies to every type, local alerts included.
            if (!Utils.isMIUI(context))//非MIUI系统才设置窗口类型
                getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }

        layout = findViewById(R.id.dispatch_dialog_join_group_layout);
        btnOK = findViewById(R.id.dispatch_dialog_join_group_btn_OK);
        btnCancel = findViewById(R.id.dispatch_dialog_join_group_btn_cancel);
        btnCustom = findViewById(R.id.dispatch_dialog_join_group_btn_custom);
        btnCustomView = findViewById(R.id.dispatch_dialog_join_group_btn_custom_view);
        titleText = findViewById(R.id.dispatch_dialog_join_group_title_text);
        detailText = findViewById(R.id.dispatch_dialog_join_group_detail_text);

        detailText.setText(detailStr);

        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnCustom.setOnClickListener(this);

        // Optional device-specific width and height from the UI feature table; with null nothing
        // is resized.
        Integer[] changeViewSize = DeviceManager.getUIGlobalFeature(IUIFeature.PopupGroupDialog_layout_changeViewSize, null);
        if (changeViewSize != null) Utils.changeViewSize(layout, changeViewSize[0], changeViewSize[1]);

        // Ticks every second on a timer thread, so views are changed only through handler. With
        // time at 30, the first 30 ticks show (30) down to (1); the tick about 30 s in sees 0 and
        // posts 2 before 1, so the timeout runs first and the queued 1 only writes (0).
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                if (time <= 0) handler.sendEmptyMessage(2);

                handler.sendEmptyMessage(1);
            }
        }, 0, 1000);

        // Only the second exit prompt shows the custom button and its companion view, labelled
        // with the background option.
        if (type == TYPE_ALERT_EXIT_APP_2) {
            btnCustom.setVisibility(View.VISIBLE);
            btnCustomView.setVisibility(View.VISIBLE);
            btnCustom.setText(context.getString(R.string.Backstage));
        }

        // Only the first exit prompt replaces the layout's title.
        if (type == TYPE_ALERT_EXIT_APP) {
            titleText.setText(context.getString(R.string.QuitConfirmation));
        }
    }

    public void show() {
        // super.show runs onCreate on the first show, so the views and timer exist before the ring
        // starts.
        super.show();

        if (type != TYPE_ALERT_PERMISSION &&
                type != TYPE_ALERT_EXIT_GROUP &&
                type != TYPE_ALERT_EXIT_APP &&
                type != TYPE_ALERT_EXIT_APP_2 &&
                type != TYPE_ALERT_FACTORY &&
                type != TYPE_ALERT_FACTORY_AUTH) {
            // Before making a new pool, stops any pool another prompt left on the application on
            // its stored stream and releases it, so only one ring plays; both branches then load
            // dispatch_join and wait for onLoadComplete.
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
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Plays sample 1 at full left and right volume, priority 0, looping forever (-1) at normal
        // rate, then publishes the stream and pool on the application so dismiss or the next
        // prompt can stop them.
        int streamId = soundPool.play(1, 1, 1, 0, -1, 1);
        mcu.setSoundPoolID(streamId);
        mcu.setSoundPool(soundPool);
    }

    public void onClick(View view) {
        if (view.getId() == btnOK.getId()) {// 确定
            switch (type) {
                case TYPE_BE_INVITED:// 被呼
                    // Accepts by answering the command with 0, then passes the base info to
                    // ConfObserver, posts 602, requests base info and info for
                    // DispatchActivity.joinOtherConfID, and posts 601, in that order.
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);

                    ToastUtils.showToast(context, "加入成功!");
                    ConfObserver.baseInfoAddToWithMe(hCmdEntity.getBaseInfo());
                    EventBus.getDefault().post(new EventBusMessage(602));
                    IMControl.getConfBaseInfo(DispatchActivity.joinOtherConfID);
                    IMControl.getConfInfo(DispatchActivity.joinOtherConfID);
                    EventBus.getDefault().post(new EventBusMessage(601));
                    break;
                case TYPE_APPLY_JOIN:// 申请加入
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);
                    break;
                case TYPE_CONF_START:// 有调度进入会议通知
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), 0);
                    // After accepting, forwards the base info to the connection's handler as
                    // message 112.
                    BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 112, hCmdEntity.getBaseInfo());
                    break;
                case TYPE_ALERT_PERMISSION:// 提示是否跳转其他应用
                    try {
                        // 跳转到应用设置界面
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);

                        ((PrimaryActivity) context).startActivityForResult(intent, TYPE_ALERT_PERMISSION);
                    } catch (Exception e) {
                        ToastUtils.showToast(context, context.getString(R.string.Dispatch_jump_failed_please_proceed_manually));
                    }
                    break;
                case TYPE_ALERT_EXIT_GROUP:// 提示退出全呼
                    // Takes the conference ID from the base info, so this type needs hCmdEntity.
                    IMControl.confParticipatorExit(hCmdEntity.getBaseInfo().szID);//退出会议
                    break;
                case TYPE_ALERT_EXIT_APP:// 提示退出马存
                case TYPE_ALERT_EXIT_APP_2:// 提示退出马存
                    //上报服务器停止
                    BVLog.Info(BVLog.MessageType.STATUS, "MCP Stop");
                    // Logs the stop and runs the custom logout hook before calling
                    // exitApplication.
                    DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_LOGIN_LOGOUT_SERVER_OTHER_ACTION, false, "");
                    mcu.exitApplication();
                    break;
                case TYPE_ALERT_FACTORY:// 恢复出厂设置
                    BVLog.Info(BVLog.MessageType.ACTION, "ReSet(delete) common configuration.");
                    mcu.getMcuShareDate().setFactorySetting(true);
                    ToastUtils.showToast(context, context.getString(R.string.factorySettingSuccess));
                    break;
                case TYPE_ALERT_FACTORY_AUTH:// 恢复出厂设置
                    reSetConfig();
                    ToastUtils.showToast(context, context.getString(R.string.factorySettingSuccess));
                    break;
            }
        } else if (view.getId() == btnCancel.getId()) {// 取消
            switch (type) {
                case TYPE_BE_INVITED:// 被呼
                case TYPE_APPLY_JOIN:// 申请加入
                    // Declining sends the same command as OK with -65536 instead of 0.
                    mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), -65536);
                    break;
                case TYPE_CONF_START:// 有调度进入会议通知
                    mcu.getConnection().HandleCmd(
                            hCmdEntity.getCmd(),
                            hCmdEntity.getEvent(),
                            -65536);
                    // Also tells an open NewMessageActivity that the join prompt is closing;
                    // skipped when none is set.
                    if (null != mcu.getNewMsgActivity()) {
                        BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_CONF_AUDIO_JOIN_DIALOG_DISMISS);
                    }
                    break;
                default:
                    break;
            }
        } else if (view.getId() == btnCustom.getId()) {
            if (type == TYPE_ALERT_EXIT_APP_2) {
                if (mcu.getSixPalaceMainActivity() != null) {
                    mcu.getSixPalaceMainActivity().moveTaskToBack(false);
                }
            }
        }
        // Every button reaches this, so no timeout can fire after the user has chosen.
        try {
            timer.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dismiss();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    btnCancel.setText(context.getString(R.string.BwCancel) + "(" + time + ")");
                    time--;
                    break;
                case 2:
                    // Cancelled before overTimeAction so no later tick can post 2 again.
                    timer.cancel();
                    overTimeAction();
                    break;
            }
        }
    };

    // 超时动作
    private void overTimeAction() {
        // An unanswered invite or join request is closed without replying; an unanswered dispatch
        // entry notice is declined as Cancel would.
        switch (type) {
            case TYPE_BE_INVITED:// 被呼
            case TYPE_APPLY_JOIN:// 申请加入
                break;
            case TYPE_CONF_START:// 有调度进入会议通知
                mcu.getConnection().HandleCmd(hCmdEntity.getCmd(), hCmdEntity.getEvent(), -65536);
                if (null != mcu.getNewMsgActivity()) {
                    BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_CONF_AUDIO_JOIN_DIALOG_DISMISS);
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Closes the window only while the owning activity is not finishing, but the ring is stopped
     * in either case.
     */
    public void dismiss() {
        if (null != context) {
            Activity activity = (Activity) context;
            if (null != activity && !activity.isFinishing()) {
                super.dismiss();
            }
        }
        // Only the conference types made a pool in show; the application's reference is cleared
        // only if no newer prompt has replaced it with its own.
        if (type != TYPE_ALERT_PERMISSION &&
                type != TYPE_ALERT_EXIT_GROUP &&
                type != TYPE_ALERT_EXIT_APP &&
                type != TYPE_ALERT_EXIT_APP_2 &&
                type != TYPE_ALERT_FACTORY &&
                type != TYPE_ALERT_FACTORY_AUTH) {
            soundPool.stop(mcu.getSoundPoolID());
            soundPool.release();
            if (mcu.getSoundPool() == soundPool) {
                mcu.setSoundPool(null);
            }
        }
    }

    /**
     * 此处需要根据马存和工程设置来重置配置文件
     */
    private void reSetConfig() {
        //do reSet
        BVLog.Info(BVLog.MessageType.ACTION, "ReSet(delete) auth configuration.");
        // Blank strings overwrite the inner info and serial number in both the default store and
        // the auth store.
        sharedTools.setShareString("mcu_auth_inner_info", "");
        sharedTools.setShareString("mcu_auth_Serial_Number", "");
        sharedToolsAuth.setShareString("mcu_auth_inner_info", "");
        sharedToolsAuth.setShareString("mcu_auth_Serial_Number", "");
        // Each auth ini file is deleted only if it exists, and the delete result is only logged.
        String authPath = IniManage.getInstance(mcu).getAuthIniPath();
        String authPath2 = IniManage.getInstance(mcu).getAuthIniPath2();
        File file = new File(authPath);
        if (file.exists()) {
            Log.i(TAG, "delete authPath = " + file.delete());
        }
        File file2 = new File(authPath2);
        if (file2.exists()) {
            Log.i(TAG, "delete authPath2 = " + file2.delete());
        }
    }

}
