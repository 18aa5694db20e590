package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivibex.adapter.ListItemAdapter;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.view.CircleIconViews;

import java.util.List;

/**
 * 会话列表（ListView 版）。The caller's list is kept, not copied.
 */
public class ConversationAdapter extends ListItemAdapter<GroupEntity> {

    private MCUApplication mcu;

    public ConversationAdapter(Context context, List<GroupEntity> list) {
        super(context, list);
        this.mcu = (MCUApplication) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dispatch_conversation_list_item, parent, false);
            holder = new ViewHolder();
            holder.headIcon = convertView.findViewById(R.id.dispatch_conversation_item_head_icon);
            holder.nameText = convertView.findViewById(R.id.dispatch_conversation_item_name);
            holder.msgText = convertView.findViewById(R.id.dispatch_conversation_item_msg);
            holder.timeText = convertView.findViewById(R.id.dispatch_conversation_item_time);
            holder.unreadText = convertView.findViewById(R.id.dispatch_conversation_item_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(context, mcu, list.get(position), holder.headIcon, holder.nameText, holder.msgText,
                holder.timeText, holder.unreadText, convertView);
        return convertView;
    }

    /**
     * 绑定一行会话：名称、最后一条消息、时间、今日未读数；置顶会话换底色
     */
    static void bindItem(Context context, MCUApplication mcu, GroupEntity entity, CircleIconViews headIcon,
                         TextView nameText, TextView msgText, TextView timeText, TextView unreadText, View itemView) {
        String name = entity.getName() == null ? "" : entity.getName();
        nameText.setText(name);
        headIcon.setBgColor_S(context.getResources().getColor(entity.isGroupChat() ? R.color.bw_main_button_bg : R.color.bw_head_offline))
                .setText_S(name).updateUI();
        if (entity.getLastChatMsg() != null) {
            msgText.setText(entity.getLastChatMsg().getText());
            timeText.setText(entity.getLastChatMsg().getDate());
        } else {
            msgText.setText("");
            timeText.setText("");
        }
        int unread = 0;
        if (mcu.getServerParam() != null) {
            ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
            chatListDBTools.openDatabase();
            unread = chatListDBTools.getUnreadCountByID(entity.getID(), ChatListDBTools.getDate(),
                    mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, entity.getSourceUserName());
            chatListDBTools.closeDatabase();
        }
        if (unread > 0) {
            unreadText.setVisibility(View.VISIBLE);
            unreadText.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            unreadText.setVisibility(View.GONE);
        }
        itemView.setBackgroundColor(context.getResources().getColor(entity.isPinned() ? R.color.bw_primary_white : R.color.bw_white));
    }

    static class ViewHolder {
        CircleIconViews headIcon;
        TextView nameText;
        TextView msgText;
        TextView timeText;
        TextView unreadText;
    }
}
