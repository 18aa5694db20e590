/*
 * Binds a two-level list in which each group row shows the group name and an enter button, and
 * each child row shows one member with a checkbox. The enter button is visible only for groups
 * where isWithMe is true, and a tap on it goes to the listener set through
 * setOnEnterGroupClickListener. A tap on a checkbox updates the member entity's flag and the
 * activity's shared checked list, then asks the user fragment to refresh its toolbar.
 */
package com.mivibex.view.specialGroupView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.mivibex.conf.IMControl;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SpecialGroupActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.recyclerViewLevelTwo.BaseRecyclerViewAdapter;
import com.mivibex.view.recyclerViewLevelTwo.RecyclerViewData;

import java.util.List;

public class SpecialGroupUserAdapter extends
		BaseRecyclerViewAdapter<SpecialGroupEntity, SpecialGroupUserEntity, SpecialGroupUserViewHolder> {

	private LayoutInflater mInflater;
	private SpecialGroupActivity activity;
	private MCUApplication mcu;
	private OnEnterGroupClickListener enterGroupClickListener;

	public SpecialGroupUserAdapter(Context mContext,
			List<RecyclerViewData> mData) {
		super(mContext, mData);
		mInflater = LayoutInflater.from(mContext);
		// The context must be a SpecialGroupActivity, because child clicks write to its checked
		// list and user fragment.
		activity = (SpecialGroupActivity) mContext;
		mcu = (MCUApplication) activity.getApplicationContext();
	}

	@Override
	public View getGroupView(ViewGroup mParent) {
		return mInflater.inflate(R.layout.special_group_user_recycler_group_view,
				mParent, false);
	}

	@Override
	public View getChildView(ViewGroup mParent) {
		return mInflater.inflate(R.layout.special_group_user_recycler_child_view,
				mParent, false);
	}

	@Override
	public SpecialGroupUserViewHolder createRealViewHolder(Context mContext, View view, int viewType) {
		return new SpecialGroupUserViewHolder(mContext, view, viewType);
	}

	@Override
	public void onBindGroupHolder(SpecialGroupUserViewHolder holder,
			int groupPosition, final int position, final SpecialGroupEntity groupData) {
		holder.groupTitleTV.setText(groupData.getBaseInfo().szName);
		// Visibility is set in both branches because recycled holders keep whatever state their
		// previous row left.
		if(groupData.isWithMe()){
			holder.enterGroupBtn.setVisibility(View.VISIBLE);
		}else{
			holder.enterGroupBtn.setVisibility(View.GONE);
		}
		// A new listener is attached on each bind so it captures this row's position and
		// groupData; if no listener has been set, the tap is ignored.
		holder.enterGroupBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(enterGroupClickListener!=null){
					enterGroupClickListener.onClick(position,groupData);
				}
			}
		});

	}

	@Override
	public void onBindChildpHolder(SpecialGroupUserViewHolder holder,
			int groupPosition, int positionInGroup, int position, 
			final SpecialGroupUserEntity childData) {
		String name = "";
		// The alias is shown in brackets only when it is non-empty, for example user name "u1"
		// with alias "Lead" gives "u1[Lead]", and the Me string is then appended in parentheses
		// for the current user.
		if(childData.getpInfo().szAliasName!=null&&!childData.getpInfo().szAliasName.equals("")){
			name = childData.getpInfo().szUserName+"["+childData.getpInfo().szAliasName+"]";
		}else{
			name = childData.getpInfo().szUserName;
		}
		if(IMControl.isMe(childData.getpInfo())){
			name+=" ("+activity.getString(R.string.Me)+")";
		}
		holder.childTitleTV.setText(name);
		// A status of 0 greys the name; any other status uses the main button colour.
		if(childData.getpInfo().iStatus==0){
			holder.childTitleTV.setTextColor(activity.getResources().getColor(R.color.bw_DrakGrey));
		}else{
			holder.childTitleTV.setTextColor(activity.getResources().getColor(R.color.bw_main_button_bg));
		}
		// Set explicitly from the entity so a recycled checkbox cannot show the previous row's
		// state.
		if(childData.isChecked()){
			holder.childCheckBox.setChecked(true);
		}else{
			holder.childCheckBox.setChecked(false);
		}
		holder.childCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click has already toggled the box, so this is the new state, which is then
				// stored in the entity and mirrored in the activity's checked list.
				boolean checked = ((CheckBox) v).isChecked();
				childData.setChecked(checked);
				if(checked){
					activity.getUserCheckedList().add(childData);
				}else{
					activity.getUserCheckedList().remove(childData);
				}
				// The toolbar is refreshed after every change so it reflects the current contents
				// of the checked list.
				activity.getUserFragment().showToolBarLayout();
			}
		});
	}
	
	public void setOnEnterGroupClickListener(OnEnterGroupClickListener enterGroupClickListener) {
		this.enterGroupClickListener = enterGroupClickListener;
	}

	public interface OnEnterGroupClickListener{
		void onClick(int position,SpecialGroupEntity groupData);
	}

}
