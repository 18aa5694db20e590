/*
 * Supplies the four tabs of the special group screen: members, conversation, preview and map. The
 * members fragment is cached, and it is registered with the activity every time it is returned, so
 * the activity and other fragments reach the same instance. The other three pages get a new
 * fragment instance on each getItem call.
 */
package com.mivibex.view.specialGroupView;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivibex.mcu.R;
import com.mivibex.mcu.SpecialGroupActivity;

public class SpecialGroupPagerAdapter extends FragmentPagerAdapter {
	private static final int PAGE_COUNT = 4;
	/**
	 * Filled in the constructor from string resources; each index matches its page position, so
	 * getPageTitle only accepts positions 0 to 3.
	 */
	private String[] titles = new String[PAGE_COUNT];
	private SpecialGroupUserFragment userFragment = null;
	private SpecialGroupActivity activity;

	public SpecialGroupPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		activity = (SpecialGroupActivity) context;

		titles[0] = activity.getString(R.string.Member);
		titles[1] = activity.getString(R.string.Conversation);
		titles[2] = activity.getString(R.string.Preview);
		titles[3] = activity.getString(R.string.Map);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			// Cached so that the fragment shown in the pager and the one held by the activity are
			// the same object.
			if (userFragment == null) {
				userFragment = SpecialGroupUserFragment.newInstance();
			}
			activity.setUserFragment(userFragment);
			return userFragment;
		case 1:
			return SpecialGroupConversationFragment.newInstance();
		case 2:
			return SpecialGroupVideoFragment.newInstance();
		case 3:
			return SpecialGroupMapFragment.newInstance();
		// The pager only asks for positions below getCount, so this branch runs only for direct
		// calls with other positions, which also get the members fragment.
		default:
			if (userFragment == null) {
				userFragment = SpecialGroupUserFragment.newInstance();
			}
			activity.setUserFragment(userFragment);
			return userFragment;
		}

	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
