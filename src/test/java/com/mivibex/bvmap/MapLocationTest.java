package com.mivibex.bvmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.mivibex.adapter.BVCU_CMSCFG_HttpApi;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.common.EventBusCustom;
import com.mivibex.testsupport.TestApp;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Other devices are drawn on the Baidu map from their GPS fixes (converted from WGS-84), and the
 * addresses of fixes come from the platform's map service, here a local stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapLocationTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("location=121.47")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"address\":\"Shanghai Huangpu\"}}");
                }
                if (path.contains("/bvmap/v1/cellocation")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"lat\":31.2304,\"lon\":121.4737,\"address\":\"Shanghai Huangpu\"}}");
                }
                if (path.contains("location=116.40")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"address\":\"Beijing Dongcheng\"}}");
                }
                return new MockResponse().setBody("{\"code\":404,\"msg\":\"no address\"}");
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void devicesAreDrawnAndTheirAddressesLookedUp() throws Exception {
        // Two devices report WGS-84 fixes; the map shows them at their Baidu (BD-09) positions.
        BVMap bvMap = new BVMap(new MapView(RuntimeEnvironment.getApplication()));
        double[][] fixes = {{31.2304, 121.4737}, {39.9042, 116.4074}};
        List<Marker> markers = new ArrayList<>();
        for (double[] fix : fixes) {
            double[] gcj = GlobalTool.WGS84_to_GCJ02(fix[0], fix[1]);
            double[] bd = GlobalTool.GCJ02_to_BD_09(gcj[1], gcj[0]);
            markers.add(bvMap.createMarker(new LatLng(bd[0], bd[1]), android.R.drawable.star_on));
        }
        assertTrue(markers.get(0).getPosition().latitude - 31.2304 > 0.001);
        // A point outside China keeps its coordinates.
        double[] paris = GlobalTool.WGS84_to_GCJ02(48.8566, 2.3522);
        assertEquals(48.8566, paris[0], 0);

        // The first device moves: its marker follows and its track grows.
        LatLng start = markers.get(0).getPosition();
        LatLng next = new LatLng(start.latitude + 0.001, start.longitude);
        Polyline track = bvMap.createPolyline(start, start, 0xFFFF0000, 5);
        bvMap.moveMarker(markers.get(0), next);
        bvMap.addPoint(track, next);
        assertEquals(next, markers.get(0).getPosition());
        assertEquals(3, track.getPoints().size());
        Text label = bvMap.createText(next, "PU_0001");
        assertEquals("PU_0001", label.getText());

        // Addresses come from the platform's map service once its address is known.
        BVCU_CMSCFG_HttpApi httpApi = new BVCU_CMSCFG_HttpApi();
        httpApi.szHttpUrl = server.url("").toString().replaceAll("/$", "");
        httpApi.szHttpsUrl = "";
        BVAddressHelper.getInstance().init(RuntimeEnvironment.getApplication());
        EventBusCustom.post(3321, httpApi);

        List<BVAddressHelper.AddressInfo> found = new ArrayList<>();
        BVAddressHelper.getInstance().getAddress(121.4737, 31.2304, found::add);
        BVAddressHelper.getInstance().getAddress(116.4074, 39.9042, found::add);
        BVAddressHelper.getInstance().getAddress(2.3522, 48.8566, found::add);   // the service knows no address
        // the addresses reach the caller on the main thread, after the service has answered
        TestApp.idleUntil(() -> server.getRequestCount() == 3 && found.size() == 2);
        assertEquals("Shanghai Huangpu", found.get(0).address);
        assertEquals(31.2304, found.get(0).latitude, 0);
        assertEquals("Beijing Dongcheng", found.get(1).address);
    }

    @Test
    public void theNetworkLocationComesFromTheCellWhenWifiSeesNoAccessPoint() throws Exception {
        // One Chinese LTE cell; Wi-Fi is on, but its scan finds no access point.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CellInfo cell = CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder()
                .setMcc("460").setMnc("00").setTac(4100).setCi(12345).build()).build();
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Collections.singletonList(cell));
        app.getSystemService(WifiManager.class).setWifiEnabled(true);

        // The third-party service, the fallback and the platform's HTTPS address refuse connections;
        // the platform's HTTP address, its map service, answers.
        MMKV.initialize(app);
        BVNetworkLocationHelper helper = BVNetworkLocationHelper.getInstance();
        helper.init(app);
        helper.setServerUrls("http://127.0.0.1:1", "http://127.0.0.1:1");
        BVCU_CMSCFG_HttpApi httpApi = new BVCU_CMSCFG_HttpApi();
        httpApi.szHttpsUrl = "http://127.0.0.1:1";
        httpApi.szHttpUrl = server.url("").toString().replaceAll("/$", "");
        EventBusCustom.post(3321, httpApi);

        List<BVNetworkLocationHelper.NetworkLocationInfo> found = new ArrayList<>();
        helper.getNetworkLocation(found::add);
        TestApp.idleUntil(() -> found.size() == 1);
        assertEquals("Shanghai Huangpu", found.get(0).address);
        assertEquals(31.2304, found.get(0).latitude, 0);
    }
}
