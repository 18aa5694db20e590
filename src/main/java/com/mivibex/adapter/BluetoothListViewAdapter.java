/*
 * Binds a list of devices to rows that show each device's title, an online or offline icon and
 * color, and a check box. Check states live in a static map from row position to Boolean that the
 * constructor replaces and seeds with false, and that other code reads and swaps through static
 * methods. getView needs an entry for every position it draws.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivibex.common.DeviceElementEntity;
import com.mivibex.mcu.R;

import java.util.HashMap;
import java.util.List;

public class BluetoothListViewAdapter extends BaseAdapter {
    private LayoutInflater      inflater         = null;
    private List<DeviceElementEntity> list;
    private Context context;
    private Drawable img_on;
    private Drawable img_off;
    /**
     * Static, so it is shared by every instance; building a new adapter replaces it and clears the
     * check states of any earlier one.
     */
    private static HashMap<Integer, Boolean> isSelected;


    /**
     * The list is kept by reference, so later changes show once the view is refreshed; the map
     * must exist before initDate fills it.
     */
    public BluetoothListViewAdapter(List<DeviceElementEntity> list, Context context) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        // Without this seeding, getView would unbox a null at the check box line and throw.
        initDate();
    }

    /**
     * Only positions present at call time get an entry, so call it again after the list grows;
     * existing entries are reset to false.
     */
    public void initDate(){
        for(int i=0; i<list.size();i++) {
            getIsSelected().put(i,false);
        }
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
        ViewHolder holder = null;
        // A recycled row already holds its ViewHolder in its tag, so the child views are looked up
        // only once per inflated row.
        if (convertView == null) {

            holder = new ViewHolder();
            // Inflating with a null parent means the row's root layout parameters come from the
            // ListView rather than the XML root.
            convertView = inflater.inflate(R.layout.bluetooth_listview_select_item, null);
            holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
            holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setText(list.get(position).getOutlineTitle());

        // An online status of 1 gets the online color and icon; any other value, including 0,
        // shows as offline.
        if (list.get(position).getiOnlineStatus() == 1) {
            holder.tv.setTextColor(context.getResources().getColor(R.color.bw_BluetoothDeviceList));

            // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
            // drawable's minimum size first.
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

        // Every bind sets the check state, so a recycled row never keeps the state of the row it
        // showed before.
        holder.cb.setChecked(getIsSelected().get(position));

        return convertView;
    }

    /**
     * Caches a row's title and check box; cb is public so a click handler can flip it through the
     * tag.
     */
    public static class ViewHolder {
        TextView tv;
        public CheckBox cb;
    }

    /**
     * Lets the hosting screen read or toggle a row's check state by position, for example put(2,
     * true) then notifyDataSetChanged to check the third row.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        BluetoothListViewAdapter.isSelected = isSelected;
    }




}
