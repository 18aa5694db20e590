// Stand-in for the Baidu map SDK (not served): called members only; overlays are kept in memory, nothing is drawn.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;
    final Float zoomBy;

    MapStatusUpdate(MapStatus status, Float zoomBy) {
        this.status = status;
        this.zoomBy = zoomBy;
    }

    MapStatus apply(MapStatus current) {
        if (status != null) {
            return status;
        }
        MapStatus.Builder builder = new MapStatus.Builder(current);
        return builder.zoom(current.zoom + zoomBy).build();
    }
}
