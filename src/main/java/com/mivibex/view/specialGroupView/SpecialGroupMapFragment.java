/*
 * Shows an AMap map with two markers, one for this phone's own position and one for a remote
 * device's GPS position. The phone's position comes from an AMapLocationClient that reports every
 * 3 seconds to locationListener. The device's position arrives as a broadcast that
 * GPSDataBroadcastReceiver handles, but only when the broadcast names the device currently chosen
 * in the activity's user fragment. The receiver is registered in onCreate and unregistered in
 * onDestroy, and each MapView lifecycle call is forwarded from the matching fragment callback.
 * Each marker is created on its first fix, with a camera zoom, and later fixes only move it.
 */
package com.mivibex.view.specialGroupView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SpecialGroupActivity;
import com.mivibex.service.MCUApplication;

public class SpecialGroupMapFragment extends SpecialGroupBaseFragment{
	private final String TAG = "SpecialGroupMapFragment";
	private SpecialGroupActivity activity;
	private MCUApplication mcu;
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;//定义一个UiSettings对象
	private MarkerOptions markerOption,markerOptionDevice;
	private LatLng latlng,latLngDevice;
	private Marker marker,markerDevice;
	private AMapLocationClientOption mLocationOption=null;
	private AMapLocationClient mLocationClient = null;
	/**
	 * Created when the fragment is constructed, so the same instance registered in onCreate is the
	 * one unregistered in onDestroy.
	 */
	private GPSDataBroadcastReceiver gBroadcastReceiver = new GPSDataBroadcastReceiver();
	
	/**
	 * 创建Fragment实例
	 */
	public static SpecialGroupMapFragment newInstance(){
		SpecialGroupMapFragment userFragment = new SpecialGroupMapFragment();
		
		return userFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a SpecialGroupActivity, otherwise this cast throws a
		// ClassCastException; the receiver later reads the user fragment through this reference.
		activity = (SpecialGroupActivity)this.getActivity();
		mcu = (MCUApplication) this.getActivity().getApplicationContext();
		//注册GPS广播接收对象
		registerGpsReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.special_group_map_view, null);
		mapView = (MapView)view.findViewById(R.id.special_group_map_view_mapView);
		// Must run before initDataGaoDe, because mapView.getMap() there needs the map view already
		// created with the saved state.
		mapView.onCreate(savedInstanceState);
		//初始化GaoDe地图
		initDataGaoDe();
		return view;
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
		// The location client is stopped here so it does not keep calling locationListener after
		// the map has been destroyed.
		if(mLocationClient != null){
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
		mLocationClient = null;
		// Pairs with the single registration in onCreate, so the receiver stops touching the map
		// once the fragment is gone.
		getActivity().unregisterReceiver(gBroadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * 初始化数据
	 */
	private void initDataGaoDe(){
		//初始化地图控制器对象
        if (aMap == null || aMap != mapView.getMap()) {
            // When a different map instance is returned, the marker options are cleared so both
            // listeners build fresh markers on the new map instead of moving markers that belong
            // to the old one.
            aMap = mapView.getMap();
            // 创建地图缩放控件UI
            mUiSettings = aMap.getUiSettings();
            markerOption = null;
            markerOptionDevice = null;
        }
        if (mLocationClient != null) {
            // Any earlier client is stopped and destroyed before a new one is made, so two clients
            // never deliver fixes to the same listener.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // 地图实时定位显示
        mLocationClient = new AMapLocationClient(getActivity());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mLocationClient.setLocationListener(locationListener);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒,(3000毫秒=3秒)
		mLocationOption.setInterval(3000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // mUiSettings is always non-null here, because on the first call aMap is null and the
        // block above fetches it.
        mUiSettings.setScaleControlsEnabled(true);//控制比例尺控件是否显示
        mUiSettings.setMyLocationButtonEnabled(true);// 控制显示定位按钮
        aMap.setMyLocationEnabled(true);//高德地图可视化设置为先自动定位，显示定位位置
	}
	
	/**
	 * 注册GPS广播接收对象
	 */
	private void registerGpsReceiver() {
		IntentFilter filter = new IntentFilter();
		
		// Only intents with this exact action string reach onReceive.
		filter.addAction("com.mivibex.bvmap.GPSDATA");
		// RECEIVER_NOT_EXPORTED exists from API 33; earlier versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(gBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(gBroadcastReceiver, filter);
		}
	}
	
	/**
	 * GPS广播接收者
	 */
	class GPSDataBroadcastReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String userid = "";

			// The FUNC extra carries the device id, which is compared with the device currently
			// selected for location in the user fragment; broadcasts for other devices are
			// ignored.
			userid = bundle.getString("FUNC");
			if(userid.equals(activity.getUserFragment().getLocationDeviceID())){
				bundle.getInt("TOKEN");
				BVCU_PUCFG_GPSData data = (BVCU_PUCFG_GPSData) intent
						.getSerializableExtra("GPSDATA");
				
				// Coordinates arrive as integers scaled by 10^7, for example an iLatitude of
				// 399000000 becomes 39.9 degrees.
				latLngDevice = new LatLng((double)data.iLatitude/10000000,(double)data.iLongitude/10000000);
				
				// On the first matching broadcast the marker is added, the camera animates to zoom
				// 19 over 500 ms, and the marker is labelled with the device id and name; later
				// broadcasts only move it.
				if (markerOptionDevice == null) {
					markerOptionDevice = new MarkerOptions();
					markerOptionDevice.icon(BitmapDescriptorFactory
							.defaultMarker(210.0F))
							.position(latLngDevice).draggable(false);
					markerDevice = aMap.addMarker(markerOptionDevice);
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngDevice, 19),
							500, null);
					markerDevice.setSnippet(userid);
					markerDevice.setTitle(activity.getUserFragment().getLocationDeviceName());
					markerDevice.showInfoWindow();
				}
				markerDevice.setPosition(latLngDevice);
			}
		}

	}
	
 
	/**
	 * Set at construction, so it is already non-null when initDataGaoDe passes it to
	 * setLocationListener.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (null != loc) {
				// An error code of 0 means the fix is usable; any other code is logged and leaves
				// the marker where it was.
				if(loc.getErrorCode()==0){
					latlng = new LatLng(loc.getLatitude(),loc.getLongitude());
					// Same lazy pattern as the device marker: the first good fix adds the marker
					// and zooms to it, and each fix after that only moves it.
					if(markerOption==null){
						markerOption = new MarkerOptions();
						markerOption.icon(BitmapDescriptorFactory
								.defaultMarker(210.0F))
								.position(latlng).draggable(false);
						marker = aMap.addMarker(markerOption);

						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(),loc.getLongitude()), 19),
								500, null);
						marker.setTitle("我的位置");
						marker.showInfoWindow();
					}
					marker.setPosition(latlng);
				}else{
					Log.e(TAG, "定位失败");
				}
			}else{
				Log.e(TAG, "定位失败，loc is null");  
			}
		}

	};

}
