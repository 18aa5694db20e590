/*
 * Supplies the row views for the device tree by implementing the getConvertView hook that the base
 * tree adapter's getView calls for each visible node. It inflates or reuses a row holding an
 * expand icon, a group marker and a label. It then picks the label's colour and text from the
 * node's level, group and leaf flags. Channel-backed rows build their label from the channel's
 * PUID plus, when found, a user ID looked up in the query-result map, and the row whose PUID
 * equals the application's own device ID is highlighted.
 */
package com.mivibex.view.putree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_Search_UAInfo;
import com.mivibex.common.Utils;
import com.mivibex.framework.bvcu.BVCU_QueryCmdEvent;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.List;

public class PuDeviceTreeListViewAdapter<T> extends PuTreeListViewAdapter<T>
{
	private Context context;
	/**
	 * The application context is cast to MCUApplication, so construction throws ClassCastException
	 * if the application class is a different one.
	 */
	private MCUApplication	mcu;

	public PuDeviceTreeListViewAdapter(ListView mTree, Context context,
			List<T> datas, int defaultExpandLevel,boolean showNoratesMark)
			throws IllegalArgumentException,  IllegalAccessException
	{
		super(mTree, context, datas, defaultExpandLevel,showNoratesMark);
		this.context = context;
		mcu = (MCUApplication) context.getApplicationContext();
	}


	@Override
	public View getConvertView(PuNode node, int position, View convertView,
			ViewGroup parent)
	{
		// Rows are recycled through the holder kept in the view tag, so every visual property must
		// be set on each pass or a reused row keeps the previous node's look.
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.pu_device_group_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.pu_device_group_list_item_icon);
			holder.groupIcon = (ImageView) convertView
					.findViewById(R.id.pu_device_group_list_item_group_icon);
			holder.label = (TextView) convertView
					.findViewById(R.id.pu_device_group_list_item_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// An icon of -1 means no expand icon; INVISIBLE rather than GONE keeps the icon's space so
		// labels stay aligned.
		if (node.getIcon() == -1)
		{
			holder.icon.setVisibility(View.INVISIBLE);
		} else
		{
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(node.getIcon());
		}
		

		
		// The colour is first reset by level so that a recycled row starts from a known colour;
		// the leaf and own-device branches below may override it.
		if(node.getLevel() == 0)
		{
			holder.label.setTextColor(context.getResources().getColor(R.color.bw_main_title_bg));
		}else{
			holder.label.setTextColor(context.getResources().getColor(R.color.bw_black));
		}
		
		
		if (node.isGroup())
		{
			holder.groupIcon.setVisibility(View.VISIBLE);
			holder.label.setText(node.getName());
		}else{
			holder.groupIcon.setVisibility(View.GONE);
			if(node.isLeaf())
			{
				if(node.isDisplay())
				{
					holder.label.setTextColor(context.getResources().getColor(R.color.bw_DeviceShow));
				}else{
					holder.label.setTextColor(context.getResources().getColor(R.color.bw_DeviceListThree));
				}
				holder.label.setText(node.getName());
			}else{
				// Nodes that are neither groups nor leaves are expected to carry a
				// BVCU_PUChannelInfo as their object; any other object type throws
				// ClassCastException here.
				BVCU_PUChannelInfo info = (BVCU_PUChannelInfo) node.getObject();
				if(info != null)
				{
					if(info.szPUID.equals(mcu.getDeviceID()))
					{
						holder.label.setTextColor(context.getResources().getColor(R.color.bw_DeviceShow));
					}
					String puId ="("+info.szPUID+")";
					// replace removes every "PU_" occurrence, so szPUID "PU_1A2B" gives "(1A2B)".
					puId=puId.replace("PU_", "");
					// The user ID is shown only when the query-result map has an entry for this
					// PUID; otherwise userId stays empty.
					BVCU_Search_UAInfo uaInfo = BVCU_QueryCmdEvent.getUaInfoMap().get(info.szPUID);
					String userId = "";
					if(uaInfo != null)
					{
						userId = "("+uaInfo.szUserID+")";
					}
					holder.label.setText(Utils.changeTextColor(new String[]{"", "","#9e9e9e" }, node.getName(),userId, puId));
				}else{
					holder.label.setText(node.getName());
				}
			}
		}


		return convertView;
	}

	private class ViewHolder
	{
		private ImageView icon;
		private ImageView groupIcon;
		private TextView label;
	}

}
