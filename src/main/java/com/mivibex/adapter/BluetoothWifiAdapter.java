/*
 * Shows network names from one list next to values taken from a second list at the same position.
 * Both lists are kept by reference and must stay the same length, because the row count comes only
 * from the name list.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivibex.mcu.R;

import java.util.List;

public class BluetoothWifiAdapter extends BaseAdapter {
    private LayoutInflater      inflater         = null;
    private List<String>            list;
    private List<Integer>           listLevel;
    private Context context;


    /**
     * Neither list is copied; changes made to them later show once the view is refreshed.
     */
    public BluetoothWifiAdapter(List<String> list, List<Integer> listLevel, Context context) {
        this.context = context;
        this.list = list;
        this.listLevel=listLevel;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Only the name list sets the count, so a shorter listLevel throws when its missing rows
        // are drawn.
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
        ViewHolder holder = null;
        // A new row is inflated and its two text views cached in the tag; recycled rows reuse the
        // cached views.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bluetooth_listview_wifi_item, null);
            holder.tv = (TextView) convertView.findViewById(R.id.item_wifi_tv);
            holder.tv2 = (TextView) convertView.findViewById(R.id.item_wifi_tv2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is set on every bind, so recycled rows always show the current entry.
        holder.tv.setText(list.get(position));
        // The Integer is turned into text, so -55 shows as "-55" and a null entry shows as "null".
        holder.tv2.setText(""+String.valueOf(listLevel.get(position)));


        return convertView;
    }

    public static class ViewHolder {
        TextView tv;
        TextView tv2;
    }
}
