/*
 * Wraps the Baidu map of a MapView so callers can add, move, rotate and remove markers, text
 * labels and polylines, and recenter the map. The constructor fetches the BaiduMap once. Each
 * create method passes options to addOverlay on it and returns the typed overlay. Callers keep
 * that overlay and pass it back to the move, rotate, addPoint and removeOverlay methods.
 */
package com.mivibex.bvmap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BVMap {
	
	/**
	 * Taken from the view once in the constructor; every addOverlay and setMapStatus call in this
	 * class goes through it.
	 */
	private BaiduMap baiduMap;
	
	private MapView mapView;
	
	public BVMap(MapView mapView) {
		this.mapView = mapView;
		baiduMap = this.mapView.getMap();
	}
	
	/**
	 * Builds the icon from a drawable resource id. The cast to Marker holds because addOverlay is
	 * given MarkerOptions.
	 */
	public Marker createMarker(LatLng ll, int resId) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
		MarkerOptions option = new MarkerOptions().position(ll).icon(bitmap);
		Marker marker = (Marker) baiduMap.addOverlay(option);
		return marker;
	}
	
	/**
	 * Like createMarker, but the caller supplies the descriptor, so one bitmap can serve many
	 * markers, and a title is attached.
	 */
	public Marker createMarker2(LatLng ll ,BitmapDescriptor bitmap,String title) {
		MarkerOptions option = new MarkerOptions().position(ll).title(title).icon(bitmap);
		Marker marker = (Marker) baiduMap.addOverlay(option);
		return marker;
	}
	
	public void moveMarker(Marker marker, LatLng ll) {
		marker.setPosition(ll);
	}
	
	public void moveText(Text text, LatLng ll) {
		text.setPosition(ll);
	}
	
	public void rotateMarker(Marker marker, float angle) {
		marker.setRotate(angle);
	}
	
	/**
	 * The line starts with exactly two points, ll1 then ll2; later points are appended with
	 * addPoint.
	 */
	public Polyline createPolyline(LatLng ll1, LatLng ll2, int color, int width) {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		latLngs.add(ll1);
		latLngs.add(ll2);
		OverlayOptions mOverlayOptions = new PolylineOptions().points(latLngs).color(color).width(width);
		Polyline polyline = (Polyline) baiduMap.addOverlay(mOverlayOptions);
		return polyline;
	}
	
	public Text createText(LatLng ll, String str) {
		// Font size is fixed at 50 for every label made here.
		OverlayOptions textOption = new TextOptions().position(ll).text(str).fontSize(50);
		Text text = (Text) baiduMap.addOverlay(textOption);
		return text;
	}
	
	/**
	 * Reads the current points, appends ll at the end, then hands the whole list back through
	 * setPoints. The overlay is therefore updated whether or not getPoints returns a copy.
	 */
	public void addPoint(Polyline polyline, LatLng ll) {
		List<LatLng> latLngs = polyline.getPoints();
		latLngs.add(ll);
		polyline.setPoints(latLngs);
	}
	
	public void removeOverlay(Overlay overlay) {
		overlay.remove();
	}
	
	public void setCenter(LatLng ll) {
		// Only the target is set on the builder, so the requested status changes the map centre.
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(ll);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
		baiduMap.setMapStatus(mapStatusUpdate);
	}
}
