/*
 * Edits hotspot settings held in stHostSpot of the BVCU_PUCFG_Wifi object returned by the
 * application: user name, password, and a provider and area choice. initData fills the two text
 * fields and builds two drop-down lists from the provider and area string arrays. Tapping a header
 * row toggles its list, and picking an item updates the header text and a pending index. Only OK
 * writes the pending indices and edited texts back into stHostSpot; Cancel and back dismiss
 * without writing anything.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.common.ListViewSelectAdapter;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

public class BluetoothWifiHotspotDialog extends Dialog {

	private Context context;
	private TextView textViewSelect,textViewSelect2;
	private ListView listViewSelect,listViewSelect2;
	private RelativeLayout relativeLayoutSelect,relativeLayoutSelect2;
	private ImageView imageViewSelect,imageViewSelect2;
	private List<String> listSelect,listSelect2;
	private ListViewSelectAdapter lAdapterSelect,lAdapterSelect2;
	private Button mButtonOk;
	private Button mButtonCancle;
	private EditText nameEdit,passwordEdit;
	private MCUApplication mcu;
	/**
	 * Pending provider and area positions. They start from the stored indices, change with each
	 * list pick, and reach the config only on OK.
	 */
	private int tempProviderIndex,tempAreaIndex;
	private BVCU_PUCFG_Wifi dialogPucfgWifi;
	
	public BluetoothWifiHotspotDialog(Context context) {
		super(context, R.style.bw_dialog);
		this.context = context;
		mcu = (MCUApplication) context.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_wifi_hotspot_dialog);
		mButtonOk = (Button) findViewById(R.id.bluetooth_wifi_dialog_set_ok);
		mButtonCancle = (Button) findViewById(R.id.bluetooth_wifi_dialog_set_cancel);
		listViewSelect = (ListView)findViewById(R.id.wifi_dialog_select_list);
		textViewSelect = (TextView)findViewById(R.id.wifi_click_dialog_select_name);
		relativeLayoutSelect = (RelativeLayout)findViewById(R.id.bluetooth_wifi_dialog_select);
		imageViewSelect = (ImageView)findViewById(R.id.wifi_click_dialog_select_image);
		listViewSelect2 = (ListView)findViewById(R.id.wifi_dialog_select_list_palce);
		textViewSelect2 = (TextView)findViewById(R.id.wifi_click_dialog_select_name_place);
		relativeLayoutSelect2 = (RelativeLayout)findViewById(R.id.bluetooth_wifi_dialog_select_place);
		imageViewSelect2 = (ImageView)findViewById(R.id.wifi_click_dialog_select_image_place);
		nameEdit = (EditText) findViewById(R.id.dialog_bluetooth_wifi_name_edit);
		passwordEdit = (EditText) findViewById(R.id.dialog_bluetooth_password_edit);
		initData();	
	}

	private void initData() {
		dialogPucfgWifi = mcu.getWifi();
		String name = dialogPucfgWifi.stHostSpot.szUserName;
		nameEdit.setText(name);
		String password = dialogPucfgWifi.stHostSpot.szPassword;
		passwordEdit.setText(password);
		
		// The stored provider index is used directly as a position in this filtered list, so it
		// must be below the count of non-empty entries or get() throws. For example, entries A,
		// empty, B give the list [A, B], so index 1 shows B.
		listSelect = addNetworkList(dialogPucfgWifi.stHostSpot.szProviderAll);
		int selectIndex = dialogPucfgWifi.stHostSpot.iProviderIndex;
		tempProviderIndex = selectIndex;
		lAdapterSelect = new ListViewSelectAdapter(context, R.id.listview_select_item_txt, listSelect);
	    listViewSelect.setAdapter(lAdapterSelect);
	    lAdapterSelect.setSelectedPosition(selectIndex);
	    lAdapterSelect.notifyDataSetChanged();
	    textViewSelect.setText(listSelect.get(selectIndex));
	    // Moves the list to the top of its parent's drawing order, so that it draws over its
	    // siblings when it is shown.
	    listViewSelect.bringToFront();
	    
	    listSelect2 = addNetworkList(dialogPucfgWifi.stHostSpot.szAreaAll);
		int selectIndex2 = dialogPucfgWifi.stHostSpot.iAreaIndex;
		tempAreaIndex = selectIndex2;
		lAdapterSelect2 = new ListViewSelectAdapter(context, R.id.listview_select_item_txt, listSelect2);
	    listViewSelect2.setAdapter(lAdapterSelect2);
	    lAdapterSelect2.setSelectedPosition(selectIndex2);
	    lAdapterSelect2.notifyDataSetChanged();
	    textViewSelect2.setText(listSelect2.get(selectIndex2));
	    listViewSelect2.bringToFront();
	    
		relativeLayoutSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each header click flips the list between GONE and VISIBLE and swaps the arrow
				// icon to match. The list's own visibility is the only toggle state.
				if (listViewSelect.getVisibility() == View.GONE) {
					listViewSelect.setVisibility(View.VISIBLE);
					imageViewSelect.setImageResource(R.drawable.listview_up_icon);
				} else {
					listViewSelect.setVisibility(View.GONE);
					imageViewSelect.setImageResource(R.drawable.listview_down_icon);
				}
			}
		});
		
		listViewSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A pick marks the row, copies its text to the header, collapses the list and
				// records the position as pending. The position indexes the filtered list, and
				// that filtered position is what OK stores.
				lAdapterSelect.setSelectedPosition(position);
				lAdapterSelect.notifyDataSetChanged();
				textViewSelect.setText(listSelect.get(position));
				imageViewSelect.setImageResource(R.drawable.listview_down_icon);
				listViewSelect.setVisibility(View.GONE);
				tempProviderIndex = position;
			}
		});

		// Same toggle as the provider header, applied to the area list.
		relativeLayoutSelect2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listViewSelect2.getVisibility() == View.GONE) {
					listViewSelect2.setVisibility(View.VISIBLE);
					imageViewSelect2.setImageResource(R.drawable.listview_up_icon);
				} else {
					listViewSelect2.setVisibility(View.GONE);
					imageViewSelect2.setImageResource(R.drawable.listview_down_icon);
				}
			}
		});
		
		listViewSelect2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Mirrors the provider pick for the area list and records tempAreaIndex.
				lAdapterSelect2.setSelectedPosition(position);
				lAdapterSelect2.notifyDataSetChanged();
				textViewSelect2.setText(listSelect2.get(position));
				imageViewSelect2.setImageResource(R.drawable.listview_down_icon);
				listViewSelect2.setVisibility(View.GONE);
				tempAreaIndex = position;
			}
		});
		
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Commits all four values together; until this point the edits have no effect on
				// dialogPucfgWifi. No checks run, so the name and password are stored exactly as
				// typed, even when empty.
				dialogPucfgWifi.stHostSpot.iProviderIndex = tempProviderIndex;
				dialogPucfgWifi.stHostSpot.iAreaIndex = tempAreaIndex;
				dialogPucfgWifi.stHostSpot.szUserName = nameEdit.getText().toString();
				dialogPucfgWifi.stHostSpot.szPassword = passwordEdit.getText().toString();
				dismiss();
			}
		});
		
		mButtonCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
	
	// Collects the non-empty entries into a new list
	private List<String> addNetworkList(String[] listStr) {
		// Each empty entry is dropped, so later positions shift down by one per dropped entry. An
		// array with no non-empty entries gives an empty list.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < listStr.length; i++) {
			if (!listStr[i].equals("")) {
				list.add(listStr[i]);
			}
		}
		return list;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is handled like Cancel: it dismisses and consumes the key, leaving stHostSpot
		// unchanged.
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
