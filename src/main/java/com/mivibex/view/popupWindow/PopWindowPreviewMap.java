package com.mivibex.view.popupWindow;

import android.app.Activity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.mivibex.mcu.R;

import org.osmdroid.views.MapView;

/**
 * The map popup of the preview screen: a map across the bottom 3/7 of the screen, closed with its
 * close button or a touch outside it.
 */
public class PopWindowPreviewMap extends PopupWindow {

    public PopWindowPreviewMap(Activity context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.show_device_map_view, null);
        setContentView(view);
        MapView mapView = (MapView) view.findViewById(R.id.osm_map);
        mapView.setMultiTouchControls(true);
        view.findViewById(R.id.locate_device_btn).setVisibility(View.GONE);
        ImageButton closeMapBtn = (ImageButton) view.findViewById(R.id.close_map_btn);
        closeMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Display display = context.getWindowManager().getDefaultDisplay();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(display.getHeight() * 3 / 7);
        setAnimationStyle(R.style.BwAnimUp);
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
