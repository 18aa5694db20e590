/*
 * Shows an AMap map with the phone's own position, live tracks and markers for reporting devices,
 * and a user-chosen "default point". onCreateView loads the stored default point into the
 * application object and registers for EventBus. onStart then calls initMap and redraws the
 * default marker. EventBus messages of type 1500 carry GPS batches, which are converted to GCJ02
 * and appended to per-device tracks. AMap drives activate and deactivate because this class is the
 * LocationSource, and the location client those start reports back through onLocationChanged.
 * deviceLatlng, defaultMarker and the application's "lat\nlng" default-point string are shared by
 * all of these paths.
 */
package com.mivibex.gaodemap;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.location.BDLocation;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.fragment.DeviceOnlineFragment;
import com.mivibex.framework.bvcu.BVCU_DialogAfterRecv;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.MapBottomFuncBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentCampusGaodeMap extends Fragment implements LocationSource, AMapLocationListener {

    /**
     * Shared instance handed out by getInstance; onDestroy clears it only when it still points at
     * the instance being destroyed.
     */
    private static FragmentCampusGaodeMap fragmentCampusGaodeMap;
    private static  final String TAG = "GaodeMap";
    /**
     * Zero alpha, so the accuracy circle around the own-location icon is drawn invisible.
     */
    private static final int STROKE_COLOR = Color.argb(0, 0, 0, 0);
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 0);
    /**
     * Last GCJ02 position of the device stored under "deviceID", set by GPS events; null until its
     * first report and reset by event 1502, and read by the locate button and event 1501.
     */
    private LatLng deviceLatlng;
    /**
     * Phone position from the most recent successful location fix, used by the locate button as
     * its last fallback.
     */
    private LatLng myselfLatlng;
    private boolean mshow = false;
    private UiSettings mUiSettings;
    private ImageButton localButton;
    private MapBottomFuncBar mapBottomFuncBar;
    private AMap aMap;
    private MapView mapView;

    private MCUApplication mcu;
    private SharedTools sharedTools;
    private Activity activity;    //上下文
    private Dialog defaultPointDialog;
    private Dialog cancelDefaultPointDialog;

    private PointInfoWindowAdapter infoWindowAdapter;

    /**
     * The map marker for the default point; every place that assigns it removes the previous one
     * first, so at most one is kept.
     */
    private Marker defaultMarker;
    /**
     * Record of the device whose report is being handled; each report in the GPS loop overwrites
     * it.
     */
    private GPSDataGaoDeMap gpsDataGaoDeMap;
    private DeviceOnlineFragment deviceOnlineFragment;
    /**
     * Callback that AMap hands over in activate; it is null after deactivate, which makes
     * onLocationChanged drop fixes.
     */
    private LocationSource.OnLocationChangedListener mListener;
    public AMapLocationClient mlocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Starts at 1 and becomes 2 after the first qualifying fix, so the camera jump to the own
     * position happens once per instance.
     */
    int  loadIndex=1;

    /**
     * One track record per device ID, searched linearly on every report.
     */
    private List<GPSDataGaoDeMap> gpsDataGaoDeMapList = new ArrayList<>();
    /**
     * True until the first accepted GPS report, which may turn that report's position into the
     * default point.
     */
    private boolean firstReceiveGps = true;

    /**
     * Returns the same instance on every call until it is destroyed; the first call creates it.
     */
    public static FragmentCampusGaodeMap getInstance(Context context) {
        // Lazily creates the shared instance on first use.
        if (fragmentCampusGaodeMap == null) {
            fragmentCampusGaodeMap = new FragmentCampusGaodeMap();
        }
        return fragmentCampusGaodeMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // The online-device fragment's hashMap supplies device names when show-all mode is on.
        deviceOnlineFragment = (DeviceOnlineFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_online_device);
        sharedTools = new SharedTools(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campus_gaodemap,null);
        mcu = (MCUApplication) getActivity().getApplicationContext();
        mapView = (MapView)v.findViewById(R.id.map);
        // MapView needs onCreate with the saved state before use; the other lifecycle callbacks
        // below forward onResume, onPause, onSaveInstanceState and onDestroy to it.
        mapView.onCreate(savedInstanceState);
        // Reset so that initMap, run from onStart, fetches the map from this freshly inflated
        // MapView.
        aMap = null;
        localButton = v.findViewById(R.id.ib_fragment_campus_gaode_map_locate);
        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Camera target priority, always at zoom 14: the selected device, then the default
              // point, then the own position. A default point of "30.5\n114.3" splits into two
              // parts and moves to (30.5, 114.3). A non-empty string that does not split into
              // exactly two parts moves nothing, because the own-position branch only runs when
              // the string is empty.
              if (deviceLatlng != null) {
                   aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(deviceLatlng, 14));
               } else  {
                  if (!TextUtils.isEmpty(mcu.getDefaultPoint())) {
                     String [] point = mcu.getDefaultPoint().split("\n");
                   if (point.length == 2) {
                      aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(point[0]),Double.parseDouble(point[1])),14));
                   }
                 }else if (myselfLatlng != null) {
                   aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myselfLatlng, 14));
                }
              }
            }
        });

        // Created here so that initMap can install it on the map.
        infoWindowAdapter =new PointInfoWindowAdapter(getActivity());
        /** 底部操作栏 */
        mapBottomFuncBar = v.findViewById(R.id.map_activity_bottom_func_bar);

        /*默认定位时加载*/
        String defaultPoint = sharedTools.getShareString("defaultPoint",null);
        // Copies the stored value into the application object, where the map code reads it;
        // onDestroy writes it back to preferences.
        mcu.setDefaultPoint(defaultPoint);
        // The guard avoids a second registration when the view is rebuilt, since unregistering
        // only happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return v;
    }

    /**
     * Fetches and styles the map once per MapView, while aMap is null, and then installs the click
     * listeners on every call, replacing those set earlier.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            // Registering as LocationSource makes AMap call activate and deactivate on this
            // fragment.
            aMap.setLocationSource(this);

             mUiSettings = aMap.getUiSettings();
             mUiSettings.setCompassEnabled(true);//显示指南针
             // The map's built-in location button is turned off; the layout's own locate button is
             // used instead.
             mUiSettings.setMyLocationButtonEnabled(false);

            //设置默认定位按钮
            aMap.setMyLocationEnabled(true);
            aMap.setInfoWindowAdapter(infoWindowAdapter);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // The location icon refresh interval, in milliseconds.
            myLocationStyle.interval(2000);
            myLocationStyle.myLocationType(5);

            // 自定义精度范围的圆形边框颜色
            myLocationStyle.strokeColor(STROKE_COLOR);
            //自定义精度范围的圆形边框宽度
            myLocationStyle.strokeWidth(5);
            // 设置圆形的填充颜色
            myLocationStyle.radiusFillColor(FILL_COLOR);
            // The icon is built from an inflated layout and passed through DeviceManager before
            // use.
            myLocationStyle.myLocationIcon(DeviceManager.getGaoDeMapLocationIcon(BitmapDescriptorFactory.fromView(getActivity().getLayoutInflater().inflate(R.layout.map_my_position_gaode,null))));
            aMap.setMyLocationStyle(myLocationStyle);
        }

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers with the "defaultPoint" snippet open the cancel dialog; returning
                // true marks every marker click as handled here.
                if ("defaultPoint".equals(marker.getSnippet())) {
                    cancelDefaultPointDialog();
                }
                return true;
            }
        });


        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {
                // A long press drops a tentative marker at once and asks for confirmation 600 ms
                // later; the dialog either keeps it as the default marker or removes it.
                View view = getActivity().getLayoutInflater().inflate(R.layout.defaultmarker_gaode, null);
                final MarkerOptions markerOption = new MarkerOptions()
                        .position(latLng)
                        .snippet("defaultPoint")
                        .icon(BitmapDescriptorFactory.fromView(view));
                final Marker marker = aMap.addMarker(markerOption);
                // A Handler created on the main thread, where map callbacks arrive, so the dialog
                // is also built there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createDefaultPointDialog(latLng,marker);
                    }
                },600);
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage messageEvent) {
        switch (messageEvent.getMessageType()) {
            case 1500:
                // If the "deviceShow" preference is false or absent, the whole batch is ignored.
                if (!sharedTools.getShareBoolean("deviceShow",false)) {
                    break;
                }
                // The first element of the object array is cast to the GPS report array.
                BVCU_PUCFG_GPSData[] gpsDatas =(BVCU_PUCFG_GPSData[])messageEvent.getObjectArray()[0];
                for (final BVCU_PUCFG_GPSData gpsData:gpsDatas
                ) {
                   // Each report is handled in order on the main thread that delivered the event,
                   // so all map and list updates here happen on the main thread.
                   Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // A report is processed only in show-all mode, or when its PUID
                            // matches the selected "deviceID".
                            if (mcu.getMcuShareDate().isShowAll() || gpsData.pPUID.equals(sharedTools.getShareString("deviceID",null))) {
                                String deviceName = mcu.getMcuShareDate().isShowAll()?
                                        deviceOnlineFragment.hashMap.get(gpsData.pPUID):sharedTools.getShareString("deviceName",null);

                                //车台上报的基于WGS84坐标系的位置，在地图上显示时需转化为GCJ02坐标系
                                BDLocation gpsLocation = new BDLocation();
                                // Coordinates arrive as integers scaled by 10^7; for example,
                                // 305000000 becomes 30.5 degrees.
                                gpsLocation.setLatitude(gpsData.iLatitude / (double) 10000000);
                                gpsLocation.setLongitude(gpsData.iLongitude / (double) 10000000);
                                BDLocation changeGCJ02 = GlobalTool.WGS84_to_GCJ02(gpsLocation);
                                LatLng latLng = new LatLng(changeGCJ02.getLatitude(), changeGCJ02.getLongitude());

                                // Reports whose device has no known name are dropped before any
                                // track state changes.
                                if (deviceName == null) {
                                    return;
                                }
                                int index = -1;
                                for (int i = 0; i < gpsDataGaoDeMapList.size();i++) {
                                    if (gpsData.pPUID.equals(gpsDataGaoDeMapList.get(i).deviceId)) {
                                        index = i;
                                        gpsDataGaoDeMap = gpsDataGaoDeMapList.get(i);
                                        break;
                                    }
                                }
                                if (index == -1) {
                                    gpsDataGaoDeMap = new GPSDataGaoDeMap();
                                    gpsDataGaoDeMap.deviceId = gpsData.pPUID;
                                }

                                // The polyline is rebuilt from the full point list on every
                                // report, and the old one is removed first so that one line per
                                // device stays on the map.
                                if (gpsDataGaoDeMap.polyline != null) {
                                    gpsDataGaoDeMap.polyline.remove();
                                    gpsDataGaoDeMap.polyline = null;
                                }
                                // Every received point is kept, so the list and the redrawn line
                                // grow with each report.
                                gpsDataGaoDeMap.latLngList.add(latLng);
                                gpsDataGaoDeMap.polyline = aMap.addPolyline(new PolylineOptions().addAll(gpsDataGaoDeMap.latLngList).width(5).color(Color.argb(255, 255, 0, 0)));

                                // The marker is created once with the device name as its label;
                                // later reports only move it, so the label is not refreshed.
                                if (gpsDataGaoDeMap.marker == null) {
                                    View mapMarkerView = getActivity().getLayoutInflater().inflate(R.layout.map_marker_gaode,null);
                                    TextView mapMarkerText = mapMarkerView.findViewById(R.id.map_marker_text);
                                    mapMarkerText.setText(deviceName);
                                        gpsDataGaoDeMap.marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(mapMarkerView)).anchor(0.5f, 0.5f).draggable(false).title(deviceName).snippet(gpsData.pPUID));
                                }else {
                                    gpsDataGaoDeMap.marker.setPosition(latLng);
                                }
                                // New records are appended; for existing ones, set writes the same
                                // object back to its index.
                                if ( index == -1) {
                                    gpsDataGaoDeMapList.add(gpsDataGaoDeMap);
                                }else {
                                    gpsDataGaoDeMapList.set(index,gpsDataGaoDeMap);
                                }

                                // Runs once per instance, on the first accepted report. If no
                                // default point exists, this position becomes the default point,
                                // stored as "lat\nlng" for onStart and the locate button to parse.
                                if (firstReceiveGps) {
                                    firstReceiveGps = false;
                                    if (TextUtils.isEmpty(mcu.getDefaultPoint())) {
                                        View dfMapMarkerView = getActivity().getLayoutInflater().inflate(R.layout.defaultmarker_gaode, null);
                                        MarkerOptions markerOption = new MarkerOptions()
                                                .position(latLng)
                                                .snippet("defaultPoint")
                                                .icon(BitmapDescriptorFactory.fromView(dfMapMarkerView));
                                        if (defaultMarker != null) {
                                            defaultMarker.remove();
                                        }
                                        defaultMarker = aMap.addMarker(markerOption);
                                        mcu.setDefaultPoint(latLng.latitude+"\n"+latLng.longitude);

                                        // The camera moves here only when no device is selected; a
                                        // selected device is handled by the branch below.
                                        if (sharedTools.getShareString("deviceID",null) == null) {
                                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                                        }
                                    }
                                }

                                // Extra handling for the selected device: initial centering, info
                                // window text, and the stored device position.
                                if (gpsData.pPUID.equals(sharedTools.getShareString("deviceID",null))) {
                                    // Recenters without changing zoom, and only on this device's
                                    // first report, since deviceLatlng is assigned at the end of
                                    // this block.
                                    if (deviceLatlng == null) {
                                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                                    }
                                    long longTime = BVCU_DialogAfterRecv.getLongTime(gpsData.stTime);
                                    Calendar calendar= Calendar.getInstance();
                                    calendar.setTimeInMillis(longTime);
                                    // Shifts the instant by the default time zone's zone and
                                    // daylight offsets before formatting; in a UTC+8 zone without
                                    // daylight time, this adds 8 hours.
                                    calendar.add(Calendar.MILLISECOND, calendar.get(Calendar.ZONE_OFFSET)  + calendar.get(Calendar.DST_OFFSET));

                                    String timeNow =BVTimeUtils.getFormatTime(calendar.getTimeInMillis(),"yyyy-MM-dd HH:mm:ss");

                                    int latitude = gpsData.iLatitude;
                                    int longitude = gpsData.iLongitude;

                                    // Takes the hemisphere letter from the sign and formats the
                                    // magnitude with six decimals. For example, -1223000000 gives
                                    // "W:122.300000". It uses the raw reported values, not the
                                    // converted map position.
                                    String longitudeText = String.format(Locale.getDefault(), longitude<0 ? "W:%.6f" : "E:%.6f", Math.abs(longitude / (double) 10000000));
                                    String latitudeText = String.format(Locale.getDefault(), latitude<0 ? "S:%.6f" : "N:%.6f", Math.abs(latitude / (double) 10000000));

                                    if (infoWindowAdapter != null) {
                                        infoWindowAdapter.setDeviceName(deviceName);
                                        infoWindowAdapter.setGpsTime(timeNow);
                                        infoWindowAdapter.setLocation(longitudeText+"，"+latitudeText);
                                        // Showing the window makes AMap call the adapter's
                                        // getInfoWindow, which renders the three fields just set.
                                        gpsDataGaoDeMap.marker.showInfoWindow();
                                    }

                                    deviceLatlng = latLng;
                                }
                            }
                        }
                    };
                   // Runs at once on the delivering thread, so reports are handled one after
                   // another.
                   r.run();
                }
                break;
            case 1501:
                if (deviceLatlng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(deviceLatlng, 14));
                }
                break;
            case 1502:
                // The adapter's marker is the last one whose info window it built; it stays null
                // until a window has been shown.
                if (infoWindowAdapter.getMarker() != null) {
                    infoWindowAdapter.getMarker().hideInfoWindow();
                }
                deviceLatlng = null;
                break;
        }
    }

    /**
     * Any earlier confirm dialog is dismissed first. If the fragment is detached, it returns
     * without a dialog and the tentative marker stays.
     */
    private void createDefaultPointDialog(final LatLng latLng,final Marker marker) {
        if (defaultPointDialog!=null) {
            defaultPointDialog.dismiss();
            defaultPointDialog = null;
        }

       if (getActivity() == null) {
            return;
        }
        View recordVideoLayout = getActivity().getLayoutInflater().inflate(R.layout.add_default_point_layout, null);
        defaultPointDialog = new Dialog(getActivity(),R.style.bw_recordbutton_alert_dialog);
        defaultPointDialog.setContentView(recordVideoLayout);
        // The dialog is not cancelable, so one of its two buttons must decide whether the
        // tentative marker stays.
        defaultPointDialog.setCancelable(false);

        TextView setcenter = recordVideoLayout.findViewById(R.id.sure_set_center);
        setcenter.setText(R.string.SureSetCenter);
        TextView coordinate_text = recordVideoLayout.findViewById(R.id.coordinate_text_id);
        // Shows seven decimals; for example, 30.5 is shown as 30.5000000.
        DecimalFormat decimalFormat = new DecimalFormat("#.0000000");
        coordinate_text.setText("lat : " + decimalFormat.format(latLng.latitude) + " \n" + "lng : " + decimalFormat.format(latLng.longitude));

        Button confirmButton =  recordVideoLayout.findViewById(R.id.confirm_btn_id);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm removes the old default marker, stores the new point, and keeps the
                // tentative marker as the default marker.
                if (defaultMarker != null) {
                    defaultMarker.remove();
                    defaultMarker = null;
                }
                mcu.setDefaultPoint(latLng.latitude+"\n"+latLng.longitude);
                defaultMarker = marker;
                defaultPointDialog.dismiss();
                defaultPointDialog = null;
            }
        });

        Button cancelButton =  recordVideoLayout.findViewById(R.id.cancel_btn_id);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel removes the tentative marker and leaves the stored default point
                // unchanged.
                marker.remove();
                defaultPointDialog.dismiss();
                defaultPointDialog = null;
            }
        });

        defaultPointDialog.show();
    }

    /**
     * Reuses the add-point layout to ask whether to clear the default point; any open copy is
     * dismissed first.
     */
    private void cancelDefaultPointDialog() {
        if (cancelDefaultPointDialog!= null) {
            cancelDefaultPointDialog.dismiss();
            cancelDefaultPointDialog = null;
        }
        View recordVideoLayout = getActivity().getLayoutInflater().inflate(R.layout.add_default_point_layout, null);
        cancelDefaultPointDialog = new Dialog(getActivity(),R.style.bw_recordbutton_alert_dialog);
        cancelDefaultPointDialog.setContentView(recordVideoLayout);
        cancelDefaultPointDialog.setCancelable(false);

        TextView setcenter = recordVideoLayout.findViewById(R.id.sure_set_center);
        setcenter.setText(R.string.SureCancelCenter);
        TextView coordinateText = recordVideoLayout.findViewById(R.id.coordinate_text_id);
        // The coordinate text is given zero width and a 30 dp height, which hides it while keeping
        // vertical space.
        coordinateText.setLayoutParams(new LinearLayout.LayoutParams(0, BVCommonUtils.dip2px(activity, 30)));

        Button confirmButton =  recordVideoLayout.findViewById(R.id.confirm_btn_id);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm removes the marker and sets the default point to null; onDestroy then
                // writes that null value to preferences.
                if (defaultMarker != null) {
                    defaultMarker.remove();
                    defaultMarker = null;
                }
                mcu.setDefaultPoint(null);
                cancelDefaultPointDialog.dismiss();
                cancelDefaultPointDialog = null;
            }
        });

        Button cancelButton =  recordVideoLayout.findViewById(R.id.cancel_btn_id);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the marker and the default point stay.
                cancelDefaultPointDialog.dismiss();
                cancelDefaultPointDialog = null;
            }
        });

        cancelDefaultPointDialog.show();
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.d(TAG, "··· onLocationChanged");
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                myselfLatlng = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                // Only the first successful fix, with no selected device, is considered. The
                // counter advances even when a default point exists, in which case the camera is
                // left alone.
                if (loadIndex == 1 && sharedTools.getShareString("deviceID",null) == null) {
                    loadIndex = loadIndex + 1;
                    if (TextUtils.isEmpty(mcu.getDefaultPoint())) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myselfLatlng, 14));
                    }
                }
               Log.d(TAG, "定位信息"+aMapLocation.getLatitude() +" " + aMapLocation.getLongitude());

            } else {
                // Any non-zero error code shows a toast and logs the code and message.
                ToastUtils.showToast(getActivity(),"定位失败,当前网络信号较差，请到空旷场地后重试");
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                Log.e(TAG,errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        Log.d(TAG, "··· activate");
        ToastUtils.showToast(getActivity(), "正在获取位置...");
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setNeedAddress(true);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiActiveScan(true);
            mLocationOption.setMockEnable(false);
            mLocationOption.setGpsFirst(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(2000);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        Log.d(TAG, "··· deactivate");
        mListener = null;
        if (mlocationClient != null) {
            Log.d(TAG, "stopLocation");
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView has set up mapView. The default marker is redrawn on every
        // start, and the camera moves to it.
        initMap();
        // 判断 defaultPoint
        if (!TextUtils.isEmpty(mcu.getDefaultPoint())) {
            String [] point = mcu.getDefaultPoint().split("\n");
            if (point.length == 2) {
                LatLng defaultLatLng = new LatLng(Double.parseDouble(point[0]),Double.parseDouble(point[1]));
                View defaultMarkerView = getActivity().getLayoutInflater().inflate(R.layout.defaultmarker_gaode, null);
                MarkerOptions markerOption = new MarkerOptions()
                        .position(defaultLatLng)
                        .snippet("defaultPoint")
                        .icon(BitmapDescriptorFactory.fromView(defaultMarkerView));
                if (defaultMarker != null) {
                    defaultMarker.remove();
                }
                defaultMarker = aMap.addMarker(markerOption);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 14));
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates on pause; with the listener cleared, late callbacks are ignored.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Saves the current default point, which may be null, so the next onCreateView can restore
        // it.
        sharedTools.setShareString("defaultPoint",mcu.getDefaultPoint());
        EventBus.getDefault().unregister(this);

        if (mlocationClient != null)
            mlocationClient.onDestroy();
        mapBottomFuncBar.destroy();
        // Clears the shared instance only if it still refers to this fragment.
        if (fragmentCampusGaodeMap == this) {
            fragmentCampusGaodeMap = null;
        }
    }

    /**
     * Uses one inflated view for every info window and fills it from shared fields set by the
     * setters, so each window shows the values written last.
     */
    static class PointInfoWindowAdapter implements AMap.InfoWindowAdapter{

        private Context mContext;
        private String gpsTime;
        private String deviceName;
        private String location;
        private View infoWindow = null;
        private TextView mapPointTimeText;
        private TextView mapPointLocationText;
        private TextView mapPointDeviceNameText;
        private Marker marker;

        public PointInfoWindowAdapter(Context context) {
            this.mContext = context;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setGpsTime(String gpsTime) {
            this.gpsTime = gpsTime;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public Marker getMarker() {
            return marker;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Remembers the marker so that event 1502 can hide its window.
            this.marker = marker;
            if(infoWindow == null) {
                infoWindow = LayoutInflater.from(mContext).inflate(R.layout.map_point_info_view, null);
            }
            render(marker, infoWindow);

            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Returns null because getInfoWindow already supplies the whole window.
            return null;
        }

        public void render(Marker marker, View view){
            mapPointTimeText = view.findViewById(R.id.map_point_info_gps_time);
            mapPointLocationText = view.findViewById(R.id.map_point_info_location);
            mapPointDeviceNameText = view.findViewById(R.id.map_point_info_device_name);

            // Empty or null values are skipped, so the view keeps its previous text for that
            // field.
            if (!TextUtils.isEmpty(deviceName))
                mapPointDeviceNameText.setText(deviceName);
            if (!TextUtils.isEmpty(gpsTime))
                mapPointTimeText.setText(gpsTime);
            if (!TextUtils.isEmpty(location))
                mapPointLocationText.setText(location);
        }
    }

    /**
     * Track state for one device: its ID, every received point, the polyline drawn from them, and
     * its marker.
     */
    private class GPSDataGaoDeMap{
        private Polyline polyline = null;
        private Marker marker = null;
        private String deviceId = null;
        private List<LatLng> latLngList = new ArrayList<>();
    }
}
