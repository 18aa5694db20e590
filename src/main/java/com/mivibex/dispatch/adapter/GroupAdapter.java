package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivibex.adapter.ListItemAdapter;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.CircleIconViews;

import java.util.List;

/**
 * 群组列表。The caller's list is kept, not copied; the default group is marked.
 */
public class GroupAdapter extends ListItemAdapter<GroupEntity> {

    private MCUApplication mcu;

    public GroupAdapter(Context context, List<GroupEntity> list) {
        super(context, list);
        this.mcu = (MCUApplication) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dispatch_group_list_item, parent, false);
            holder = new ViewHolder();
            holder.headIcon = convertView.findViewById(R.id.dispatch_group_item_head_icon);
            holder.nameText = convertView.findViewById(R.id.dispatch_group_item_name);
            holder.defaultText = convertView.findViewById(R.id.dispatch_group_item_default);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupEntity entity = list.get(position);
        holder.nameText.setText(entity.getName());
        holder.headIcon.setBgColor_S(context.getResources().getColor(entity.isInside() ? R.color.bw_main_button_bg : R.color.bw_head_offline))
                .setText_S(entity.getName()).updateUI();
        // 默认组只看默认列表的第一条
        boolean isDefault = mcu.getDefaultConfList().size() > 0 && entity.getID().equals(mcu.getDefaultConfList().get(0).szID);
        holder.defaultText.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        CircleIconViews headIcon;
        TextView nameText;
        TextView defaultText;
    }
}
