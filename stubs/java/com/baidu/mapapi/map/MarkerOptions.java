// Stand-in for the Baidu map SDK (not served): called members only; overlays are kept in memory, nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    public enum MarkerAnimateType {
        none, drop, grow, jump
    }

    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private boolean draggable;
    private int zIndex;
    private MarkerAnimateType animateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
    public MarkerOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public MarkerOptions animateType(MarkerAnimateType animateType) { this.animateType = animateType; return this; }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }

    @Override
    Overlay createOverlay() {
        Marker marker = new Marker();
        marker.setPosition(position);
        marker.setIcon(icon);
        marker.setTitle(title);
        marker.setDraggable(draggable);
        marker.setZIndex(zIndex);
        return marker;
    }
}
