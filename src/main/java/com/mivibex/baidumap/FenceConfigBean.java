/*
 * Plain data holder for one geofence configuration, serialized whole to JSON by
 * FenceConfigManager; the vertex and alarm-window lists start empty rather than null.
 */
package com.mivibex.baidumap;

import java.util.ArrayList;
import java.util.List;

public class FenceConfigBean
{	
	/**
	 * 处理方式
	 */
	public int actionType;
	
	/**
	 * 状态
	 */
	public int status;
	
	/**
	 * 描述
	 */
	public String desc;
	
	/**
	 * 名称
	 */
	public String name;
	
	/**
	 * 围栏类型
	 */
	public int fenceType = 2;
	
	/**
	 * 半径
	 */
	public int radius = 0;
	
	/**
	 * 开始时间
	 */
	public long beginTime;
	
	/**
	 * 结束时间
	 */
	public long endTime;
	
	/**
	 * 多边形坐标点集合
	 */
	public List<Coords> coords = new ArrayList<Coords>();
	
	/**
	 * 告警时间规则集合
	 */
	public List<AlarmTime> alarmTimes = new ArrayList<AlarmTime>();
	
	/**
	 * 告警时段
	 */
	public static class AlarmTime
	{
		/**
		 * 开始小时
		 */
		public int hourBegin;
		
		/**
		 * 开始分钟
		 */
		public int minuteBegin;
		
		/**
		 * 开始秒
		 */
		public int secondBegin;
		
		/**
		 * 结束小时
		 */
		public int hourEnd;
		
		/**
		 * 结束分钟
		 */
		public int minuteEnd;
		
		/**
		 * 结束秒
		 */
		public int secondEnd;
		
		public AlarmTime() {}
		
        /**
         * Formats only hour and minute, zero-padded, dropping seconds, so 9, 5 and 30 give
         * "09:05".
         */
        public String getStartTimeStr() {
            return String.format("%02d:%02d", hourBegin, minuteBegin);
        }

        public String getEndTimeStr() {
            return String.format("%02d:%02d", hourEnd, minuteEnd);
        }
	}
	
	/**
	 * 坐标点
	 */
	public static class Coords
	{
		/**
		 * FenceEditor.getResult fills these with WGS-84 latitude and longitude, not the GCJ-02
		 * positions drawn on the map.
		 */
		public Coords(double lat, double lng) 
		{
			this.lat = lat;
			this.lng = lng;
		}

		/**
		 * 纬度
		 */
		public double lat;
		
		/**
		 * 经度
		 */
		public double lng;
	}
}
