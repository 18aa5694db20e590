/*
 * Turns a latitude, longitude and zoom level into a Web Mercator tile index. getMapTileUrl
 * converts the point with GlobalTool.WGS84_to_GCJ02 before tiling. It then builds the tile URL
 * from the map type stored under the KeyMap preference. getTileInfo skips that conversion, always
 * uses one fixed tile host, and also returns where the point falls in pixels inside its 256-pixel
 * tile.
 */
package com.mivibex.baidumap;

import android.graphics.PointF;

import com.mivibex.common.HttpApiManager;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class MapTileUtils {
    public static class TileInfo {
        public String url;        // 瓦片URL
        public PointF pixelInTile; // 像素在瓦片内偏移(0-256)
    }

    public static String userAgent="Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36";

    /**
     * 经纬度 -> 瓦片URL
     * @param lat 纬度
     * @param lng 经度
     * @param zoom 缩放等级
     * @return 瓦片URL
     */
    public static String getMapTileUrl(double lat, double lng, int zoom, MCUApplication mcuApplication) {
        double[] wgs84ToGcj02 = GlobalTool.WGS84_to_GCJ02(lat, lng);
        lat = wgs84ToGcj02[0];
        lng = wgs84ToGcj02[1];

        // 计算瓦片坐标
        double n = 1 << zoom;
        // Standard slippy-map formula: at zoom 1 (n = 2), lng 0 and lat 0 give x = 1 and y = 1.
        int x = (int) Math.floor((lng + 180.0) / 360.0 * n);
        double latRad = Math.toRadians(lat);
        int y = (int) Math.floor((1.0 - Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * n);

        // 获取地图类型
        String type = mcuApplication.getSharedTools().getShareString(mcuApplication.getString(R.string.KeyMap), "0");
        // Preference "3" uses this app's own server, "2" the public Google tile endpoint, and
        // anything else, including the default "0", the last branch.
        if ("3".equals(type)) {// 自定义地图
            return HttpApiManager.getInstance().getRootUrl()+"/bvse/bvmap/v1/tile/" + x + "/" + y + "/" + zoom;
        } else if ("2".equals(type)) {// 谷歌地图
            return "http://www.google.com/maps/vt?lyrs=m@189&hl=en&x=" + x + "&y=" + y + "&z=" + zoom;
        } else {
            // 高德地图
            final int temp = (int) (Math.random() * 4);
            // temp is 0 to 3, so requests spread over subdomains 01 to 04.
            String url = "http://webrd0" + (temp + 1) + ".is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8&x=" + x + "&y=" + y + "&z=" + zoom;
            return url;
        }
    }

    public static TileInfo getTileInfo(double lat, double lng, int zoom) {
        TileInfo info = new TileInfo();
        
        // 计算瓦片坐标
        double n = Math.pow(2.0, zoom);
        
        // X坐标
        double exactX = (lng + 180.0) / 360.0 * n;
        
        // Y坐标
        double exactY = (1.0 - Math.log(Math.tan(Math.toRadians(lat)) + 
                1.0 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2.0 * n;
        
        // 瓦片索引(取整)
        int tileX = (int) Math.floor(exactX);
        int tileY = (int) Math.floor(exactY);
        
        // 瓦片URL
        info.url = "http://wprd01.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scl=1&style=7&x="
                + tileX + "&y=" + tileY + "&z=" + zoom;
        
        // 像素在瓦片内的偏移(256是标准瓦片大小)
        double offsetX = (exactX - tileX) * 256;
        // The fractional part of the exact tile position scaled by 256 gives the pixel offset,
        // e.g. exactX 1.25 gives tileX 1 and offsetX 64.
        double offsetY = (exactY - tileY) * 256;
        info.pixelInTile = new PointF((float) offsetX, (float) offsetY);
        
        return info;
    }
}
