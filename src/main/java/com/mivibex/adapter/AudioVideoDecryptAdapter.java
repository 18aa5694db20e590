/*
 * List adapter that shows decryption-key entries. Each row has a title line with the device number
 * in brackets and a "key:" line, and the title is coloured by online status. Row views are
 * recycled through a holder kept in the view's tag.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.common.DecryptKeyEntity;
import com.mivibex.common.Utils;
import com.mivibex.mcu.R;

import java.util.List;

public class AudioVideoDecryptAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private List<DecryptKeyEntity> mDeviceList;

    private class ViewHolder {
        TextView keyText;
        LinearLayout linearLayout;
        TextView textView;

        private ViewHolder() {
        }
    }

    public AudioVideoDecryptAdapter(Context context, List<DecryptKeyEntity> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mDeviceList = list;
    }

    public int getCount() {
        return this.mDeviceList.size();
    }

    public Object getItem(int position) {
        return this.mDeviceList.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.decrypt_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.decrypt_text_view);
            viewHolder.keyText = (TextView) convertView.findViewById(R.id.decrypt_key_text);
            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.decrypt_key_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Wraps the device number in brackets and removes every "PU_" occurrence, e.g. "PU_1234"
        // becomes "(1234)".
        String temp = ("(" + this.mDeviceList.get(position).getDeviceNumber() + ")").replace("PU_", "");
        // Passes the outline title and the bracketed number, with a colour array whose second
        // entry is a grey, to Utils.changeTextColor.
        viewHolder.textView.setText(Utils.changeTextColor(new String[]{"", "#9e9e9e"}, this.mDeviceList.get(position).getOutlineTitle(), temp));
        viewHolder.keyText.setText("key:" + this.mDeviceList.get(position).getDecryptKey());
        // Status 1 sets bw_black and 0 sets bw_LoginSwitch. Any other value sets no colour, so the
        // text keeps the colour the view had before.
        if (this.mDeviceList.get(position).getOnlineStatus() == 1) {
            viewHolder.textView.setTextColor(this.context.getResources().getColor(R.color.bw_black));
        }
        if (this.mDeviceList.get(position).getOnlineStatus() == 0) {
            viewHolder.textView.setTextColor(this.context.getResources().getColor(R.color.bw_LoginSwitch));
        }
        return convertView;
    }
}
