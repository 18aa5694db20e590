/*
 * Shows a list of video setting entries, each row with a title, a detail value and an optional
 * remark, and greys title and detail when an entry is disabled. The list passed in is kept by
 * reference, so changes to it appear once the list view is refreshed.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivibex.entity.VideoSettingAdapterEntity;
import com.mivibex.mcu.R;

import java.util.ArrayList;

public class VideoSettingAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	
	private ArrayList<VideoSettingAdapterEntity> list = new ArrayList<VideoSettingAdapterEntity>();

	/**
	 * A single holder field is reused by every getView call; it only ever points at the holder of
	 * the row being bound.
	 */
	private ViewHolder viewHolder;
	
	private final Context context;
	
	public VideoSettingAdapter(Context context, ArrayList<VideoSettingAdapterEntity> list)
	{
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are row positions, so they do not stay with an entry when entries move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the inflater does not apply layout params from the
			// item's root element.
			convertView = inflater.inflate(R.layout.item_video_param_setting, null);
			viewHolder.titleTextView = convertView.findViewById(R.id.item_video_param_setting_title);
			viewHolder.detailTextView = convertView.findViewById(R.id.item_video_param_setting_detail);
			viewHolder.remarkTextView = convertView.findViewById(R.id.item_video_param_setting_remark);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.titleTextView.setText(list.get(position).getTitle());
		viewHolder.detailTextView.setText(list.get(position).getDetail());
		// A null or empty remark hides the remark line and frees its space; otherwise it is set
		// and shown again, since a recycled row may have hidden it.
		if (TextUtils.isEmpty(list.get(position).getRemark()))
		{
			viewHolder.remarkTextView.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.remarkTextView.setText(list.get(position).getRemark());
			viewHolder.remarkTextView.setVisibility(View.VISIBLE);
		}
		
		// Both color branches set both texts, so a recycled row never keeps the colors of its
		// previous entry.
		if (list.get(position).isEnable())
		{
			viewHolder.titleTextView.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.detailTextView.setTextColor(context.getResources().getColor(R.color.bw_main_button_bg));
		}
		else
		{
			viewHolder.titleTextView.setTextColor(context.getResources().getColor(R.color.bw_preview_gray));
			viewHolder.detailTextView.setTextColor(context.getResources().getColor(R.color.bw_preview_gray));
		}
		return convertView;
	}

	private class ViewHolder
	{
		private TextView titleTextView;
		private TextView detailTextView;
		private TextView remarkTextView;
	}
}
