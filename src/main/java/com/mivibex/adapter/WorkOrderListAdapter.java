/*
 * Renders work order rows with name, status, executor, start and end time, and address. The
 * executor shows a current-device label when the worker's id matches this client's id from the
 * server parameters held by MCUApplication. Status text and styling are delegated to
 * WorkOrderUtils.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.WorkOrderUtils;
import com.mivibex.entity.WorkOrderListItem;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.Date;
import java.util.List;

/**
 * 工单ListView的Adapter
 * 
 */
public class WorkOrderListAdapter extends BaseAdapter {
	
	private static class ViewHolder {
		TextView taskName;
          TextView taskStatus;
          TextView taskExecutor;
          TextView taskBeginTime;
          TextView taskEndTime;
          TextView taskAddress;
	}
	
	private final Context context;
	private final MCUApplication mcu;
	
	/**
	 * Backing list held by reference; getCount and getView read it on every call.
	 */
	private final List<WorkOrderListItem> listItems;
	
	
	public WorkOrderListAdapter(Context context, List<WorkOrderListItem> listItems) {
		this.context = context;
		mcu = (MCUApplication) context.getApplicationContext();
		this.listItems = listItems;
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing; negative positions are passed on
		// to the list.
		if (position < listItems.size())
		{
			return listItems.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the item root's layout params are not applied by the
			// inflater.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_work_order_list, null);
			holder = new ViewHolder();
			holder.taskName = convertView.findViewById(R.id.item_work_order_list_name_text);
			holder.taskStatus = convertView.findViewById(R.id.item_work_order_list_status_text);
			holder.taskExecutor = convertView.findViewById(R.id.item_work_order_list_worker_text);
			holder.taskBeginTime = convertView.findViewById(R.id.item_work_order_list_begin_time_text);
			holder.taskEndTime = convertView.findViewById(R.id.item_work_order_list_end_time_text);
			holder.taskAddress = convertView.findViewById(R.id.item_work_order_list_address_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		WorkOrderListItem listItem = listItems.get(position);
		holder.taskName.setText(listItem.name);
		// The id comparison ignores case; a match shows the localized current-device label in
		// black, otherwise the raw worker id in the other text color. Both branches set the color,
		// so recycled rows do not keep the previous one.
		if (listItem.worker.id.equalsIgnoreCase(mcu.getServerParam().szClientID)) {
			holder.taskExecutor.setText(context.getString(R.string.currentDevice));
			holder.taskExecutor.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			holder.taskExecutor.setText(listItem.worker.id);
			holder.taskExecutor.setTextColor(context.getResources().getColor(R.color.bw_text_black));
		}
		// 任务状态
		WorkOrderUtils.setTextStatus(context, holder.taskStatus, listItem.status);
		// beginTime and endTime are seconds; multiplying the int value by 1000L makes the product
		// a long, so for example 90 seconds becomes 90000 ms without int overflow, formatted as
		// year-month-day hour:minute:second.
		holder.taskBeginTime.setText(BVTimeUtils.getFormatTime(new Date(listItem.beginTime.intValue() * 1000L), "yyyy-MM-dd HH:mm:ss"));
		holder.taskEndTime.setText(BVTimeUtils.getFormatTime(new Date(listItem.endTime.intValue() * 1000L), "yyyy-MM-dd HH:mm:ss"));
		// Address title and address text are joined with one space.
		holder.taskAddress.setText(listItem.address.title + " " + listItem.address.address);
		
		return convertView;
	}
}
