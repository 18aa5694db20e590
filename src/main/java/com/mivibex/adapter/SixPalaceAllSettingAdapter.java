/*
 * Feeds a grid of configuration entries, each a text label with an icon chosen by matching the
 * label against localized configuration names. The constructor sizes every cell once from the
 * screen height, splitting the free height into two rows on a horizontal screen and three rows
 * otherwise. getView reuses recycled cells through a holder kept in the view tag. On every bind it
 * then reapplies the height, margins, text size and icon-area layout before setting the label and
 * icon.
 */
package com.mivibex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.List;

public class SixPalaceAllSettingAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context mContext;
    private MCUApplication mcu;

    private List<String> configureList;

    /**
     * Cell height in pixels, shared by all cells and computed once in the constructor.
     */
    private int itemHeight;


    /**
     * ctx must be an Activity because it is cast for the orientation and height checks. The raw
     * List is read as strings by getView.
     */
    public SixPalaceAllSettingAdapter(Context ctx, List list) {
        this.mContext = ctx;
        this.mcu = (MCUApplication) ctx.getApplicationContext();

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int statusBarHeight = Utils.getStatusBarHeight(mContext);
        int horizontalBlank = BVCommonUtils.dip2px(ctx, 50);
        // On a horizontal screen the bottom is 40 dp (30 dp when isZFY) and there are two rows.
        // Otherwise the bottom is 60 dp (40 dp) and there are three rows. Example in portrait with
        // a 1920-pixel height, 60-pixel status bar, 150-pixel blank and 180-pixel bottom: (1920 -
        // 60 - 150 - 180) / 3 = 510.
        if (CommonUtils.isHorizontalScreen((Activity) mContext)) {
            int bottom_height = BVCommonUtils.dip2px(ctx, 40);
            if (Utils.isZFY()) {
                bottom_height = BVCommonUtils.dip2px(ctx, 30);
            }
            itemHeight = (CommonUtils.getHeightPixels((Activity) mContext) - statusBarHeight - horizontalBlank - bottom_height) / 2;
        } else {
            int bottom_height = BVCommonUtils.dip2px(ctx, 60);
            if (Utils.isZFY()) {
                bottom_height = BVCommonUtils.dip2px(ctx, 40);
            }
            itemHeight = (CommonUtils.getHeightPixels((Activity) mContext) - statusBarHeight - horizontalBlank - bottom_height) / 3;
        }

        configureList = list;


    }

    @Override
    public int getCount() {
        return configureList.size();
    }

    @Override
    public Object getItem(int postion) {
        return configureList.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }


    private class GirdHolder {

        ImageView configure_logo;

        TextView configure_name;

        LinearLayout configure_log_layout;

    }

    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {
        GirdHolder holder = null;
        if (null == convertView) {
            // Inflated with no parent, so the layout params start as null and are created below.
            convertView = inflater.inflate(R.layout.all_setting_function_view_item, null);
            holder = new GirdHolder();
            holder.configure_logo = (ImageView) convertView.findViewById(R.id.config_logo_image);
            holder.configure_name = (TextView) convertView.findViewById(R.id.config_name_text);
            holder.configure_log_layout = (LinearLayout) convertView.findViewById(R.id.log_layout);
            convertView.setTag(holder);
        } else {
            holder = (GirdHolder) convertView.getTag();
        }

        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (layoutParams == null) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        } else {
            layoutParams.height = itemHeight;
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
        }

        // The margin is set on each bind rather than only at inflation, so a recycled cell gets it
        // again. On isZFY devices the layout's own margins stay.
        if (!Utils.isZFY()) { // 其它设备时，设置图标区域左右边距
            Utils.setViewMargin(holder.configure_log_layout, BVCommonUtils.dip2px(mContext, 20), 0, BVCommonUtils.dip2px(mContext, 20), 0);
        }

        // -1 is both the default and the marker for no override, which leaves the layout's text
        // size in place.
        int nameTextSize = DeviceManager.getUIGlobalFeature(IUIFeature.SixPalaceAllSettingAdapter_configure_name_setTextSize, -1);
        if (nameTextSize != -1) {
            holder.configure_name.setTextSize(nameTextSize);
        }

        // DeviceManager receives the icon area's current params and returns the ones to use.
        // Setting them back on the view makes the change take effect.
        LinearLayout.LayoutParams configureLogoLayoutParam = DeviceManager.getConfigureLogoLayoutParam((LinearLayout.LayoutParams) holder.configure_log_layout.getLayoutParams());
        holder.configure_log_layout.setLayoutParams(configureLogoLayoutParam);

        holder.configure_name.setText(configureList.get(postion));
        // Icons are chosen by comparing the label with the localized names, so a label must equal
        // one of those strings exactly. The MPU-prefixed Bluetooth label reuses the Bluetooth
        // icon.
        if (mContext.getString(R.string.BluetoothConfigure).equals(configureList.get(postion))) {
            holder.configure_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bluetooth_configure));
        } else if (mContext.getString(R.string.MessageConfigure).equals(configureList.get(postion))) {
            holder.configure_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_configure));
        } else if (mContext.getString(R.string.RemoteConfigure).equals(configureList.get(postion))) {
            holder.configure_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.remote_configure));
        } else if (mContext.getString(R.string.LocalConfig).equals(configureList.get(postion))) {
            holder.configure_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.local_configure));
        } else if (("MPU " + mContext.getString(R.string.BluetoothConfigure)).equals(configureList.get(postion))) {
            holder.configure_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bluetooth_configure));
        }


        return convertView;
    }


}
