/*
 * Fills an osmdroid marker info window with the marker's title and snippet, plus position and
 * positioning-type text taken from a BVCU_PUCFG_GPSData attached as the marker's related object.
 * onOpen looks up every view by id on each open, so the layout passed to the constructor must
 * contain all seven ids it queries. The two buttons pass the attached data's pPUID to the
 * registered OnWindowBtnClickListener.
 */
package com.mivibex.baidumap;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.mcu.R;

import java.util.Locale;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

/**
 * 自定义信息窗口（显示在地图标注上方）
 */
public class CustomMapInfoWindow extends MarkerInfoWindow
{
	/**
	 * When true, onOpen collapses the button bar with GONE; the flag is read on each open, so set
	 * it before the window opens.
	 */
	private boolean hideButton = false;
	
	public void setHideButton(boolean hideButton) {
		this.hideButton = hideButton;
	}

	public CustomMapInfoWindow(int layoutResId, MapView mapView) 
	{
		super(layoutResId, mapView);
	}

	@Override
	public void onOpen(Object item) 
	{
		if(mView == null)
			return;
				
		TextView titleText = (TextView) mView.findViewById(R.id.layout_custom_map_info_window_title);
		TextView descText = (TextView) mView.findViewById(R.id.layout_custom_map_info_window_desc);
		TextView gpsInfoText = (TextView) mView.findViewById(R.id.layout_custom_map_info_window_gps_info);
		TextView gpsTypeText = (TextView) mView.findViewById(R.id.layout_custom_map_info_window_gps_type);
		Button btnTrans = (Button) mView.findViewById(R.id.layout_custom_map_info_window_trans_btn);
		Button btnTalk = (Button) mView.findViewById(R.id.layout_custom_map_info_window_talk_btn);
		LinearLayout buttonLayout = (LinearLayout) mView.findViewById(R.id.layout_custom_map_info_window_button_parent_layout);

		// 隐藏按钮栏
		if (hideButton) {
			buttonLayout.setVisibility(View.GONE);
		}

		// The item must be a Marker or the cast throws; it is kept in the inherited mMarkerRef.
		mMarkerRef = (Marker) item;
		final BVCU_PUCFG_GPSData final_bvcu_pucfg_gpsData;
		
		String ptt = mMarkerRef.getTitle();
		String description = mMarkerRef.getSnippet();
		
		titleText.setText(ptt);
		descText.setText(description);
		
		Object obj = mMarkerRef.getRelatedObject();		
		// Without attached GPS data the window shows only title and description, returning before
		// the GPS texts and button listeners are set.
		if(obj == null)	return;
		final_bvcu_pucfg_gpsData = (BVCU_PUCFG_GPSData)obj;
		
		gpsInfoText.setText(transGpsInfoText(final_bvcu_pucfg_gpsData));
		gpsTypeText.setText(transGpsTypeText(final_bvcu_pucfg_gpsData.bAntennaState, final_bvcu_pucfg_gpsData.iSatelliteSignal));
		
		// mListener is read at click time, not at open time, so a listener registered after the
		// window opens still receives clicks.
		btnTrans.setOnClickListener((view)->{
			if(mListener != null)
				mListener.onTransClick(final_bvcu_pucfg_gpsData.pPUID);
		});
		
		// 对讲按钮
		btnTalk.setOnClickListener((view)->{
			if(mListener != null)
				mListener.onTalkClick(final_bvcu_pucfg_gpsData.pPUID);
		});
	}
	
	private OnWindowBtnClickListener mListener;
	public interface OnWindowBtnClickListener
	{
		void onTransClick(String puid);
		void onTalkClick(String puid);
	}	
	public void setOnWindowBtnClickListener(OnWindowBtnClickListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Coordinates are integers scaled by 10^7; the sign picks the hemisphere letter and the
	 * absolute value is printed with six decimals, latitude first. Example: iLatitude 399123456
	 * and iLongitude -1163912345 give "N:39.912346, W:116.391235"; the default locale may change
	 * the decimal separator.
	 */
	private String transGpsInfoText(BVCU_PUCFG_GPSData gpsInfo)
	{
		int latitude = gpsInfo.iLatitude;
		int longitude = gpsInfo.iLongitude;
		
		String text_W = longitude < 0 ? "W:%.6f" : "E:%.6f";
		String text_N = latitude < 0 ? "S:%.6f" : "N:%.6f";
		
		String lonString = String.format(Locale.getDefault(), text_W, Math.abs(longitude / 1E07));
		String latString = String.format(Locale.getDefault(), text_N, Math.abs(latitude / 1E07));
		return latString + ", " + lonString;
	}
	
	private String transText2(int satelliteSignal)
	{
		// Exactly 64 gets the base-station label; every other value, including 0, gets the
		// satellite label.
		if(satelliteSignal == 64) {
			return mMapView.getContext().getString(R.string.BaseStationLocation);
		}
		return mMapView.getContext().getString(R.string.SatellitePositioning);
	}
	
	private String transGpsTypeText(int antennaState , int satelliteSignal)
	{
		String text1 = "";
		
		// Antenna states 0x02, 0x04 and 0x05 pick an RTK label; any other state leaves text1 empty
		// and falls back to the satellite-signal label, and both results are returned as "
		// [label]".
		switch (antennaState) 
		{
			case 0x02:
				text1 = mMapView.getContext().getString(R.string.DifferentialRTK);
				break;
			case 0x04:
				text1 = mMapView.getContext().getString(R.string.FixedRTK);
				break;
			case 0x05:
				text1 = mMapView.getContext().getString(R.string.FloatRTK);
				break;	
		}
		
		if(TextUtils.isEmpty(text1))	// 非RTK定位
		{
			String text2 = transText2(satelliteSignal);
			return " [" + text2 + "]";
		}
		
		return " [" + text1 + "]";
	}
}
