package com.mivibex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivibex.common.Utils;
import com.mivibex.mcu.MainActivity;
import com.mivibex.mcu.MainActivityT6A;
import com.mivibex.mcu.R;
import com.mivibex.mcu.SettingActivity;

/**
 * Top bar with a menu toggle and a settings button. It works with either MainActivity or
 * MainActivityT6A, depending on Utils.isPortraitMainActivity().
 */
public class ActionBarFragment extends Fragment implements View.OnClickListener {

	private MainActivity mainActivity;
	private MainActivityT6A mainActivityT6A;
	private Button mMenuButton;

	private TextView mTitleTextView; // 标题

	private ImageButton mRefreshButton; // 设置按钮

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 // Only one of the two activity fields is set here. onClick tests the same condition to
		 // pick one, so the result must not change while the fragment lives.
		 if (Utils.isPortraitMainActivity()) {
            mainActivityT6A = (MainActivityT6A) getActivity();
        } else {
            mainActivity = (MainActivity) getActivity();
        }
        View view = inflater.inflate(R.layout.mian_action_bar, null);

		mMenuButton = (Button) view.findViewById(R.id.btn_main_left_menu);

		mTitleTextView = (TextView) view.findViewById(R.id.title_tv);
		mRefreshButton = (ImageButton) view.findViewById(R.id.btn_main_refresh);
		
		mTitleTextView.setText(getString(R.string.BwVideoPreview));

		mMenuButton.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);
		return view;
	}

	/**
	 * Usable only after onCreateView has set mTitleTextView.
	 */
	public void setActionBarTitle(String title) {
		mTitleTextView.setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mMenuButton.getId()) {
            if(Utils.isPortraitMainActivity()){
                // When bPad is true the menu button does nothing. Otherwise it toggles the sliding
                // menu.
                if(! mainActivityT6A.bPad){
                    if (mainActivityT6A.slidingMenuTool.isMenuVisible) {
                        mainActivityT6A.slidingMenuTool.scrollToContent();
                    } else {
                        mainActivityT6A.slidingMenuTool.scrollToMenu();
                    }
                }
            }else{
                if(!mainActivity.bPad){
                    if (mainActivity.slidingMenuTool.isMenuVisible) {
                        mainActivity.slidingMenuTool.scrollToContent();
                    } else {
                        mainActivity.slidingMenuTool.scrollToMenu();
                    }
                }
            }
		} 
		// Tested separately from the menu button, so each id is checked on every click.
		if (v.getId() == mRefreshButton.getId()) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
		}

	}
}
