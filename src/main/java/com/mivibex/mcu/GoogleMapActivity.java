/*
 * Shows a Google map with the phone's own position, a user-chosen default center point and the
 * live GPS tracks of online devices. The map arrives asynchronously, so map listeners are attached
 * only once it is ready, and location callbacks return early until then. The default center is
 * kept in MCUApplication as a "latitude\nlongitude" string: it is loaded from SharedTools at
 * start, changed by the long-press and marker dialogs or by the first device fix, and written back
 * in onDestroy. GPS batches arrive as EventBus messages; each device gets a GPSDataGoogleMap entry
 * whose point list, red polyline and marker are updated per point. The locate button centers on
 * the selected device first, then the default center, then the phone's own position.
 */
package com.mivibex.mcu;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.conf.IMControl;
import com.mivibex.fragment.DeviceOnlineFragmentGoogleMap;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.popupWindow.CommonPopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own location listener, click listener for the buttons and popup, and popup view
 * callback, so every handler below shares the same fields.
 */
public class GoogleMapActivity extends MainBaseActivity implements LocationListener, View.OnClickListener,
        CommonPopupWindow.ViewInterface {
    // 本地数据
    private GoogleMap mMap;
    /**
     * Toolbar used as the support action bar; only its home/up button is handled.
     */
    private Toolbar googleMapToolbar;
    private ImageButton locateButton;
    private ImageButton mapSettingBtn;
    private ImageView deviceImageView;
    /**
     * Application object that holds the shared default-center string and the show-all setting read
     * during GPS handling.
     */
    private MCUApplication mcu;
    private LocationManager locationManager;
    /**
     * Phone's own position, set once on the first location fix; null means no fix has arrived yet,
     * and the locate button then skips it.
     */
    private LatLng myselfLatlng;
    private SharedTools sharedTools;
    /**
     * Marker currently drawn for the default center; it is removed before any replacement is added
     * so at most one is tracked.
     */
    private Marker defaultMarker;
    private Dialog defaultPointDialog;
    private Dialog cancelDefaultPointDialog;
    // 在线设备
    private DeviceOnlineFragmentGoogleMap deviceOnlineFragmentGoogleMap;
    /**
     * Last map position of the selected device; null until its first fix after start or after a
     * clear message, which is what makes the next fix re-center the camera.
     */
    private LatLng deviceLatlng;
    private View deviceOnlineView;
    private CommonPopupWindow popupWindow;
    // 地图GPS轨迹数据
    private boolean firstReceiveGps = true; //程序第一次收到设备经纬度
    /**
     * Scratch reference to the device entry being updated inside the GPS loop.
     */
    private GPSDataGoogleMap gpsDataGoogleMap;
    /**
     * One entry per device ID, searched linearly for each incoming point.
     */
    private List<GPSDataGoogleMap> gpsDataGoogleMapList = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before the toolbar lookup below, or findViewById returns null.
        setContentView(R.layout.activity_google_map);
        googleMapToolbar = (Toolbar) findViewById(R.id.google_map_activity_setting_title_layout);
        setSupportActionBar(googleMapToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 根据配置设置竖屏
        boolean ret = DeviceManager.getUIGlobalFeature(IUIFeature.GoogleMapActivity_onCreate_Orientation_PORTRAIT,
                false);
        if (ret)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must be assigned before initAction, which writes the stored default center into it.
        mcu = (MCUApplication) getApplicationContext();
        initView();
        // initMap runs before initAction, but the map itself is ready only later in the async
        // callback.
        initMap();
        initAction();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The online-device fragment is looked up here because the GPS handler reads its
        // device-name map in show-all mode.
        deviceOnlineFragmentGoogleMap = (DeviceOnlineFragmentGoogleMap) getFragmentManager().findFragmentById(
                R.id.fragment_online_device);
        locateButton = (ImageButton) findViewById(R.id.locate_button);// 定位按钮
        mapSettingBtn = (ImageButton) findViewById(R.id.google_map_setting_btn);// 地图设置按钮
        deviceImageView = (ImageView) findViewById(R.id.google_map_device_online_view);// 在线设备按钮
        deviceOnlineView = (LinearLayout) findViewById(R.id.activity_fragment_online_device);// 在线设备
    }

    /**
     * 初始化Map相关的事件
     */
    private void initMap() {
        // The served maps library only hands the map over asynchronously, once it is ready.
        ((MapFragment) getFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(googleMap -> {
            // The map field is set before the listeners so that handlers checking mMap see it as
            // ready.
            mMap = googleMap;
            initMapListeners();
        });
    }

    private void initMapListeners() {
        // The built-in my-location layer is off; the own position is drawn as a custom marker in
        // onLocationChanged.
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setMyLocationEnabled(false);

        // 长按, 添加默认中心点
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {
                // The title "defaultCenter" is also how the marker click listener recognizes
                // default-center markers.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .title("defaultCenter")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_default_point));

                // The marker is shown at once; the dialog opened 600 ms later decides whether it
                // is kept or removed.
                final Marker marker = mMap.addMarker(markerOptions);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        createDefaultPointDialog(latLng, marker);
                    }

                }, 600);
            }
        });

        // 单击默认中心点, 弹出取消默认中心点Dialog
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Only default-center markers open the cancel dialog; device and own-position
                // markers just get the map's default click behavior.
                if ("defaultCenter".equals(marker.getTitle())) {
                    cancelDefaultPointDialog();
                }
                // Returning false leaves the map's default marker behavior in place, so the info
                // window and camera move still happen.
                return false;
            }
        });
    }

    /**
     * 初始化点击事件
     */
    private void initAction() {
        sharedTools = new SharedTools(this);
        // 获得系统定位服务
        locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
        // Network location only, delivered no more often than every 5000 ms and only after 10 m of
        // movement; updates are removed again in onDestroy.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);

        // 在线设备
        deviceImageView.setOnClickListener(this);
        // 地图设置
        mapSettingBtn.setOnClickListener(this);
        // 弹出的在线设备界面
        deviceOnlineView.setOnClickListener(this);
        // 定位按钮
        locateButton.setOnClickListener(this);

        // Loads the stored default center into the application object so every later read uses
        // that single copy.
        String defaultPoint = sharedTools.getShareString("defaultCenter", null);
        mcu.setDefaultPoint(defaultPoint);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive before the async map callback are dropped.
        if (mMap == null) {
            return;
        }
        // The fix is replaced by the result of GlobalTool.WGS84_to_GCJ02 before any coordinate is
        // used.
        location = GlobalTool.WGS84_to_GCJ02(location);
        if (!TextUtils.isEmpty(mcu.getDefaultPoint())) {
            // While a default center is set, each fix redraws its marker and moves the camera to
            // it at zoom 15, so after the first fix the camera returns to the default point on
            // every update.
            addDefaultPoint();
        }
        // Only the first fix moves the camera and adds the own-position marker, so on that first
        // update the camera ends on the phone's own position rather than the default point.
        if (myselfLatlng == null) {
            myselfLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                            location.getLongitude()), 15)
            );
            mMap.addMarker(new MarkerOptions().title(getString(R.string.my_position))
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.my_position))
            ).showInfoWindow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        int key = item.getItemId();
        // The up arrow closes the activity; the result is false for every item.
        if (key == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == deviceImageView.getId()) {
            // 设置在线设备按钮
            ViewGroup parent = (ViewGroup) deviceOnlineView.getParent();
            if (parent != null) {
                parent.removeView(deviceOnlineView);
            }
            deviceOnlineView.setVisibility(View.VISIBLE);
            // 弹出在线设备菜单
            showPopup(deviceOnlineView);

        } else if (v.getId() == locateButton.getId()) {
            // 定位按钮
            if (deviceLatlng != null) {
                // The selected device wins; for example, once a device fix has set deviceLatlng,
                // the stored default center is ignored here.
                requestDefaultPoint(deviceLatlng);
            } else if (!TextUtils.isEmpty(mcu.getDefaultPoint())) {
                // The stored string must split into exactly two parts, for example "31.5\n121.4"
                // into "31.5" and "121.4"; any other shape does nothing.
                String s[] = mcu.getDefaultPoint().split("\n");
                if (s.length == 2) {
                    LatLng mLatLng = new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1]));
                    requestDefaultPoint(mLatLng);
                }
            } else if (myselfLatlng != null) {
                requestDefaultPoint(myselfLatlng);
            }

        } else if (v.getId() == mapSettingBtn.getId()) {
            // 地图设置按钮
            Intent mapSettingIntent = new Intent(GoogleMapActivity.this, MapSettingActivity.class);
            // Map settings open in a separate activity; nothing is read back from it here.
            startActivity(mapSettingIntent);
        }
    }

    /**
     * 创建设置默认中心点的Dialog
     */
    private void createDefaultPointDialog(final LatLng latLng, final Marker marker) {
        // Any dialog still open from an earlier long-press is closed first, so only one set-center
        // dialog exists at a time.
        if (defaultPointDialog != null) {
            defaultPointDialog.dismiss();
            defaultPointDialog = null;
        }
        // 加载布局
        View layout = getLayoutInflater().inflate(R.layout.add_default_point_layout, null);
        defaultPointDialog = new Dialog(this, R.style.bw_recordbutton_alert_dialog);
        defaultPointDialog.setContentView(layout);
        // Not cancelable, so the dialog closes only through one of its two buttons, and each
        // button decides the new marker's fate.
        defaultPointDialog.setCancelable(false);
        // 修改提示信息
        TextView textView = (TextView) layout.findViewById(R.id.sure_set_center);
        textView.setText(R.string.SureSetCenter);
        // 具体的中心点
        TextView textView1 = (TextView) layout.findViewById(R.id.coordinate_text_id);
        // Seven decimals are shown; for example 31.5 is formatted as "31.5000000", and 0.5 as
        // ".5000000" because the pattern has no required leading digit.
        String latLngText = "lat : " + new DecimalFormat("#.0000000").format(latLng.latitude) +
                " \n" + "lng : " + new DecimalFormat("#.0000000").format(latLng.longitude);
        textView1.setText(latLngText);
        // 确定按钮
        Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn_id);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Confirming removes the previous default marker and adopts the long-pressed
                // marker as the new one.
                if (defaultMarker != null) {
                    defaultMarker.remove();
                    defaultMarker = null;
                }
                // Stored as "latitude\nlongitude", the same shape the split in onClick and
                // addDefaultPoint expects.
                mcu.setDefaultPoint(latLng.latitude + "\n" + latLng.longitude);
                defaultMarker = marker;
                defaultPointDialog.dismiss();
                defaultPointDialog = null;
            }
        });

        // 取消按钮
        Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn_id);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Cancelling removes only the marker created by this long-press; the stored
                // default center is unchanged.
                marker.remove();
                defaultPointDialog.dismiss();
                defaultPointDialog = null;
            }
        });
        defaultPointDialog.show();
    }

    /**
     * 创建取消默认中心点的Dialog
     */
    private void cancelDefaultPointDialog() {
        // Closes any earlier cancel dialog so repeated marker taps leave only one open.
        if (cancelDefaultPointDialog != null) {
            cancelDefaultPointDialog.dismiss();
            cancelDefaultPointDialog = null;
        }
        // 加载布局
        View layout = getLayoutInflater().inflate(R.layout.add_default_point_layout, null);
        cancelDefaultPointDialog = new Dialog(this, R.style.bw_recordbutton_alert_dialog);
        cancelDefaultPointDialog.setContentView(layout);
        cancelDefaultPointDialog.setCancelable(false);
        // 修改提示信息
        TextView textView = (TextView) layout.findViewById(R.id.sure_set_center);
        textView.setText(R.string.SureCancelCenter);
        // 隐藏具体的中心点
        TextView textView1 = (TextView) layout.findViewById(R.id.coordinate_text_id);
        // A width of 0 with a 30 dp height hides the coordinate text while keeping vertical space
        // in the layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, BVCommonUtils.dip2px(this, 30));
        textView1.setLayoutParams(layoutParams);
        // 确定按钮
        Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn_id);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (defaultMarker != null) {
                    defaultMarker.remove();
                    defaultMarker = null;
                }
                // The null default center is what onDestroy saves, so the cleared state survives a
                // restart.
                mcu.setDefaultPoint(null);
                cancelDefaultPointDialog.dismiss();
                cancelDefaultPointDialog = null;
            }
        });

        // 取消按钮
        Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn_id);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Dismissing leaves both the marker and the stored default center as they were.
                cancelDefaultPointDialog.dismiss();
                cancelDefaultPointDialog = null;
            }
        });
        cancelDefaultPointDialog.show();
    }

    /**
     * 初始化添加默认中心点
     */
    private void addDefaultPoint() {
        // Parses the stored "latitude\nlongitude" string; input that does not split into exactly
        // two parts adds no marker.
        String s[] = mcu.getDefaultPoint().split("\n");
        if (s.length == 2) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1])))
                    .title("defaultCenter")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_default_point));

            // The old marker is removed before the new one is added, so repeated calls keep a
            // single default marker on the map.
            if (defaultMarker != null) {
                defaultMarker.remove();
            }
            defaultMarker = mMap.addMarker(markerOptions);
            requestDefaultPoint(new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1])));
        }
    }

    /**
     * 将地图移动到指定位置
     */
    private void requestDefaultPoint(final LatLng latLng) {
        // Moves the camera without animation at zoom 15, the level used by every locate action in
        // this class.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    public void showPopup(final View view) {
        // A popup that is already showing is kept, so repeated taps do not stack popups.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup spans four fifths of the screen width and its full height; for example a
        // 1080-pixel-wide screen gives 864 pixels.
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(view)
                .setWidthAndHeight(dm.widthPixels * 4 / 5, dm.heightPixels)
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.BwAnimRight)
                .setViewOnclickListener(this)
                .create();
        popupWindow.setFocusable(true);
        // Anchored to the top-right corner of the content view, matching the right-side animation
        // style.
        popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.RIGHT | Gravity.TOP, 0, 0);
    }

    /**
     * The popup's child view needs no extra setup here; its clicks go to onClick.
     */
    @Override
    public void getChildView(final View view, final int layoutResId) {
    }

    /**
     * Only position changes matter; provider status callbacks are left empty.
     */
    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
    }

    @Override
    public void onProviderDisabled(final String provider) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventBusMessage event) {
        // Runs on the main thread because of the subscribe annotation, so map and view calls here
        // are made on the UI thread.
        if (event.getMessageType() == 1501) {
            // 关闭在线设备弹窗
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // 定位到该设备上
            if (deviceLatlng != null) {
                requestDefaultPoint(deviceLatlng);
            }

        } else if (event.getMessageType() == 2505) {
            // 关闭在线设备弹窗
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

        } else if (event.getMessageType() == 1502) {
            // 清除设备位置
            deviceLatlng = null;

        } else if (event.getMessageType() == 1500) {
            // 收到GPS数据
            if (sharedTools.getShareBoolean("deviceShow2", false)) {
                BVCU_PUCFG_GPSData data[] = (BVCU_PUCFG_GPSData[]) event.getObjectArray()[0];
                for (BVCU_PUCFG_GPSData aData : data) {
                    // In single-device mode only entries whose ID matches the stored "deviceID2"
                    // are drawn.
                    if (!mcu.getMcuShareDate().isShowAll() &&
                            !aData.pPUID.equals(sharedTools.getShareString("deviceID2", null))) {
                        // Only this entry is skipped; later entries in the same array are still
                        // handled in single-device mode.
                        continue;
                    }
                    String deviceName;
                    if (mcu.getMcuShareDate().isShowAll()) {
                        // In show-all mode the name comes from the fragment's ID-to-name map; an
                        // ID missing from it leaves the name null.
                        deviceName = deviceOnlineFragmentGoogleMap.hashMap.get(aData.pPUID);
                    } else {
                        deviceName = sharedTools.getShareString("deviceName2", null);
                    }
                    // Coordinates arrive as integers scaled by ten million; for example 315000000
                    // becomes 31.5.
                    LatLng latLng = new LatLng(aData.iLatitude / 10000000.0, aData.iLongitude / 10000000.0);
                    if (deviceName == null) {
                        // A device with no known name is skipped; the rest of the batch is still
                        // handled.
                        continue;
                    }

                    // 查看是同一个设备
                    int index = -1;
                    // Looks for an existing entry with the same device ID so each device keeps one
                    // track and one marker.
                    for (int i = 0; i < gpsDataGoogleMapList.size(); i++) {
                        if (aData.pPUID.equals(gpsDataGoogleMapList.get(i).deviceId)) {
                            index = i;
                            gpsDataGoogleMap = gpsDataGoogleMapList.get(i);
                            break;
                        }
                    }
                    if (index == -1) {
                        gpsDataGoogleMap = new GPSDataGoogleMap();
                        gpsDataGoogleMap.deviceId = aData.pPUID;
                    }

                    // 清除需要删除的Polyline
                    if (gpsDataGoogleMap.polyline != null) {
                        gpsDataGoogleMap.polyline.remove();
                        gpsDataGoogleMap.polyline = null;
                    }

                    gpsDataGoogleMap.latLngList.add(latLng);
                    gpsDataGoogleMap.polyline = mMap.addPolyline(new PolylineOptions()
                            .addAll(gpsDataGoogleMap.latLngList).width(5).color(Color.RED));

                    // 创建新的Marker
                    if (gpsDataGoogleMap.allDeviceMarker == null) {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(latLng)
                                .title(deviceName)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding));
                        gpsDataGoogleMap.allDeviceMarker = mMap.addMarker(markerOptions);
                        gpsDataGoogleMap.allDeviceMarker.showInfoWindow();
                    } else {
                        // 设置新的位置
                        gpsDataGoogleMap.allDeviceMarker.setPosition(latLng);
                    }

                    // 保存数据
                    if (index == -1) {
                        // New entries are added only after their polyline and marker exist, so
                        // every stored entry has both.
                        gpsDataGoogleMapList.add(gpsDataGoogleMap);
                    } else {
                        gpsDataGoogleMapList.set(index, gpsDataGoogleMap);
                    }

                    // Only the first accepted point since the activity started can set the default
                    // center, and only if none is stored yet.
                    if (firstReceiveGps) {
                        firstReceiveGps = false;
                        if (TextUtils.isEmpty(mcu.getDefaultPoint())) {
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(latLng)
                                    .title("defaultCenter")
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_default_point));

                            if (defaultMarker != null) {
                                defaultMarker.remove();
                            }
                            defaultMarker = mMap.addMarker(markerOptions);
                            // This point is saved in the same "latitude\nlongitude" form used by
                            // the long-press dialog.
                            mcu.setDefaultPoint(latLng.latitude + "\n" + latLng.longitude);

                            // 没有选中的设备时, 将地图移动到该位置
                            if (sharedTools.getShareString("deviceID2", null) == null) {
                                // The camera moves at zoom 14 only when no device is selected;
                                // otherwise the selected-device step below positions it.
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                            }
                        }
                    }

                    // The selected device's latest point is kept for the locate button and the
                    // focus message; the camera jumps only on its first point since deviceLatlng
                    // was last null.
                    if (aData.pPUID.equals(sharedTools.getShareString("deviceID2", null))) {
                        if (deviceLatlng == null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        }
                        deviceLatlng = latLng;
                    }
                }
            }

        } else if (event.getMessageType() == 3401) {
            // 显示全部设备的设置变化
            if (deviceOnlineFragmentGoogleMap != null) {
                // The fragment is told first, then this activity removes the tracks of devices
                // that are no longer shown.
                deviceOnlineFragmentGoogleMap.onShowAllChanged();
            }
            onShowAllChanged();
        }
    }

    /**
     * 清除其他设备的Polyline和GPS点
     */
    private void onShowAllChanged() {
        // Switching to show-all keeps every existing track; only single-device mode removes
        // entries.
        if (mcu.getMcuShareDate().isShowAll()) {
            return;
        }
        String deviceId = sharedTools.getShareString("deviceID2", null);
        Iterator<GPSDataGoogleMap> iterator = gpsDataGoogleMapList.iterator();
        while (iterator.hasNext()) {
            GPSDataGoogleMap mapData = iterator.next();
            // With no selected device every entry is removed; otherwise all entries except the
            // selected device's are removed.
            if (deviceId == null || !deviceId.equals(mapData.deviceId)) {
                if (mapData.allDeviceMarker != null) {
                    mapData.allDeviceMarker.remove();
                }

                if (mapData.polyline != null) {
                    mapData.polyline.remove();
                }
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                iterator.remove();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current default center, possibly null, so initAction can load it on the next
        // start.
        sharedTools.setShareString("defaultCenter", mcu.getDefaultPoint());
        // Sends a GPS unsubscribe with no device list through IMControl when the map closes.
        IMControl.sendControlSubscribeGPS(false, (String[]) null);
        if (mMap != null) {
            mMap.clear();
        }
        if (locationManager != null) {
            // Stops the network location updates started in initAction, which were registered with
            // this activity as listener.
            locationManager.removeUpdates(this);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Resets the shared "deviceShow2" flag to false, so GPS batches are ignored until it is
        // set again, and sets the fragment's static myShow2 back to true.
        sharedTools.setShareBoolean("deviceShow2", false);
        DeviceOnlineFragmentGoogleMap.myShow2 = true;
    }

    /**
     * Per-device track state, created on a device's first accepted point and removed when
     * single-device mode drops that device.
     */
    private class GPSDataGoogleMap {
        private Polyline polyline = null; //轨迹数据
        private Marker allDeviceMarker = null; //设备的Marker
        private String deviceId = null; //设备ID
        /**
         * Holds every point received for the device while its entry stays in the list, and is used
         * to rebuild the polyline each time.
         */
        private List<LatLng> latLngList = new ArrayList<>(); //经纬度List(主要是给Polyline赋值)
    }
}
