/*
 * Lets the user edit a geofence polygon on an osmdroid map through draggable control markers.
 * Input points are WGS-84; each marker is drawn at its GCJ-02 conversion while the WGS-84 pair is
 * kept as its related object. The single polygon overlay is redrawn from the markers' map
 * positions in list order whenever points are added, dragged or removed. getResult reads the
 * WGS-84 pairs back out, and the listener hears of drag ends and deletions.
 */
package com.mivibex.baidumap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Vibrator;

import com.mivibex.mcu.R;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;

public class FenceEditor
{
	private Context context;
	private MapView map;
	// 可拖动的 Marker 列表（控制点）
    private List<Marker> dragMarkers = new ArrayList<>(); 
    // 多边形
    private Polygon polygon; 
    // 监听器
	private OnRemoveEditorMarkerListener onRemoveEditorMarkerListener;
	
	/**
	 * The listener is called without a null check on drag end and on delete, so it must not be
	 * null.
	 */
	public FenceEditor(MapView map, OnRemoveEditorMarkerListener listener)
	{
		this.map = map;
		context = map.getContext();
		
		onRemoveEditorMarkerListener = listener;
		
		// 初始化时直接画出 Polygon
        initPolygon();
	}
	
	/**
     * 初始化多边形
     * */
    private void initPolygon() 
    {
    	polygon = new Polygon();
    	// 半透明填充
        polygon.setFillColor(Color.argb(50, 0, 0, 255)); 
        // 边框蓝色
        polygon.setStrokeColor(Color.BLUE); 
        polygon.setStrokeWidth(3);
        polygon.setTitle(null);
        // The polygon is added once here and never removed; clearAll only empties its points.
        map.getOverlays().add(polygon);
    }
    
    /**
     * 根据围栏坐标点初始化坐标点
     * */
    public void initFence(List<GeoPoint> points)
    {
    	// Clearing first makes initFence replace the current points rather than append to them.
    	clearAll();  // 先清空
    	
    	// 1.绘制控制点
        for (GeoPoint p : points) 
        	addControlMarker(p);

        // 2.绘制多边形（GCJ-02）
        refreshPolygonShape();
    }
    
    /**
	 * 添加点
	 * */
    public void addPoint(GeoPoint p) 
    {
    	// 1.添加控制点
    	addControlMarker(p);
    	
        // 2.重绘 Polygon
        refreshPolygonShape();
    }
    
    /**
     * 添加坐标点
     * */
	private void addControlMarker(GeoPoint p) 
    {
	    Marker marker = new Marker(map);
		
    	// 根据WGS-84转换成GCJ-02
		double[] gcj = GlobalTool.WGS84_to_GCJ02(p.getLatitude(), p.getLongitude());
		marker.setPosition(new GeoPoint(gcj[0], gcj[1]));
		// Keeping the input WGS-84 point here means getResult returns it unchanged for markers
		// that are never dragged.
		marker.setRelatedObject(new double[] { p.getLatitude(), p.getLongitude() });
	    
	    marker.setIcon(context.getResources().getDrawable(R.drawable.dispatch_user_list_inside_image)); 
	    marker.setDraggable(true);
	    // Anchoring at the icon centre puts the control point exactly on the polygon vertex.
	    marker.setAnchor(0.5f, 0.5f);
	    
	    marker.setTitle("point");
	
	    marker.setOnMarkerDragListener(new Marker.OnMarkerDragListener() 
	    {
	        @Override 
	        public void onMarkerDrag(Marker m) 
	        {
	        	refreshPolygonShape();
	        }
	
	        @Override 
	        public void onMarkerDragEnd(Marker m) 
	        {
	        	// Restores the opacity lowered in onMarkerDragStart, redraws, then converts the
	        	// dropped GCJ-02 position back to WGS-84 for both the stored pair and onUpdate.
	        	m.setAlpha(1.0f);
	        	refreshPolygonShape();
	        	
	            GeoPoint pos = m.getPosition();
	            // 更新映射
	            // 地图使用GCJ-02坐标，转换成WGS-84
	        	double[] wgs = GlobalTool.GCJ02_to_WGS84(pos.getLatitude(), pos.getLongitude());
	        	m.setRelatedObject(new double[] { wgs[0], wgs[1] });
	        	onRemoveEditorMarkerListener.onUpdate(wgs);
	        }
	
	        @Override 
	        public void onMarkerDragStart(Marker m) 
	        {
	        	Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	            if (v != null) {
	                v.vibrate(50); // 震动 50ms
	            }
	        	
	        	m.setAlpha(0.6f);
	        }
	    });
	    
	    marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() 
		{
			@Override
			public boolean onMarkerClick(Marker marker, MapView mapView)
			{
				showDeleteDialog(marker);
			    return true; // 阻止 InfoWindow 的默认弹出
			}
		});
		
	    map.getOverlays().add(marker);
	    dragMarkers.add(marker);
	}
    
    /**
	 * 删除确认弹窗
	 * */
	private void showDeleteDialog(final Marker marker)
	{
		new AlertDialog.Builder(context)
		    .setTitle(context.getString(R.string.Geofence))
		    .setMessage(context.getString(R.string.AreYouSureYouWantToDeleteThisPoint))
		    .setPositiveButton(context.getString(R.string.ChatListDelete), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeMarker(marker);
					
					// onRemove receives the marker's GCJ-02 map position, unlike onUpdate, which
					// receives WGS-84 values.
					onRemoveEditorMarkerListener.onRemove(marker.getPosition());
				}
			}) 
		    .setNegativeButton(context.getString(R.string.Cancel), null)
		    .show();
	}
	
	/**
	 * 删除 Marker
	 * */
	private void removeMarker(Marker marker) 
	{
	    map.getOverlays().remove(marker);
	    // Removing from both the overlays and dragMarkers keeps the drawn markers and the polygon
	    // vertices in step.
	    dragMarkers.remove(marker);
	    refreshPolygonShape();
	    map.invalidate();
	}

    /**
     * 刷新多边形（按控制点顺序绘制）
     * */
    private void refreshPolygonShape()
    {
    	// Vertices follow insertion order in dragMarkers, so a new point always joins between the
    	// last and first vertex, and deleting one joins its two neighbours.
    	List<GeoPoint> list = new ArrayList<>();
        
    	// 收集控制点坐标
        for (Marker m : dragMarkers)
        	list.add(m.getPosition());
        
        polygon.setPoints(list);
        map.invalidate();
    }
    
    /**
	 * 获取最终结果
	 * */
	public List<FenceConfigBean.Coords> getResult() 
	{
		List<FenceConfigBean.Coords> list = new ArrayList<>();
	    
		for (Marker m : dragMarkers) 
	    {
			double[] res = (double[]) m.getRelatedObject();
			
			// Markers without a related pair are skipped; each marker created by addControlMarker
			// has one.
			if(res != null)
				list.add(new FenceConfigBean.Coords(res[0], res[1]));
	    }
		
	    return list;
	}
	
	/**
	 * 清空地图上的控制点、多边形
	 * */
	public void clearAll()
	{
		for (Marker m : dragMarkers)
			map.getOverlays().remove(m);
		
		dragMarkers.clear();
		
		polygon.setPoints(new ArrayList<>());
        map.invalidate();
	}
	
	/**
	 * 监听删除、拖动控制点
	 * */
	public interface OnRemoveEditorMarkerListener 
	{
		// 删除点
		void onRemove(GeoPoint point);
		// 拖动点
		void onUpdate(double[] latlng);
	}
}
