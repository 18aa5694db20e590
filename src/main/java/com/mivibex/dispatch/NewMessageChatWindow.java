package com.mivibex.dispatch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_AVCALL_CODE;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_IM_IMCtrl;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_IM_Notify;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.adapter.ChatMsgViewAdapter;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.usermanager.UserObserver;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天窗口：消息列表、输入栏和功能面板（图片、视频、位置、文件、呼叫、振铃提醒）。Like the
 * member and more windows it only holds views; messages are sent and kept by newMessageActivity,
 * whose mDataArrays the list shows. Picked photos, locations, files and videos come back to the
 * activity's onActivityResult with request codes 0 to 3.
 */
public class NewMessageChatWindow implements View.OnClickListener {

    /** 向前查询历史消息的天数 */
    private static final int HISTORY_DAYS = 30;
    /** 图片一次最多选择的张数 */
    private static final int MAX_SELECT_PHOTO = 9;

    private Context context;
    private NewMessageActivity newMessageActivity;
    private MCUApplication mcu;
    private View rootView;

    public ChatMsgViewAdapter mAdapter;
    public ListView mListView;
    public SwipeRefreshLayout msgSwipeRefreshLayout;
    public RelativeLayout disconnectedLayout;
    public TextView disConnectText;
    public EditText mEditTextContent;
    public ImageView callImage;
    public ImageView alertingImage;
    public TextView alertingTitleTextView;

    private ImageView closeImage;
    private TextView titleText;
    private ImageView scrollToBottomImage;
    private ImageView voiceImage;
    private ImageView moreImage;
    private RecordButton recordButton;
    private Button sendButton;
    private LinearLayout moreLayout;
    private LinearLayout photoLayout, videoLayout, locationLayout, fileLayout, alertingLayout;

    private ProgressDialog progressDialog;
    private int lastVisibleHeight = 0;

    /**
     * 软键盘弹出（可见高度变小）时把列表滚到最后一条
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.height();
            if (lastVisibleHeight != 0 && visibleHeight < lastVisibleHeight) {
                mListView.setSelection(mListView.getCount() - 1);
            }
            lastVisibleHeight = visibleHeight;
        }
    };

    public NewMessageChatWindow(Context context, NewMessageActivity newMessageActivity) {
        this.context = context;
        this.newMessageActivity = newMessageActivity;
        mcu = (MCUApplication) context.getApplicationContext();
        // Inflated without a parent; the activity hosts it through getRootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.window_new_message_chat, null);
        initView();
        initData();
    }

    public View getRootView() {
        return rootView;
    }

    private void initView() {
        closeImage = rootView.findViewById(R.id.window_new_message_chat_close_image);
        titleText = rootView.findViewById(R.id.window_new_message_chat_title_text);
        disconnectedLayout = rootView.findViewById(R.id.window_new_message_chat_disconnected_layout);
        disConnectText = rootView.findViewById(R.id.window_new_message_chat_disconnect_text);
        msgSwipeRefreshLayout = rootView.findViewById(R.id.window_new_message_chat_refresh_layout);
        mListView = rootView.findViewById(R.id.window_new_message_chat_listview);
        scrollToBottomImage = rootView.findViewById(R.id.window_new_message_chat_scroll_bottom_image);
        voiceImage = rootView.findViewById(R.id.window_new_message_chat_voice_image);
        mEditTextContent = rootView.findViewById(R.id.window_new_message_chat_edit);
        recordButton = rootView.findViewById(R.id.window_new_message_chat_record_button);
        moreImage = rootView.findViewById(R.id.window_new_message_chat_more_image);
        sendButton = rootView.findViewById(R.id.window_new_message_chat_send_btn);
        moreLayout = rootView.findViewById(R.id.window_new_message_chat_more_layout);
        photoLayout = rootView.findViewById(R.id.window_new_message_chat_photo_layout);
        videoLayout = rootView.findViewById(R.id.window_new_message_chat_video_layout);
        locationLayout = rootView.findViewById(R.id.window_new_message_chat_location_layout);
        fileLayout = rootView.findViewById(R.id.window_new_message_chat_file_layout);
        callImage = rootView.findViewById(R.id.window_new_message_chat_call_image);
        alertingLayout = rootView.findViewById(R.id.window_new_message_chat_alerting_layout);
        alertingImage = rootView.findViewById(R.id.window_new_message_chat_alerting_image);
        alertingTitleTextView = rootView.findViewById(R.id.window_new_message_chat_alerting_text);

        disconnectedLayout.setVisibility(View.GONE);
        scrollToBottomImage.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        // 振铃提醒只对群组有效
        if (newMessageActivity.bSingleChat) {
            alertingLayout.setVisibility(View.GONE);
        }

        closeImage.setOnClickListener(this);
        scrollToBottomImage.setOnClickListener(this);
        voiceImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        fileLayout.setOnClickListener(this);
        callImage.setOnClickListener(this);
        alertingLayout.setOnClickListener(this);
        recordButton.setOnFinishedRecordListener(newMessageActivity);

        msgSwipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.bw_main_button_bg));
        // 下拉加载更早的历史消息
        msgSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryHistory();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateScrollToBottomButtonVisibility();
            }
        });
    }

    private void initData() {
        titleText.setText(newMessageActivity.titleName);
        // The adapter shows the activity's message list; its dialogs need the activity as context.
        mAdapter = new ChatMsgViewAdapter(newMessageActivity, newMessageActivity.mDataArrays,
                newMessageActivity.confID, mListView, 0);
        mListView.setAdapter(mAdapter);
        FileDownloadUtil.getInstance(newMessageActivity).addFileDownloadListener(mAdapter);

        // 历史消息查询范围：从 HISTORY_DAYS 天前的零点到今天结束
        newMessageActivity.currentShowTime = BVTimeUtils.getCurrentTime("yyyyMMdd");
        newMessageActivity.endTime = BVTimeUtils.getFormatTime(
                BVTimeUtils.datePlus(new Date(), -HISTORY_DAYS), "yyyyMMdd");
        // 打开时先加载最近一页消息
        newMessageActivity.queryFromServer();
    }

    /**
     * 下拉时显示加载框并向服务器查询下一页历史消息，结果到达后由 reSetProgressDialog 关闭
     */
    private void queryHistory() {
        reSetProgressDialog();
        progressDialog = ProgressDialog.show(newMessageActivity, "", context.getString(R.string.loading), false, true);
        newMessageActivity.queryFromServer();
    }

    /**
     * 关闭历史消息加载框
     */
    public void reSetProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public void notifyChatListView(int position) {
        mAdapter.notifyDataSetChanged(mListView, position);
    }

    /**
     * 等列表布局完成后再刷新“回到底部”按钮
     */
    public void scheduleUpdateScrollToBottomButtonVisibility() {
        mListView.post(new Runnable() {
            @Override
            public void run() {
                updateScrollToBottomButtonVisibility();
            }
        });
    }

    /**
     * 最后一条消息不可见时显示“回到底部”按钮
     */
    private void updateScrollToBottomButtonVisibility() {
        int count = mListView.getCount();
        boolean atBottom = count == 0 || mListView.getLastVisiblePosition() >= count - 1;
        scrollToBottomImage.setVisibility(atBottom ? View.GONE : View.VISIBLE);
    }

    public void addKeyboardListener() {
        lastVisibleHeight = 0;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    public void removeKeyboardListener() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == closeImage.getId()) {
            newMessageActivity.dismissChatDialog();
        } else if (id == scrollToBottomImage.getId()) {
            mListView.setSelection(mListView.getCount() - 1);
        } else if (id == sendButton.getId()) {
            newMessageActivity.send(mEditTextContent.getText().toString());
        } else if (id == voiceImage.getId()) {
            // 文字输入与按住说话切换
            boolean showRecord = recordButton.getVisibility() != View.VISIBLE;
            recordButton.setVisibility(showRecord ? View.VISIBLE : View.GONE);
            mEditTextContent.setVisibility(showRecord ? View.GONE : View.VISIBLE);
            sendButton.setVisibility(showRecord ? View.GONE : View.VISIBLE);
        } else if (id == moreImage.getId()) {
            moreLayout.setVisibility(moreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == photoLayout.getId()) {
            Matisse.from(newMessageActivity)
                    .choose(MimeType.ofAll())
                    .maxSelectable(MAX_SELECT_PHOTO)
                    .forResult(0);
        } else if (id == locationLayout.getId()) {
            newMessageActivity.startActivityForResult(new Intent(newMessageActivity, LocationMsgV2Activity.class), 1);
        } else if (id == fileLayout.getId()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            newMessageActivity.startActivityForResult(intent, 2);
        } else if (id == videoLayout.getId()) {
            VideoRecordSubActivity.start(newMessageActivity, 3);
        } else if (id == callImage.getId()) {
            if (newMessageActivity.bSingleChat) {
                chooseCallType();
            } else {
                // 群组：逐个邀请在线成员加入
                newMessageActivity.inviteEveryone();
            }
        } else if (id == alertingLayout.getId()) {
            alerting();
        }
    }

    /**
     * 单聊呼叫：选择视频或语音后向对方发起呼叫
     */
    private void chooseCallType() {
        if (!mcu.getMcuShareDate().isLogin()) {
            ToastUtils.showToast(mcu, context.getString(R.string.Please_login_first));
            return;
        }
        String[] items = {context.getString(R.string.Dispatch_video_call), context.getString(R.string.Dispatch_audio_call)};
        new AlertDialog.Builder(newMessageActivity)
                .setItems(items, (dialog, which) -> call(which == 0))
                .show();
    }

    private void call(boolean video) {
        String userName = newMessageActivity.sourceUserName;
        BVCU_UCFG_User_Online userOnline = UserObserver.getOtherUaUserOnlineForUserName(userName, mcu);
        if (userOnline == null || userOnline.iApplierID == mcu.getApplierID()) {
            Toast.makeText(mcu, context.getString(R.string.NotOnline), Toast.LENGTH_SHORT).show();
            return;
        }
        String dispName = UserObserver.getUserNameForID(userName);
        if (TextUtils.isEmpty(dispName)) {
            dispName = userName;
        }
        // Video calls use stream direction 15 and popup type 106, audio calls 12 and 108.
        int streamDir = video ? 15 : 12;
        HandleCmdEntity cmdEntity = new HandleCmdEntity();
        cmdEntity.setPopupType(video ? 106 : 108);
        BVCU_IM_AVCall avCall = new BVCU_IM_AVCall();
        avCall.szCallID = "callId" + mcu.getMcuShareDate().getDeviceID() + System.currentTimeMillis();
        avCall.szID = "";
        avCall.szUser = userName;
        avCall.iChannelIndex = 0;
        avCall.iStreamDir = streamDir;
        avCall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Call;
        IMControl.sendAVCallCmd(avCall);
        cmdEntity.setCallID(avCall.szCallID);
        cmdEntity.setNewAVCall(true);
        cmdEntity.setMediaDir(streamDir);
        cmdEntity.setID(userOnline.szDevID);
        cmdEntity.setTitleStr(dispName);
        cmdEntity.setObject(userName);
        cmdEntity.setDetailStr(context.getString(R.string.Connecting));
        Intent intent = new Intent(mcu, PopupGroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PopupGroupActivity.INTENT_KEY, new Gson().toJson(cmdEntity));
        mcu.startActivity(intent);
        mcu.getChatHandler().checkAddToConversationList(userName);
    }

    /**
     * 振铃提醒：未提醒时向群组发送循环振铃通知；提醒中则撤回该通知。The sent notice is shown
     * through event 206; a successful send (event 201, file type 7) switches the button to cancel.
     */
    private void alerting() {
        String confID = newMessageActivity.confID;
        long alertMsgID = UserObserver.getAlertMsgId(confID);
        BVCU_IM_Msgs msgs = new BVCU_IM_Msgs();
        msgs.iCount = 1;
        msgs.im_Msg = new BVCU_IM_Msg[]{new BVCU_IM_Msg()};
        if (alertMsgID == -1) {
            BVCU_IM_Notify notify = new BVCU_IM_Notify();
            notify.iAttribute = BVCU_IM_Notify.BVCU_IM_NOTIFY_ATTR_SHOW | BVCU_IM_Notify.BVCU_IM_NOTIFY_ATTR_LOOP;
            notify.iContent = BVCU_IM_Notify.BVCU_IM_NOTIFY_BELL;
            msgs.im_Msg[0].iType = BVCU_IM_Msg.BVCU_IM_TYPE_NOTIFY;
            msgs.im_Msg[0].stNotify = notify;
            int ret = IMControl.sendMsgs(confID, msgs, newMessageActivity.getSourceApplierID());
            EventBus.getDefault().post(new EventBusMessage(206, new Object[]{ret, 7, 0, confID}));
        } else {
            BVCU_IM_IMCtrl ctrl = new BVCU_IM_IMCtrl();
            ctrl.iOperate = BVCU_IM_IMCtrl.BVCU_IM_CTRL_RETRACT;
            ctrl.iMsgID = alertMsgID;
            msgs.im_Msg[0].iType = BVCU_IM_Msg.BVCU_IM_TYPE_CTRL;
            msgs.im_Msg[0].stCtrl = ctrl;
            int ret = IMControl.sendMsgs(confID, msgs, newMessageActivity.getSourceApplierID());
            EventBus.getDefault().post(new EventBusMessage(206, new Object[]{ret, 8, BVCU_IM_IMCtrl.BVCU_IM_CTRL_RETRACT, confID}));
            UserObserver.setAlertingConfState(confID, -1);
            alertingImage.setImageDrawable(context.getResources().getDrawable(R.drawable.image_im_alerting));
            alertingTitleTextView.setText(context.getString(R.string.Remind));
            alertingTitleTextView.setTextColor(context.getResources().getColor(R.color.bw_black));
        }
    }
}
