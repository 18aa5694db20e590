/*
 * Shows a map in one of two modes chosen by the "state" intent extra. With no state, it requests a
 * high-accuracy location fix every 3 seconds and reverse-geocodes each successful fix; the send
 * button then returns the latest coordinates and address to the caller. With "JUST_SHOW", it
 * displays coordinates and an address passed in the intent, reverse-geocoding only when that
 * address is one of two placeholder strings, and can pass the point to the AMap navigation app.
 * The fields latitude, longitude, addr and marker are shared by the location listener, the geocode
 * callback and the click handler. Activity lifecycle calls are forwarded to the MapView.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.entity.LocationEntity;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.LocationDBTools;
import com.mivibex.sqlite.MCUDBHelper;

/**
 * Registers itself both as the click listener for the send and navigation buttons and as the
 * listener that receives reverse-geocode results.
 */
public class LocationMsgActivity extends MainBaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    // 高德地图包名称
    public static final String PN_GAODE_MAP = "com.autonavi.minimap";

    private final String TAG = LocationMsgActivity.class.getSimpleName();
    private MapView mapView; //地图控件
    /**
     * In send mode this is overwritten by each successful fix; in show mode it is read once from
     * the "la" extra. Both modes use it for the send result, navigation and the database record.
     */
    private double latitude;
    private double longitude;
    private Marker marker;
    private MarkerOptions markerOption;
    private LatLng latlng;
    /**
     * Stays null in send mode until the first geocode result arrives, and sending is refused while
     * it is empty. After a failed geocode it holds the failure string, which is not empty, so that
     * text can still be sent.
     */
    private String addr;
    /**
     * Null or empty selects send mode and "JUST_SHOW" selects display mode. Any other value sets
     * up neither mode and only enables the scale control.
     */
    private String state;
    //这个控件就是用来放地址描述的，用来显示实时位置的地址描述。
    private TextView locationText;
    //这个控件是用来标识这个layout是什么作用的，需要在不同界面上表现不同的含义。
    private TextView locationTitleText;
    private Button sendBtn;
    // 包含定位信息、行驶底端布局等控件的layout
    private RelativeLayout navigationLayout;
    /**
     * Its listener is always attached, but the button sits inside navigationLayout, which is made
     * visible only in JUST_SHOW mode.
     */
    private ImageButton navigationBtn;

    /* 我的类成员变量*/
    private MCUDBHelper helper;
    private MCUApplication mcu;
    private Toolbar locationMsgToolbar;

    /*高德地图地图*/
    private AMap aMap; //地图
    private GeocodeSearch geocodeSearch; //地理编码的搜索请求
    private RegeocodeQuery query;       //地址解析的query对象
    private UiSettings mUiSettings; //地图的UI设置
    private LatLonPoint latLonPoint;    //经纬度的类，用来为地址翻译的函数提供入参。
    /**
     * Both location objects are created only in send mode, so they stay null in show mode;
     * onDestroy checks for that.
     */
    private AMapLocationClientOption mLocationOption = null;

    private AMapLocationClient mlocationClient = null;  //声明AMapLocationClient类对象
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_msg);

        mcu = (MCUApplication) this.getApplicationContext();
        helper = new MCUDBHelper(LocationMsgActivity.this);
        //初始化layout1中的控件，工具栏
        locationMsgToolbar = (Toolbar) findViewById(R.id.location_msg_layout1);
        setSupportActionBar(locationMsgToolbar);
        // The default title is hidden, and the home-as-up arrow is handled by
        // onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //初始化layout2中的控件,地图
        mapView = (MapView) findViewById(R.id.location_msg_bmapView);
        //初始化layout3中的控件,发送地址位置按钮。
        sendBtn = (Button) findViewById(R.id.location_msg_send);

        // 初始化layout4中关于定位信息、行驶底端布局等控件
        navigationLayout = (RelativeLayout) findViewById(R.id.navigation_layout_id);
        locationText = (TextView) findViewById(R.id.location_text_id);

        locationTitleText = (TextView) findViewById(R.id.location_title_id);
        // The title is wrapped in square brackets, for example "[" + label + "]".
        locationTitleText.setText("[" + getString(R.string.ChatMsgLocation) + "]");

        navigationBtn = (ImageButton) findViewById(R.id.navigation_btn_id);
        navigationBtn.setOnClickListener(this);

        //初始化地图布局。
        mapView.onCreate(savedInstanceState);

        // Runs after mapView.onCreate so the map view is already created when getMap() is read.
        initDataGaoDe();
    }

    /** 高德地图的地图控件使用 */
    private void initDataGaoDe(){
        // The guard keeps an existing map and its UiSettings from being fetched again.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        //地图初始化：
        state = getIntent().getStringExtra("state");
        // Send mode: the send button becomes visible and periodic location updates start.
        if (state == null || state.equals("")) {//代表发送地址，
            sendBtn.setVisibility(View.VISIBLE);//发送按钮可见
            sendBtn.setOnClickListener(this);//绑定发送按钮监听事件

            //声明mlocationClient对象
            mlocationClient = new AMapLocationClient(this);
            //声明mLocationOption对象
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(locationListener);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(3000);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 每隔固定时间发起一次定位请求，定位客户端在onDestroy()中销毁
            //开启定位
            mlocationClient.startLocation();
        } else if(state.equals("JUST_SHOW")){ //正在显示地址
            navigationLayout.setVisibility(View.VISIBLE);
            // In display mode the map fills the parent except for 50dp at the top and 80dp at the
            // bottom, which are converted to pixels for the current screen density.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, BVCommonUtils.dip2px(LocationMsgActivity.this, 50), 0, BVCommonUtils.dip2px(LocationMsgActivity.this, 80));
            mapView.setLayoutParams(params);
            //获取经纬度数据
            sendBtn.setVisibility(View.GONE);
            // A missing extra leaves the coordinate at 0.
            latitude = getIntent().getDoubleExtra("la",0);
            longitude = getIntent().getDoubleExtra("lo",0);
            //获取传入的地址信息
            addr = getIntent().getStringExtra("addr");
            //没有有效地址时，通过逆地理编码获取地址
            if(getString(R.string.ClickGetLocation).equals(addr) || getString(R.string.Dispatch_failed_to_obtain_address).equals(addr)) {

                // The address is resolved only when the caller passed one of the two placeholder
                // strings. Until the asynchronous result arrives, the failure text is shown.
                geocodeSearch = new GeocodeSearch(this);
                geocodeSearch.setOnGeocodeSearchListener(this);
                //初始化gps坐标类，并将传递的经纬度信息放入其中。
                latLonPoint = new LatLonPoint(latitude, longitude);
                //初始化query对象，参数是:逆地理编码查询的地理坐标点、查询范围、坐标类型
                query = new RegeocodeQuery(latLonPoint, 50f, GeocodeSearch.AMAP);
                //这个方法有异步回调，会调用下面的onRegeocodeSearched方法。
                geocodeSearch.getFromLocationAsyn(query);

                locationText.setText(getString(R.string.Dispatch_failed_to_obtain_address));
            }else{
                // A usable address from the caller is shown as is, and no geocode request is made.
                locationText.setText(addr);
            }

            //marker
            latlng = new LatLng(latitude, longitude);
            if (markerOption == null) {
                String finalStr = null;
                // With a placeholder address the snippet stays null, so the info window shows only
                // the title until the geocode callback sets a snippet.
                if (getString(R.string.ClickGetLocation).equals(addr) || getString(R.string.Dispatch_failed_to_obtain_address).equals(addr)) {
                } else {
                    // Splits the address at half its length onto two lines. For example, a
                    // 9-character address splits at 9/2 = 4, giving 4 characters, a newline, then
                    // 5.
                    finalStr = addr.substring(0, addr.length() / 2) + "\n" + addr.substring(addr.length() / 2);;
                }

                // 绘制一个蓝色的图标
                markerOption = new MarkerOptions();
                // Hue 210 gives the blue default pin. The camera then zooms to level 17 over 500
                // ms.
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(210.0F)) //设置图标
                .position(latlng)//设置图标的位置点
                        .draggable(false)//设置不可拖拽
                        .title(getString(R.string.ChatMsgLocation)+ "：")//标题
                        .snippet(finalStr);//标题下面的附属文字，会在地址更新后替换该文字
                //放置一个图标.
                marker = aMap.addMarker(markerOption);
                //将地图场景移动到该点。
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17), 500, null);
                //展示地址标题和地址
                marker.showInfoWindow();
            }
        }
        // Runs in every mode, after the mode-specific setup.
        mUiSettings.setScaleControlsEnabled(true);
    }


    /**
     * ActionBar的反应函数,调用对应成员处理点击事件
     * @param item:菜单项
     * @return :
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns false whatever item was chosen; only the home arrow has an action.
        return false;

    }
    // 监听函数
    @Override
    public void onClick(View v) {
        if (v.getId() == sendBtn.getId()) {
            // addr is empty until a geocode callback has stored an address, so an early tap only
            // shows a toast.
            if (TextUtils.isEmpty(addr)) {
                ToastUtils.showToast(LocationMsgActivity.this, getString(R.string.LocateFailCannotSend));
            } else {
                Intent intent = new Intent();
                intent.putExtra("la", latitude);
                intent.putExtra("lo", longitude);
                intent.putExtra("addr", addr);
                // Returns the "la", "lo" and "addr" extras with result code 0. These are the same
                // keys that JUST_SHOW mode reads from its incoming intent.
                setResult(0, intent);
                finish();
            }
        } else if (v.getId() == navigationBtn.getId()) {
            // Uses whatever coordinates and address are current. In show mode these come from the
            // intent or from a later geocode result.
            openGaoDeMap(latitude,longitude,addr);
        }
    }


    @Override
    protected void onPause() {
        // The MapView has to receive the activity's lifecycle events itself.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its own state in the same bundle that onCreate later passes back
        // to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        // 销毁定位客户端，同时销毁本地定位服务。
        if (mlocationClient != null) {
            // Stops the 3-second location updates started in send mode.
            mlocationClient.onDestroy();
            mlocationClient = null;
            mlocationClient = null;
        }
        super.onDestroy();
    }

    // 定位监听
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //解析定位结果
                //位置信息的封装类，通过它的getter方法来获取他们想要的信息。
                //变量处理
                if (loc.getErrorCode() == 0) {
                    latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    // The first successful fix creates the marker and moves the camera. Later
                    // fixes only move the existing marker, because markerOption is no longer null.
                    if (markerOption == null) {
                        String finalStr = null;
                        String curAddr = loc.getAddress();
                        if(curAddr.equals(getString(R.string.Dispatch_failed_to_obtain_address))){
                        } else {
                            // Same half-length split as in display mode; the snippet stays null
                            // when the address equals the failure string.
                            finalStr = curAddr.substring(0, curAddr.length() / 2) + "\n" + curAddr.substring(curAddr.length() / 2);;
                        }

                        // 绘制一个蓝色的图标
                        markerOption = new MarkerOptions();
                        markerOption.icon(BitmapDescriptorFactory.defaultMarker(210.0F)) //设置图标
                        .position(latlng)//设置图标的位置点
                                .draggable(false)//设置不可拖拽
                                .title(getString(R.string.ChatMsgLocation)+ "：")//标题
                                .snippet(finalStr);//标题下面的附属文字，会在地址更新后替换该文字
                        //放置一个图标.
                        marker = aMap.addMarker(markerOption);
                        //将地图场景移动到当前定位点。
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 17), 500, null);
                    }

                    marker.setPosition(latlng);
                    // Stored after the marker is placed so the send button and the geocode request
                    // both use the newest fix.
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();

                    // A new geocoder and request are created for every fix, so about one request
                    // is made every 3 seconds. Each result lands in onRegeocodeSearched, and
                    // whichever arrives last sets addr.
                    geocodeSearch = new GeocodeSearch(LocationMsgActivity.this);
                    geocodeSearch.setOnGeocodeSearchListener(LocationMsgActivity.this);
                    //初始化gps坐标类，并将传递的经纬度信息放入其中。
                    latLonPoint = new LatLonPoint(latitude, longitude);
                    //初始化query对象，参数是:逆地理编码查询的地理坐标点、查询范围、坐标类型
                    query = new RegeocodeQuery(latLonPoint, 50f, GeocodeSearch.AMAP);
                    //这个方法有异步回调，会调用下面的onRegeocodeSearched方法。
                    geocodeSearch.getFromLocationAsyn(query);
                }

            } else {
                Log.e("LocationMsgActivity", "定位失败，loc is null");
            }

        }
    };

    /**
     * Forward geocoding is never requested here, so this callback has nothing to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Any code other than 1000 replaces addr with the failure string and leaves the marker
        // unchanged.
        if (rCode == 1000){//解析结果成功
            String curAddr = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            String finalStr = null;
            // When the formatted address equals the failure text, the snippet is cleared to null
            // instead of being split.
            if(!curAddr.equals(getString(R.string.Dispatch_failed_to_obtain_address))){
                finalStr = curAddr.substring(0,curAddr.length()/2)+"\n"+curAddr.substring(curAddr.length()/2);;
            }
            // 如果之前设定的时候是JUST SHOW，属于正在揭示地址的那种情况，需要把地址将编码和地址存入数据库
            if(state!=null && state.equals("JUST_SHOW")){
                EventBusCustom.post(893,latitude,longitude,curAddr);
                locationText.setText(curAddr);

                // 保存 经纬度 和 地址信息到数据库，已经有了就更新，否则插入
                LocationDBTools locationDBTools = new LocationDBTools(helper);
                // Upserts the record keyed on the exact latitude and longitude: a missing row is
                // inserted and an existing one has its address updated.
                if(null == locationDBTools.queryByLatAndLng(latitude,longitude)) {
                    LocationEntity entity = new LocationEntity();
                    entity.lat = latitude;
                    entity.lng = longitude;
                    entity.address = curAddr;
                    locationDBTools.insert(entity);
                } else {
                    locationDBTools.updateByLatAndLng(latitude,longitude,curAddr);
                }
                // The helper is closed after each save; a new one is created for the next result.
                locationDBTools.close();
            }
            // The marker already exists at this point: display mode creates it before sending the
            // request, and send mode creates it before the first request.
            marker.setSnippet(finalStr);
            marker.showInfoWindow();
            addr = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        } else {
            Log.e("LocationMsgActivity","获取地址失败!");
            addr = getString(R.string.Dispatch_failed_to_obtain_address);
        }
    }

    /**
     * 打开高德地图导航功能
     *
     * @param lat 目标纬度
     * @param lon 目标经度
     * @param name 目标名称
     */
    public void openGaoDeMap(double lat, double lon, String name) {
        // uri格式：amapuri://route/plan?sourceApplication=applicationName&dlat=纬度&dlon=经度&dname=目的地名称&dev=0&t=0

        // 检查是否安装高德地图客户端
        try {
            // Throws NameNotFoundException when the AMap app is missing; the user then gets a
            // toast and no intent is sent.
            getPackageManager().getApplicationInfo(PN_GAODE_MAP, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, getString(R.string.installGaoDeMap), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Setting the package makes the view intent go only to the AMap app, not to a chooser.
        intent.setPackage(PN_GAODE_MAP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The coordinates are appended using Double's text form, for example lat 39.9 gives
        // "&dlat=39.9". The destination name is URI-encoded so spaces and non-ASCII characters
        // survive in the query.
        intent.setData(Uri.parse("amapuri://route/plan?" +
                "sourceApplication=YOUR_APP_NAME" +
                "&dlat="+lat+"" +
                "&dlon="+lon+"&" +
                "dname="+Uri.encode(name)+"" +
                "&dev=0&t=0"));
        startActivity(intent);
    }
}
