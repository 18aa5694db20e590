package com.mivibex.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mivibex.mcu.R;

/**
 * The rows of the sliding menu; the selected row is highlighted.
 */
public class MenuAdapter extends ArrayAdapter<String> {

    private int selectedPosition = -1;

    public MenuAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setSelected(position == selectedPosition);
        view.setBackgroundColor(position == selectedPosition
                ? getContext().getResources().getColor(R.color.bw_main_button_bg) : 0);
        return view;
    }
}
