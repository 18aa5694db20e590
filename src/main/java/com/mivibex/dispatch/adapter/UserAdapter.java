/*
 * Builds the rows of a user list from UserEntity objects: each row shows either a round icon with
 * the user's name or a device image, plus a name, a check box, a talk-state image, a group image
 * and, for some online devices, a nested list of channels. getView reuses a ViewHolder kept in the
 * row's tag, and each holder owns its own channel list and EventSourceChannelAdapter, which are
 * refilled from the application session when showChannel is set. The setters only store flags and
 * the channel click listener, which later getView calls and clicks read, so rows already on screen
 * change only after the list is redrawn.
 */
package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.adapter.EventSourceChannelAdapter;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.CircleIconViews;

import java.util.ArrayList;

/**
 * Rows show users from the list; each row has its own channel adapter and channel list.
 */
public class UserAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	/**
	 * The constructor replaces this empty list with the caller's own list, so the caller's later
	 * changes show after notifyDataSetChanged; getCount reports 0 when the list is null.
	 */
	private ArrayList<UserEntity> list = new ArrayList<>();
	/**
	 * When false, every check box is GONE whatever the entity; when true, each row's own rule
	 * decides.
	 */
	private boolean checkBoxVisible = true;
	/**
	 * Read for the server user name, the applier ID and the session's channel info; the
	 * constructor casts the application context, so it must be an MCUApplication or the cast
	 * throws ClassCastException.
	 */
	private MCUApplication mcu;
	private boolean inGroupVidible = false;
	/**
	 * Turns on the nested channel area, but only for online rows whose ID contains "PU_".
	 */
	private boolean showChannel = false;
	private OnChannelClickListener onChannelClickListener;
	
	public UserAdapter(Context context,
			ArrayList<UserEntity> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mcu = (MCUApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		if (null == list)
			return 0;
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserEntity entity = list.get(position);
		if (null == convertView) {

			convertView = mInflater.inflate(
					R.layout.item_list_view_user,
					null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.user_list_view_item_image);
			holder.headIcon = (CircleIconViews) convertView.findViewById(R.id.user_list_view_item_head_icon);

			holder.textView = (TextView) convertView
					.findViewById(R.id.user_list_view_item_text);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.user_list_view_item_check_box);
			holder.talkImageView = (ImageView) convertView
					.findViewById(R.id.user_list_view_item_image_talk);
			holder.viewMe = convertView.findViewById(R.id.user_list_view_me);
			holder.inGroupImageView = (ImageView) convertView.findViewById(R.id.user_list_view_item_in_group_image);
			holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.user_list_view_item_more_layout);
			holder.channelListView = (ListView) convertView.findViewById(R.id.user_list_view_item_more_channel_list_view);
			// Each newly inflated row gets its own adapter bound to its holder's list, so
			// refilling one row's channels leaves other rows untouched.
			holder.channelAdapter = new EventSourceChannelAdapter(context, holder.channelList);
			holder.channelListView.setAdapter(holder.channelAdapter);
			// Registered once per inflated row, but the listener field is read at click time, so a
			// listener set later still takes effect.
			holder.channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (null != onChannelClickListener) {
						// The position indexes this row's own channel list.
						onChannelClickListener.onClick((BVCU_PUOneChannelInfo) parent.getItemAtPosition(position), position);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entity returns the row as last bound, with none of its views rebound.
		if(null == entity)return convertView;
		{
			// Levels 1 to 6 and every other level get the same result: an online-colored head icon
			// with the name, 10dp left margins on both icons and a transparent row background.
			switch (entity.getLevel()) { // 具有广播和控制权限
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					holder.headIcon.setBgColor_S(context.getResources().getColor(R.color.bw_head_online))
							.setText_S(entity.getName()).setFontColor_S(context.getResources().getColor(R.color.bw_white));
					Utils.setViewMargin(holder.headIcon, BVCommonUtils.dip2px(context, 10), 0, 0, 0);
					Utils.setViewMargin(holder.imageView, BVCommonUtils.dip2px(context, 10), 0, 0, 0);
					convertView.setBackgroundColor(Color.TRANSPARENT);
					break;
				default:
					holder.headIcon.setBgColor_S(context.getResources().getColor(R.color.bw_head_online))
							.setText_S(entity.getName()).setFontColor_S(context.getResources().getColor(R.color.bw_white));
					Utils.setViewMargin(holder.headIcon, BVCommonUtils.dip2px(context, 10), 0, 0, 0);
					Utils.setViewMargin(holder.imageView, BVCommonUtils.dip2px(context, 10), 0, 0, 0);
					convertView.setBackgroundColor(Color.TRANSPARENT);
					break;
			}
		}
		// A null online value replaces the color set just above with the offline color.
		if (entity.getUserOnline() == null) {
			holder.headIcon.setBgColor_S(context.getResources().getColor(R.color.bw_head_offline))
					.setText_S(entity.getName()).setFontColor_S(context.getResources().getColor(R.color.bw_white));
		}
		// A null or empty display name falls back to the plain name.
		if (entity.getDisplayName() != null
				&& !entity.getDisplayName().equals("")) {
			holder.textView.setText(entity.getDisplayName());
		} else {
			holder.textView.setText(entity.getName());
		}
		// 节点不显示checkbox
		if (entity.getName().equals(mcu.getServerParam().szUserName)
				|| entity.isNode()) {
			// INVISIBLE keeps the box's layout space, unlike the GONE used further down when
			// checkBoxVisible is false.
			holder.checkBox.setVisibility(View.INVISIBLE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		// The checked state is written on every bind because rows are reused; otherwise a recycled
		// row would keep the previous user's tick.
		if (entity.isSelect()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		// This runs after the per-row visibility rule, so a false flag hides the box even for rows
		// that would show it.
		if (!checkBoxVisible) {
			holder.checkBox.setVisibility(View.GONE);
		}
		// Without participator info the row keeps the name icon, hides the device image, channel
		// area and group image, clears the own-user mark and returns before the talk, color and
		// group steps.
		if (null == entity || null == entity.getpInfo()) {
			holder.imageView.setVisibility(View.GONE);
			holder.headIcon.setVisibility(View.VISIBLE);
			holder.moreLayout.setVisibility(View.GONE);
			holder.viewMe.setBackgroundColor(Color.TRANSPARENT);
			holder.inGroupImageView.setVisibility(View.GONE);
			return convertView;
		}

		if (null != entity.getpInfo().szID) {
			if (entity.getpInfo().iStatus == 0) {// 离线色
				// An ID containing "PU_" shows the device image in place of the head icon; any
				// other ID shows the head icon, whose color comes from iStatus, e.g. iStatus 0
				// gives the offline color.
				if (entity.getpInfo().szID.contains("PU_")) {
					holder.imageView.setVisibility(View.VISIBLE);
					holder.headIcon.setVisibility(View.GONE);
					holder.imageView.setImageResource(R.drawable.device_offline);
				} else {
					holder.imageView.setVisibility(View.GONE);
					holder.headIcon.setVisibility(View.VISIBLE);
					holder.headIcon.setBgColor_S(context.getResources().getColor(R.color.bw_head_offline))
							.setText_S(entity.getName()).setFontColor_S(context.getResources().getColor(R.color.bw_white));
				}
			} else {
				if (entity.getpInfo().szID.contains("PU_")) {
					holder.imageView.setVisibility(View.VISIBLE);
					holder.headIcon.setVisibility(View.GONE);
					holder.imageView.setImageResource(R.drawable.device_online);
				} else {
					holder.imageView.setVisibility(View.GONE);
					holder.headIcon.setVisibility(View.VISIBLE);
					holder.headIcon.setBgColor_S(context.getResources().getColor(R.color.bw_head_online))
							.setText_S(entity.getName()).setFontColor_S(context.getResources().getColor(R.color.bw_white));
				}
			}
			
			// All three must hold: showChannel set, a "PU_" ID and a nonzero iStatus; any other
			// row hides the channel area.
			if (showChannel && entity.getpInfo().szID.contains("PU_") && entity.getpInfo().iStatus != 0) {
				holder.moreLayout.setVisibility(View.VISIBLE);
				BVCU_PUChannelInfo pInfo = mcu.getSession().findPUChannelInfo(entity.getpInfo().szID);
				// When the session has no channel info, the area is hidden.
				if (pInfo != null) {
					// Cleared before refilling so that channels of a PU previously bound to this
					// reused row do not remain.
					holder.channelList.clear();
					for (BVCU_PUOneChannelInfo oneChannelInfo : pInfo.pChannel) {
						// Only indexes from 0 to 0xFFFF (65535) are kept, e.g. an index of -1 or
						// 65536 is dropped.
						if (oneChannelInfo.iChannelIndex >= 0 && oneChannelInfo.iChannelIndex <= 0xFFFF) {
							holder.channelList.add(oneChannelInfo);
						}
					}
					holder.channelAdapter.notifyDataSetChanged();
				} else {
					holder.moreLayout.setVisibility(View.GONE);
				}
			} else {
				holder.moreLayout.setVisibility(View.GONE);
			}
		}
		
		// Only the values 8 and 12 set a talk icon here; other values clear the image.
		if (entity.getpInfo().iAllowedMediaDir == 8) {// 禁言
			holder.talkImageView.setImageResource(R.drawable.dispatch_talk_ban_image);
		} else if (entity.getpInfo().iAllowedMediaDir == 12) {// 不能发言
			holder.talkImageView.setImageResource(R.drawable.dispatch_talk_not_speak_image);
		} else {
			holder.talkImageView.setImageDrawable(null);
		}
		// Runs after the checks above, so iStatus 3 replaces whichever image they set, e.g.
		// iAllowedMediaDir 8 together with iStatus 3 shows the speaking image.
		if (entity.getpInfo().iStatus == 3) {// 发言中
			holder.talkImageView.setImageResource(R.drawable.dispatch_talk_speak_image);
		}
		// 具有广播权限 字体颜色变红
		if ((Utils.lowOrder(entity.getpInfo().iPower) & 1) == 1) {
			holder.textView.setTextColor(Color.RED);
		} else {
			holder.textView.setTextColor(Color.BLACK);
		}
		//自己在用户列表上显示一个标识，用于区分
		if(entity.getpInfo().szUserName.equals(mcu.getServerParam().szUserName) && entity.getpInfo().iApplierID == mcu.getApplierID()){
			holder.viewMe.setBackgroundColor(context.getResources().getColor(R.color.bw_main_button_bg));
		}else{
			holder.viewMe.setBackgroundColor(Color.TRANSPARENT);
		}
		// The group image is made visible for every row with participator info, showing the inside
		// image for iStatus 2 or 3 and the outside image for any other value.
		holder.inGroupImageView.setVisibility(View.VISIBLE);
		if(entity.getpInfo().iStatus == 2 || entity.getpInfo().iStatus == 3){
			holder.inGroupImageView.setImageResource(R.drawable.dispatch_user_list_inside_image);//本群
		}else{
			holder.inGroupImageView.setImageResource(R.drawable.dispatch_user_list_outside_image);//外群
		}
		// 是否等待应答
		if(entity.isPendingResponse()){
			if (entity.getUserOnline() == null) {
				holder.headIcon.setBgColor_S(context.getResources().getColor(R.color.bw_head_offline))
						.setText_S(context.getString(R.string.Dispatch_waiting_for_response)).setFontColor_S(context.getResources().getColor(R.color.bw_white));
			} else {
				holder.headIcon.setBgColor_S(context.getResources().getColor(R.color.bw_head_online))
						.setText_S(context.getString(R.string.Dispatch_waiting_for_response)).setFontColor_S(context.getResources().getColor(R.color.bw_white));
			}
			holder.talkImageView.setImageResource(R.drawable.dispatch_talk_not_speak_image);
		}
		return convertView;
	}

	private class ViewHolder {
		private CircleIconViews headIcon;
		private ImageView imageView;
		private LinearLayout moreLayout;
		private ListView channelListView;
		// Holds the channels of the online PU last bound to this row and is refilled on each such
		// bind.
		private ArrayList<BVCU_PUOneChannelInfo> channelList = new ArrayList<BVCU_PUOneChannelInfo>();
		private EventSourceChannelAdapter channelAdapter;

		private TextView textView;
		private CheckBox checkBox;
		private ImageView talkImageView;
		// 标识当前用户
		private View viewMe;
		private ImageView inGroupImageView;
	}

	/**
	 * Read on the next getView; call notifyDataSetChanged for rows already shown to change.
	 */
	public void setCheckBoxVisible(boolean visible) {
		checkBoxVisible = visible;
	}
	
	public void setInGroupVisible(boolean visible) {
		inGroupVidible = visible;
	}
	
	/**
	 * channelInfo is the clicked entry of one row's channel list and position is its index within
	 * that list.
	 */
	public interface OnChannelClickListener {
		public void onClick(BVCU_PUOneChannelInfo channelInfo, int position);
	}
	
	public void setOnChannelClickListener(OnChannelClickListener listener) {
		onChannelClickListener = listener;
	}
	
	/**
	 * Like the check box flag, this applies only to rows bound after the call.
	 */
	public void setShowChannel(boolean isShow) {
		showChannel = isShow;
	}
}
