package com.mivibex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivibex.mcu.R;

import java.util.ArrayList;

/**
 * Rows of a device's channels (their names) under a user in the event source user list.
 */
public class EventSourceChannelAdapter extends ListItemAdapter<BVCU_PUOneChannelInfo> {

    public EventSourceChannelAdapter(Context context, ArrayList<BVCU_PUOneChannelInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_event_source_channel, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.item_event_source_channel_name);
        nameText.setText(list.get(position).szName);
        return convertView;
    }
}
