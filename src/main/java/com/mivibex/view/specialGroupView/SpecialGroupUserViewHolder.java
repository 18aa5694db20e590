/*
 * Holds the views of both the group row and the member row, since the same holder class is built
 * for either layout. Views that are not in the inflated layout come back null from findViewById,
 * so the adapter touches only group fields when binding a group and only child fields when binding
 * a member. The two overrides give the base class the id of each row's root layout.
 */
package com.mivibex.view.specialGroupView;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.mcu.R;
import com.mivibex.view.recyclerViewLevelTwo.BaseViewHolder;

public class SpecialGroupUserViewHolder extends BaseViewHolder {
	public TextView  groupTitleTV;
	public ImageButton enterGroupBtn;
	public ImageView groupExpandImage;
	public TextView  childTitleTV;
	public CheckBox childCheckBox;
	public SpecialGroupUserViewHolder(Context context, View itemView,
			int viewType) {
		super(context, itemView, viewType);
		View view = itemView;
		groupTitleTV = (TextView)view.findViewById(R.id.special_group_user_recycler_group_view_title);
		enterGroupBtn = (ImageButton)view.findViewById(R.id.special_group_user_recycler_group_view_iBtn);
		groupExpandImage = (ImageView)view.findViewById(R.id.special_group_user_recycler_group_view_image);
		childTitleTV = (TextView)view.findViewById(R.id.special_group_user_recycler_child_view_title);
		childCheckBox = (CheckBox)view.findViewById(R.id.special_group_user_recycler_child_view_check_box);
	}

	@Override
	public int getChildViewResId() {
		return R.id.special_group_user_recycler_child_view_layout;
	}

	@Override
	public int getGroupViewResId() {
		return R.id.special_group_user_recycler_group_view_layout;
	}

}
