/*
 * Shows a list of Node objects by name: each row has a round icon in the offline color with the
 * node's name as its text, and the same name in a text view. getView reuses a ViewHolder stored in
 * the view's tag, and the node list is kept by reference, so the caller's changes appear after a
 * refresh. getCount calls size on the list, so the list must not be null.
 */
package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.dispatch.tree.Node;
import com.mivibex.mcu.R;
import com.mivibex.view.CircleIconViews;

import java.util.List;

public class UserSearchAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Holder of the row most recently bound, set again at the start of every getView call.
	 */
	private ViewHolder holder;
	private LayoutInflater mInflater;
	private List<Node> nodes;

	public UserSearchAdapter(List<Node> nodes, Context context) {
		this.nodes = nodes;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return nodes.size();
	}

	@Override
	public Object getItem(int position) {
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.user_search_layout_item, null);
			holder = new ViewHolder();
			holder.userPicture = (ImageView) convertView.findViewById(R.id.user_picture_image_id);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name_text_id);
			holder.headIcon = (CircleIconViews) convertView.findViewById(R.id.user_picture_image_circle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every node gets the offline background color whatever its state, and updateUI is called
		// after the setters.
		holder.headIcon.setBgColor_S(context.getResources().getColor(R.color.bw_head_offline))
				.setText_S(nodes.get(position).getName()).updateUI();
		holder.userName.setText(nodes.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		ImageView userPicture;
		TextView userName;
		CircleIconViews headIcon;
	}

}
