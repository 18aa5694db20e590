package com.mivibex.dispatch.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

/**
 * 重发确认框：确认后重新发送一条发送失败（state 1）的消息。A text message is sent again at once;
 * a file message is uploaded again and sent when the upload answers, as a first send is. The
 * send result then updates the stored failed row.
 */
public class ChatMsgResendDialog extends Dialog {

    private Context context;
    private ChatMsgEntity entity;
    private String deviceID;
    private MCUApplication mcu;

    /**
     * @param deviceID 会话ID（群聊的会议ID或单聊对方ID）
     */
    public ChatMsgResendDialog(Context context, ChatMsgEntity entity, String deviceID) {
        super(context, R.style.bw_dialog);
        this.context = context;
        this.entity = entity;
        this.deviceID = deviceID;
        mcu = (MCUApplication) context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_msg_resend_dialog);
        TextView messageText = findViewById(R.id.chat_msg_resend_dialog_text);
        Button okBtn = findViewById(R.id.chat_msg_resend_dialog_ok);
        Button cancelBtn = findViewById(R.id.chat_msg_resend_dialog_cancel);
        messageText.setText(R.string.Dispatch_resend_message);
        okBtn.setOnClickListener(v -> {
            resend();
            dismiss();
        });
        cancelBtn.setOnClickListener(v -> dismiss());
    }

    private void resend() {
        int mode = mcu.getNewMsgActivity() != null ? mcu.getNewMsgActivity().getSourceApplierID() : 0;
        int token;
        if (entity.getFileType() == 0) {
            BVCU_IM_Msg msg = new BVCU_IM_Msg();
            msg.iType = 1;
            msg.szTextMsg = entity.getText();
            BVCU_IM_Msgs msgs = new BVCU_IM_Msgs();
            msgs.iCount = 1;
            msgs.im_Msg = new BVCU_IM_Msg[]{msg};
            token = IMControl.sendMsgs(deviceID, msgs, mode);
        } else {
            token = IMControl.uploadFile(entity.getFilePath());
            if (token > 0) {
                if (entity.getConfID() == null) {
                    entity.setConfID(deviceID);
                }
                mcu.getChatHandler().putUploadingMsg(token, entity.getFilePath(), entity);
                mcu.getChatMsgSendingList().add(entity);
            }
        }
        entity.setToken(token);
        // A token of 0 or less means the request did not go out, so the message stays failed.
        entity.setState(token > 0 ? 0 : 1);
        if (mcu.getNewMsgActivity() != null && mcu.getNewMsgActivity().newMessageChatWindow.mAdapter != null) {
            mcu.getNewMsgActivity().newMessageChatWindow.mAdapter.notifyDataSetChanged();
        }
    }
}
