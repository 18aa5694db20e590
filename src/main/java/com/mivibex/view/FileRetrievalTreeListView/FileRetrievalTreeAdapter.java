package com.mivibex.view.FileRetrievalTreeListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.mcu.R;

import java.util.List;

/**
 * Rows of the file retrieval device tree: the expand icon and the name; an offline device's name
 * is greyed.
 */
public class FileRetrievalTreeAdapter<T> extends FileRetrievalTreeListViewAdapter<T> {

    public FileRetrievalTreeAdapter(ListView mTree, Context context, List<T> datas,
                                    int defaultExpandLevel) throws IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(FileRetrievalNode node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fileretrieval_tree_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.fileretrieval_tree_list_item_icon);
            holder.label = (TextView) convertView.findViewById(R.id.fileretrieval_tree_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (node.getIcon() == -1) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(node.getIcon());
        }
        // Devices hang from the root (pId 1); an offline one is greyed.
        if (node.getpId() == 1 && node.getOnlineStatus() == 0) {
            holder.label.setTextColor(mContext.getResources().getColor(R.color.bw_DeviceListThree));
        } else {
            holder.label.setTextColor(mContext.getResources().getColor(R.color.bw_black));
        }
        holder.label.setText(node.getName());
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
