package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivibex.mcu.R;

import java.util.List;

/**
 * Single-choice list of texts: one row is marked as selected. The caller sets the selection with
 * setSelectIndex and redraws the list; getSelectIndex reads it back.
 */
public class ListviewSelectOneAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> list;
    private int selectIndex = 0;

    /**
     * The caller's list is kept, not copied.
     */
    public ListviewSelectOneAdapter(Context context, List<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_select_one_item, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.select_one_item_text);
            holder.radio = (RadioButton) convertView.findViewById(R.id.select_one_item_radio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(list.get(position));
        holder.radio.setChecked(position == selectIndex);
        return convertView;
    }

    private static class ViewHolder {
        TextView text;
        RadioButton radio;
    }
}
