/*
 * Shows a popup with an osmdroid map that follows one device's position, or marks a fixed point.
 * Each constructor inflates the layout, finds the map view, sizes the popup by display type, sets
 * the tile source from a stored map setting, then places a marker. While the popup is open it is
 * registered on the EventBus, and GPS updates for the matching device move the marker and lengthen
 * a red track line. Dismissing the popup detaches the map, restores the SSL defaults and
 * unregisters from the bus.
 */
package com.mivibex.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.baidumap.MarkerOverlayUtils;
import com.mivibex.common.CmdManager;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.SSLCertificateIgnore;
import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.fragment.DeviceOnlineFragment;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

public class ShowMapPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	private static final String TAG = "ShowMapPopupWindow";
	/**
	 * Values for showType: SHOW_LEFT gives a full-height side panel and SHOW_BOTTOM a full-width
	 * bottom strip. Any other value leaves the default size and animation.
	 */
	public static final int SHOW_LEFT = 1;
	public static final int SHOW_BOTTOM = 2;

	private final MCUApplication mcu;
	private final View view;
	private final Activity activity;
	private final int showType;
	private final String deviceId;

	private String deviceTitle = "";
	private final String mapStr;
	private MapView mapView ;
	/**
	 * Created together on the first position shown and reused after that, so later fixes only move
	 * the marker and extend the track.
	 */
	private Marker myMarker;
	private Polyline polyline;

	public ShowMapPopupWindow(Activity context, String deviceId, String title, int showType) {
		super(context);
		mcu = (MCUApplication) context.getApplication();
		mapStr = mcu.getSharedTools().getShareString(context.getString(R.string.KeyMap), "0");
		SSLCertificateIgnore.enableTrustAll();
		this.view = LayoutInflater.from(context).inflate(R.layout.show_device_map_view, null);
		this.showType = showType;
		this.deviceId = deviceId;
		this.activity = context;
		this.deviceTitle = title;
		
		// The order matters. initView finds mapView, which initMap configures and moveToDevice
		// draws on, and initPopWindow registers for GPS events before the cached fix is drawn.
		initView();
		initPopWindow();
		initMap();
		moveToDevice();
	}

	public ShowMapPopupWindow(Activity context, String deviceId, int showType) {
		super(context);
		mcu = (MCUApplication) context.getApplication();
		mapStr = mcu.getSharedTools().getShareString(context.getString(R.string.KeyMap), "0");
		SSLCertificateIgnore.enableTrustAll();
		this.view = LayoutInflater.from(context).inflate(R.layout.show_device_map_view, null);
		this.showType = showType;
		this.deviceId = deviceId;
		this.activity = context;
		
		initView();
		initPopWindow();
		initMap();
		moveToDevice();
	}
	
	/**
	 * Marks a fixed point with no device. Because deviceId is empty, no GPS subscription or device
	 * query is sent, and lat/lng reach the marker without the WGS84 conversion that device fixes
	 * get.
	 */
	public ShowMapPopupWindow(Activity context,final int showType,double lat,double lng){
		super(context);
		mcu = (MCUApplication) context.getApplication();
		mapStr = mcu.getSharedTools().getShareString(context.getString(R.string.KeyMap), "0");
		this.view = LayoutInflater.from(context).inflate(R.layout.show_device_map_view, null);
		this.showType = showType;
		this.deviceId = "";
		this.activity = context;
		
		initView();
		initPopWindow();
		initMap();
		double[] doubles = new double[]{lat,lng};
		handlerGpdData(doubles);
	}

	private void initPopWindow() {
		this.setContentView(view);
		// Undone only in onDismiss.
		EventBus.getDefault().register(this);
		if (!TextUtils.isEmpty(deviceId)) {
			IMControl.sendControlSubscribeGPS(true, deviceId);
			CmdManager.QueryDeviceInfo(mcu, deviceId);
		}

		Display display = activity.getWindowManager().getDefaultDisplay();
		if (showType == SHOW_LEFT) {
			// The base rate is 0.6 or 0.4, passed through DeviceManager. The result scales the
			// display width, so a rate of 0.4 on a 1080 px display gives 432 px.
			float rate = DeviceManager.getShowMapOrPTZPopupWindowWidthScale(Utils.isZFY() ? 0.6f : 0.4f);
			this.setWidth((int) (display.getWidth() * rate));
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setAnimationStyle(R.style.PopWindowShowLeftAnim);
		}
		else if (showType == SHOW_BOTTOM) {
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// Integer math, so a 1920 px display gives 1920 * 3 / 7 = 822 px.
			this.setHeight(display.getHeight() * 3 / 7);
			this.setAnimationStyle(R.style.BwAnimUp);
		}
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		// With outside touch off, each event is handed straight to the content view. Returning
		// true while focusable keeps the popup's own handling from acting on it, so touches
		// outside do not dismiss the popup.
		this.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!ShowMapPopupWindow.this.isOutsideTouchable()) {
					View contentView = ShowMapPopupWindow.this.getContentView();
					if (contentView != null) {
						contentView.dispatchTouchEvent(event);
					}
				}
				return ShowMapPopupWindow.this.isFocusable() && !ShowMapPopupWindow.this.isOutsideTouchable();
			}
		});
		this.setOnDismissListener(this);
	}
	
	private void initView() {
		mapView = (MapView) view.findViewById(R.id.osm_map);
		ImageButton closeMapBtn = (ImageButton) view.findViewById(R.id.close_map_btn);
		closeMapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMapPopupWindow.this.dismiss();
			}
		});

		final ImageButton locateDeviceBtn = (ImageButton) view.findViewById(R.id.locate_device_btn);
		// Hidden, and its click handler does nothing.
		locateDeviceBtn.setVisibility(View.GONE);
		locateDeviceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	private void initMap(){
		String mapType = "CustomMapGoogle";
		// A stored "0" selects CustomMapGaoDe, "3" selects CustomMapCustom, and any other value
		// keeps CustomMapGoogle.
		if ("0".equals(mapStr)) {
			mapType = "CustomMapGaoDe"; // 高德地图
		} else if ("3".equals(mapStr)){
			mapType = "CustomMapCustom";
		}
		Log.i(TAG, "mapType = " + mapType);
		XYTileSource tileSource = getXyTileSource(mapType);
		mapView.setMultiTouchControls(true);
		mapView.setTileSource(tileSource);
		// The user can zoom between 4 and 18, and the map opens at 17, close to the tile source's
		// top level of 18.
		mapView.setMinZoomLevel(4.0);
		mapView.setMaxZoomLevel(18.0);
		mapView.setTilesScaledToDpi(true);			
		mapView.getController().setZoom(17.0);
	}

	private void moveToDevice() {
		// Draws the device's last cached fix, if there is one, so the map does not wait for the
		// next update. With no entry the map stays at its default centre until an event arrives.
		BVCU_PUCFG_GPSData gpsData = DeviceOnlineFragment.GpsDeviceIdMap.get(deviceId);
		if (gpsData != null) {
			handlerGpdData(gpsData);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage event) {
		switch (event.getMessageType()) {
			// GPS data update
			case 1500:
				Object[] paramList = event.getObjectArray();
				BVCU_PUCFG_GPSData[] dataArray = (BVCU_PUCFG_GPSData[]) paramList[0];
				// A batch can hold fixes for many devices. Only those whose pPUID equals deviceId
				// are drawn, in array order, so the last match ends up as the marker position.
				for (BVCU_PUCFG_GPSData gpsData : dataArray) {
					if (!TextUtils.isEmpty(gpsData.pPUID) && gpsData.pPUID.equals(deviceId)) {
						handlerGpdData(gpsData);
					} else {
						continue;
					}
				}
				break;
		}
	}
	
	private void handlerGpdData(BVCU_PUCFG_GPSData gpsData) {
		// Coordinates arrive as integers scaled by 10^7, so 1163970000 becomes 116.397. The
		// converted pair is then read as latitude followed by longitude.
		double longitude = ((double) gpsData.iLongitude) / 10000000;
		double latitude = ((double) gpsData.iLatitude) / 10000000;
		double[] doubles = GlobalTool.WGS84_to_GCJ02(latitude, longitude);
		handlerGpdData(doubles);
	}

	private void handlerGpdData(double[] doubles){
		showMarker(doubles[0], doubles[1]);
	}
	
	private void showMarker(double latitude, double longitude) {
		GeoPoint geoPoint = new GeoPoint(latitude, longitude);
		mapView.getController().setCenter(geoPoint);
		// Only the first call builds the marker and track. Its label is fixed at creation and
		// never updated later.
		if (myMarker == null) {
			myMarker = new Marker(mapView);
			myMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
			BVCU_PUChannelInfo puChannelInfo = mcu.getSession().findPUChannelInfo(deviceId);
			String markerText = deviceId;
			// The label is the device id plus the given title, or else the channel's PU name, so
			// "abc" with the title "Truck" shows "abc[Truck]".
			if (!TextUtils.isEmpty(deviceTitle)) {
				markerText += "[" + deviceTitle + "]";
			} else if (puChannelInfo != null) {
				markerText += "[" + puChannelInfo.szPUName + "]";
			}
			myMarker.setTitle(markerText);
			Drawable markerDrawable = mcu.getResources().getDrawable(R.drawable.icon_gcoding);
            markerDrawable = MarkerOverlayUtils.createTopTextIcon(mcu, markerDrawable, markerText, 15, Color.BLACK);
            myMarker.setIcon(markerDrawable);
			mapView.getOverlays().add(myMarker);

			polyline = new Polyline(mapView);
			polyline.setColor(Color.RED);
			polyline.setWidth(8);
			polyline.addPoint(geoPoint);
			// Inserted at index 0 so the track draws beneath the marker.
			mapView.getOverlays().add(0, polyline);
		}
		myMarker.setPosition(geoPoint);
		polyline.addPoint(geoPoint);
		// Forces a redraw so the moved marker and longer track appear at once.
		mapView.invalidate();
	}


	@Override
	public void onDismiss() {
		SSLCertificateIgnore.restoreDefaults();
		// Guards against a second dismiss, since mapView is nulled after being detached.
		if (mapView != null) {
			mapView.onDetach();
			mapView = null;
		}
		EventBus.getDefault().unregister(this);
	}

	private static XYTileSource getXyTileSource(String mapType) {
		// The tile source covers zoom levels 0 to 18 with 256 px PNG tiles. No base URLs are given
		// because each tile URL is built in getTileURLString below.
		return new XYTileSource(mapType, 0, 18, 256, ".png", new String[] {  }) {
			@Override
			public String getTileURLString(long pMapTileIndex) {
				int zoom = MapTileIndex.getZoom(pMapTileIndex);
				int tileX = MapTileIndex.getX(pMapTileIndex);
				int tileY = MapTileIndex.getY(pMapTileIndex);
				String mapUrl = "";

				switch (mapType) {
					case "CustomMapGoogle":
						mapUrl = "http://www.google.com/maps/vt?lyrs=m@189&hl=en&x=" + tileX + "&y=" + tileY + "&z=" + zoom;
						break;
					case "CustomMapGaoDe":
						// Spreads requests at random over servers webrd01 to webrd04, since the
						// int cast of random * 4 + 1 yields 1 to 4.
						String sever = "webrd0" + ((int)(Math.random() * 4 + 1));
						mapUrl = "http://" + sever + ".is.autonavi.com/appmaptile?" + "lang=zh_cn&size=1&scale=1&style=8&x=" + tileX + "&y=" + tileY + "&z=" + zoom;
						break;
					case "CustomMapCustom":
						// The path order is x, then y, then zoom, under the root URL from
						// HttpApiManager.
						mapUrl = HttpApiManager.getInstance().getRootUrl() + "/bvse/bvmap/v1/tile/" + tileX + "/" + tileY + "/" + zoom;
						break;
				}
				// Any type not matched above yields an empty URL.
				return mapUrl;
			}
		};
	}
}
