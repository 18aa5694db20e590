/*
 * List adapter that shows installed-app entries as an icon with a label. It inflates item_apps
 * once per row view and caches the two child views in a holder stored as the view's tag.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.mcu.AppsActivity;
import com.mivibex.mcu.R;

import java.util.List;

public class AppsAdapter extends BaseAdapter {
    private final List<AppsActivity.AppInfoItem> appsList;
    private final Context context;
    private final int size;

    private static class ItemHolder {
        private ImageView imageView;
        private TextView textView;
    }

    public AppsAdapter(Context context, List<AppsActivity.AppInfoItem> appsList) {
        this.context = context;
        this.appsList = appsList;
        this.size = BVCommonUtils.dip2px(context, 80.0F);
    }

    public int getCount() {
        return this.appsList.size();
    }

    public Object getItem(int position) {
        return this.appsList.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Reuses convertView when the list supplies one, so the findViewById lookups and the
     * FIT_CENTER scale setup happen only once per row view. The icon and label are then rebound
     * from the item at position on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_apps, null);
            holder = new ItemHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.textView = (TextView) convertView.findViewById(R.id.app_name);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        AppsActivity.AppInfoItem item = this.appsList.get(position);
        holder.imageView.setImageDrawable(item.getIcon());
        holder.textView.setText(item.getLabel());
        return convertView;
    }
}
