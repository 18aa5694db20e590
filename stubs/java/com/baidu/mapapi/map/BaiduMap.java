// Stand-in for the Baidu map SDK (not served): called members only; overlays are kept in memory, nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private InfoWindow infoWindow;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMyLocationClickListener onMyLocationClickListener;

    BaiduMap() {
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlayInternal(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** The overlays currently on the map, in the order they were added. */
    public final List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public final void clear() {
        for (Overlay overlay : overlays) {
            overlay.removed = true;
        }
        overlays.clear();
        infoWindow = null;
    }

    public final MapStatus getMapStatus() { return mapStatus; }
    public final void setMapStatus(MapStatusUpdate update) { mapStatus = update.apply(mapStatus); }
    public final void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }
    public final void animateMapStatus(MapStatusUpdate update, int durationMs) { setMapStatus(update); }

    public final void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public final boolean isMyLocationEnabled() { return myLocationEnabled; }
    public final void setMyLocationData(MyLocationData data) { myLocationData = data; }
    public final MyLocationData getLocationData() { return myLocationData; }
    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) { myLocationConfiguration = configuration; }
    public final void setMyLocationConfiguration(MyLocationConfiguration configuration) { myLocationConfiguration = configuration; }
    public final MyLocationConfiguration getLocationConfiguration() { return myLocationConfiguration; }

    public final void showInfoWindow(InfoWindow infoWindow) { this.infoWindow = infoWindow; }
    public final void hideInfoWindow() { infoWindow = null; }
    public final InfoWindow getShownInfoWindow() { return infoWindow; }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) { onMapLoadedCallback = callback; }
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }
    public final void setOnMapLongClickListener(OnMapLongClickListener listener) { onMapLongClickListener = listener; }
    public final void setOnMyLocationClickListener(OnMyLocationClickListener listener) { onMyLocationClickListener = listener; }

    void notifyLoaded() {
        if (onMapLoadedCallback != null) {
            onMapLoadedCallback.onMapLoaded();
        }
    }

    /** Stands in for a tap on a marker; returns whether a listener handled it. */
    public final boolean performMarkerClick(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    /** Stands in for a long press on the map. */
    public final void performMapLongClick(LatLng latLng) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(latLng);
        }
    }

    /** Stands in for a tap on the own-location icon. */
    public final boolean performMyLocationClick() {
        return onMyLocationClickListener != null && onMyLocationClickListener.onMyLocationClick();
    }
}
