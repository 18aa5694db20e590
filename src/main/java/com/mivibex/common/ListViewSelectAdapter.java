/*
 * Adapts a list of strings for a single-choice list. Each row shows its string, and only the row
 * whose position equals the stored selected index shows a marker icon. Callers set that index with
 * setSelectedPosition and then refresh the list. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package com.mivibex.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.mcu.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewSelectAdapter extends ArrayAdapter<String> {
	// 选中项索引
	protected int selectedPosition = -1;
	private LayoutInflater mInflater;
	private List<String> mText = new ArrayList<String>();

	protected ViewHolder holder;

	public ListViewSelectAdapter(Context context, int resource,
			List<String> strings) {
		super(context, resource, strings);
		mInflater = LayoutInflater.from(context);
		mText = strings;
	}

	/**
	 * Only stores the index. Rows redraw when the list next calls getView, such as after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row inflates its layout and looks up its child views once. A recycled row reuses
		// the holder stored in its tag and skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_select_item, null);
			holder = new ViewHolder();
			// 获取控件
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.listview_select_item_img);
			holder.mTextView = (TextView) convertView
					.findViewById(R.id.listview_select_item_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置内容
		holder.mTextView.setText(mText.get(position));
		if (position == selectedPosition) {
			// 为选中时
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.mImageView.setImageResource(R.drawable.listview_select_icon);
		} else {
			// 不为选中时
			holder.mImageView.setVisibility(View.INVISIBLE);
			holder.mTextView.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	protected class ViewHolder {
		public ImageView mImageView;
		public TextView mTextView;
	}
}
