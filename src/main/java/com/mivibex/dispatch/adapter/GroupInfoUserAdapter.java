/*
 * Binds conference participant records to ListView rows, showing the user name, a full name looked
 * up through UserObserver, and a round head icon whose color shows online or offline state.
 * getView reuses row views through a holder stored as the view tag, then fills data, shows or
 * hides the checkbox by the flag from setShowCheckBox, and, once an activity has been set through
 * setGroupInfoUserListActivity, ticks the checkbox when that activity's selected-name list
 * contains the participant. The list is kept as passed in, not copied, so callers change it and
 * then notify the adapter.
 */
package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.dispatch.GroupInfoUserListActivity;
import com.mivibex.mcu.R;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.CircleIconViews;

import java.util.ArrayList;

public class GroupInfoUserAdapter extends BaseAdapter {

    /**
     * Kept as passed in; getCount and getView read it directly, so its size must not change
     * without notifying the adapter.
     */
    private ArrayList<BVCU_Conf_Participator_Info> list;

    private LayoutInflater mInflater;

    private Context context;

    /**
     * Reassigned on every getView call to the holder of the row being bound; it carries nothing
     * between rows.
     */
    private ViewHolder viewHolder;

    private GroupInfoUserListActivity groupInfoUserListActivity;

    /**
     * Refreshed from the activity on each bind; the activity owns the list.
     */
    private ArrayList<String> selectUserNameList;

    /**
     * Defaults to false, so checkboxes stay hidden until setShowCheckBox(true) is called.
     */
    private boolean showCheckBox;

    private class ViewHolder {
        private CircleIconViews headIcon;

        private TextView userNameTV;

        private TextView fullNameTV;

        private CheckBox checkBox;
    }

    public GroupInfoUserAdapter(Context context,
                                ArrayList<BVCU_Conf_Participator_Info> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);

        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; the holder goes into the tag so
        // reused rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group_info_user, null);

            viewHolder = new ViewHolder();

            viewHolder.headIcon = (CircleIconViews) convertView.findViewById(R.id.item_group_info_user_image_view);
            viewHolder.userNameTV = (TextView) convertView.findViewById(R.id.item_group_info_user_username_textView);
            viewHolder.fullNameTV = (TextView) convertView.findViewById(R.id.item_group_info_user_full_name_textView);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_group_info_user_item_check_box);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        /**
         * 1、Data related display.
         * 2、UI related display.
         * 3、callback handler.
         */
        // data
        BVCU_Conf_Participator_Info cpInfo = list.get(position);
        // A null entry returns the view without rebinding it, so a recycled row keeps whatever it
        // last showed.
        if (cpInfo == null) {
            return convertView;
        }

        viewHolder.userNameTV.setText(cpInfo.szUserName);

        String userFullName = UserObserver.getUserNameForID(cpInfo.szUserName);
        viewHolder.fullNameTV.setText(userFullName);

        // fullNameTV was already set before this fallback, so an unknown user gets a blank full
        // name while the icon still gets text: for user u1 with no full name, fullNameTV is empty
        // and the icon shows u1.
        if ("".equals(userFullName)) {
            userFullName = cpInfo.szUserName;
        }
        // status 0 means offline
        if (cpInfo.iStatus == 0) {
            viewHolder.headIcon
                    .setBgColor_S(context.getResources().getColor(R.color.bw_head_offline))
                    .setText_S(userFullName).updateUI();
        } else {
            viewHolder.headIcon
                    .setBgColor_S(context.getResources().getColor(R.color.bw_head_online))
                    .setText_S(userFullName).updateUI();
        }

        // UI
        if (showCheckBox) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // callback
        if (groupInfoUserListActivity != null) {
            // With no activity set, the checked state is left alone and a recycled checkbox keeps
            // its previous tick.
            selectUserNameList = groupInfoUserListActivity.getSelectUserNameList();
            if (selectUserNameList.contains(cpInfo.szUserName)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        }

        return convertView;
    }

    public void setGroupInfoUserListActivity(
            GroupInfoUserListActivity groupInfoUserListActivity) {
        this.groupInfoUserListActivity = groupInfoUserListActivity;
    }

    /**
     * 设置是否显示checkbox
     *
     * @param showCheckBox true 显示 false 不显示
     */
    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }
}
