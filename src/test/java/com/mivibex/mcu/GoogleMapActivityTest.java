package com.mivibex.mcu;

import static com.mivibex.mcu.LauncherTestSupport.grantAppPermissions;
import static com.mivibex.mcu.LauncherTestSupport.login;
import static com.mivibex.mcu.LauncherTestSupport.openNext;
import static com.mivibex.mcu.LauncherTestSupport.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.SharedTools;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.ShadowMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * On the Google map: the own position is marked, the device chosen from the online list is
 * drawn with its track as its fixes come in, and another device's fix is not drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapActivityTest {

    @Test
    public void ownPositionAndTheChosenDeviceAreDrawnAndOtherDevicesAreNot() throws Exception {
        grantAppPermissions();
        MCUApplication mcu = login();
        // the platform's device list
        mcu.getSession().updatePUChannelInfo(device("PU_CAR001", "Car"));
        mcu.getSession().updatePUChannelInfo(device("PU_VAN002", "Van"));
        // Google maps chosen in the map settings
        new SharedTools(mcu).setShareString(mcu.getString(R.string.KeyMap), "1");
        SixPalaceMainActivity home = Robolectric.buildActivity(SixPalaceMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tapTile(home, SixPalaceItem.Type.MAP));
        GoogleMapActivity screen = openNext(home, GoogleMapActivity.class);
        ShadowLooper.idleMainLooper();
        ShadowMapFragment.Engine map = ShadowMapFragment.lastEngine();

        // the own position from the network location provider
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        ShadowMapFragment.MarkerState me = marker(map, screen.getString(R.string.my_position));
        assertTrue(me.infoWindowShown);
        assertEquals(me.position, map.cameraTarget);

        // the car is chosen in the online device list
        ListView devices = screen.findViewById(R.id.online_device_list);
        screen.findViewById(R.id.google_map_device_online_view).performClick();
        devices.performItemClick(null, 0, 0);   // the server row opens
        devices.performItemClick(null, row(devices, "PU_CAR001"), 0);

        // two fixes of the car: its marker follows and its track grows; the van is not drawn
        gps("PU_CAR001", 312310000, 1214740000);
        gps("PU_VAN002", 312500000, 1214900000);
        gps("PU_CAR001", 312320000, 1214750000);
        LatLng last = new LatLng(31.232, 121.475);
        assertEquals(last, marker(map, "Car(CAR001)").position);
        assertEquals(1, map.lines.size());
        assertEquals(2, map.lines.get(0).size());
        assertEquals(new LatLng(31.231, 121.474), map.cameraTarget);
        // own position, the default centre (the first device fix) and the car: no van
        assertEquals(3, map.markers.size());
    }

    /**
     * One GPS event may carry several devices: the chosen device is drawn even when another
     * device comes first, and with all devices shown a device missing from the online list does
     * not keep the ones after it from being drawn.
     */
    @Test
    public void everyDeviceOfAGpsBatchThatIsShownIsDrawn() throws Exception {
        grantAppPermissions();
        MCUApplication mcu = login();
        mcu.getSession().updatePUChannelInfo(device("PU_CAR001", "Car"));
        mcu.getSession().updatePUChannelInfo(device("PU_VAN002", "Van"));
        mcu.getMcuShareDate().setShowAll(false);
        GoogleMapActivity screen = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowMapFragment.Engine map = ShadowMapFragment.lastEngine();

        // the car is chosen; the van's fix comes first in the same event
        ListView devices = screen.findViewById(R.id.online_device_list);
        screen.findViewById(R.id.google_map_device_online_view).performClick();
        devices.performItemClick(null, 0, 0);   // the server row opens
        devices.performItemClick(null, row(devices, "PU_CAR001"), 0);
        gps(data("PU_VAN002", 312500000, 1214900000), data("PU_CAR001", 312310000, 1214740000));
        LatLng car = new LatLng(31.231, 121.474);
        assertEquals(car, marker(map, "Car(CAR001)").position);
        assertEquals(car, map.cameraTarget);

        // all devices shown: a device that is not in the online list comes first
        mcu.getMcuShareDate().setShowAll(true);
        EventBusCustom.post(3401);
        ShadowLooper.idleMainLooper();
        gps(data("PU_GONE003", 312600000, 1215000000), data("PU_VAN002", 312500000, 1214900000));
        assertEquals(new LatLng(31.25, 121.49), marker(map, "Van").position);
    }

    /**
     * The map is handed over only after the screen is up: a network fix, or leaving the screen,
     * before that is no crash, and the fix after it marks the own position.
     */
    @Test
    public void aFixOrLeavingBeforeTheMapIsReadyIsHandled() throws Exception {
        grantAppPermissions();
        login();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        ActivityController<GoogleMapActivity> opening = Robolectric.buildActivity(GoogleMapActivity.class)
                .create().start().postCreate(null).resume();
        opening.get().onLocationChanged(fix);
        opening.visible();   // the map comes
        ShadowLooper.idleMainLooper();
        opening.get().onLocationChanged(fix);
        assertNotNull(marker(ShadowMapFragment.lastEngine(), opening.get().getString(R.string.my_position)));

        // another one closed at once, before its map came
        Robolectric.buildActivity(GoogleMapActivity.class).create().start().postCreate(null).resume()
                .pause().stop().destroy();
    }

    private static BVCU_PUChannelInfo device(String id, String name) {
        BVCU_PUChannelInfo info = new BVCU_PUChannelInfo();
        info.szPUID = id;
        info.szPUName = name;
        info.iOnlineStatus = 1;
        info.pChannel = new ArrayList<>();
        BVCU_PUOneChannelInfo channel = new BVCU_PUOneChannelInfo();
        channel.szName = name;
        info.pChannel.add(channel);
        return info;
    }

    private static int row(ListView list, String deviceId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (deviceId.equals(((DeviceElementEntity) list.getAdapter().getItem(i)).getdeviceID())) {
                return i;
            }
        }
        throw new AssertionError("no row for " + deviceId);
    }

    /** A device's GPS fix as the session passes the platform's GPS notification on. */
    private static void gps(String deviceId, int latitude, int longitude) {
        gps(data(deviceId, latitude, longitude));
    }

    /** One GPS notification with the fixes of several devices, in this order. */
    private static void gps(BVCU_PUCFG_GPSData... fixes) {
        EventBusCustom.post(1500, new Object[]{fixes});
        ShadowLooper.idleMainLooper();
    }

    private static BVCU_PUCFG_GPSData data(String deviceId, int latitude, int longitude) {
        BVCU_PUCFG_GPSData data = new BVCU_PUCFG_GPSData();
        data.pPUID = deviceId;
        data.iLatitude = latitude;
        data.iLongitude = longitude;
        return data;
    }

    private static ShadowMapFragment.MarkerState marker(ShadowMapFragment.Engine map, String title) {
        for (ShadowMapFragment.MarkerState marker : map.markers) {
            if (title.equals(marker.title)) {
                return marker;
            }
        }
        return null;
    }
}
