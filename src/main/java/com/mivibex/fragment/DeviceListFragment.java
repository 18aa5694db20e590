/*
 * Puts a three-button bottom bar under a device list fragment and turns taps into actions on that
 * list or on the server connection. onCreateView runs initView and then initAction. initView fills
 * the button, list-fragment and application fields, and initAction uses them to style the buttons
 * and register this fragment as their shared click listener. Clicks are told apart by comparing
 * view ids.
 */
package com.mivibex.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.BottomButton;

public class DeviceListFragment extends Fragment implements BottomButton.OnBottomButtonClickListener {
	
	private PreviewDeviceListFragment deviceFragment;
	private BottomButton bottomButton1;
	private BottomButton bottomButton2;
	private BottomButton bottomButton3;
	
	private MCUApplication mcu;
	/**
	 * Starts true, which matches the ShowOnline label set in initAction, because the button text
	 * names the mode a tap switches to.
	 */
	private boolean bShowAll = true;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_list_fragment, null);
		initView(view);
		initAction();
		return view;
	}
	
	private void initView(View view) {
		bottomButton1 = (BottomButton) view.findViewById(R.id.device_list_btn1);
		bottomButton2 = (BottomButton) view.findViewById(R.id.device_list_btn2);
		bottomButton3 = (BottomButton) view.findViewById(R.id.device_list_btn3);
		deviceFragment = (PreviewDeviceListFragment) getFragmentManager().findFragmentById(R.id.device_list);
		mcu = (MCUApplication) getActivity().getApplication();
	}
	
	private void initAction() {
		bottomButton1.setBottomButtonImage(R.drawable.bottom_icon_1_r);
		bottomButton2.setBottomButtonImage(R.drawable.bottom_icon_2_all);
		bottomButton3.setBottomButtonImage(R.drawable.bottom_icon_3_n);
		bottomButton1.setBottomButtonText(getString(R.string.RefreshList));
		bottomButton2.setBottomButtonText(getString(R.string.ShowOnline));
		bottomButton3.setBottomButtonText(getString(R.string.SearchDevice));
		
		bottomButton1.setOnBottomButtonClickListener(this);
		bottomButton2.setOnBottomButtonClickListener(this);
		bottomButton3.setOnBottomButtonClickListener(this);
		
	}

	@Override
	public void onBottomButtonClick(View view) {
		// Refresh builds a query command for the PU list and hands it to the application's
		// connection; this method does not wait for a reply.
		if (view.getId() == bottomButton1.getId()) {
			// query the PU list
			BVCU_Command bvcu_Command = new BVCU_Command();
			bvcu_Command.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
			bvcu_Command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_LIST;
			mcu.getConnection().sendCmd(bvcu_Command);
		}
		
		if (view.getId() == bottomButton2.getId()) {
			// With bShowAll true, a tap switches to online-only (passes false) and relabels the
			// button ShowAll, so the label always offers the other mode. The next tap reverses
			// both.
			if (bShowAll) {
				bShowAll = false;
				deviceFragment.showOnLineDevice(bShowAll);
				bottomButton2.setBottomButtonText(getString(R.string.ShowAll));
				bottomButton2.setBottomButtonImage(R.drawable.bottom_icon_2_online);
			}
			else {
				bShowAll = true;
				deviceFragment.showOnLineDevice(bShowAll);
				bottomButton2.setBottomButtonText(getString(R.string.ShowOnline));
				bottomButton2.setBottomButtonImage(R.drawable.bottom_icon_2_all);
			}
		}
		
		// Search only shows a toast with the search label.
		if (view.getId() == bottomButton3.getId()) {
			Toast.makeText(getActivity(), getString(R.string.SearchDevice), Toast.LENGTH_SHORT).show();
			
		}
		
	}

}
