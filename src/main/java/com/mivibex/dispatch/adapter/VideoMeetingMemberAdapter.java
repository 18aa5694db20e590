/*
 * Binds conference participants held in UserEntity objects to RecyclerView rows, showing a name
 * colored by status, an identity label, video and audio images, and a selection image that only
 * admins see. Tapping the check layout flips the entity's selection flag and its image at once and
 * then reports the position; tapping the more image only reports the position. selectAll sets
 * every flag and rebinds all rows, and the list and listener are used by reference.
 */
package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.R;

import java.util.ArrayList;

public class VideoMeetingMemberAdapter extends RecyclerView.Adapter<VideoMeetingMemberAdapter.ViewHolder>{

	private Context context; 
	private LayoutInflater mInflater;
	/**
	 * Holds only the holder most recently created; binding uses the holder passed in.
	 */
	private ViewHolder viewHolder;
	private ArrayList<UserEntity> list;
	private OnItemClickListener listener;
	private RecyclerView recyclerView;
	private final String TAG = "VideoMeetingMemberAdapter";
	/**
	 * Read on each bind to show or hide the check image, so after setAdmin the rows change only
	 * once they are bound again.
	 */
	private boolean isAdmin = false;
	
	public VideoMeetingMemberAdapter(Context context, ArrayList<UserEntity> list, OnItemClickListener listener, RecyclerView recyclerView) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.listener = listener;
		this.recyclerView = recyclerView;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.meeting_member_layout, parent, false);
		viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Log.i(TAG, "onBindViewHolder:"+position);
		// An entity without participator info leaves the holder's views as they were.
		BVCU_Conf_Participator_Info pInfo = list.get(position).getpInfo();
		if (pInfo == null) {
			return;
		}
		if (list.get(position).isSelectVideoMeeting()) {
			holder.checkImage.setImageDrawable(context.getDrawable((R.drawable.meeting_member_check)));
		} else {
			holder.checkImage.setImageDrawable(context.getDrawable(R.drawable.meeting_member_not_check));
		}
		String userName = pInfo.szUserName;
		String showName = "";
		// 成员名为空时显示用户名
		if (!TextUtils.isEmpty(pInfo.szMemberName)) {
			showName = pInfo.szMemberName;
		} else {
			showName = userName;
		}
		holder.userNameTV.setText(showName);
		//如果不在线显示灰色
		if (pInfo.iStatus == 0) {
			holder.userNameTV.setTextColor(context.getResources().getColor(R.color.bw_main_detail_bg));
		} else {	
			//如果在线
			//如果可以说话
			if (pInfo.iStatus == 3 || pInfo.iStatus == 2) {
				holder.userNameTV.setTextColor(context.getResources().getColor(R.color.bw_DeviceShow));
			} else {
				holder.userNameTV.setTextColor(context.getResources().getColor(R.color.bw_blue));
			}
		}
		
		// Up to three labels are joined by "、" and wrapped in parentheses, e.g. the user's own
		// admin entry that is also speaker gives "(我、管理员、主讲人)"; with no label the text is cleared.
		String identity = "";
		
		if (IMControl.isMe(pInfo)) {
			identity += ("我");
		}
		// Bit 0 of the value Utils.lowOrder returns for iPower adds the admin label.
		if ((Utils.lowOrder(pInfo.iPower) & 1) == 1) {
			if (!TextUtils.isEmpty(identity)) {
				identity += "、" + "管理员";
			} else {
				identity += "管理员";
			}
		}
		if (list.get(position).isSpeaker()) {
			if (!TextUtils.isEmpty(identity)) {
				identity += "、" + "主讲人";
			} else {
				identity += "主讲人";
			}
		}
		if (!TextUtils.isEmpty(identity)) {
			holder.identityTV.setText("(" + identity + ")");
		} else {
			holder.identityTV.setText("");
		}
		
		// Any non-empty szVideoID shows the video image, otherwise the closed-video image.
		if (!TextUtils.isEmpty(pInfo.szVideoID)) {
			holder.videoStatusImage.setImageDrawable(context.getDrawable(R.drawable.video_preview_video));
		} else {
			holder.videoStatusImage.setImageDrawable(context.getDrawable(R.drawable.meeting_video_close));
		}
		// Only iStatus 3 shows the audio image; every other status shows the closed microphone.
		if (list.get(position).getpInfo().iStatus == 3) {
			holder.audioStatusImage.setImageDrawable(context.getDrawable(R.drawable.video_preview_audio));
		} else {
			holder.audioStatusImage.setImageDrawable(context.getDrawable(R.drawable.meeting_mic_close));
		}
		
		if (isAdmin) {
			holder.checkImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkImage.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// Logs on every call, and RecyclerView calls this often.
		Log.i(TAG, "getItemCount=" + list.size());
		return list.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private View view;
		private LinearLayout checkLayout;
		private ImageView checkImage;
		private TextView userNameTV;
		private TextView identityTV;
		private ImageView videoStatusImage;
		private ImageView audioStatusImage;
		private ImageView seetingImageView;
		
		public ViewHolder(View view) {
			super(view);
			this.view = view;
			checkLayout = (LinearLayout) this.view.findViewById(R.id.meeting_member_check_layout);
			checkImage = (ImageView) this.view.findViewById(R.id.meeting_member_check_image);
			userNameTV = (TextView) this.view.findViewById(R.id.meeting_member_name_text);
			identityTV = (TextView) this.view.findViewById(R.id.meeting_member_identity_text);
			videoStatusImage = (ImageView) this.view.findViewById(R.id.meeting_member_video_status_image);
			audioStatusImage = (ImageView) this.view.findViewById(R.id.meeting_member_video_audio_image);
			seetingImageView = (ImageView) this.view.findViewById(R.id.meeting_member_more_image);
			
			checkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// getAdapterPosition returns NO_POSITION while an update is pending, in
						// which case the click is ignored.
						int pos = getAdapterPosition();
						if (pos != RecyclerView.NO_POSITION) {
							UserEntity userEntity = list.get(pos);
							// The image is switched to the state the flag is about to take, then
							// the flag is toggled, so the listener sees the new value at that
							// position.
							if (userEntity.isSelectVideoMeeting()) {
								checkImage.setImageDrawable(context.getDrawable(R.drawable.meeting_member_not_check));
							} else {
								checkImage.setImageDrawable(context.getDrawable(R.drawable.meeting_member_check));
							}
							userEntity.setSelectVideoMeeting(!userEntity.isSelectVideoMeeting());
							listener.onCheckClick(pos);
						}
					}
				}
			});
			
			seetingImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						int pos = getAdapterPosition();
						if (pos != RecyclerView.NO_POSITION) {
							listener.onSetClick(pos);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Sets the flag on every entity and then rebinds all rows, which redraws each check image from
	 * its flag.
	 */
	public void selectAll(boolean isSelect) {
		for (UserEntity user : list) {
			user.setSelectVideoMeeting(isSelect);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * pos is the adapter position of the clicked row, an index into the list given to the
	 * constructor.
	 */
	public interface OnItemClickListener {
		public void onCheckClick(int pos);
		public void onSetClick(int pos);
	}
	
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
}
