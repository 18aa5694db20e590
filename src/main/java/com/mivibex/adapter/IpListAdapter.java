/*
 * Shows a list of IP address strings, one row per entry, each row with a delete image. Tapping
 * delete removes the address through WifiIPCDBTools over the adapter's single MCUDBHelper. It then
 * drops the address from the in-memory list and refreshes the view, so the database and the list
 * change together.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.mcu.R;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.WifiIPCDBTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Classname：IpListAdapter  
 * Comment：IP地址列表适配器类
 */
public class IpListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context context;
	
	private MCUDBHelper helper;
	private List<String> list = new ArrayList<String>();
	/**
	 * Stores the caller's list by reference, so deletions made here change that same list.
	 */
	public IpListAdapter(Context context,List<String> list) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.helper = new MCUDBHelper(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are inflated once and their views are cached in a ViewHolder tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ip_list_manager_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ipText = (TextView) convertView
					.findViewById(R.id.ip_name_text);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.ip_delete_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(list!=null && list.size()!=0){
			viewHolder.ipText.setText(list.get(position));
		}
		// A fresh listener is set on every bind so that the captured position matches the row now
		// shown.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiIPCDBTools tools = new WifiIPCDBTools(helper);
				// The database delete reads the entry before list.remove, because after removal
				// the same position points to the next entry.
				tools.delete(list.get(position));
				tools.close();
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView ipText;
		private ImageView imageView;
	}

}
