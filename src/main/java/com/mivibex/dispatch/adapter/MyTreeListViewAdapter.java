/*
 * Renders a tree of user groups and users in a ListView on top of TreeListViewAdapter, which
 * provides mInflater and the realCheck flag used here. For each node getConvertView sets the icon,
 * checkbox and label, then for user leaves colors the label by online state and by whether the
 * user's device is this device or has an enabled channel, and marks the logged-in user with a Me
 * suffix. When showItemBottom has turned on the action bar, leaf rows get video call, audio call
 * and message buttons whose taps open a call popup or the message screen. App-wide state comes
 * from the MCUApplication reached through the context.
 */
package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_AVCALL_CODE;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.SharedTools;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.dispatch.entity.MyNodeBean;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.tree.Node;
import com.mivibex.dispatch.tree.TreeListViewAdapter;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;

import java.util.ArrayList;
import java.util.List;

public class MyTreeListViewAdapter<T> extends TreeListViewAdapter<T> {

    private ArrayList<MyNodeBean> list;

    private Context context;

    private MCUApplication mcu;

    /**
     * Starts true and picks which bottom-bar rule getConvertView applies; see the two branches
     * there.
     */
    private boolean isOnlyShowOnline = true;

    /**
     * False until showItemBottom(true), so rows start with no action bar.
     */
    private boolean isShowBottom;

    private SharedTools sharedTools;

    /**
     * datas is cast to ArrayList, so any other List type throws ClassCastException; its elements
     * are not checked against MyNodeBean. The application context must be the MCUApplication.
     */
    public MyTreeListViewAdapter(ListView tree, Context context,
                                 List<T> datas, int defaultExpandLevel, boolean isExpand) throws IllegalArgumentException, IllegalAccessException {
        super(tree, context, datas, defaultExpandLevel, isExpand);
        this.context = context;
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.list = (ArrayList<MyNodeBean>) datas;
        sharedTools = mcu.getSharedTools();
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dispatch_user_list_tree_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.id_treeNode_check);

            viewHolder.videoCall = (TextView) convertView.findViewById(R.id.dispatch_user_list_tree_item_video_call);
            viewHolder.audioCall = (TextView) convertView.findViewById(R.id.dispatch_user_list_tree_item_audio_call);
            viewHolder.sendMessage = (TextView) convertView.findViewById(R.id.dispatch_user_list_tree_item_message);
            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.dispatch_user_list_tree_item_bottom_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An icon of -1 means no icon; INVISIBLE rather than GONE keeps the space, so labels line
        // up with rows that have an icon.
        if (node.getIcon() == -1) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }

        if (node.isHideChecked()) {
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            setCheckBoxBg(viewHolder.checkBox, node.isChecked());
        }
        viewHolder.label.setText(node.getName());
        // Hidden up front because rows are recycled; only the leaf branches below may show it
        // again.
        viewHolder.bottomLayout.setVisibility(View.GONE);
        if (node.isLeaf()) {
            if (node.getObject() != null) {
                // Leaf objects are cast to UserEntity, so any leaf carrying an object must carry
                // one; a null online record means the user is offline.
                BVCU_UCFG_User_Online onlineBean = ((UserEntity) node.getObject()).getUserOnline();
                if (onlineBean == null) {
                    viewHolder.label.setTextColor(Color.GRAY);
                    viewHolder.label.getPaint().setFakeBoldText(false);
                } else {
                    viewHolder.label.setTextColor(context.getResources().getColor(R.color.bw_ContactsList));
                    viewHolder.label.getPaint().setFakeBoldText(true);

                    // && binds tighter than ||, so this reads: main activity open and the device
                    // matches this app's device ID, or map activity open and it matches the saved
                    // deviceID preference.
                    if (mcu.getMainActivity() != null && onlineBean.szDevID.equals(mcu.getDeviceID())
                            || (mcu.getMapActivity() != null && onlineBean.szDevID.equals(sharedTools.getShareString("deviceID",
                            null)))) {
                        viewHolder.label.setTextColor(context.getResources().getColor(R.color.bw_DeviceShow));
                    }

                    String onlieID = onlineBean.szDevID;
                    // A device with an entry in the enabled-channel map also gets the device
                    // color, whatever the check above found.
                    if (mcu.getEnabledChannelDeviceIdMap().containsKey(onlieID)) {
                        viewHolder.label.setTextColor(context.getResources().getColor(R.color.bw_DeviceShow));
                    }
                }

                String szUserName = ((UserEntity) node.getObject()).getName();
                // Marks the logged-in user; the checkbox made visible earlier is removed only when
                // that user has exactly one entry in the online list.
                if (szUserName.equals(mcu.getServerParam().szUserName)) {
                    if (UserObserver.getUserOnlineListForUserName(szUserName).size() == 1) {
                        viewHolder.checkBox.setVisibility(View.GONE);
                    }
                    viewHolder.label.setText(node.getName() + " (" + context.getString(R.string.Me) + ")");
                }

                boolean isOnline = onlineBean != null ? true : false;

                if (isShowBottom) {
                    // In this branch the bar appears only for online entries whose applier ID
                    // differs from this app's, so this login's own row and offline users get no
                    // buttons.
                    if (isOnlyShowOnline) {
                        if (isOnline && onlineBean.iApplierID != mcu.getApplierID()) {
                            viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                            // The listeners capture this row's onlineBean and user name; because
                            // views are recycled, each bind replaces them with the current row's.
                            viewHolder.videoCall
                                    .setOnClickListener(v -> handlerBottomLayoutCall(onlineBean, 0));
                            viewHolder.audioCall
                                    .setOnClickListener(v -> handlerBottomLayoutCall(onlineBean, 1));
                            viewHolder.sendMessage.setOnClickListener(v -> handlerBottomLayoutMessage(szUserName));
                        }
                    } else {

                        // Here the bar is shown for every leaf, then hidden again for this app's
                        // own applier ID.
                        viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                        if (isOnline) {
                            if (onlineBean.iApplierID == mcu.getApplierID()) {
                                viewHolder.bottomLayout.setVisibility(View.GONE);
                            }

                            // Enabled and colored explicitly because a recycled row may have been
                            // disabled and grayed by the offline branch.
                            viewHolder.videoCall.setEnabled(true);
                            viewHolder.audioCall.setEnabled(true);
                            viewHolder.sendMessage.setEnabled(true);

                            viewHolder.videoCall.setTextColor(mcu.getResources().getColor(R.color.bw_black));
                            viewHolder.audioCall.setTextColor(mcu.getResources().getColor(R.color.bw_black));
                            viewHolder.sendMessage.setTextColor(mcu.getResources().getColor(R.color.bw_black));

                            viewHolder.videoCall
                                    .setOnClickListener(v -> handlerBottomLayoutCall(onlineBean, 0));
                            viewHolder.audioCall
                                    .setOnClickListener(v -> handlerBottomLayoutCall(onlineBean, 1));
                            viewHolder.sendMessage.setOnClickListener(v -> handlerBottomLayoutMessage(szUserName));

                        } else {
                            // Offline users lose only the call actions: video and audio are
                            // disabled and grayed, while sendMessage is not disabled and still
                            // gets a listener.
                            viewHolder.videoCall.setEnabled(false);
                            viewHolder.audioCall.setEnabled(false);

                            viewHolder.videoCall.setTextColor(Color.GRAY);
                            viewHolder.audioCall.setTextColor(Color.GRAY);

                            viewHolder.sendMessage.setOnClickListener(v -> handlerBottomLayoutMessage(szUserName));
                        }
                    }
                }
            }
        } else {
            // Group nodes use plain black text, resetting any color or bold left from a recycled
            // leaf row.
            viewHolder.label.setTextColor(Color.BLACK);
            viewHolder.label.getPaint().setFakeBoldText(false);
        }

        return convertView;
    }

    /**
     * Sets the check state without treating it as a user check.
     */
    private void setCheckBoxBg(CheckBox checkBox, boolean isChecked) {
        // realCheck is false only around this one setChecked and set back to true right after, so
        // the flag is true again for any later change.
        realCheck = false;
        checkBox.setChecked(isChecked);
        realCheck = true;
    }

    private final class ViewHolder {
        ImageView icon;

        TextView label;

        CheckBox checkBox;

        TextView videoCall;

        TextView audioCall;

        TextView sendMessage;

        LinearLayout bottomLayout;
    }

    @Override
    public void updateView(boolean isExpand) {
        super.updateView(isExpand);
    }

    /**
     * Listview item show bottom select layout.
     */
    public void showItemBottom(boolean isShowBottom) {
        // notifyDataSetChanged rebinds visible rows so the bar appears or disappears at once.
        this.isShowBottom = isShowBottom;
        notifyDataSetChanged();
    }

    /**
     * listview bottom layout handler,create video or audio call.
     * callType 0 is a video call, 1 is an audio call.
     */
    private void handlerBottomLayoutCall(BVCU_UCFG_User_Online onlineBean, int callType) {
        // Both guards show a toast and return before any command is sent.
        if (!mcu.getMcuShareDate().isLogin()) {
            ToastUtils.showToast(mcu, mcu.getString(R.string.Please_login_first));
            return;
        }
        if (onlineBean == null) {
            ToastUtils.showToast(mcu, mcu.getString(R.string.NotOnline));
            return;
        }

        String name = onlineBean.sUserId;
        String onlieID = onlineBean.szDevID;

        // Falls back to the raw user ID when the lookup gives an empty name.
        String dispName = UserObserver.getUserNameForID(name);
        if (TextUtils.isEmpty(dispName)) {
            dispName = name;
        }
        HandleCmdEntity cmdEntity = new HandleCmdEntity();
        int streamDir;
        // callType 0 gives stream direction 15 and popup type 106, 1 gives 12 and 108; any other
        // value sends direction 0 and leaves the popup type unset.
        if (callType == 0) {
            streamDir = 15;
            cmdEntity.setPopupType(106);
        } else if (callType == 1) {
            streamDir = 12;
            cmdEntity.setPopupType(108);
        } else {
            streamDir = 0;
        }
        BVCU_IM_AVCall avcall = new BVCU_IM_AVCall();
        // Joins a fixed prefix, this device's ID and the current millisecond, e.g. device d1 at
        // 1000 ms gives callIdd11000; the same ID is set on the popup entity, so the sent command
        // and the popup carry one call ID.
        avcall.szCallID = "callId" + mcu.getMcuShareDate().getDeviceID() + System.currentTimeMillis();
        avcall.szID = "";
        avcall.szUser = name;
        avcall.iChannelIndex = 0;
        avcall.iStreamDir = streamDir;
        avcall.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Call;
        IMControl.sendAVCallCmd(avcall);
        cmdEntity.setCallID(avcall.szCallID);
        cmdEntity.setNewAVCall(true);
        cmdEntity.setMediaDir(streamDir);
        cmdEntity.setID(onlieID);
        cmdEntity.setTitleStr(dispName);
        cmdEntity.setObject(name);
        Intent alertintent = new Intent(mcu, PopupGroupActivity.class);
        // The activity is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        alertintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Gson cmdEntityToJson = new Gson();
        cmdEntity.setDetailStr(mcu.getString(R.string.Connecting));
        // The whole entity travels as one Gson JSON string under this key, so the receiving screen
        // must read it with the same key spelling.
        alertintent.putExtra("PopupGroupAcvitity_data_key", cmdEntityToJson.toJson(cmdEntity));
        mcu.startActivity(alertintent);
        // The peer is added to the conversation list by user ID after the popup is started.
        mcu.getChatHandler().checkAddToConversationList(onlineBean.sUserId);
    }

    /**
     * start sendMessage Activity.
     */
    private void handlerBottomLayoutMessage(String szUserName) {
        if (!mcu.getMcuShareDate().isLogin()) {
            ToastUtils.showToast(mcu, mcu.getString(R.string.Please_login_first));
            return;
        }
        // Returns without a toast when there is no user name.
        if (TextUtils.isEmpty(szUserName)) {
            return;
        }
        String dispName = UserObserver.getUserNameForID(szUserName);
        Intent intent = new Intent(mcu, NewMessageActivity.class);
        // The title joins the looked-up name and the user name, e.g. Operator(u1), or just (u1)
        // when the lookup is empty; the user name is also passed as both confID and
        // sourceUserName.
        intent.putExtra("titleName", dispName + "(" + szUserName + ")");
        intent.putExtra("confID", szUserName);
        intent.putExtra("sourceUserName", szUserName);
        mcu.startActivity(intent);
    }

}
