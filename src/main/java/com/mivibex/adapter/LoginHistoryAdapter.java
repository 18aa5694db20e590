/*
 * Binds a list of login history entries to list rows, each row showing the entry text, an optional
 * alias line and a checkbox. The list given to the constructor replaces the field's initial empty
 * list and is kept by reference, so getCount, getItem and getView all read that same list, and
 * getItemId simply returns the position. Rows are reused through a holder kept in each view's tag.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivibex.entity.LoginHistoryAdapterEntity;
import com.mivibex.mcu.R;

import java.util.ArrayList;

/**
 * 登录历史列表适配器
 */
public class LoginHistoryAdapter extends BaseAdapter {
    private ViewHolder holder;
    /**
     * The empty list here is overwritten by the constructor argument; passing null makes getCount
     * throw NullPointerException.
     */
    private ArrayList<LoginHistoryAdapterEntity> mList = new ArrayList<LoginHistoryAdapterEntity>();
    private LayoutInflater inflater = null;
    public LoginHistoryAdapter(Context context, ArrayList<LoginHistoryAdapterEntity> mList) {
        this.mList = mList;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mList.size();
    }
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its three child views are looked up once; reused rows get them
        // back from the tag instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.login_history_adapter_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.login_history_adapter_item_text_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.login_history_adapter_item_check_box);
            holder.aliasText = (TextView)convertView.findViewById(R.id.login_history_adapter_alias_text);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        LoginHistoryAdapterEntity adapterEntity = mList.get(position);
        // With an alias, the alias shows black at 18 and the entry text drops to gray at 16;
        // without one, the alias is hidden and the text takes black at 18. Both branches set every
        // property because a reused row still carries the previous entry's styling.
        if (!TextUtils.isEmpty(adapterEntity.getServerAlias())){
            holder.aliasText.setText(adapterEntity.getServerAlias());
            holder.aliasText.setVisibility(View.VISIBLE);
            holder.aliasText.setTextColor(Color.BLACK);
            holder.aliasText.setTextSize(18.f);
            holder.textView.setText(adapterEntity.getText());
            holder.textView.setTextColor(Color.GRAY);
            holder.textView.setTextSize(16.f);
        }else{
            holder.aliasText.setVisibility(View.GONE);
            holder.textView.setText(adapterEntity.getText());
            holder.textView.setTextColor(Color.BLACK);
            holder.textView.setTextSize(18.f);
        }
        // The checkbox only mirrors the entity's selected flag; nothing in this adapter writes a
        // checkbox change back to the entity.
        holder.checkBox.setChecked(adapterEntity.isSelected());
        return convertView;
    }
    private class ViewHolder {
        private TextView textView;
        private CheckBox checkBox;
        private TextView aliasText;
    }
}
