package com.mivibex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivibex.mcu.R;

import java.util.ArrayList;

/**
 * Rows of a PopupMenuDialog: one action title each, 50 px high.
 */
public class PopupMenuDialogAdapter extends ListItemAdapter<String> {

    public PopupMenuDialogAdapter(Context context, ArrayList<String> list) {
        super(context, list);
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
