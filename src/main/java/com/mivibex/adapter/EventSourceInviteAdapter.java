package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.R;

import java.util.ArrayList;

/**
 * Rows of the users to invite to an event source's conference: the user's display name and a tick
 * showing whether the user is picked. The fragment toggles the pick when a row is tapped.
 */
public class EventSourceInviteAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<UserEntity> list;

    public EventSourceInviteAdapter(Context context, ArrayList<UserEntity> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_event_source_invite, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.item_event_source_invite_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_event_source_invite_check_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserEntity entity = list.get(position);
        holder.nameText.setText(entity.getDisplayName());
        holder.checkBox.setChecked(entity.isSelect());
        return convertView;
    }

    private static class ViewHolder {
        TextView nameText;
        CheckBox checkBox;
    }
}
