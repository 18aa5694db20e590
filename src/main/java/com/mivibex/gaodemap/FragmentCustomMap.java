/*
 * Shows an osmdroid map in a fragment, fed by one of three tile URL schemes picked from a stored
 * preference. It plots the user's own position and device positions that arrive over EventBus.
 * Each device id maps to a CustomGPSData holding a marker and a red trail polyline. In
 * single-device mode only the selected device is kept, and onShowAllChanged prunes the rest.
 * Marker info window buttons toggle the bottom bar's audio-video and talk sessions. Fence drawing
 * runs from a settings dialog through draw mode, saving each change, to a JSON post on a
 * background thread; onCreate must run before onCreateView, which reads sharedTools and mcu.
 */
package com.mivibex.gaodemap;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.baidumap.CustomMapInfoWindow;
import com.mivibex.baidumap.FenceConfigBean;
import com.mivibex.baidumap.FenceConfigManager;
import com.mivibex.baidumap.FenceEditor;
import com.mivibex.baidumap.FenceSettingDialog;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.baidumap.MarkerOverlayUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.SharedTools;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.fragment.DeviceOnlineFragment;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.MapBottomFuncBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

// 高德自定义瓦片实现
public class FragmentCustomMap extends Fragment {
    private final String TAG = getClass().getSimpleName();
    // 上次点击时间
    private long mLastClickTime = 0;
    // 间隔小于500ms视为连续点击
    private static final long MIN_CLICK_DELAY = 500;

    /**
     * Created in onCreate and reused by sendElectronicFenceToServer to parse the server reply on
     * its worker thread.
     */
    private Gson gson;

    // 地图视图
    private MapView mapView = null;
    // 放大
    private ImageButton mZoomInBtn = null;
    // 缩小
    private ImageButton mZoomOutBtn = null;
    // 定位到我的位置
    private ImageButton mShowMyLocationBtn = null;
    // 我的位置标签
    private Marker myMarker = null;

    // 当前所有GPS数据
    private HashMap<String, CustomGPSData> mGpsDataMapHashMap = new HashMap<>();

    // 客户端主Activity
    private Activity activity = null;
    // mcu
    private MCUApplication mcu;
    // 设备在线列表
    private DeviceOnlineFragment deviceOnlineFragment;
    // 配置文件
    private SharedTools sharedTools;
    // 上次选中的marker对应设备的GPS数据
    private CustomGPSData mLastCustomGPSData = null;

    // 底部视频对讲栏
    private MapBottomFuncBar mMapBottomFuncBar = null;
    // 设置电子围栏
    private Button mElectronicFenceBtn = null;
    // 绘制工具栏
    private View mBottomLayoutDrawTools;
    /**
     * Visibility of the toolbar holding these three buttons is switched by enterDrawMode and
     * exitDrawMode. Cancel discards the editor's points, add-point appends the current GPS fix,
     * and create submits the fence.
     */
    private Button mElectronicFenceCancelBtn = null;
    private Button mElectronicFenceAddPointBtn = null;
    private Button mElectronicFenceCreateBtn = null;
    // 当前待编辑的电子围栏配置
    private FenceConfigBean mPendingFenceConfig = null;
    // 电子围栏绘制类
    private FenceEditor mFenceEditor;

    // 自定义瓦片源，按地图类型返回瓦片地址
    private static XYTileSource createAmapTileSource(String mapType) {
        // The source is named after mapType and limited to zoom 0 to 18 with 256-pixel tiles. The
        // base URL array is empty because getTileURLString builds every URL itself.
        return new XYTileSource(mapType, 0, 18, 256, ".png", new String[]{}) {
            @Override
            public String getTileURLString(long pMapTileIndex) {
                // osmdroid packs zoom, x and y into one long, and the MapTileIndex helpers unpack
                // them.
                int zoom = MapTileIndex.getZoom(pMapTileIndex);
                int x = MapTileIndex.getX(pMapTileIndex);
                int y = MapTileIndex.getY(pMapTileIndex);

                switch (mapType) {
                    case "CustomMapCustom":
                        // The custom server puts x, y and zoom in the path, in that order, under
                        // the configured root URL.
                        return HttpApiManager.getInstance().getRootUrl() + "/bvse/bvmap/v1/tile/" + x + "/" + y + "/" + zoom;
                    case "CustomMapGaoDe":
                        // Math.random()*4 lies in [0,4), and the cast gives 0 to 3, so adding 1
                        // picks one of four numbered hosts. For example, 0.62 gives 2.48, then 2,
                        // then host 3, which spreads tile requests across them.
                        String host = "webrd0" + ((int) (Math.random() * 4) + 1);
                        return "http://" + host + ".is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8&x=" + x + "&y=" + y + "&z=" + zoom;
                    case "CustomMapGoogle":
                        return "http://www.google.com/maps/vt?lyrs=m@189&hl=en&x=" +  x + "&y=" + y + "&z=" + zoom;
                }
                // Reached only for a mapType outside the three cases, and onCreateView never
                // passes one.
                return "";
            }
        };
    }

    /**
     * 由主Activity调用进行初始化
     *
     * @param savedInstanceState 保存的实例
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captures the host activity, the application cast to MCUApplication, and the device list
        // fragment from the activity's fragment manager. The view setup and onEvent use all of
        // these, so the fragment must be attached to an activity whose application is an
        // MCUApplication.
        super.onCreate(savedInstanceState);

        activity = getActivity();
        mcu = (MCUApplication) activity.getApplicationContext();
        deviceOnlineFragment = (DeviceOnlineFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_online_device);
        sharedTools = new SharedTools(mcu);

        gson = new Gson();
    }

    /**
     * 构造方法
     */
    public FragmentCustomMap() {

    }

    /**
     * Fragment创建回调
     *
     * @param inflater           LayoutInflater对象，视图填充用
     * @param container          视图容器
     * @param savedInstanceState 保存的实例
     * @return 返回填充的视图
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 填充视图
        View rootView = inflater.inflate(R.layout.fragment_campus_custom, null);

        // 显示我的位置按钮
        mShowMyLocationBtn = rootView.findViewById(R.id.osm_map_show_my_location_btn);
        // 底部视频对讲栏
        mMapBottomFuncBar = rootView.findViewById(R.id.map_activity_bottom_func_bar);

        // 电子围栏
        mElectronicFenceBtn = rootView.findViewById(R.id.osm_map_electronic_fence_btn);
        // The drawing toolbar starts in whatever state the layout gives it; enterDrawMode and
        // exitDrawMode switch it against the fence button.
        mBottomLayoutDrawTools = rootView.findViewById(R.id.osm_map_bottom_electronic_fence_layout_draw_tools);
        mElectronicFenceCancelBtn = rootView.findViewById(R.id.osm_map_electronic_fence_cancel_btn);
        mElectronicFenceAddPointBtn = rootView.findViewById(R.id.osm_map_electronic_fence_add_point_btn);
        mElectronicFenceCreateBtn = rootView.findViewById(R.id.osm_map_electronic_fence_create_btn);

        mZoomInBtn = rootView.findViewById(R.id.osm_map_btn_zoom_in);
        mZoomOutBtn = rootView.findViewById(R.id.osm_map_btn_zoom_out);

        // The stored key picks the tile scheme. "0", also the default when nothing is stored,
        // selects CustomMapGaoDe, "2" selects CustomMapGoogle, and "3" or any other value such as
        // "1" keeps CustomMapCustom.
        String key = sharedTools.getShareString(getString(R.string.KeyMap), "0");
        String mapType = "CustomMapCustom";
        if ("0".equals(key)) {
            mapType = "CustomMapGaoDe";
        } else if ("2".equals(key)) {
            mapType = "CustomMapGoogle";
        } else if ("3".equals(key)) {
            mapType = "CustomMapCustom";
        }
        Log.i(TAG, "mapType = " + mapType);
        XYTileSource customTileSource = createAmapTileSource(mapType);

        // Zoom is clamped to 4 to 18, matching the tile source's top level of 18. Because the view
        // starts at zoom 18, the zoom-in button is disabled from the first state update.
        mapView = rootView.findViewById(R.id.osm_map);

        // 启用多点触控
        mapView.setMultiTouchControls(true);
        // 应用自定义瓦片
        mapView.setTileSource(customTileSource);
        // 设置最小缩放级别
        mapView.setMinZoomLevel(4.0);
        // 设置最大缩放级别
        mapView.setMaxZoomLevel(18.0);
        // 启用瓦片缩放到 DPI
        mapView.setTilesScaledToDpi(true);
        // 设置默认缩放级别
        mapView.getController().setZoom(18.0);

        // Runs after the zoom range is set so that the first updateZoomButtonState sees the final
        // limits. Then the own-position marker is created and centered, EventBus is registered
        // only once mapView exists (onEvent draws on it), and initAction loads the fence config
        // and wires the buttons.
        initZoomControls();

        // 初始化展示我的位置
        showMyLocation(true);

        // 注册事件接收
        EventBus.getDefault().register(this);

        // 初始化动作处理
        initAction();

        return rootView;
    }

    /**
     * Replaces osmdroid's built-in zoom buttons with the layout's own pair and keeps their enabled
     * state in step with the zoom level through a map listener.
     */
    private void initZoomControls() {
        // 禁用 OSMDroid 内置缩放按钮
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);

        // 初始更新一次按钮状态
        updateZoomButtonState();

        // 监听缩放级别变化，实时更新按钮可用状态
        mapView.addMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                // Scrolls are not consumed, so other listeners still receive them.
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                // Every zoom change, whether from the buttons, a pinch or code, re-checks the
                // limits.
                updateZoomButtonState();
                return true;
            }
        });

        // 放大按钮点击
        mZoomInBtn.setOnClickListener(v -> {
            // Both buttons share mLastClickTime, so a zoom-out within 500 ms of an accepted
            // zoom-in is ignored too.
            if (isFastClick()) return;
            mapView.getController().zoomIn();
        });

        // 缩小按钮点击
        mZoomOutBtn.setOnClickListener(v -> {
            if (isFastClick()) return;
            mapView.getController().zoomOut();
        });
    }

    /**
     * 更新放大/缩小按钮状态
     * 根据当前地图缩放级别，禁用不可用的缩放操作
     */
    private void updateZoomButtonState() {
        // Returns early once onDestroy has cleared mapView. For example, at zoom 18 with a maximum
        // of 18, zoom-in is disabled; at zoom 4, zoom-out is disabled.
        if (mapView == null) return;
        double currentZoom = mapView.getZoomLevelDouble();
        double maxZoom = mapView.getMaxZoomLevel();
        double minZoom = mapView.getMinZoomLevel();

        // 达到最大级别，禁用"放大"按钮
        mZoomInBtn.setEnabled(currentZoom < maxZoom);
        // 达到最小级别，禁用"缩小"按钮
        mZoomOutBtn.setEnabled(currentZoom > minZoom);
    }

    /**
     * 判断是否是连续快速点击（防抖）
     * @return true-快速点击，false-正常点击
     */
    private boolean isFastClick() {
        // The time is stored only when a click is accepted, so rejected taps do not push the
        // window forward. With taps at 0, 300 and 600 ms, the 300 ms tap is rejected (300 < 500),
        // and the 600 ms tap is accepted because it is measured from 0.
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime < MIN_CLICK_DELAY) {
            return true;
        }
        mLastClickTime = currentTime;
        return false;
    }

    /**
     * EventBus事件接收
     *
     * @param event 事件信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        // Runs on the main thread and dispatches on the numeric message type. The payload is read
        // from the first element of the object array.
        switch (event.getMessageType()) {
            case 1503:
                // 收到新选中的GPS数据
                String puid = (String) event.getObjectArray()[0];
                Log.i(TAG, "选中设备 = " + puid);
                // A device that already has an entry is centered and its info window opened. An
                // unknown id skips this but still reaches the pruning below.
                CustomGPSData customGPSData = mGpsDataMapHashMap.get(puid);
                if (customGPSData != null) {
                    if (mapView != null) {
                        // 移动到marker位置
                        mapView.getController().setCenter(customGPSData.marker.getPosition());
                        if (!customGPSData.marker.isInfoWindowShown()) {
                            customGPSData.marker.showInfoWindow();
                        }
                    }
                }

                // In single-device mode, choosing a different device takes the previous one's
                // marker and trail off the map and drops its entry, so at most the new selection
                // remains drawn.
                if (!mcu.getMcuShareDate().isShowAll()) {
                    if (mLastCustomGPSData != null && !mLastCustomGPSData.deviceId.equals(puid)) {
                        if (mLastCustomGPSData.marker.isInfoWindowShown()) {
                            mLastCustomGPSData.marker.closeInfoWindow();
                        }
                        mLastCustomGPSData.marker.setOnMarkerClickListener(null);
                        mapView.getOverlays().remove(mLastCustomGPSData.marker);
                        mapView.getOverlays().remove(mLastCustomGPSData.polyline);
                        mGpsDataMapHashMap.remove(mLastCustomGPSData.deviceId);
                    }
                }
                break;
            case 1504:
                // Deselecting always closes the window. Only in single-device mode are the marker,
                // trail and entry removed and the remembered selection cleared; in show-all mode
                // the device stays on the map.
                String puidRemove = (String) event.getObjectArray()[0];
                Log.i(TAG, "取消选中设备 = " + puidRemove);
                CustomGPSData customGPSDataRemove = mGpsDataMapHashMap.get(puidRemove);
                if (customGPSDataRemove != null) {
                    if (mapView != null) {
                        if (customGPSDataRemove.marker.isInfoWindowShown()) {
                            customGPSDataRemove.marker.closeInfoWindow();
                        }

                        if (!mcu.getMcuShareDate().isShowAll()) {
                            customGPSDataRemove.marker.setOnMarkerClickListener(null);
                            // 移除该设备的Polyline和Marker
                            mapView.getOverlays().remove(customGPSDataRemove.marker);
                            mapView.getOverlays().remove(customGPSDataRemove.polyline);
                            mGpsDataMapHashMap.remove(puidRemove);
                            mLastCustomGPSData = null;
                        }
                    }
                }
                break;
            case 3402:
                // 地图源变化，清空瓦片缓存
                if (mapView != null) {
                    // Clearing the cache forces every visible tile to be fetched again, and
                    // invalidate triggers the redraw.
                    mapView.getTileProvider().clearTileCache();
                    mapView.invalidate();
                }
                break;
            case 1500:
                // 有新的选中的设备
                boolean showChecked = sharedTools.getShareBoolean("deviceShow", false);
                if (showChecked) {
                    BVCU_PUCFG_GPSData[] gpsDataV2s = (BVCU_PUCFG_GPSData[]) event.getObjectArray()[0];
                    for (BVCU_PUCFG_GPSData gpsDataV2 : gpsDataV2s) {
                        // Show-all accepts every record. Otherwise only the record whose id equals
                        // the stored "deviceID" passes.
                        if (mcu.getMcuShareDate().isShowAll() || gpsDataV2.pPUID.equals(sharedTools.getShareString("deviceID", null))) {
                            // The label comes from the device list fragment's map in show-all
                            // mode, or from the stored "deviceName" otherwise. A record with no
                            // label is skipped, so it gets no marker.
                            String title = mcu.getMcuShareDate().isShowAll() ? deviceOnlineFragment.hashMap.get(gpsDataV2.pPUID) : sharedTools.getShareString("deviceName", null);
                            if (title == null) {
                                continue;
                            }
                            // The integer coordinates are scaled before conversion. For example,
                            // 399042000 / 10000000 gives 39.9042. WGS84_to_GCJ02 returns latitude
                            // in index 0 and longitude in index 1.
                            double[] coord = GlobalTool.WGS84_to_GCJ02(gpsDataV2.iLatitude / 10000000d, gpsDataV2.iLongitude / 10000000d);
                            GeoPoint deviceLocation = new GeoPoint(coord[0], coord[1]);
                            // 获取设备marker
                            CustomGPSData currentCustomGPSData = mGpsDataMapHashMap.get(gpsDataV2.pPUID);
                            // The first record for a device builds its marker, info window and
                            // trail. Later records reuse them through the map.
                            if (currentCustomGPSData == null) {
                                currentCustomGPSData = new CustomGPSData();
                                currentCustomGPSData.deviceId = gpsDataV2.pPUID;

                                currentCustomGPSData.marker = new Marker(mapView);
                                // Anchoring at bottom-center puts the tip of the icon on the
                                // device's point.
                                currentCustomGPSData.marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                                Drawable icon = MarkerOverlayUtils.createTopTextIcon(mcu, mcu.getResources().getDrawable(R.drawable.icon_gcoding), title, 15, Color.BLACK);
                                currentCustomGPSData.marker.setIcon(icon);
                                currentCustomGPSData.marker.setTitle(title);
                                currentCustomGPSData.marker.setRelatedObject(gpsDataV2);
                                // 自定义信息窗口
                                CustomMapInfoWindow currentInfoWindow = new CustomMapInfoWindow(R.layout.layout_custom_map_infowindow, mapView);
                                currentInfoWindow.setOnWindowBtnClickListener(onWindowBtnClickListener);
                                currentCustomGPSData.marker.setInfoWindow(currentInfoWindow);

                                currentCustomGPSData.marker.setOnMarkerClickListener(onMarkerClickListener);
                                // A new marker opens its window at once, which can leave several
                                // windows open in show-all mode.
                                currentCustomGPSData.marker.showInfoWindow();
                                //设备移动Marker点
                                mapView.getOverlays().add(currentCustomGPSData.marker);

                                // 绘制轨迹折线
                                currentCustomGPSData.polyline = new Polyline(mapView);
                                currentCustomGPSData.polyline.setColor(Color.RED);
                                currentCustomGPSData.polyline.setWidth(8f);
                                currentCustomGPSData.polyline.addPoint(deviceLocation);
                                // Inserting at index 0 places the trail first in the overlay list,
                                // so osmdroid draws it beneath every marker.
                                mapView.getOverlays().add(0, currentCustomGPSData.polyline);
                                mGpsDataMapHashMap.put(gpsDataV2.pPUID, currentCustomGPSData);
                                // Only the single tracked device recenters the map on first sight.
                                // In show-all mode, new devices appear without moving the view.
                                if (!mcu.getMcuShareDate().isShowAll()) {
                                    mapView.getController().setCenter(deviceLocation);
                                }
                            }
                            // 更新marker
                            String msgDataFromServer = ChatHandler.getMsgDataFromServer(gpsDataV2.stTime);
                            currentCustomGPSData.marker.setRelatedObject(gpsDataV2);
                            currentCustomGPSData.marker.setSnippet(msgDataFromServer);
                            currentCustomGPSData.marker.setPosition(deviceLocation);
                            // 更新折线轨迹
                            currentCustomGPSData.polyline.addPoint(deviceLocation);
                            // 刷新地图显示
                            mapView.invalidate();
                            // Remembering the entry lets a later selection of another device
                            // (message 1503) remove it.
                            if (!mcu.getMcuShareDate().isShowAll()) {
                                mLastCustomGPSData = currentCustomGPSData;
                            }
                        }
                    }
                }
                break;
            case 50:
                // 我的位置更新
                showMyLocation(false);
                break;
            default:
                break;
        }
    }

    /**
     * Called from outside when the show-all setting changes; it acts only when show-all is now
     * off. Every entry except the stored "deviceID" loses its window, listener and overlays. The
     * kept entry becomes mLastCustomGPSData. If no device id is stored, every entry is removed.
     * The iterator's own remove avoids a ConcurrentModificationException on the HashMap.
     */
    public void onShowAllChanged() {
        if (mcu == null || mapView == null) return;
        if (!mcu.getMcuShareDate().isShowAll()) {
            String checkedDeviceId = sharedTools.getShareString("deviceID", null);
            mLastCustomGPSData = null;
            Iterator<Map.Entry<String, CustomGPSData>> iterator =  mGpsDataMapHashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, CustomGPSData> entry = iterator.next();
                if (checkedDeviceId != null && checkedDeviceId.equals(entry.getKey())) {
                    mLastCustomGPSData = entry.getValue();
                    continue;
                }
                CustomGPSData customGPSData = entry.getValue();
                if (customGPSData.marker != null) {
                    if (customGPSData.marker.isInfoWindowShown()) {
                        customGPSData.marker.closeInfoWindow();
                    }
                    customGPSData.marker.setOnMarkerClickListener(null);
                    mapView.getOverlays().remove(customGPSData.marker);
                }
                if (customGPSData.polyline != null) {
                    mapView.getOverlays().remove(customGPSData.polyline);
                }

                iterator.remove();
            }
            mapView.invalidate();
        }
    }

    /**
     * The null check allows this to be called before onCreateView has bound the bar.
     */
    public void closeAllTrans() {
        if (mMapBottomFuncBar != null) {
            mMapBottomFuncBar.closeAll();
        }
    }

    /**
     * 动作处理初始化
     */
    private void initAction() {
        // The button always recenters, unlike the position updates from message 50.
        mShowMyLocationBtn.setOnClickListener(v -> showMyLocation(true));

        // The config is loaded before the fence buttons are wired, because the dialog and the
        // add-point handler read mPendingFenceConfig.
        initElectronicFenceData();
        initElectronicFenceAction();
    }

    /**
     * Shared by device markers and the own-position marker. When the marker is within 50 px of the
     * view center, the click toggles its window. Otherwise the map animates to the marker and
     * leaves only that marker's window open. Returning true consumes the click.
     */
    private final Marker.OnMarkerClickListener onMarkerClickListener = (marker, mapView) -> {
        GeoPoint markerPosition = marker.getPosition();
        boolean isMarkVisible = isMarkerInCenter(mapView, markerPosition);

        if (isMarkVisible) {
            if (marker.isInfoWindowShown()) {
                marker.closeInfoWindow();
            } else {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                marker.showInfoWindow();
            }
        } else {
            mapView.getController().animateTo(marker.getPosition());
            InfoWindow.closeAllInfoWindowsOn(mapView);
            if (!marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }

        return true;
    };
    /**
     * Each button toggles a session rather than switching it. If one is open, any device's button
     * closes it; a new session opens for deviceId only when none is open.
     */
    private final CustomMapInfoWindow.OnWindowBtnClickListener onWindowBtnClickListener = new CustomMapInfoWindow.OnWindowBtnClickListener() {
        @Override
        public void onTransClick(String deviceId) {
            Log.i(TAG, "打开网传 deviceID = " + deviceId);
            if (mMapBottomFuncBar.bOpenAudioVideo()) {
                mMapBottomFuncBar.closeAudioVideo();
            } else {
                mMapBottomFuncBar.openAudioVideo(deviceId);
            }
        }

        @Override
        public void onTalkClick(String deviceId) {
            Log.i(TAG, "打开对讲 deviceID = " + deviceId);
            if (mMapBottomFuncBar.bOpenPTT()) {
                mMapBottomFuncBar.closePTT();
            } else {
                mMapBottomFuncBar.openPTT(deviceId);
            }
        }
    };

    /**
     * 展示我的位置,图标标注
     */
    private void showMyLocation(boolean move) {
        // The fallback applies when either coordinate is zero or scales to exactly 200. For
        // example, a latitude of 2000000000 gives 200.0 and selects the fixed default, which is
        // used as-is without the GCJ02 conversion.
        int lat = 0;
        int lon = 0;
        BVCU_PUCFG_GPSData gpsDataV2 = mcu.getMPUApplication().getGPSData();
        lat = gpsDataV2.iLatitude;
        lon = gpsDataV2.iLongitude;

        double doubleLat = 0.0d;
        double doubleLon = 0.0d;
        if (lat == 0x0 || lat / 10000000d == 200 || lon == 0x0 || lon / 10000000d == 200) {
            //默认地图中心点：北京 东经是正数，北纬是正数
            doubleLat = 39.9042;
            doubleLon = 116.4074;
        } else {
            double[] coord = GlobalTool.WGS84_to_GCJ02(lat / 10000000d, lon / 10000000d);
            doubleLat = coord[0];
            doubleLon = coord[1];
        }

        // 移动到我的位置
        if (move) {
            GeoPoint myPosition = new GeoPoint(doubleLat, doubleLon);
            mapView.getController().setCenter(myPosition);
        }

        // 第一次打开时，创建我的位置 Marker
        if (myMarker == null) {
            myMarker = new Marker(mapView);
            myMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM); // 设置底部中心锚点
            myMarker.setTitle(mcu.getString(R.string.my_position));

            myMarker.setSnippet(BVTimeUtils.getFormatTime(gpsDataV2.lLocalTime, "yyyy-MM-dd HH:mm:ss"));

            myMarker.setOnMarkerClickListener(onMarkerClickListener);

            myMarker.setRelatedObject(gpsDataV2);

            // 自定义信息窗口
            CustomMapInfoWindow myInfoWindow = new CustomMapInfoWindow(R.layout.layout_custom_map_infowindow, mapView);
            myInfoWindow.setHideButton(true);
            myMarker.setInfoWindow(myInfoWindow);

            // 图标标注
            Drawable icon = MarkerOverlayUtils.createTopTextIcon(mcu, mcu.getResources().getDrawable(R.drawable.icon_gcoding), mcu.getString(R.string.my_position), 15, Color.BLACK);
            myMarker.setIcon(icon);
            myMarker.showInfoWindow();
            mapView.getOverlays().add(myMarker);
        }
        // The GPS record, position and time snippet are refreshed on every call, including the
        // first.
        myMarker.setRelatedObject(gpsDataV2);
        myMarker.setPosition(new GeoPoint(doubleLat, doubleLon));
        myMarker.setSnippet(BVTimeUtils.getFormatTime(gpsDataV2.lLocalTime, "yyyy-MM-dd HH:mm:ss"));
        mapView.invalidate();  // 刷新地图显示
    }

    /**
     * Fragment销毁回调
     */
    @Override
    public void onDestroy() {
        // Nulling mapView makes updateZoomButtonState and onShowAllChanged return early afterward.
        // EventBus is unregistered here and the bottom bar is destroyed.
        super.onDestroy();

        // 注销地图视图
        if (mapView != null) {
            mapView.onDetach();
            mapView = null;
        }

        // 注销事件接收
        EventBus.getDefault().unregister(this);
        mMapBottomFuncBar.destroy();
    }

    /**
     * 恢复回调
     */
    @Override
    public void onResume() {
        // osmdroid's MapView expects the host's resume and pause calls so it can start and stop
        // its own work. Both assume the view was created first.
        super.onResume();
        // 恢复地图视图
        mapView.onResume();
    }

    /**
     * 暂停回调
     */
    @Override
    public void onPause() {
        super.onPause();
        // 暂停地图视图
        mapView.onPause();
    }


    /**
     * Per-device holder stored under its deviceId in mGpsDataMapHashMap. The marker and polyline
     * are set together when a device is first seen.
     */
    private static class CustomGPSData {
        // 设备唯一标识
        private String deviceId;
        // 设备运动轨迹
        private Polyline polyline;
        // 设备当前位置信息
        private Marker marker;

        private CustomGPSData() {
            polyline = null;
            marker = null;
            deviceId = null;
        }
    }

    /**
     * Projects the point to screen pixels and compares it with the view's center, using a 50 px
     * tolerance on each axis (a square, not a circle). With a 1080x1920 view the center is
     * (540,960). A point at (580,1000) gives dx=40 and dy=40, so it returns true; a point at
     * (600,960) gives dx=60, so it returns false.
     */
    private boolean isMarkerInCenter(MapView mapView, GeoPoint target) {
        // 获取屏幕中心坐标
        Projection projection = mapView.getProjection();
        Point screenPoint = new Point();
        projection.toPixels(target, screenPoint);

        int centerX = mapView.getWidth() / 2;
        int centerY = mapView.getHeight() / 2;

        int offset = 50; // 偏移容差
        int dx = Math.abs(screenPoint.x - centerX);
        int dy = Math.abs(screenPoint.y - centerY);

        return dx < offset && dy < offset;
    }

    /**
     * The stored config becomes the pending one, which the dialog edits and the draw tools extend.
     */
    private void initElectronicFenceData() {
        mPendingFenceConfig = FenceConfigManager.loadConfig(mcu);
    }

    private void initElectronicFenceAction() {
        mElectronicFenceBtn.setOnClickListener(v -> showFenceSettingDialog());
        mElectronicFenceCancelBtn.setOnClickListener(v -> exitDrawMode(true));
        mElectronicFenceCreateBtn.setOnClickListener(v -> submitFence());
        mElectronicFenceAddPointBtn.setOnClickListener(v -> {
            // Uses the device's own current fix, not a map tap. The point goes to the editor and
            // to the pending coordinates, then the whole config is saved, so each tap persists.
            BVCU_PUCFG_GPSData gpsDataV2 = mcu.getMPUApplication().getGPSData();
            Log.i(TAG, "打点 = " + gpsDataV2.iLatitude + "/" + gpsDataV2.iLongitude);
            GeoPoint newPoint = new GeoPoint(gpsDataV2.iLatitude / 10000000d, gpsDataV2.iLongitude / 10000000d);
            mFenceEditor.addPoint(newPoint);
            mPendingFenceConfig.coords.add(new FenceConfigBean.Coords(newPoint.getLatitude(), newPoint.getLongitude()));
            FenceConfigManager.saveConfig(mcu, mPendingFenceConfig);
        });
    }

    private void showFenceSettingDialog() {
        // A saved config replaces the pending one, is stored, and opens draw mode. A reset clears
        // it both in memory and in storage. The local Gson is used only for the log line.
        FenceSettingDialog dialog = new FenceSettingDialog(activity, mPendingFenceConfig, new FenceSettingDialog.OnFenceConfigListener() {
            @Override
            public void onConfigSaved(FenceConfigBean config) {
                mPendingFenceConfig = config;
                Gson gson = new Gson();
                String json = gson.toJson(config);
                Log.i(TAG, "onConfigSaved json = " + json);
                FenceConfigManager.saveConfig(mcu, mPendingFenceConfig);
                enterDrawMode();
            }
            @Override
            public void onReSetConfig() {
                mPendingFenceConfig = null;
                FenceConfigManager.clearConfig(mcu);
            }
        });
        dialog.show();
    }

    /**
     * Hides the fence button and shows the toolbar. The editor is built once and reused. Its
     * callbacks keep the pending coordinates in step with edits, saving after each change.
     */
    private void enterDrawMode() {
        mElectronicFenceBtn.setVisibility(View.GONE);
        mBottomLayoutDrawTools.setVisibility(View.VISIBLE);

        if (mFenceEditor == null) {
            mFenceEditor = new FenceEditor(mapView, new FenceEditor.OnRemoveEditorMarkerListener() {
                @Override
                public void onRemove(GeoPoint geoPoint) {
                    if (mPendingFenceConfig == null || mPendingFenceConfig.coords == null) {
                        return;
                    }
                    for (int i = 0; i < mPendingFenceConfig.coords.size(); i++) {
                        FenceConfigBean.Coords coords = mPendingFenceConfig.coords.get(i);
                        // Removes only the first coordinate whose latitude and longitude are
                        // exactly equal to the removed point's, then saves and stops.
                        if (coords.lat == geoPoint.getLatitude() && coords.lng == geoPoint.getLongitude()) {
                            mPendingFenceConfig.coords.remove(coords);
                            FenceConfigManager.saveConfig(mcu, mPendingFenceConfig);
                            break;
                        }
                    }
                }

                @Override
                public void onUpdate(double[] latLon) {
                    // A dragged or updated point replaces the whole coordinate list with the
                    // editor's current result.
                    mPendingFenceConfig.coords = mFenceEditor.getResult();
                    FenceConfigManager.saveConfig(mcu, mPendingFenceConfig);
                }
            });
        }

        // 清空并初始化多边形
        mFenceEditor.clearAll();
        if (mPendingFenceConfig != null && mPendingFenceConfig.coords != null) {
            List<org.osmdroid.util.GeoPoint> existingPoints = FenceConfigManager.convertToGeoPoints(
                    mPendingFenceConfig.coords);
            mFenceEditor.initFence(existingPoints);
        }
    }

    /**
     * Cancel passes true, so the fence button returns at once. Submit passes false, leaving the
     * button hidden until the server reply handler shows it again.
     */
    private void exitDrawMode(boolean showDrawButton) {
        if(showDrawButton) mElectronicFenceBtn.setVisibility(View.VISIBLE);
        mBottomLayoutDrawTools.setVisibility(View.GONE);
        if (mFenceEditor != null) {
            mFenceEditor.clearAll();
        }
    }

    /**
     * Needs both an editor and a pending config. With fewer than 3 points, it only shows a toast
     * and stays in draw mode. Otherwise, the editor's points become the config's coordinates, the
     * config is posted as JSON, and draw mode ends.
     */
    private void submitFence() {
        if (mFenceEditor == null || mPendingFenceConfig == null) return;

        List<FenceConfigBean.Coords> coords = mFenceEditor.getResult();
        if (coords.size() < 3) {
            ToastUtils.showToast(mcu, mcu.getString(R.string.FenceMustHaveAtLeast3Points));
            return;
        }

        mPendingFenceConfig.coords = coords;
        Gson gson = new Gson();
        String finalJson = gson.toJson(mPendingFenceConfig);
        Log.i(TAG, "创建围栏finalJson =  " + finalJson);
        sendElectronicFenceToServer(finalJson);
        // 退出绘制模式
        exitDrawMode(false);
    }

    /**
     * 创建围栏接口的返回结果
     */
    private static class ServerResult {
        /**
         * Gson fills these fields from the reply. A code of 0 counts as success, and data.name
         * appears in the success toast.
         */
        public int code;
        public String msg = "";

        public static class Data {
            public String name;
        }

        public Data data;
    }

    private void sendElectronicFenceToServer(String json) {
        // The network call runs on a new thread, and every toast or view change goes back through
        // runOnUiThread. A success clears the pending config and the stored one, so the next
        // dialog starts fresh.
        new Thread(() -> {
            try {
                String url = HttpApiManager.getInstance().getRootUrl() + "/bvcsp/v1/platffence/create";
                Log.d(TAG, "url = " + url);
                String result = FaceHttpUtils.postJson(url, json);
                Log.d(TAG, "fence create res = " + result);
                // Gson returns null for an empty body, which leads to the generic failure toast
                // below.
                ServerResult serverResult = gson.fromJson(result, ServerResult.class);
                if (serverResult != null) {
                    if (serverResult.code == 0) {
                        activity.runOnUiThread(() -> {
                            ToastUtils.showToast(mcu, serverResult.data.name + " " + mcu.getString(R.string.Dispatch_create_success));
                        });
                        // 创建成功，清空上次的配置信息
                        mPendingFenceConfig = null;
                        FenceConfigManager.clearConfig(mcu);
                    } else {
                        activity.runOnUiThread(() -> {
                            ToastUtils.showToast(mcu, mcu.getString(R.string.Dispatch_operation_failed) + "[" + serverResult.code + "," + serverResult.msg + "]");
                        });
                    }
                } else {
                    activity.runOnUiThread(() -> {
                        ToastUtils.showToast(mcu, mcu.getString(R.string.Dispatch_operation_failed));
                    });
                }
                // This restores the fence button hidden by exitDrawMode(false) in submitFence. It
                // runs for every parsed or unparsed response, and the catch block restores it too.
                activity.runOnUiThread(() -> mElectronicFenceBtn.setVisibility(View.VISIBLE));
            } catch (Exception e) {
                // Network or parse failures end here. The button is restored in the same UI task
                // as the failure toast.
                Log.e(TAG, "sendElectronicFenceToServer error = ", e);
                activity.runOnUiThread(() -> {
                    ToastUtils.showToast(mcu, mcu.getString(R.string.Dispatch_operation_failed));
                    mElectronicFenceBtn.setVisibility(View.VISIBLE);
                });
            }
        }).start();
    }
}
