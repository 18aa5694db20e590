package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivibex.common.DeviceElementEntity;
import com.mivibex.mcu.R;

import java.util.List;

/**
 * Rows of the device search results: each device's name and its ID.
 */
public class DeviceSearchAdapter extends ArrayAdapter<DeviceElementEntity> {

    private final int resource;
    private final LayoutInflater inflater;

    public DeviceSearchAdapter(Context context, int resource, List<DeviceElementEntity> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.download_manager_item_name);
        DeviceElementEntity entity = getItem(position);
        nameText.setText(entity.getOutlineTitle() + "(" + entity.getdeviceID() + ")");
        return convertView;
    }
}
