package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivibex.mcu.R;

import java.util.List;

/**
 * 长按菜单的选项列表，每行一项文字。
 */
public class ChatDialogListViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public ChatDialogListViewAdapter(Context context, List<String> list) {
        this.context = context;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_msg_dialog_item, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.chat_msg_dialog_item_text);
        textView.setText(list.get(position));
        return convertView;
    }
}
