/*
 * Binds a list of devices to rows split into a left part and a right part: the left part fills the
 * row, the right part has the width passed to the constructor. Each row shows the device title
 * with an online or offline icon and color. A tap on a right part is passed, with the row's
 * position, to the listener set by setOnRightItemClickListener.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.common.DeviceElementEntity;
import com.mivibex.mcu.R;

import java.util.List;

public class BluetoothListViewAdapter2 extends BaseAdapter {
    private LayoutInflater      inflater         = null;
    private List<DeviceElementEntity> list;
    private Context context;
    private int mRightWidth = 0;
    private List<DeviceElementEntity>   mfilelist        = null;
    private Drawable img_on;
    private Drawable img_off;

    /**
     * Stays null until a listener is set, and taps do nothing until then.
     */
    private onRightItemClickListener mListener = null;

    /**
     * Receives the tapped right-part view and the position of its row in the list.
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    /**
     * rightWidth goes straight into LayoutParams, so it is in pixels, not dp.
     */
    public BluetoothListViewAdapter2(List<DeviceElementEntity> list, Context context, int rightWidth) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        mRightWidth = rightWidth;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up once per inflated row and then reached through the tag on
        // recycled rows.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bluetooth_listview_select_item2, null);
            holder.tv = (TextView) convertView.findViewById(R.id.item_tv2);
            holder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
            holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
            holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Layout parameters are applied on every bind, so a recycled row always gets the current
        // right width, for example 200 px with the left part at MATCH_PARENT.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(lp2);
        holder.tv.setText(list.get(position).getOutlineTitle());

        // A status of 1 means online; anything else uses the offline color and icon.
        if (list.get(position).getiOnlineStatus() == 1) {
            holder.tv.setTextColor(context.getResources().getColor(R.color.bw_BluetoothDeviceList));

            // setCompoundDrawables needs explicit bounds, which are set from the drawable's
            // minimum size.
            img_on = context.getResources().getDrawable(R.drawable.device_online);
            img_on.setBounds(0, 0, img_on.getMinimumWidth(),
                    img_on.getMinimumHeight());
            holder.tv.setCompoundDrawables(img_on, null, null, null);

        } else {
            holder.tv.setTextColor(context.getResources().getColor(R.color.bw_DeviceListThreeOther));


            img_off = context.getResources().getDrawable(R.drawable.device_offline);
            img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                    img_off.getMinimumHeight());
            holder.tv.setCompoundDrawables(img_off, null, null, null);

        }
        // A new listener on every bind captures this call's position, so a recycled row reports
        // the row it now shows and not the one it was first built for.
        holder.item_right.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // mListener is read when the tap happens, so a listener set after the rows are
                // bound still receives taps.
                if (mListener != null)
                    mListener.onRightItemClick(v, position);
            }
        });
        return convertView;
    }


    /**
     * Passing null turns off tap reporting.
     */
    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView tv;
        TextView item_right_txt;
        RelativeLayout item_right;
        RelativeLayout item_left;
    }

}
