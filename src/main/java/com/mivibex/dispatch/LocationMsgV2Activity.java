/*
 * Shows a location on an osmdroid map in one of two modes, chosen by the "state" intent extra.
 * With no state it centres on the device GPS fix, follows later GPS messages and lets the user
 * send the point back as the activity result. With "JUST_SHOW" it displays a point passed in the
 * intent and offers route planning in an external app. showMarker is the shared path: it converts
 * the input coordinates, stores the display pair in latitude/longitude, places the single reused
 * marker and starts an address lookup whose callback fills addr, the text view and the marker
 * title. The EventBus registration made in initDataGaoDe is released in onDestroy.
 */
package com.mivibex.dispatch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.SharedTools;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.MCUDBHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class LocationMsgV2Activity extends MainBaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * 地图相关
     */
    private MapView mapView;
    private Button sendBtn;
    private RelativeLayout navigationLayout;
    private TextView locationText, locationTitleText;
    private ImageButton navigationBtn;
    /**
     * latitude and longitude hold the GCJ02 pair last set by showMarker, not the raw input; both
     * the send result and the navigation request read them.
     */
    private double latitude;
    private double longitude;
    /**
     * Null or empty selects picking mode and "JUST_SHOW" selects display mode; any other value
     * skips both branches, so no marker is placed.
     */
    private String state;
    /**
     * True only in picking mode; it gates the GPS-driven refresh in onEvent.
     */
    private boolean mShowMyLocation;
    /**
     * Address text: taken from the intent in display mode, then replaced by any non-empty address
     * the lookup returns.
     */
    private String addr;
    /**
     * 地址标记
     */
    private Marker myMarker;
    private MCUDBHelper helper;
    private MCUApplication mcu;
    private SharedTools sharedTools;
    private Toolbar locationMsgToolbar;
    /**
     * Package name that is checked for installation and targeted by the route-planning intent.
     */
    public final static String PN_GAODE_MAP = "com.autonavi.minimap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_msg_v2);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);//设置状态栏颜色
        mcu = (MCUApplication) getApplicationContext();
        sharedTools = new SharedTools(mcu);/*共享文件*/
        helper = new MCUDBHelper(this);
        /*布局里面的toolbar*/
        locationMsgToolbar = (Toolbar) findViewById(R.id.location_msg_layout1);
        setSupportActionBar(locationMsgToolbar);//把toolbar设置到Activity中
        getSupportActionBar().setDisplayShowTitleEnabled(false);//禁止title显示
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /*地图控件*/
        mapView = this.findViewById(R.id.location_msg_osm_map);
        sendBtn = this.findViewById(R.id.location_msg_send);
        navigationLayout = findViewById(R.id.navigation_layout_id);
        locationText = findViewById(R.id.location_text_id);
        locationTitleText = findViewById(R.id.location_title_id);
        locationTitleText.setText("[" + getString(R.string.ChatMsgLocation) + "]");
        navigationBtn = findViewById(R.id.navigation_btn_id);
        navigationBtn.setOnClickListener(this);
        initDataGaoDe();
    }

    /**
     * 初始化地图数据
     */
    private void initDataGaoDe() {
        // A missing key reads as "0". "0" gives CustomMapGaoDe, "3" gives CustomMapCustom, and any
        // other value, such as "1", gives CustomMapGoogle; the name then selects the URL pattern
        // in getXyTileSource.
        final String key = sharedTools.getShareString(getString(R.string.KeyMap), "0");
        final String mapType;
        if ("0".equals(key)) {
            mapType = "CustomMapGaoDe";
        } else if ("3".equals(key)) {
            mapType = "CustomMapCustom";
        } else {
            mapType = "CustomMapGoogle";
        }
        Log.i(TAG, "mapType = " + mapType);
        /*加载地图资源*/
        XYTileSource tileSource = getXyTileSource(mapType);
        mapView.setMultiTouchControls(true);
        mapView.setTileSource(tileSource);
        // Zoom is bounded to 4–18, which matches the tile source's maximum of 18, and the map
        // starts fully zoomed in.
        mapView.setMinZoomLevel(4.0);
        mapView.setMaxZoomLevel(18.0);
        mapView.setTilesScaledToDpi(true);
        mapView.getController().setZoom(18.0);
        /*EventBus*/
        EventBus.getDefault().register(this);
        /*获取跳转到这里的标志*/
        state = this.getIntent().getStringExtra("state");
        // Picking mode shows the current GPS fix and wires up the send button; mShowMyLocation is
        // set here so that later GPS messages keep re-centring the map.
        if (state == null || state.isEmpty()) {
            mShowMyLocation = true;
            showMyLocation();
            sendBtn.setVisibility(View.VISIBLE);
            sendBtn.setOnClickListener(this);
        } else {
            if (state.equals("JUST_SHOW")) {
                navigationLayout.setVisibility(View.VISIBLE);
                // Top and bottom margins of 50dp and 80dp are converted to pixels for the current
                // density before they are applied to the map.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                /*自己底部高度*/
                params.setMargins(0, BVCommonUtils.dip2px(this, 50), 0, BVCommonUtils.dip2px(this, 80));
                mapView.setLayoutParams(params);
                sendBtn.setVisibility(View.GONE);
                // Missing extras default to 0; the point is treated as WGS84 and converted inside
                // showMarker.
                double la = this.getIntent().getDoubleExtra("la", 0);
                double lo = this.getIntent().getDoubleExtra("lo", 0);
                addr = this.getIntent().getStringExtra("addr");
                showMarker(la, lo, true);
                // Either placeholder string counts as no address and is shown as the failure text.
                // A real address is shown and copied to the marker title at once, before the
                // lookup started by showMarker can replace it.
                if (this.getString(R.string.ClickGetLocation).equals(addr) || this.getString(R.string.Dispatch_failed_to_obtain_address).equals(addr)) {
                    locationText.setText(this.getString(R.string.Dispatch_failed_to_obtain_address));
                } else {
                    locationText.setText(addr);
                    myMarker.setTitle(addr);
                    // The position is set to its current value; only the title has changed, and
                    // invalidate redraws it.
                    myMarker.setPosition(myMarker.getPosition());
                    mapView.invalidate();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // An empty addr is replaced by a generic label, so the result always carries an address.
        // The result code is 0, and the extras are the converted GCJ02 pair rather than the raw
        // GPS values.
        if (v.getId() == sendBtn.getId()) {
            if (TextUtils.isEmpty(addr)) {
                addr = getString(R.string.Dispatch_location_information);
            }
            Intent intent = new Intent();
            intent.putExtra("la", latitude);
            intent.putExtra("lo", longitude);
            intent.putExtra("addr", addr);
            LocationMsgV2Activity.this.setResult(0, intent);
            finish();
        } else if (v.getId() == navigationBtn.getId()) {
            // Navigation uses the converted coordinates stored by showMarker together with the
            // latest addr.
            openGaoDeMap(latitude, longitude, addr);
        }
    }

    /**
     * Runs on the main thread because showMyLocation touches views. Only message type 50 is
     * handled, and only in picking mode, so a point shown in display mode is never moved by GPS
     * updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        int type = event.getMessageType();
        /*GPS更新*/
        if (type == 50) {
            if (mShowMyLocation) {
                showMyLocation();
            }
        }
    }

    /**
     * 经纬度在地图上的显示
     */
    private void showMarker(final double la, final double lo, final boolean isWgs84) {
        double[] wgsInfo;
        double[] bdInfo;
        // WGS84 input is converted to GCJ02 for display and kept as-is for the address lookup;
        // GCJ02 input is converted the other way. The display pair and the lookup pair are
        // therefore the same point in the two coordinate systems.
        if (isWgs84) {
            bdInfo = GlobalTool.WGS84_to_GCJ02(la, lo);
            wgsInfo = new double[]{la, lo};
        } else {
            bdInfo = new double[]{la, lo};
            wgsInfo = GlobalTool.GCJ02_to_WGS84(la, lo);
        }
        latitude = bdInfo[0]; // la
        longitude = bdInfo[1]; // lo
        GeoPoint gp = new GeoPoint(bdInfo[0], bdInfo[1]);
        final BVAddressHelper.OnBVAddressCallback onBVAddressCallback = new BVAddressHelper.OnBVAddressCallback() {
            @Override
            public void onAddress(BVAddressHelper.AddressInfo ai) {
                try {
                    String currentAddr = ai.address;
                    // An empty address is ignored, which keeps the previous text and marker title.
                    if (!TextUtils.isEmpty(currentAddr)) {
                        addr = currentAddr;
                        locationText.setText(currentAddr);
                        if (myMarker != null) {
                            myMarker.setTitle(currentAddr);
                            myMarker.setPosition(myMarker.getPosition());
                            mapView.invalidate();
                        }
                        if (state.equals("JUST_SHOW")) {
                            /*保留小数点后6位*/
                            final DecimalFormat df = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US));
                            final String latitudeS = df.format(latitude);
                            final String longitudeS = df.format(longitude);
                            final double myLatitude = Double.parseDouble(latitudeS);
                            final double myLongitude = Double.parseDouble(longitudeS);
                            // Posted with code 893 only in display mode, carrying the rounded
                            // GCJ02 pair and the address.
                            EventBusCustom.post(893, myLatitude, myLongitude, currentAddr);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        };
        mapView.getController().setCenter(gp);
        // The marker is created once and reused, so later calls only move it. An anchor of (0.5,
        // 1.0) puts the bottom centre of the icon on the point.
        if (myMarker == null) {
            myMarker = new Marker(mapView);
            myMarker.setAnchor(0.5f, 1.0f);
            myMarker.setTitle(mcu.getString(R.string.Dispatch_failed_to_obtain_address));
            myMarker.setIcon(mcu.getResources().getDrawable(R.drawable.icon_gcoding));
            myMarker.showInfoWindow();
            mapView.getOverlays().add(myMarker);
        }
        myMarker.setPosition(gp);
        mapView.invalidate();

        // The lookup takes longitude first, then latitude, both in WGS84; its callback updates
        // addr and the views.
        BVAddressHelper.getInstance().getAddress(wgsInfo[1], wgsInfo[0], onBVAddressCallback);
    }

    private void showMyLocation() {
        BVCU_PUCFG_GPSData gps = mcu.getMPUApplication().getGPSData();
        // The fix is stored as fixed-point values scaled by 10^7; for example, 399042000 becomes
        // 39.9042.
        double la = (double) gps.iLatitude / 10000000;
        double lo = (double) gps.iLongitude / 10000000;
        // A value of 0 or 200 in either coordinate is treated as having no fix.
        if (la == 0.0d || la == 200.0d || lo == 0.0d || lo == 200.0d) {
            //定位无效时默认使用北京
            la = 39.9042;
            lo = 116.4074;
        }
        showMarker(la, lo, true);
    }

    @Override
    protected void onPause() {
        // Forwards the activity's pause and resume to the map view.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaches the map view before dropping it. Unregistering here pairs with the register
        // call in initDataGaoDe.
        if (mapView != null) {
            mapView.onDetach();
            mapView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 根据地图名称获取资源地址
     *
     * @param mapLabelNumber 地图名称
     */
    private static XYTileSource getXyTileSource(String mapLabelNumber) {
        // Uses a zoom range of 0–18 and 256-pixel PNG tiles. The base URL array is empty because
        // getTileURLString builds every URL itself.
        return new XYTileSource(mapLabelNumber, 0, 18, 256, ".png", new String[]{}) {
            @Override
            public String getTileURLString(long tileIndex) {
                int zoom = MapTileIndex.getZoom(tileIndex);
                int x = MapTileIndex.getX(tileIndex);
                int y = MapTileIndex.getY(tileIndex);
                switch (mapLabelNumber) {
                    case "CustomMapCustom":
                        return HttpApiManager.getInstance().getRootUrl() + "/bvse/bvmap/v1/tile/" + x + "/" + y + "/" + zoom;
                    case "CustomMapGaoDe":
                        // Picks a server number from 1 to 4 for each tile. Math.random() is below
                        // 1, so multiplying by 4 gives 0–3.99, truncation gives 0–3, and adding
                        // one gives 1–4; for example, 0.6 gives webrd03.
                        int random = (int) (Math.random() * 4) + 1;
                        String domain = "webrd0" + random;
                        return "http://" + domain + ".is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8" + "&x=" + x + "&y=" + y + "&z=" + zoom;
                    case "CustomMapGoogle":
                        return "http://www.google.com/maps/vt?lyrs=m@189&hl=en&x=" + x + "&y=" + y + "&z=" + zoom;
                }
                // An unrecognised map name yields an empty URL.
                return "";
            }
        };
    }

    /**
     * 跳转高德地图进行路线规划
     */
    public void openGaoDeMap(double latitude, double longitude, String address) {
        String destAddr = address;
        try {
            // Throws when the package is not installed; the toast and early return then skip the
            // intent.
            this.getPackageManager().getApplicationInfo(PN_GAODE_MAP, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(LocationMsgV2Activity.this, getString(R.string.installGaoDeMap), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_GAODE_MAP);
        intent.addCategory("android.intent.category.DEFAULT");
        // The destination name is URI-encoded, and dev and t are fixed at 0.
        Uri uri = Uri.parse("amapuri://route/" +
                "plan?" + "sourceApplication=maxuslife" +
                "&dlat=" + latitude + "&dlon=" + longitude +
                "&dname=" + Uri.encode(destAddr) +
                "&dev=" + 0 + "&t=" + 0);
        intent.setData(uri);
        startActivity(intent);
    }
}
