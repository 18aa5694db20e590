package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivibex.mcu.R;

import java.util.ArrayList;

/**
 * Rows of a device's channels (their names) under a user in the event source user list.
 */
public class EventSourceChannelAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<BVCU_PUOneChannelInfo> list;

    public EventSourceChannelAdapter(Context context, ArrayList<BVCU_PUOneChannelInfo> list) {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_event_source_channel, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.item_event_source_channel_name);
        nameText.setText(list.get(position).szName);
        return convertView;
    }
}
