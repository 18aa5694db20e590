package com.mivibex.bvmap;

import android.text.TextUtils;

import com.mivibex.baidumap.FragmentCampusBaiduMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide store of the devices whose GPS is shown on the map, kept across screens. Each
 * entry's Text overlay holds the device PUID.
 */
public class BVGPSDate {

    private static BVGPSDate instanceBVGPSDate;

    private final List<FragmentCampusBaiduMap.GPSDataMap> gpsDataMaps = new ArrayList<>();

    public static synchronized BVGPSDate getInstanceBVGPSDate() {
        if (instanceBVGPSDate == null) {
            instanceBVGPSDate = new BVGPSDate();
        }
        return instanceBVGPSDate;
    }

    private BVGPSDate() {
    }

    /**
     * The shared list itself; callers add and remove entries in place.
     */
    public List<FragmentCampusBaiduMap.GPSDataMap> getGpsDataMaps() {
        return gpsDataMaps;
    }

    /**
     * Whether GPS still has to be obtained for this device: true for a device ID that no entry
     * holds yet, false for an empty ID or one already on the map.
     */
    public boolean isObtainGPS(String szID) {
        if (TextUtils.isEmpty(szID)) {
            return false;
        }
        for (FragmentCampusBaiduMap.GPSDataMap gpsDataMap : gpsDataMaps) {
            if (gpsDataMap.text != null && szID.equals(gpsDataMap.text.getText())) {
                return false;
            }
        }
        return true;
    }
}
