package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivibex.common.ConfListEntity;

import java.util.List;

/**
 * Rows of the conference list screen (ConfActivity), one per entry of the caller's list, which
 * is kept, not copied.
 */
public class ConfListViewAdapter extends BaseAdapter {

    private final List<ConfListEntity> list;
    private final LayoutInflater mInflater;

    public ConfListViewAdapter(Context context, List<ConfListEntity> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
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
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(list.get(position)));
        return convertView;
    }
}
