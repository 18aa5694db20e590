/*
 * Backs an alphabetical contact ListView. Each row shows a name, a letter header on the first row
 * of its letter group, and either a selection checkbox or call and message buttons, depending on
 * showCheckBox. Row views are recycled through ViewHolder tags. The holder of the row being bound
 * is kept in a field that showCheckBoxAction reads, so that helper only works inside getView.
 * Checkbox clicks are forwarded by position to the registered listener, while button clicks start
 * a video or audio call or open a message screen through the application object.
 */
package com.mivibex.dispatch.view.sortlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_AVCALL_CODE;
import com.mivibex.adapter.BVCU_IM_AVCall;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;
	/**
	 * Holder of the row most recently bound by getView; showCheckBoxAction reads it, so it only
	 * points at the right row during a getView call.
	 */
	private ViewHolder viewHolder = null;
	private boolean showCheckBox = true; // 是否显示选择框

	private MCUApplication mcu;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		// The context's application object must be an MCUApplication or this cast throws
		// ClassCastException; it supplies login state, the own user name and the applier ID used
		// below.
		mcu = ((MCUApplication) mContext.getApplicationContext());
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 *
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		// Stores the given list reference and redraws; headers appear only on the first row of
		// each letter, so the list must already be grouped by letter to read correctly.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		final SortModel mContent = list.get(position);
		// A null view means no recycled row is available, so one is inflated and its child views
		// cached in a ViewHolder tag; otherwise the cached lookups are reused.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.dispatch_sort_listitem, null);
			viewHolder.tvTitle = (TextView) view
					.findViewById(R.id.tv_user_item_name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.checkBox = (CheckBox) view
					.findViewById(R.id.dispatch_sort_list_item_image_view);

			viewHolder.videoCall = (TextView) view.findViewById(R.id.dispatch_sort_list_item_video_call);
			viewHolder.audioCall = (TextView) view.findViewById(R.id.dispatch_sort_list_item_audio_call);

			viewHolder.sendMessage = (TextView) view.findViewById(R.id.dispatch_sort_list_item_send_message);

			viewHolder.bottomLayout = (LinearLayout) view.findViewById(R.id.dispatch_sort_list_item_bottom_layout);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: sort letters "B","B","C" give sections 66, 66 and 67; positions 0 and 2 are
			// the first occurrences and show a header, position 1 hides it.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		// CheckBox 点击事件回调
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one registered after binding still gets
				// clicks; position is the final parameter captured when this row was bound.
				if (oSortAdapterCheckedChangeListener != null) {
					oSortAdapterCheckedChangeListener
							.onCheckedChanged(position);
				}
			}
		});

		// Same element as mContent; its checked flag is reapplied on every bind because a recycled
		// view keeps the previous row's state.
		SortModel user = list.get(position);
		viewHolder.checkBox.setChecked(user.isChecked());
		viewHolder.tvTitle.setText(user.getName());

		// 判断是自己不显示复选框
		if (user.getUserName().equals(mcu.getServerParam().szUserName)) {
			// Own row: the checkbox is hidden when exactly one online session exists for this user
			// name, and the name gets the localized Me suffix.
			List<BVCU_UCFG_User_Online> onlines = UserObserver
					.getUserOnlineListForUserName(user.getUserName());
			if (onlines.size() == 1)
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
			viewHolder.tvTitle.setText(user.getName() + " ("
					+ mContext.getString(R.string.Me) + ")");
			if (!showCheckBox)
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
		} else {
			// Other users' rows follow showCheckBox directly; this relies on viewHolder having
			// been set earlier in this call.
			showCheckBoxAction();
		}

		// 显示按钮
		if (showCheckBox) {
			// Selection mode hides the call and message buttons; otherwise they show only for an
			// online user whose applier ID differs from this client's.
			viewHolder.bottomLayout.setVisibility(View.GONE);
		} else {
			BVCU_UCFG_User_Online item = UserObserver
					.getUserOnlineForUserName(user.getUserName());
			// 判断是自己则不显示按钮
			if (item != null && item.iApplierID != mcu.getApplierID()) {
				viewHolder.bottomLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.bottomLayout.setVisibility(View.GONE);
			}
			// Listeners are reattached on every bind so a recycled row calls the user it now
			// shows; 0 requests video and 1 audio in handlerBottomLayoutCall.
			viewHolder.videoCall.setOnClickListener(
					(v) -> { handlerBottomLayoutCall(user.getUserName(), 0);
			});
			viewHolder.audioCall.setOnClickListener(
					(v) -> { handlerBottomLayoutCall(user.getUserName(), 1);

			});

			viewHolder.sendMessage.setOnClickListener(
					(v) -> { handlerBottomLayoutMessage(user.getUserName());

			});

		}

		return view;
	}

	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		CheckBox checkBox;

		LinearLayout bottomLayout;
		TextView videoCall;
		TextView audioCall;
		TextView sendMessage;
	}

	/**
	 * CheckBox 点击事件回调，响应ListView中CheckBox的点击事件
	 *
	 */
	public interface OnSortAdapterCheckedChangeListener {
		public abstract void onCheckedChanged(int position);
	}

	private OnSortAdapterCheckedChangeListener oSortAdapterCheckedChangeListener;

	public void setOnSortAdapterCheckedChangeListener(
			OnSortAdapterCheckedChangeListener oSortAdapterCheckedChangeListener) {
		this.oSortAdapterCheckedChangeListener = oSortAdapterCheckedChangeListener;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// An empty list yields section 0 without indexing; otherwise the section is the char code
		// of the first sort letter, e.g. "A" gives 65.
		if (list.size() == 0)
			return 0;
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// Linear scan that returns the first index whose uppercased first sort letter equals
		// section, or -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 *
	 */
	@SuppressLint("DefaultLocale")
	public String getAlpha(String str) {
		// Trims, takes the first character and uppercases it: "  bob" gives "B", while a digit or
		// Chinese character gives "#"; an empty or all-blank string makes substring throw
		// StringIndexOutOfBoundsException.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}

	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 *
	 * @param visible 是否显示选择框
	 */
	public void setShowCheckBox(boolean visible) {
		// Only takes effect when rows are next bound, so callers need notifyDataSetChanged to
		// update rows already on screen.
		this.showCheckBox = visible;
	}

	/**
	 * CheckBox显示控制
	 */
	private void showCheckBoxAction() {
		if (showCheckBox) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 0 视频 1 音频
	 */
	private void handlerBottomLayoutCall(String userName, int callType) {
		// Guards run in order: empty user name, then login, then online status, each returning
		// early, the last two after showing a toast.
		if (TextUtils.isEmpty(userName))
			return;
		if (!mcu.getMcuShareDate().isLogin()) {
			ToastUtils.showToast(mcu, mcu.getString(R.string.Please_login_first));
			return;
		}
		BVCU_UCFG_User_Online onlineItem = UserObserver.getUserOnlineForUserName(userName);

		if (onlineItem == null) {
			ToastUtils.showToast(mcu, mcu.getString(R.string.NotOnline));
			return;
		}

		// The callee's ID goes into the call request and the device ID into the popup entity; the
		// popup title falls back to the raw ID when no user name is known for it.
		String sUserId = onlineItem.sUserId;
		String szDevID = onlineItem.szDevID;

		String userNameForID = UserObserver.getUserNameForID(sUserId);
		if (TextUtils.isEmpty(userNameForID)) {
			userNameForID = sUserId;
		}

		int mMediaDir = 0;
		HandleCmdEntity entity = new HandleCmdEntity();
		// Call type picks the stream direction and popup type: 0 gives 15 and 106, 1 gives 12 and
		// 108; any other value leaves direction 0 and sets no popup type.
		if (callType == 0) {
			mMediaDir = 15;
			entity.setPopupType(106);
		} else if (callType == 1) {
			mMediaDir = 12;
			entity.setPopupType(108);
		}

		BVCU_IM_AVCall oAVCallInfo = new BVCU_IM_AVCall();
		// The call ID joins the literal prefix, this device's ID and the current millisecond time;
		// it is sent with the request and reused in the popup so both refer to the same call.
		oAVCallInfo.szCallID = "callId" + mcu.getMcuShareDate().getDeviceID() + System.currentTimeMillis();
		oAVCallInfo.szID = "";
		oAVCallInfo.szUser = sUserId;  // 呼叫用户
		oAVCallInfo.iChannelIndex = 0;
		oAVCallInfo.iStreamDir = mMediaDir;
		oAVCallInfo.iCode = BVCU_AVCALL_CODE.BVCU_AVCALL_CODE_Call;
		IMControl.sendAVCallCmd(oAVCallInfo);

		entity.setCallID(oAVCallInfo.szCallID);
		entity.setNewAVCall(true);
		entity.setMediaDir(mMediaDir);
		entity.setID(szDevID);
		entity.setTitleStr(userNameForID);
		entity.setObject(sUserId);

		Intent intent = new Intent(mcu,
				PopupGroupActivity.class);
		// Starting an activity from the application context rather than from an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Gson gson = new Gson();

		entity.setDetailStr(mcu.getString(R.string.Connecting));
		// The popup receives the whole entity serialized to JSON under this key.
		intent.putExtra("PopupGroupAcvitity_data_key",
				gson.toJson(entity));
		mcu.startActivity(intent);

		mcu.getChatHandler().checkAddToConversationList(
				onlineItem.sUserId);
	}


	private void handlerBottomLayoutMessage(String userName) {
		// 判断自己是否已登录
		if (!mcu.getMcuShareDate().isLogin()) {
			ToastUtils.showToast(mcu, mcu.getString(R.string.Please_login_first));
			return;
		}
		if (TextUtils.isEmpty(userName))
			return;

		// Looks up a display name for the user name; the title is built as name(userName), and the
		// user name also serves as the conversation ID.
		String nameForID = UserObserver.getUserNameForID(userName);

		Intent intent = new Intent(mcu,
				NewMessageActivity.class);
		intent.putExtra("titleName", nameForID + "(" + userName + ")");
		intent.putExtra("confID", userName);
		intent.putExtra("sourceUserName", userName);
		mcu.startActivity(intent);
	}
}
