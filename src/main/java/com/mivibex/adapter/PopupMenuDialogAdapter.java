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
 * Rows of a PopupMenuDialog: one action title each, 50 px high.
 */
public class PopupMenuDialogAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<String> list;

    public PopupMenuDialogAdapter(Context context, ArrayList<String> list) {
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
            convertView = inflater.inflate(R.layout.popup_menu_dialog_item, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.popup_menu_dialog_item_text);
        titleText.setText(list.get(position));
        return convertView;
    }
}
