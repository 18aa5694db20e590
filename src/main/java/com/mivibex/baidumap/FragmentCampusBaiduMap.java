/*
 * Shows a Baidu map with the phone's own position, live GPS positions of remote devices and a
 * user-chosen default point. Device fixes arrive as EventBus messages on the main thread, are
 * converted to Baidu coordinates and drawn as markers, a label and an optional track, all kept per
 * device in the shared gpsDataMaps list. A ten-second timer ages each entry: a device with no new
 * fix starts blinking and is then removed and sent a bye on its token. The default point is kept
 * as a "lat\nlng" string on the application object, set by long press or by the first device fix,
 * and saved to shared preferences in onDestroy. The view must be created before onStart, because
 * onStart builds the map, the location client, the broadcast receiver and the timer, and onDestroy
 * tears them down.
 */
package com.mivibex.baidumap;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bvmap.BVGPSDate;
import com.mivibex.bvmap.BVMap;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.fragment.DeviceOnlineFragment;
import com.mivibex.framework.bvcu.BVCU_DialogAfterRecv;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.MapBottomFuncBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentCampusBaiduMap extends Fragment {
    private MapView mapView = null;
    private BaiduMap baiduMap = null;
    /**
     * Tracks whether the own-location info window is open, so a click on the location icon toggles
     * it.
     */
    boolean isShowInfoWindow = false;
    private Activity activity;
    private TextView mapPointTimeText,mapPointLocationText;
    private TextView mapPointDeviceNameText;
    private MCUApplication mcu;
    private ImageButton locateButton;
    private InfoWindow infoWindow, pointInfoWindow;
    private LocationListener listener;
    private MyLocationData locationData;
    private LocationClient locationClient = null;
    /**
     * gpsDataMaps comes from the BVGPSDate singleton in onCreate; delDataMaps collects entries
     * that MapTask removes after its loop, since removing inside the for-each would throw
     * ConcurrentModificationException.
     */
    private List<GPSDataMap> gpsDataMaps,delDataMaps = new ArrayList<>();
    private BVGPSDate bvgpsDate;
    private View tipView, mapMarkerView, mapPointInfoView;
    private TextView tipTextView, mapTextView;
    private Dialog defaultPointDialog, cancelDefaultPointDialog;
    private static final int ON_LINE_MARK = 0;
    private static final int OUT_TIME_MARK = 4;
    private static final int OFF_TIME_MARK = 5;
    private TimerTask task;
    private Timer timer;
    private Marker defaultMarker;
    private DeviceOnlineFragment deviceOnlineFragment;
    private SharedTools sharedTools;
    private String TAG = "FragmentCampusBaiduMap";
    /**
     * Set false by the first device fix handled in onEvent, which may then turn that fix into the
     * default point.
     */
    private boolean firstReceiveGps = true;
    private GPSDataLocateBroadcastReceiver gBroadcastReceiverLocate = new GPSDataLocateBroadcastReceiver();
    /**
     * deviceLatlng is the last position of the device selected in shared preferences ("deviceID"),
     * myselfLatlng the phone's last fix; both feed the locate button.
     */
    private LatLng deviceLatlng,myselfLatlng;
    private MapBottomFuncBar mapBottomFuncBar;
    private boolean mFlag = false;/**轨迹是否显示开关**/
    /**
     * Set when a fix arrives with the track switched off, so the next fix with the track on starts
     * a new polyline instead of joining the old one across the gap.
     */
    private boolean pFlag = false;/**轨迹从显示到不显示的变更**/

    private static FragmentCampusBaiduMap fragmentCampusBaiduMap = null;

    /**
     * Turns the own-location layer on and animates the camera to latLng at zoom level 15; used by
     * every recentring path in this class.
     */
    private void requestDefaultPoint(LatLng latLng){
        //请求默认点
        baiduMap.setMyLocationEnabled(true);
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(latLng).zoom(15).build());
        baiduMap.animateMapStatus(u);
    }

    /**
     * The context is not used. Every call returns the same static instance until it is destroyed.
     */
    public static FragmentCampusBaiduMap getInstance(Context context) {
        // onDestroy clears this only when it holds the instance being destroyed, so the next call
        // builds a new fragment.
        if (fragmentCampusBaiduMap == null) {
            fragmentCampusBaiduMap = new FragmentCampusBaiduMap();
        }
        return fragmentCampusBaiduMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gpsDataMaps is taken from the BVGPSDate singleton, and onDestroy clears it.
        bvgpsDate = BVGPSDate.getInstanceBVGPSDate();
        gpsDataMaps = bvgpsDate.getGpsDataMaps();
        activity = getActivity();
        // The online-device fragment supplies device names when all devices are shown.
        deviceOnlineFragment = (DeviceOnlineFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fragment_online_device);
        sharedTools = new SharedTools(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_campus_baidumap, null);
        mcu = (MCUApplication) getActivity().getApplicationContext();
        mapView = (MapView) layout.findViewById(R.id.mapView_fragment_campus_baidumap);
        locateButton = (ImageButton)layout.findViewById(R.id.ib_fragment_campus_baidumap_locate);
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Priority: the selected device's last position, then a parseable "lat\nlng"
                // default point, then the phone's own fix; with none of these the click does
                // nothing.
                if(deviceLatlng != null){
                    requestDefaultPoint(deviceLatlng);
                }else if(!TextUtils.isEmpty(mcu.getDefaultPoint())){
                    String coordinates[] = mcu.getDefaultPoint().split("\n");
                    // A string that does not split into exactly two parts is ignored.
                    if(coordinates.length == 2){
                        requestDefaultPoint(new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])));
                    }
                } else if (myselfLatlng != null) {
                    requestDefaultPoint(myselfLatlng);
                }
            }
        });
        //tipview
        tipView = inflater.inflate(R.layout.view_fragment_campus_baidumap_location_tip, null);
        tipTextView = (TextView)tipView.findViewById(R.id.tv_view_fragment_campus_baidumap_location_tip);

        mapMarkerView = inflater.inflate(R.layout.map_marker, null);
        mapTextView = (TextView) mapMarkerView.findViewById(R.id.map_marker_text);
        mapBottomFuncBar = (MapBottomFuncBar) layout.findViewById(R.id.map_activity_bottom_func_bar);

        //mapMarker点击触发的view
        mapPointInfoView = inflater.inflate(R.layout.map_point_info_view, null);
        mapPointTimeText = (TextView) mapPointInfoView.findViewById(R.id.map_point_info_gps_time);
        mapPointLocationText = (TextView)mapPointInfoView.findViewById(R.id.map_point_info_location);
        mapPointDeviceNameText = (TextView)mapPointInfoView.findViewById(R.id.map_point_info_device_name);

        // Loads the default point saved by onDestroy back onto the application object before
        // onStart draws it.
        mcu.setDefaultPoint(sharedTools.getShareString("defaultPoint", null));
        //EventBus注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return layout;
    }

    /**
     * Called from every onStart; it wires the map listeners, sets zoom 15 and restarts the
     * location client, stopping any client left from an earlier start.
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        //点击定位图标后监听
        baiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                if (isShowInfoWindow) {
                    isShowInfoWindow = false;
                    baiduMap.hideInfoWindow();
                } else {
                    isShowInfoWindow = true;
                    baiduMap.showInfoWindow(infoWindow);
                }
                return false;
            }
        });

        //设置maker的点击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers titled "defaultPoint" (long-press, first-fix and restored default
                // markers) open the dialog that clears the default point.
                if ("defaultPoint".equals(marker.getTitle())) {
                    cancelDefaultPointDialog();
                }
                return false;
            }
        });

        //设置长按事件监听
        baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng location) {
                // The new marker is on the map at once; it stays only if the dialog shown 600 ms
                // later is confirmed, and cancel removes it.
                MarkerOptions options = new MarkerOptions()
                        .position(location)
                        .title("defaultPoint")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_default_point))
                        .animateType(MarkerOptions.MarkerAnimateType.grow);

                final Marker _marker = (Marker) baiduMap.addOverlay(options);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createDefaultPointDialog(location, _marker);
                    }
                }, 600);
            }
        });

        //BDMap加载完成监听事件
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                //将比例尺设置到左上角
                mapView.setScaleControlPosition(new Point(0,0));
            }
        });

        baiduMap.setMyLocationEnabled(true);
        //第一次打开根据地图缩放规则设置缩放等级
        baiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder(baiduMap.getMapStatus())
                        .zoom(15).build()));

        //设置图标
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL,
                true, null));

        //注册定位监听
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getActivity().getApplicationContext());
        listener = new LocationListener();
        locationClient.registerLocationListener(listener);

        LocationClientOption option = new LocationClientOption();
        // Requests a fix every 1000 ms, gives up after 10 s, and asks for bd09ll coordinates so
        // fixes can go straight onto the map.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setTimeOut(10 * 1000);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setNeedDeviceDirect(true);

        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage eventBusMessage) {

        // Runs on the main thread, so it can touch overlays and views directly and shares the list
        // with MapTask.update, which is also posted to the main looper.
        switch (eventBusMessage.getMessageType()) {
            case 1500: // GPS 数据

                // Device display is gated by the "deviceShow" preference; when it is off the whole
                // batch is dropped.
                boolean b = sharedTools.getShareBoolean("deviceShow", false);
                if (!b) {
                    return;
                }

                BVCU_PUCFG_GPSData[] gpsData = (BVCU_PUCFG_GPSData[]) eventBusMessage.getObjectArray()[0];
                for (BVCU_PUCFG_GPSData gps : gpsData) {
                    // Unless all devices are shown, only the device whose PUID equals the saved
                    // "deviceID" is handled.
                    if (!mcu.getMcuShareDate().isShowAll()) {
                        String deviceID = sharedTools.getShareString("deviceID", null);
                        if (!gps.pPUID.equals(deviceID)) {
                            continue;
                        }
                    }

                    String deviceName = null;
                    if (mcu.getMcuShareDate().isShowAll()) {
                        // The name comes from the online-device list in show-all mode and from the
                        // saved "deviceName" otherwise; either may be null.
                        deviceName = deviceOnlineFragment.hashMap.get(gps.pPUID);
                    } else {
                        deviceName = sharedTools.getShareString("deviceName", null);
                    }

                    //先将GPS数据直接转到百度地图,续WGS84->GCJ02->bd09ll
                    BDLocation location = new BDLocation();
                    // The integers are degrees scaled by 10^7, so 399000000 becomes 39.9 before
                    // the WGS84 to GCJ02 to BD09 conversion.
                    location.setLatitude((double) gps.iLatitude / 10000000);
                    location.setLongitude((double) gps.iLongitude / 10000000);
                    location = GlobalTool.WGS84_to_GCJ02(location);
                    // The result's index 0 is used as latitude and index 1 as longitude in the
                    // LatLng calls below.
                    double[] doubles = GlobalTool.GCJ02_to_BD_09(location.getLongitude(), location.getLatitude());

                    GPSDataMap gpsDataMap = null;
                    // Entries are keyed by the text of their Text overlay, which holds the PUID;
                    // if several match, the last wins.
                    for (GPSDataMap _gpsDataMap : gpsDataMaps) {
                        if (gps.pPUID.equals(_gpsDataMap.text.getText())) {
                            gpsDataMap = _gpsDataMap;
                        }
                    }

                    // A device already marked deleted by MapTask ends the whole handler, so later
                    // entries in this batch are not drawn.
                    if (gpsDataMap != null && gpsDataMap.del) {
                        return;
                    }

                    // A new entry gets its own BVMap helper over the shared MapView; overlays are
                    // created below because polyline is still null.
                    if (gpsDataMap == null) { //第一次收到GPS坐标数据
                        gpsDataMap = new GPSDataMap();
                        gpsDataMap.bvMap = new BVMap(mapView);
                        gpsDataMaps.add(gpsDataMap);
                    }

                    //将第一个设备作为地图中心
                    if(firstReceiveGps){
                        firstReceiveGps = false;
                        if(TextUtils.isEmpty(mcu.getDefaultPoint())){
                            LatLng point = new LatLng(doubles[0], doubles[1]);
                            MarkerOptions options = new MarkerOptions()
                                    .position(point)
                                    .title("defaultPoint")
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_default_point))
                                    .animateType(MarkerOptions.MarkerAnimateType.grow);

                            if(defaultMarker != null){
                                defaultMarker.remove();
                            }

                            defaultMarker = (Marker) baiduMap.addOverlay(options);
                            mcu.setDefaultPoint(point.latitude + "\n" + point.longitude);
                            // Recentres on this point only when no single device is selected;
                            // otherwise the selected device's own fix does the centring.
                            if(sharedTools.getShareString("deviceID", null) == null){
                                requestDefaultPoint(point);
                            }
                        }
                    }

                    if (gpsDataMap.polyline == null) {

                        LatLng point = new LatLng(doubles[0], doubles[1]);
                        // The track starts as a zero-length line from the point to itself and
                        // grows with addPoint on later fixes.
                        gpsDataMap.polyline = gpsDataMap.bvMap.createPolyline(point, point, Color.RED, 5);
                        //地图标注点
                        gpsDataMap.marker = gpsDataMap.bvMap.createMarker(point, R.drawable.icon_gcoding);
                        //marker2是通过fromView的图片，不断地闪烁
                        gpsDataMap.text = gpsDataMap.bvMap.createText(point, gps.pPUID);
                        // The Text overlay is taken off the map at once but kept in the entry,
                        // where its text serves as the PUID lookup key.
                        gpsDataMap.bvMap.removeOverlay(gpsDataMap.text);
                        // 自定义标志图标以及设备ID+deviceName，showmarkerinfo后获取到保存在marker里
                        mapTextView.setText(deviceName);
                        // mapMarkerView is rendered to a bitmap after its label is set to the
                        // device name, so each device's marker2 shows its own name; its extra
                        // string holds "PUID\nname".
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(mapMarkerView);
                        gpsDataMap.marker2 = gpsDataMap.bvMap.createMarker2(point, bitmap, gps.pPUID + "\n" + deviceName);

                        // Resets the timer age; MapTask counts it up every 10 s.
                        gpsDataMap.onlineMark = ON_LINE_MARK;

                        //地图跟随后续的GPS数据移动
                        if (gpsDataMap.bCenter && gps.pPUID.equals(sharedTools.getShareString("deviceID", null))) {
                            //当前仅考虑单个设备时，当第一次设备GPS数据在线时居中显示，
                            // 后续数据仅做移动，不在改变地图中心坐标。
                            if(deviceLatlng == null){
                                gpsDataMap.bvMap.setCenter(point);
                            }
                            deviceLatlng = point;
                        }

                    } else {
                        LatLng point = new LatLng(doubles[0], doubles[1]);

                        // 增加轨迹
                        boolean routeFlag = sharedTools.getShareBoolean("routeFlag", false);
                        // With the track on, each fix extends the line; with it off, the line is
                        // hidden and pFlag makes the next enabled fix start a fresh line at that
                        // point.
                        if(routeFlag) {
                            if(pFlag) {
                                gpsDataMap.polyline = gpsDataMap.bvMap.createPolyline(point, point, Color.RED, 5);
                                gpsDataMap.polyline.setVisible(true);
                                pFlag = false;
                            }
                            gpsDataMap.bvMap.addPoint(gpsDataMap.polyline, point);
                        }else {
                            gpsDataMap.polyline.setVisible(false);
                            pFlag = true;
                        }

                        gpsDataMap.bvMap.moveMarker(gpsDataMap.marker, point);
                        gpsDataMap.bvMap.moveMarker(gpsDataMap.marker2, point);

                        gpsDataMap.onlineMark = ON_LINE_MARK;

                        //地图跟随后续的GPS数据移动
                        if (gpsDataMap.bCenter && gps.pPUID.equals(sharedTools.getShareString("deviceID", null))) {
                            if(deviceLatlng == null){
                                gpsDataMap.bvMap.setCenter(point);
                            }
                            deviceLatlng = point;
                        }

                    }

                    // For the selected device, the info window is rebuilt on every fix with its
                    // time, name and raw coordinates.
                    if(gps.pPUID.equals(sharedTools.getShareString("deviceID", null))){
                        if(deviceLatlng != null){
                            Calendar calendar = Calendar.getInstance();
                            long time = BVCU_DialogAfterRecv.getLongTime(gps.stTime);
                            calendar.setTimeInMillis(time);
                            // Adds the default time zone's offsets to the millisecond value before
                            // formatting, e.g. 28,800,000 ms for a UTC+8 zone with no daylight
                            // saving.
                            calendar.add(Calendar.MILLISECOND, calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
                            String time_str = BVTimeUtils.getFormatTime(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
                            int iLatitude = gps.iLatitude;
                            int iLongitude = gps.iLongitude;
                            // Sign picks the hemisphere and the absolute value is printed with six
                            // decimals, e.g. -1164000000 becomes "W:116.400000".
                            String X = String.format(Locale.getDefault(), iLongitude < 0 ? "W:%.6f" : "E:%.6f",
                                    Math.abs(iLongitude / 10000000.0));
                            String Y = String.format(Locale.getDefault(), iLatitude < 0 ? "S:%.6f" : "N:%.6f",
                                    Math.abs(iLatitude / 10000000.0));

                            // Anchored 50 pixels above deviceLatlng so it sits over the marker.
                            pointInfoWindow = new InfoWindow(mapPointInfoView, deviceLatlng, -50);
                            baiduMap.showInfoWindow(pointInfoWindow);
                            mapPointTimeText.setText(time_str);
                            mapPointDeviceNameText.setText(deviceName);
                            mapPointLocationText.setText(X + "，" + Y);
                        }
                    }

                    // Makes the overlays visible again in case type 1502 or a blinking
                    // AnimationThread hid them; the track follows the "routeFlag" preference.
                    gpsDataMap.marker.setVisible(true);
                    gpsDataMap.marker2.setVisible(true);
                    gpsDataMap.polyline.setVisible(sharedTools.getShareBoolean("routeFlag", false));
                    gpsDataMap.text.setVisible(true);

                }
                break;
            case 1501:{
                // Recentres on the selected device when its position is known, otherwise does
                // nothing.
                if(deviceLatlng != null){
                    requestDefaultPoint(deviceLatlng);
                }
            }
            break;
            case 1502:
                // Hides, without removing, every device's overlays unless all devices are shown;
                // the next fix for a device shows them again.
                if (!mcu.getMcuShareDate().isShowAll()) {
                    for (GPSDataMap gpsDataMap : gpsDataMaps) {
                        if (gpsDataMap.marker != null) {
                            gpsDataMap.marker.setVisible(false);
                        }
                        if (gpsDataMap.marker2 != null) {
                            gpsDataMap.marker2.setVisible(false);
                        }
                        if (gpsDataMap.polyline != null) {
                            gpsDataMap.polyline.setVisible(false);
                        }
                        if (gpsDataMap.text != null) {
                            gpsDataMap.text.setVisible(false);
                        }
                    }
                }
                baiduMap.hideInfoWindow();
                // Clearing this makes the next fix of the selected device recentre the map and
                // hides the locate button's device target.
                deviceLatlng = null;
                break;

            default:
                break;
        }
    }

    /**
     * Asks the user to confirm latLng as the new default point; marker is the overlay already
     * added by the long press.
     */
    private void createDefaultPointDialog(final LatLng latLng, final Marker marker) {
        if (defaultPointDialog != null) {
            defaultPointDialog.dismiss();
            defaultPointDialog = null;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.add_default_point_layout, null);
        defaultPointDialog = new Dialog(getActivity(), R.style.bw_recordbutton_alert_dialog);
        defaultPointDialog.setContentView(layout);
        // Not cancelable, so only the two buttons close it and decide whether the marker stays.
        defaultPointDialog.setCancelable(false);

        TextView sureSetView = (TextView) layout.findViewById(R.id.sure_set_center);
        sureSetView.setText(R.string.SureSetCenter);

        TextView coordinateView = (TextView) layout.findViewById(R.id.coordinate_text_id);
        // Always seven decimals, with the integer part optional: 39.9 shows as "39.9000000" and
        // 0.5 as ".5000000".
        DecimalFormat decimalFormat = new DecimalFormat("#.0000000");//保留7位小数点

        coordinateView.setText("lat : " + decimalFormat.format(latLng.latitude) +
                " \nlng : " + decimalFormat.format(latLng.longitude));

        Button confirmButton = (Button) layout.findViewById(R.id.confirm_btn_id);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old default marker is removed and the new one takes its place; the point is
                // stored as "lat\nlng", the format every parser here expects.
                if(defaultMarker != null){
                    defaultMarker.remove();
                    defaultMarker = null;
                }
                mcu.setDefaultPoint(latLng.latitude + "\n" + latLng.longitude);
                defaultMarker = marker;
                defaultPointDialog.dismiss();
                defaultPointDialog = null;

            }
        });

        Button cancelButton = (Button) layout.findViewById(R.id.cancel_btn_id);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting removes the marker added by the long press and leaves the stored
                // default point as it was.
                marker.remove();
                defaultPointDialog.dismiss();
                defaultPointDialog = null;
            }
        });

        defaultPointDialog.show();
    }

    /**
     * Reuses the add-point layout to ask whether the current default point should be cleared.
     */
    private void cancelDefaultPointDialog() {
        if (cancelDefaultPointDialog != null) {
            cancelDefaultPointDialog.dismiss();
            cancelDefaultPointDialog = null;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.add_default_point_layout, null);
        cancelDefaultPointDialog = new Dialog(getActivity(), R.style.bw_recordbutton_alert_dialog);
        cancelDefaultPointDialog.setContentView(layout);

        cancelDefaultPointDialog.setCancelable(false);

        TextView sureSetView = (TextView) layout.findViewById(R.id.sure_set_center);
        sureSetView.setText(R.string.SureCancelCenter);

        TextView coordinateView = (TextView) layout.findViewById(R.id.coordinate_text_id);
        // Collapses the coordinate text to zero width and 30 dp height, since no coordinates are
        // shown here.
        coordinateView.setLayoutParams(new LinearLayout.LayoutParams(0, BVCommonUtils.dip2px(activity, 30)));

        Button confirmButton = (Button) layout.findViewById(R.id.confirm_btn_id);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(defaultMarker != null){
                    defaultMarker.remove();
                    defaultMarker = null;
                }
                // A null default point lets the next first device fix or own fix pick a new
                // centre; onDestroy saves the cleared value.
                mcu.setDefaultPoint(null);
                cancelDefaultPointDialog.dismiss();
                cancelDefaultPointDialog = null;
            }
        });

        Button cancelButton = (Button) layout.findViewById(R.id.cancel_btn_id);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDefaultPointDialog.dismiss();
                cancelDefaultPointDialog = null;
            }
        });

        cancelDefaultPointDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map is set up before the saved default point is drawn, since addDefaultPoint uses
        // baiduMap.
        initMap();
        addDefaultPoint();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivibex.bvmap.LOCATE");
        getActivity().registerReceiver(gBroadcastReceiverLocate, filter);
        // On a later start the old task is cancelled and the same Timer reused, so only one
        // MapTask runs.
        if (timer != null) {
            if (task != null) {
                task.cancel();
            }
        } else {
            timer = new Timer();
        }
        task = new MapTask();
        // First run at once, then every 10 s; each run ages every device entry by one.
        timer.schedule(task, 0, 10 * 1000);
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Sends bye for every GPS subscription key in the online fragment's static map and empties
        // it with the iterator, the only way to remove entries while iterating.
        Iterator<Map.Entry<Integer, String>> iter = DeviceOnlineFragment.GpsInviteMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, String> entry = iter.next();
            Log.i(TAG, "Map view destroy, bye key = "+entry.getKey()+", value = "+entry.getValue());
            mcu.getConnection().bye(entry.getKey());
            iter.remove();
        }

        getActivity().unregisterReceiver(gBroadcastReceiverLocate);

        // Persists the default point so onCreateView can restore it next time.
        sharedTools.setShareString("defaultPoint", mcu.getDefaultPoint());

        EventBus.getDefault().unregister(FragmentCampusBaiduMap.this);
        if (locationClient != null) {
            locationClient.stop();
        }
        baiduMap.setMyLocationEnabled(false);

        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        mapView.onDestroy();
        // AnimationThread loops stop once they see mapView is null.
        mapView = null;

        gpsDataMaps.clear();
        mapBottomFuncBar.destroy();
        // Only clears the singleton when it still refers to this instance.
        if (fragmentCampusBaiduMap == this) {
            fragmentCampusBaiduMap = null;
        }
        super.onDestroy();
    }

    /**
     * Draws the stored default point as a titled marker, replacing any previous one, and moves the
     * camera there; a string not in "lat\nlng" form is ignored.
     */
    private void addDefaultPoint(){
        if(!TextUtils.isEmpty(mcu.getDefaultPoint())){
            String coordinates[] = mcu.getDefaultPoint().split("\n");
            if(coordinates.length == 2){
                LatLng point = new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));
                MarkerOptions options = new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_default_point))
                        .title("defaultPoint")
                        .animateType(MarkerOptions.MarkerAnimateType.grow);
                if(defaultMarker != null){
                    defaultMarker.remove();
                }
                defaultMarker = (Marker) baiduMap.addOverlay(options);
                requestDefaultPoint(new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])));
            }
        }
    }

    private class LocationListener implements BDLocationListener {

        /**
         * Rebuilds the info window over the phone's position; onMyLocationClick shows this window.
         */
        private void initInfoWindow(LatLng latLng) {
            InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick() {
                    baiduMap.hideInfoWindow();
                    isShowInfoWindow = false;
                }
            };
            infoWindow = new InfoWindow(tipView, latLng, -6);
        }


        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null){
                return;
            }

            try {
                locationData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(location.getDirection())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .speed(location.getSpeed()).build();
                baiduMap.setMyLocationData(locationData);
                myselfLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                initInfoWindow(myselfLatlng);
                // Only the first own fix can centre the map, and only when neither a selected
                // device nor a default point exists.
                if(bFirstReceive){
                    bFirstReceive = false;
                    if(sharedTools.getShareString("deviceID", null) == null){
                        if(TextUtils.isEmpty(mcu.getDefaultPoint())){
                            //if both device chat and defaultpoint are null show currentpoint
                            requestDefaultPoint(myselfLatlng);
                        }
                    }
                }
            } catch (Exception ex){
                // Any failure while updating the location layer is logged and the fix is dropped.
                Log.d(TAG, ex.getMessage());
            }
        }
    }

    /**
     * 跨界面的标志对象
     */
    public class GPSDataMap {
        /**
         * Per-device overlay set kept in gpsDataMaps; text holds the PUID used to find the entry.
         */
        public BVMap bvMap;
        public Polyline polyline = null;
        public Marker marker = null;
        public Marker marker2 = null;
        public Text text = null;
        /**
         * Set by MapTask when the entry is removed; onEvent then ignores the device until the
         * entry leaves the list.
         */
        public boolean del = false;
        /**
         * Allows centring on this device; the LOCATE broadcast sets it again.
         */
        public boolean bCenter = true;
        /**
         * Token passed to bye when the entry times out.
         */
        public int token;
        /**
         * Number of 10 s timer ticks since the last fix; 4 starts blinking and 5 deletes the
         * entry.
         */
        public int onlineMark = ON_LINE_MARK;
    }

    class GPSDataLocateBroadcastReceiver extends BroadcastReceiver {

        /**
         * The "FUNC" extra carries a device PUID; the matching entry, if any, may again be centred
         * on.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String deviceID = bundle.getString("FUNC");
            GPSDataMap gpsDataMap = null;
            for (GPSDataMap gpsdatamap : gpsDataMaps) {
                if (deviceID != null && deviceID.equals(gpsdatamap.text.getText())) {
                    gpsDataMap = gpsdatamap;
                }
            }
            if (gpsDataMap != null) {
                gpsDataMap.bCenter = true;
            }
        }
    }

    private class MapTask extends TimerTask {

        @Override
        public void run() {
            // The Timer thread only posts, so update runs on the main looper alongside onEvent and
            // the list is never changed from two threads.
            new Handler(Looper.getMainLooper()).post(this::update);
        }

        private void update() {
            // Also skips the work when the list is null or has no devices.
            if (gpsDataMaps == null || gpsDataMaps.size() <= 0) {
                return;
            }

            for (GPSDataMap gpsDataMap : gpsDataMaps) {
                // A fix resets the count to 0, so with no new fix it reaches 4 on the fourth tick,
                // 30 to 40 s after the fix depending on timer phase.
                gpsDataMap.onlineMark++;
                if (gpsDataMap.onlineMark == OUT_TIME_MARK) {
                    // Blinking starts only for devices that are on screen: all of them in show-all
                    // mode, else the selected one.
                    if (mcu.getMcuShareDate().isShowAll() || (gpsDataMap.text != null
                            && gpsDataMap.text.getText().equals(sharedTools.getShareString("deviceID", "")))) {
                        new AnimationThread(gpsDataMap).start();
                    }
                }
                // On the fifth tick without a fix every overlay is removed, the entry is flagged
                // and queued for removal, and the device is sent a bye.
                if (gpsDataMap.onlineMark == OFF_TIME_MARK) { //删除
                    gpsDataMap.bvMap = null;
                    gpsDataMap.del = true;
                    if (gpsDataMap.marker != null) {
                        gpsDataMap.marker.remove();
                    }
                    if (gpsDataMap.marker2 != null) {
                        gpsDataMap.marker2.remove();
                    }
                    if (gpsDataMap.polyline != null) {
                        gpsDataMap.polyline.remove();
                    }
                    if (gpsDataMap.text != null) {
                        gpsDataMap.text.remove();
                    }
                    delDataMaps.add(gpsDataMap);

                    Log.i(TAG, "OFF_TIME_MARK bye token = "+gpsDataMap.token);
                    mcu.getConnection().bye(gpsDataMap.token);

                    if(gpsDataMap.text.getText().equals(sharedTools.getShareString("deviceID", ""))){
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        // The map call is posted to the main looper.
                        mainHandler.post(() -> baiduMap.hideInfoWindow());
                    }
                }
            }
            // Removed after the loop via delDataMaps to keep the for-each iterator valid.
            gpsDataMaps.removeAll(delDataMaps);
            delDataMaps.clear();
        }
    }

    /**
     * Blinks one device's overlays by flipping their visibility every 500 ms on its own thread.
     */
    private class AnimationThread extends Thread {

        private GPSDataMap gpsMap;
        /**
         * Starts true, so the first pass hides the overlays.
         */
        private boolean bShow = true;

        public AnimationThread(GPSDataMap gpsMap) {
            this.gpsMap = gpsMap;
        }


        @Override
        public void run() {
            super.run();
            while (true) {
                // The loop ends once MapTask sets del at OFF_TIME_MARK, a new fix resets
                // onlineMark, or the view is destroyed. Until then it toggles visibility every 500 ms.
                if (gpsMap.del || gpsMap.onlineMark < OUT_TIME_MARK || mapView == null) break;

                if (bShow) {
                    bShow = false;
                } else {
                    bShow = true;
                }

                try {
                    if (gpsMap.marker != null) {
                        gpsMap.marker.setVisible(bShow);
                    }
                    if (gpsMap.marker2 != null) {
                        gpsMap.marker2.setVisible(bShow);
                    }
                    if (gpsMap.polyline != null) {
                        gpsMap.polyline.setVisible(bShow);
                    }
                    if (gpsMap.text != null) {
                        gpsMap.text.setVisible(bShow);
                    }
                    Thread.sleep(500);
                } catch (Exception e) {
                    // Any failure, including an interrupted sleep, is printed and the loop
                    // continues.
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * True until the phone's first location fix is handled by LocationListener.
     */
    private boolean bFirstReceive = true;

}
