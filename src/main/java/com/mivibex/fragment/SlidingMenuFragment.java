/*
 * Shows the sliding side menu as a list built from the SlidingMenuList string array, and swaps the
 * main detail pane when an entry is chosen. At start the last chosen position is read from shared
 * preferences, defaulting to 0, and passed to selectMenuItem. That method marks the row, hides
 * every known fragment in one transaction, then shows or creates the fragment for that position.
 * It also records the position on the hosting activity and sets the action bar title.
 * Utils.isPortraitMainActivity decides which activity class is cast to, and a click that changes
 * the selection also scrolls the menu back to the content unless the activity reports bPad.
 */
package com.mivibex.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivibex.baidumap.FragmentCampusBaiduMap;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.Utils;
import com.mivibex.mcu.MainActivity;
import com.mivibex.mcu.MainActivityT6A;
import com.mivibex.mcu.R;
import com.mivibex.view.MenuAdapter;

public class SlidingMenuFragment extends Fragment {

	private String 					TAG = "SlidingMenuFragment";
	private Context					context;
	private ListView 				listView;
    private MenuAdapter				adapter;
    /**
     * Menu labels, indexed by position; selectMenuItem uses the same index for the action bar
     * title, so any selected position must be below tags.length.
     */
    private String[]				tags = null;
	
	private FragmentManager			fragmentManager;
	/**
	 * Reused for each selection change and set back to null right after commit.
	 */
	private FragmentTransaction		fragmentTransaction;
	   
	private ConfBroadcastReceiver   confBroadcastReceiver;
	
    /**
     * Panes created on demand; hideFragments hides whichever of these are non-null before a new
     * pane is shown.
     */
    private CurrentUserFragment 	userFragment;
	private DeviceListFragment 		deviceFragment;
	private FragmentCampusBaiduMap 	fragmentBaiduMap;
	private AuthFragment			authFragment;
	private ConfFragment			confFragment;
	private VideoPreviewFragment	videoPreviewFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.sliding_menu, null);
		listView = (ListView)view.findViewById(R.id.sliding_menu_list);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		context		= getActivity().getApplicationContext();
		tags		= getResources().getStringArray(R.array.SlidingMenuList);
        adapter		= new MenuAdapter(context, R.layout.sliding_menu_item ,R.id.sliding_menu_item_txt, tags);
        
        // Must be set before initSlidingMenu runs, because selectMenuItem begins its transaction
        // on this manager.
        fragmentManager = getFragmentManager();
        
        // The adapter has to be attached before initSlidingMenu, which marks the selected row on
        // it.
        listView.setAdapter(adapter);
		initSlidingMenu();

		listView.setOnItemClickListener(new mListItemClick());
		
		confBroadcastReceiver = new ConfBroadcastReceiver();
		// Registered against the activity; onDestroy unregisters from the same activity, so these
		// two calls must stay paired.
		MCUBroadCast.registerBoradcastReceiver("mcu_action_conf", 
				getActivity(), confBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(confBroadcastReceiver);
		super.onDestroy();
	}

	private void initSlidingMenu()
    {
   	 	// The position is stored as a string, and a missing key yields -1; a stored value that is
   	 	// not a number makes parseInt throw NumberFormatException.
   	 	int mCurrent = Integer.parseInt
		 (getActivity().getSharedPreferences(getString(R.string.MCUShareXML), Context.MODE_PRIVATE)
			 .getString(getString(R.string.Slidingkey), "-1"));
	    	
	    // First run: with no saved key, "0" is written so later starts restore the first entry,
	    // and position 0 is selected.
	    if(mCurrent == -1)
		{
			SharedPreferences mcuShared = getActivity().getSharedPreferences(getString(R.string.MCUShareXML),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor mcuEditor = mcuShared.edit();
			mcuEditor.putString(getString(R.string.Slidingkey), "0");
			mcuEditor.commit();
			
			mCurrent = 0;
		}
		
		selectMenuItem(mCurrent);
    }

	/**
	 * Returns true only when the position differs from the activity's mCurrent. Reselecting the
	 * current entry refreshes the highlight but changes no fragment and returns false, so the
	 * click handler does not scroll the menu.
	 */
	public boolean selectMenuItem(int mCurrent)
	{
		adapter.setSelectedPosition(mCurrent);
		adapter.notifyDataSetChanged();
		
		if(Utils.isPortraitMainActivity())	// T6A横竖屏切换
		{
			MainActivityT6A mainActivityT6A = (MainActivityT6A) getActivity();
			if(mCurrent != mainActivityT6A.mCurrent)
			{
				/* 获取Fragment事务管理器 */
				fragmentTransaction = fragmentManager.beginTransaction();
				// Everything is hidden first, so after commit only the fragment for this position
				// can be visible; for any position other than 0 the pane shows nothing.
				hideFragments(fragmentTransaction);
				
				switch (mCurrent) 
				{
					case 0:
					{
						// Created once and added to main_linear_detail; later selections of
						// position 0 only show the existing instance.
						if(videoPreviewFragment == null)
						{
							Log.i(TAG, "videoPreviewFragment------>null");
							videoPreviewFragment = new VideoPreviewFragment();
							fragmentTransaction.add(R.id.main_linear_detail, videoPreviewFragment);
						}
						else
						{
							Log.i(TAG, "videoPreviewFragment------>!null");
							fragmentTransaction.show(videoPreviewFragment);
						}
					}
					break;
	
					default:
					break;
				}
				
				// Recorded so the next call compares against this position.
				mainActivityT6A.mCurrent = mCurrent;
				fragmentTransaction.commit();
				fragmentTransaction = null;
				
				// Expects an ActionBarFragment in fragment_action_bar; its title comes from tags
				// at the same index.
				ActionBarFragment actionBarFragment = (ActionBarFragment) fragmentManager.findFragmentById(R.id.fragment_action_bar);
				actionBarFragment.setActionBarTitle(tags[mCurrent]);
				
				return true;
			}
		}
		else
		{
			// Same flow as the branch above, compared against MainActivity's mCurrent instead.
			MainActivity mainActivity = (MainActivity)getActivity();
			if(mCurrent != mainActivity.mCurrent)
			{
				/* 获取Fragment事务管理器 */
				fragmentTransaction = fragmentManager.beginTransaction();
				hideFragments(fragmentTransaction);
				
				switch (mCurrent) 
				{
					case 0:
						{
							if(videoPreviewFragment == null)
							{
								Log.i(TAG, "videoPreviewFragment------>null");
								videoPreviewFragment = new VideoPreviewFragment();
								fragmentTransaction.add(R.id.main_linear_detail, videoPreviewFragment);
							}
							else
							{
								Log.i(TAG, "videoPreviewFragment------>!null");
								fragmentTransaction.show(videoPreviewFragment);
							}
						}
						break;
				}
				
				mainActivity.mCurrent = mCurrent;
				fragmentTransaction.commit();
				fragmentTransaction = null;
				
				ActionBarFragment actionBarFragment = (ActionBarFragment) fragmentManager.findFragmentById(R.id.fragment_action_bar);
				actionBarFragment.setActionBarTitle(tags[mCurrent]);
				
				return true;
			}
		}
			
		return false;
	}
	
	/**
	 * The null checks skip panes that were never created.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) 
	{
		if (fragmentBaiduMap != null) 
		{
			fragmentTransaction.hide(fragmentBaiduMap);
		}
		if (userFragment != null) 
		{
			fragmentTransaction.hide(userFragment);
		}
		if (deviceFragment != null) 
		{
			fragmentTransaction.hide(deviceFragment);
		}
		if (videoPreviewFragment != null) 
		{
			fragmentTransaction.hide(videoPreviewFragment);
		}
		if (authFragment != null) 
		{
			fragmentTransaction.hide(authFragment);
		}
		if (confFragment != null) 
		{
			fragmentTransaction.hide(confFragment);
		}
	}
			
	private class mListItemClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			// The menu scrolls back to the content only when the selection really changed and the
			// activity is not flagged bPad.
			if(selectMenuItem(position))
			{
				if(Utils.isPortraitMainActivity())	// T6A横竖屏切换
				{
					MainActivityT6A mainActivityT6A = (MainActivityT6A) getActivity();
					if(!mainActivityT6A.bPad)
					{
						mainActivityT6A.slidingMenuTool.scrollToContent();
					}
				}
				else
				{
					MainActivity mainActivity = (MainActivity)getActivity();
					if(!mainActivity.bPad)
					{
						mainActivity.slidingMenuTool.scrollToContent();
					}
				}
			}
		}
    }
    
	private class ConfBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String mParaAction = intent.getStringExtra("mcu_conf_key");
			if(mParaAction.equals("mcu_conf_add"))
			{
			}
		}
	}
}
