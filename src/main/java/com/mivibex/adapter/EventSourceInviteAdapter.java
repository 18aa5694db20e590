package com.mivibex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.R;

import java.util.ArrayList;

/**
 * Rows of the users to invite to an event source's conference: the user's display name and a tick
 * showing whether the user is picked. The fragment toggles the pick when a row is tapped.
 */
public class EventSourceInviteAdapter extends ListItemAdapter<UserEntity> {

    public EventSourceInviteAdapter(Context context, ArrayList<UserEntity> list) {
        super(context, list);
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
