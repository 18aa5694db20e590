/*
 * Adapts a flat list of tree nodes for a ListView, indenting each row by level and showing a
 * collapse/expand icon only on top-level rows. Level-1 labels add the bracketed device ID.
 * setBackColor colours rows by level and online status, and works on SharedTools keys ending in
 * "2". A level-1 online row whose ID matches "deviceID2" while "deviceShow2" is true is drawn red
 * and saved as "beforeDeviceID2". When that saved ID differs from "deviceID2", "deviceShow2" is
 * set and DeviceOnlineFragmentGoogleMap.myShow2 is cleared. These writes happen during getView,
 * each time such a row is drawn.
 */
package com.mivibex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.fragment.DeviceOnlineFragmentGoogleMap;
import com.mivibex.mcu.R;

import java.util.List;

/**
 * 树形结构ListView适配器
 */
public class DeviceListAdapterGoogleMap extends ArrayAdapter<DeviceElementEntity> {
	class ViewHolder {
		TextView textView;
		ImageView switchImageView;
	}

	private LayoutInflater mInflater;

	private List<DeviceElementEntity> mfilelist;

	private Bitmap mIconCollapse;

	private Bitmap mIconExpand;

	private Context context;// 上下文

	private SharedTools sharedTools;// 存储在本地的键值对

	public DeviceListAdapterGoogleMap(Context context, int textViewResourceId,
			List<DeviceElementEntity> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// One SharedTools per adapter; setBackColor reads and writes the "2" keys through it.
		sharedTools = new SharedTools(context);
		mInflater = LayoutInflater.from(context);

		mfilelist = objects;

		mIconCollapse = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.outline_list_collapse);

		mIconExpand = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.outline_list_expand);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Only rows without a recycled view are inflated; their child views are cached in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_item, null);

			holder = new ViewHolder();

			holder.textView = (TextView) convertView
					.findViewById(R.id.device_text_view);
			holder.switchImageView = (ImageView) convertView
					.findViewById(R.id.device_switch_image);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		int level = mfilelist.get(position).getLevel();
		// Left padding is 25 px per level, so level 1 gives 25 px. Top and bottom copy the icon's
		// padding.
		convertView.setPadding(25 * level, holder.switchImageView
				.getPaddingTop(), 0, holder.switchImageView.getPaddingBottom());

		if (level == 1) {// 子节点加上“（）”
			String deviceID = mfilelist.get(position).getdeviceID();
			// replace strips every "PU_" occurrence, so "PU_12" shows as "(12)".
			deviceID = deviceID.replace("PU_", "");// 去掉“PU_”
			deviceID = "(" + deviceID + ")";
			// The two colour entries match the title and the bracketed ID, and only the ID gets
			// the grey value.
			holder.textView.setText(Utils.changeTextColor(new String[]{"","#9e9e9e"}, mfilelist.get(position).getOutlineTitle(), deviceID));

		} else {
			holder.textView.setText(mfilelist.get(position).getOutlineTitle());
		}

		setBackColor(holder.textView, level, position);//设置字体颜色

		// Visibility is reset because a recycled row may carry INVISIBLE or GONE from an earlier
		// node.
		holder.switchImageView.setVisibility(View.VISIBLE);
		if (mfilelist.get(position).isMhasChild()
				&& !mfilelist.get(position).isExpanded()) {
			holder.switchImageView.setImageBitmap(mIconCollapse);
		} else if (mfilelist.get(position).isMhasChild()
				&& mfilelist.get(position).isExpanded()) {
			holder.switchImageView.setImageBitmap(mIconExpand);
		} else if (!mfilelist.get(position).isMhasChild()) {
			holder.switchImageView.setImageBitmap(mIconExpand);
			holder.switchImageView.setVisibility(View.INVISIBLE);
		}

		// Runs after the icon choice, so at any level other than 0 the icon is removed and takes
		// no space.
		if (level != 0) {// 非一级结点不显示图标
			holder.switchImageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void setBackColor(TextView textView, int level, int position) {
		switch (level) {
		case 0:
			textView.setTextColor(context.getResources().getColor(R.color.bw_main_title_bg));// 一级结点
			break;
		case 1:// 二级结点
			// 判断是否在线,在线黑色显示
			if (mfilelist.get(position).getiOnlineStatus() == 1) {
				textView.setTextColor(context.getResources().getColor(R.color.bw_black));
				// Red needs both the "deviceShow2" flag and a match with the stored "deviceID2".
				// The matching ID is then remembered under "beforeDeviceID2".
				if (sharedTools.getShareBoolean("deviceShow2", false)&&mfilelist.get(position).getdeviceID().equals(sharedTools.getShareString("deviceID2", null))){// 在视频红色显示
					textView.setTextColor(Color.RED);
					String deviceID = mfilelist.get(position).getdeviceID();
					sharedTools.setShareString("beforeDeviceID2", deviceID);
				}
				// Runs for every online level-1 row. Whenever a remembered ID exists and differs
				// from "deviceID2", the show flag is set and the fragment's static flag is
				// cleared. No route flag is written here.
				if (sharedTools.getShareString("beforeDeviceID2", null)!=null&&!sharedTools.getShareString("beforeDeviceID2", null).equals(sharedTools.getShareString("deviceID2", null))){// 之前有设备在视频时
					sharedTools.setShareBoolean("deviceShow2",true);
					DeviceOnlineFragmentGoogleMap.myShow2=false;
				}
			}
			if (mfilelist.get(position).getiOnlineStatus() == 0) {
				// 判断是否在线，不在线灰色显示
				textView.setTextColor(context.getResources().getColor(R.color.bw_DeviceOutLine));

			}
			break;
		// Every level other than 0 and 1 gets this same colour.
		default:
			textView.setTextColor(context.getResources().getColor(R.color.bw_DeviceListFive));// 其他结点
			break;
		}

	}
}
