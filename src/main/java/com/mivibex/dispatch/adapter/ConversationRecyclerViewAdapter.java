package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.CircleIconViews;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：每行显示会话名、最后一条消息及其时间、今日未读数，置顶会话换底色。
 */
public class ConversationRecyclerViewAdapter extends RecyclerView.Adapter<ConversationRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private MCUApplication mcu;
    private List<GroupEntity> list = new ArrayList<>();
    private OnEventListener onEventListener;

    public interface OnEventListener {
        void onItemClick(int position, GroupEntity groupEntity);

        void onItemLongClick(int position, GroupEntity groupEntity);
    }

    public ConversationRecyclerViewAdapter(Context context) {
        this.context = context;
        this.mcu = (MCUApplication) context.getApplicationContext();
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    /**
     * 替换全部数据并刷新
     */
    public void updateData(List<GroupEntity> groupEntities) {
        list.clear();
        if (groupEntities != null) {
            list.addAll(groupEntities);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dispatch_conversation_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GroupEntity entity = list.get(position);
        ConversationAdapter.bindItem(context, mcu, entity, holder.headIcon, holder.nameText, holder.msgText,
                holder.timeText, holder.unreadText, holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            if (onEventListener != null) {
                onEventListener.onItemClick(holder.getAdapterPosition(), entity);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onEventListener != null) {
                onEventListener.onItemLongClick(holder.getAdapterPosition(), entity);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleIconViews headIcon;
        TextView nameText;
        TextView msgText;
        TextView timeText;
        TextView unreadText;

        ViewHolder(View itemView) {
            super(itemView);
            headIcon = itemView.findViewById(R.id.dispatch_conversation_item_head_icon);
            nameText = itemView.findViewById(R.id.dispatch_conversation_item_name);
            msgText = itemView.findViewById(R.id.dispatch_conversation_item_msg);
            timeText = itemView.findViewById(R.id.dispatch_conversation_item_time);
            unreadText = itemView.findViewById(R.id.dispatch_conversation_item_unread);
        }
    }
}
