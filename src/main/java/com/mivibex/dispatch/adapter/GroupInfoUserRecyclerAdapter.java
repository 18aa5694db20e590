/*
 * Supplies RecyclerView rows for a list of user entities, drawing each participant's display name
 * and a head icon whose background shows online or offline state. Every row is forced to a set
 * width and height, applied once when the holder is created and again on each bind, so sizes
 * changed through updateViewSize reach rows as they are rebound. The checkbox in the shared row
 * layout is always hidden here.
 */
package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.R;
import com.mivibex.view.CircleIconViews;

import java.util.ArrayList;

public class GroupInfoUserRecyclerAdapter extends RecyclerView.Adapter<GroupInfoUserRecyclerAdapter.ViewHolder> {

    /**
     * Kept as passed in; getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<UserEntity> list;

    private LayoutInflater mInflater;

    private Context context;

    /**
     * Holds only the most recently created holder; binding works on the holder passed to
     * onBindViewHolder instead.
     */
    private ViewHolder viewHolder;

    private boolean isStartConf;

    private int itemWidth;

    private int itemHeight;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleIconViews headIcon;

        private TextView userNameTV;

        private TextView fullNameTV;

        private CheckBox checkBox;

        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }

    public GroupInfoUserRecyclerAdapter(Context context,
                                        ArrayList<UserEntity> list, boolean isStartConf,
                                        int itemWidth, int itemHeight) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;

        this.isStartConf = isStartConf;

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the root the RecyclerView's
        // layout params without adding it, since RecyclerView attaches rows itself.
        View convertView = mInflater.inflate(R.layout.item_group_info_user, parent, false);
        // changeViewSize is passed height before width, the same order used again in
        // onBindViewHolder.
        Utils.changeViewSize(convertView, itemHeight, itemWidth);
        viewHolder = new ViewHolder(convertView);

        viewHolder.headIcon = (CircleIconViews) convertView.findViewById(R.id.item_group_info_user_image_view);
        viewHolder.userNameTV = (TextView) convertView.findViewById(R.id.item_group_info_user_username_textView);
        viewHolder.fullNameTV = (TextView) convertView.findViewById(R.id.item_group_info_user_full_name_textView);
        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_group_info_user_item_check_box);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // data
        BVCU_Conf_Participator_Info cpInfo = list.get(position).getpInfo();
        // A null participant record leaves the recycled holder showing its previous content.
        if (cpInfo == null) {
            return;
        }

        // 显示名称
        String displayName = cpInfo.szUserName;
        // The member name wins when non-empty; for user u1 with an empty member name, the row and
        // icon show u1.
        if (!TextUtils.isEmpty(cpInfo.szMemberName)) {
            displayName = cpInfo.szMemberName;
        }

        holder.userNameTV.setText(displayName);
        holder.checkBox.setVisibility(View.GONE);

        // 显示在线状态颜色
        if (cpInfo.iStatus == 0) {
            holder.headIcon
                    .setBgColor_S(context.getResources().getColor(R.color.bw_head_offline))
                    .setText_S(displayName).updateUI();
        } else {
            holder.headIcon
                    .setBgColor_S(context.getResources().getColor(R.color.bw_head_online))
                    .setText_S(displayName).updateUI();
        }
        // Resizing on every bind is what carries sizes set by updateViewSize into recycled
        // holders.
        Utils.changeViewSize(holder.view, itemHeight, itemWidth);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only stores the new size; rows change once they are bound again, so the caller has to
     * trigger a rebind such as notifyDataSetChanged.
     */
    public void updateViewSize(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * Callback contract reporting the adapter position of a tap or a long press.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos);

        void onItemLongClick(int pos);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }

}
