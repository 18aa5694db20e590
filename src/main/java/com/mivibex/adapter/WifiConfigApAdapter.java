/*
 * Lists access point names for the WiFi configuration screen and forwards taps to one registered
 * callback with the tapped position. Row 0 shows an image and every other row an Apply button;
 * both reach the same callback, so the receiver tells them apart by position. The callback is set
 * through setOnApAdapterCallback, and taps before that are dropped.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.mcu.R;

import java.util.ArrayList;

/**
 * WiFi配置页面中，Ap列表的Adapter
 *
 */
public class WifiConfigApAdapter extends BaseAdapter
{

	private Context context;
	
	private LayoutInflater inflater;
	
	private ArrayList<String> list = new ArrayList<String>();

	/**
	 * Holder of the row being bound; reassigned on each getView call.
	 */
	private ViewHolder holder;
	
	/**
	 * Receives the tapped row's position, 0 for the image row.
	 */
	public interface ApAdapterOnClickCallback
	{
		public void click(int position);
	}
	
	private ApAdapterOnClickCallback apAdapterOnClickCallback;
	
	public WifiConfigApAdapter(Context context, ArrayList<String> list)
	{
		this.context = context;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.wifi_config_ap_list_item, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.wifi_config_ap_list_item_text);
			holder.button = (Button) convertView.findViewById(R.id.wifi_config_ap_list_item_btn);
			holder.image = convertView.findViewById(R.id.wifi_config_ap_list_item_image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));
		
		// Because rows are recycled, each branch resets both button and image visibility and
		// installs a fresh listener capturing this call's position, so a reused view reports its
		// current position.
		if (position == 0)
		{
			holder.button.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (apAdapterOnClickCallback != null)
					{
						apAdapterOnClickCallback.click(position);
					}
				}
			});
		}
		else
		{
			// The button label is set on every bind from the string resource.
			holder.button.setText(context.getString(R.string.apply));
			holder.button.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
			holder.button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (apAdapterOnClickCallback != null)
					{
						apAdapterOnClickCallback.click(position);
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder
	{
		private TextView textView;
		private Button button;
		private ImageView image;
	}
	
	public void setOnApAdapterCallback(ApAdapterOnClickCallback apAdapterOnClickCallback)
	{
		this.apAdapterOnClickCallback = apAdapterOnClickCallback;
	}

}
