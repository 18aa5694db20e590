/*
 * Lists devices built from the session's unit channel list plus user-added Bluetooth entries, and
 * on a tap pairs with and connects to the device's Bluetooth address before opening
 * BluetoothSettingActivity. A tap either sends a device-info query and waits for the
 * "deviceinfo-result" broadcast carrying the address, or uses a user-added entry's ID as the
 * address directly. Both paths then check bonding, reuse or open a BluetoothSocketComm, and finish
 * through the "mcu.bluetooth.connect" or "connectFail" broadcasts. Bond changes come back through
 * bondState, which calls connBluetoothDevice once bonded, and a RESET_UI message posted 12 seconds
 * after each tap tears down the wait dialog if nothing else has. setDevideDate2 returns the
 * mDeviceElements object, so bluetoothList and mDeviceElements are one list rebuilt in place, and
 * adapter2 was given that same object.
 */
package com.mivibex.mcu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BluetoothListViewAdapter;
import com.mivibex.adapter.BluetoothListViewAdapter2;
import com.mivibex.bluetooth.BluetoothSocketComm;
import com.mivibex.common.CmdManager;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.SharedTools;
import com.mivibex.common.SwipeListView;
import com.mivibex.dialog.BluetoothAddDeviceDialog;
import com.mivibex.dialog.BluetoothConnectWatiDialog;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.searchdialog.SearchFragment;
import com.mivibex.view.searchdialog.custom.IOnSearchClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BluetoothDeviceActivity extends MainBaseActivity implements
        View.OnClickListener, SwipeListView.ILoadListener{

	private SwipeListView listView;
	private LinearLayout batchSetting;
	private LinearLayout addLayout;
	private RelativeLayout selectAllLayout;
	private TextView selectText;
	private Button cancelButton;
	private Button selectAllButton;
	private Button settingButton;
	private Button addButton;
	private EditText searchEdit;
	private ImageButton searchImageBtn;
	private BluetoothListViewAdapter adapter;
	private BluetoothListViewAdapter2 adapter2;

	private Toolbar bluetoothDeviceToolbar;
	/**
	 * Working list that setDevideDate2 clears and refills and searchDevice filters in place;
	 * bluetoothList refers to this same object after either call.
	 */
	private ArrayList<DeviceElementEntity> mDeviceElements = new ArrayList<DeviceElementEntity>();
	/**
	 * User-added devices whose deviceID holds a Bluetooth address. They are saved as JSON under
	 * "userDeviceJson", restored in initDate, and placed at the head of every rebuilt list, so
	 * with no search active, list position N below this list's size maps to entry N here.
	 */
	private ArrayList<DeviceElementEntity> mTempDeviceElementCount = new ArrayList<DeviceElementEntity>();
	/**
	 * The list shown by adapter2; it is set to null when the back key finishes the activity, and
	 * refreshDevice checks for that.
	 */
	private ArrayList<DeviceElementEntity> bluetoothList;
	/**
	 * RESET_UI fires 12 seconds after a tap; success and failure paths remove it with
	 * removeMessages, so it acts only on connections that never reported back.
	 */
	private static final int RESET_UI = 0x04;
	private static final int SEARCH_REFRESHUI = 0x05;
	private MCUApplication mcu;
	private int checkNum;
	private BluetoothAdapter bluetooth;
	private SharedTools sharedTools;
	private CmdManager cmdManager;
	private BluetoothSocketComm comm;
	/**
	 * Existing comm for the address being connected, found by existComm; it is reused when the
	 * device is already bonded.
	 */
	private BluetoothSocketComm tempComm;
	/**
	 * Every comm opened here, shared with the application through setCommList; existComm and
	 * removeComm search it by device address, and onDestroy stops each one.
	 */
	private List<BluetoothSocketComm> commList;
	private Gson gson;
	private Receiver mReceiver ;
    private Toast mToast;
	private ChannelReceiver channelReceiver = new ChannelReceiver();
	private ArrayList<DeviceElementEntity> tempList = new ArrayList <DeviceElementEntity>();
	private String TAG = "BluetoothDeviceActivity";
	
	private BluetoothConnectWatiDialog bWatiDialog;
	/**
	 * Position of the last tapped row, used to pick the device name passed to
	 * BluetoothSettingActivity; it stays -1 until a tap happens.
	 */
	private int tempPosition = -1;
	/**
	 * Handles the three connection-outcome actions registered in initDate. Each branch that ends
	 * the attempt dismisses the wait dialog, and the branches that leave the user free to retry
	 * also set the click flag back to true.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {    
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.i(TAG, "getAction--->"+intent.getAction());
            if (intent.getAction().equals("mcu.bluetooth.connect")) {
            	handler.removeMessages(RESET_UI);
            	Intent it = new Intent(BluetoothDeviceActivity.this, BluetoothSettingActivity.class);
            	// The name is read before the search box is cleared below, because clearing
            	// rebuilds the list through the text watcher and can shift what tempPosition
            	// points at.
            	if (tempPosition != -1) {
            		it.putExtra("deviceName", bluetoothList.get(tempPosition).getOutlineTitle());
            	} else {
            		it.putExtra("deviceName", getString(R.string.unknownDevice));
            	}
                // Clearing the text triggers afterTextChanged, which calls refreshDevice and
                // restores the unfiltered list.
                searchEdit.setText("");
            	startActivity(it);
            	BluetoothDeviceActivity.this.overridePendingTransition(R.anim.bw_push_left_in,
                        R.anim.bw_push_left_out);
            	if(bWatiDialog!=null){
                    bWatiDialog.dismiss();
                    bWatiDialog = null;
                }
            }else if(intent.getAction().equals("connectFail")){
            	showToast(getString(R.string.connectFail));
            	mcu.setClickFlag(true);
            	if(bWatiDialog!=null){
                    bWatiDialog.dismiss();
                    bWatiDialog = null;
                }
            	if(existComm(intent.getStringExtra("MAC")) != null) {
            		removeComm(intent.getStringExtra("MAC"));
            	}
            	handler.removeMessages(RESET_UI);
            }else if(intent.getAction().equals("deviceinfo-result")){
            	String szBluetoothAddr = mcu.getDeviceInfo().szBluetoothAddr;
        		Log.i(TAG, "szBluetoothAddr--->"+szBluetoothAddr);
        		// An empty address and the all-zero address are both treated as a unit without
        		// Bluetooth configuration; the user is told and may tap again.
        		if(szBluetoothAddr.equals("")){
        			showToast(getString(R.string.notSupportBluetoothConfigure));
        			mcu.setClickFlag(true);
	                if(bWatiDialog!=null){
	                    bWatiDialog.dismiss();
	                    bWatiDialog = null;
	                }
        		}else if(szBluetoothAddr.equals("00:00:00:00:00:00")){
        			showToast(getString(R.string.notSupportBluetoothConfigure));
        			mcu.setClickFlag(true);
	                if(bWatiDialog!=null){
	                    bWatiDialog.dismiss();
	                    bWatiDialog = null;
	                }
        		}else{
        			tempComm = existComm(szBluetoothAddr);
        			BluetoothDevice device = null;
                	// getRemoteDevice throws IllegalArgumentException for a malformed address,
                	// which is reported the same way as an unsupported unit.
                	try{
                        device = bluetooth.getRemoteDevice(szBluetoothAddr);
                	}catch (Exception e) {
                        Log.w(TAG, "" + e.toString());
                        showToast(getString(R.string.notSupportBluetoothConfigure));
                        mcu.setClickFlag(true);
                        if(bWatiDialog!=null){
                            bWatiDialog.dismiss();
                            bWatiDialog = null;
                        }
                        return;
                    }
        			// Three outcomes follow: bonded with a live comm opens settings at once;
        			// bonded with no comm removes the bond so bondState can re-pair and connect;
        			// not bonded starts pairing. Bonded with a comm that is not connected does
        			// nothing here and is left to the RESET_UI timeout.
        			if (existBonded(szBluetoothAddr) != null) {
        				if(tempComm != null) {
        					mcu.setComm(tempComm);
        					if(mcu.getComm().isConnected()) {
	        					handler.removeMessages(RESET_UI);
        						Intent it = new Intent(BluetoothDeviceActivity.this, BluetoothSettingActivity.class);
        						if (tempPosition != -1) {
        		            		it.putExtra("deviceName", bluetoothList.get(tempPosition).getOutlineTitle());
        		            	} else {
        		            		it.putExtra("deviceName", getString(R.string.unknownDevice));
        		            	}
        		                searchEdit.setText("");
        		            	startActivity(it);
        		            	BluetoothDeviceActivity.this.overridePendingTransition(R.anim.bw_push_left_in,
        		                        R.anim.bw_push_left_out);
        		            	if(bWatiDialog!=null){
        		                    bWatiDialog.dismiss();
        		                    bWatiDialog = null;
        		                }
        					}
        				}else{
        					// removeBond is not in the public BluetoothDevice API, so it is called
        					// by reflection. Clearing rebond lets bondState re-pair once when the
        					// BOND_NONE change arrives.
        					try {
        						BluetoothDevice.class.getMethod("removeBond").invoke(device);
        						bondingDeviceMac = device.getAddress();
        				        rebond = false;
        					} catch (Exception e) {
        						Log.e(TAG, "Can't remove bond to device");
        					}
        				}
        			} else {
        				Log.i(TAG, "----no bond device "+device);
            			try {
            				BluetoothDevice.class.getMethod("createBond").invoke(device);
            				// Records which address bondState should follow; a successful bond
            				// then leads to connBluetoothDevice.
            				bondingDeviceMac = device.getAddress();
            			} catch (Exception e) {
            				Log.e(TAG, "Can't create bond to device");
            			}
        			}
        		}
            }
        }
    };
    /**
     * Address whose bond changes bondState acts on; changes for any other device are ignored.
     */
    private String bondingDeviceMac = "";
    /**
     * Guards the single automatic re-pair after a bond removal: false allows one createBond on
     * BOND_NONE, and true stops further attempts, so a failed pairing does not loop.
     */
    private boolean rebond = false;
    /**
     * Drives the pairing sequence started by the tap and "deviceinfo-result" paths. Example:
     * removeBond leads to BOND_NONE with rebond false, so createBond runs and rebond becomes true;
     * a later BOND_BONDED opens the socket, while a second BOND_NONE from a refused pairing just
     * stops.
     */
    private BroadcastReceiver bondState = new BroadcastReceiver() {    
        @Override
        public void onReceive(Context context, Intent intent) {
        	BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        	if (bondingDeviceMac.equals(device.getAddress())) {
        		switch (device.getBondState()) {
        			case BluetoothDevice.BOND_BONDING:
        				break;
        			case BluetoothDevice.BOND_BONDED:
        				connBluetoothDevice(device.getAddress());
        				break;
        			case BluetoothDevice.BOND_NONE:
        				try {
        					if (rebond) {
        						break;
        					}
        					rebond = true;
        					BluetoothDevice.class.getMethod("createBond").invoke(device);
        					bondingDeviceMac = device.getAddress();
        				} catch (Exception e) {
        					Log.e(TAG, "Can't create bond to device");
        				}
        				break;
        		}
        	}
        }
    };

	/**
	 * Order matters: the views must be found before initDate wires listeners and adapters to them,
	 * and initAction needs the adapter2 that initDate creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_device_center);
		bluetoothDeviceToolbar = (Toolbar) findViewById(R.id.bluetooth_device_center_layout1);
		setSupportActionBar(bluetoothDeviceToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mcu=(MCUApplication)getApplication();
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		initView();
		initDate();
		initAction();
	}

	private void initView() {
		listView = (SwipeListView) findViewById(R.id.bluetooth_device_center_listview);
		batchSetting = (LinearLayout) findViewById(R.id.bluetooth_device_center_layout4);
		addLayout = (LinearLayout) findViewById(R.id.bluetooth_device_center_layout5);
		selectAllLayout = (RelativeLayout) findViewById(R.id.bluetooth_device_center_layout11);
		cancelButton = (Button) findViewById(R.id.bluctooth_list_cancel);
		selectAllButton = (Button) findViewById(R.id.bluctooth_list_select_all);
		selectText = (TextView) findViewById(R.id.bluctooth_list_select_all_title);
		settingButton = (Button) findViewById(R.id.bluetooth_device_center_button);
		addButton = (Button) findViewById(R.id.bluetooth_device_center_add_button);
		searchEdit=(EditText)findViewById(R.id.bluttooth_device_search);
		searchImageBtn=(ImageButton)findViewById(R.id.bluetooth_device_search_image_btn);
	}

	/**
	 * Registers the receivers, restores user-added devices and builds the first list. User-added
	 * entries must be loaded before setDevideDate2 runs, since it prepends whatever
	 * mTempDeviceElementCount holds.
	 */
	private void initDate() {
		listView.setInterface(this);
		IntentFilter filter = new IntentFilter("mcu.bluetooth.connect");
		filter.addAction("connectFail");
		filter.addAction("deviceinfo-result");
		searchEdit.addTextChangedListener(textWatcher);
		SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.MCUShareXML),
	            Context.MODE_PRIVATE);
		String loginIP=sharedPreferences.getString("loginIP","");
		searchEdit.setHint(loginIP+getString(R.string.searchDeviceID));
		// The click flag gates onItemClick; starting it at true lets the first tap through.
		mcu.setClickFlag(true);
		sharedTools = new SharedTools(BluetoothDeviceActivity.this);
		cmdManager = new CmdManager(BluetoothDeviceActivity.this);
		commList = new ArrayList<BluetoothSocketComm>();
		gson = new Gson();
		
		registerReceiver(receiver, filter);
		registerReceiver();
        MCUBroadCast.registerBoradcastReceiver("mcu_channel",
                BluetoothDeviceActivity.this, channelReceiver);
        registerReceiver(bondState, new IntentFilter(
                BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        bWatiDialog=new BluetoothConnectWatiDialog(BluetoothDeviceActivity.this,true);
        
        // getUserDeviceList returns null when nothing was saved; the empty list created with the
        // field then stays in use.
        ArrayList<DeviceElementEntity> userDeviceElements = getUserDeviceList();
        if (userDeviceElements != null) {
        	mTempDeviceElementCount = userDeviceElements;
        }
        bluetoothList = new ArrayList<DeviceElementEntity>();
        // After this call bluetoothList and mDeviceElements are the same object, and both adapters
        // receive it.
        bluetoothList = setDevideDate2(mcu.getSession().getPuChannelInfos());
        adapter = new BluetoothListViewAdapter(bluetoothList,
				BluetoothDeviceActivity.this);
        // adapter2 takes the swipe row's right-side width for the action area that
        // onRightItemClick handles.
        adapter2 = new BluetoothListViewAdapter2(bluetoothList,BluetoothDeviceActivity.this, listView.getRightViewWidth());
        listView.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();
        
	}

	/**
	 * Up navigation closes the activity; returning false after super leaves other menu items
	 * unhandled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 连接蓝牙
	 */
	private void connBluetoothDevice(String MAC){
		// Opens a new socket comm for the address, makes it the application's current comm and
		// adds it to commList before starting it, so the "connectFail" handler and the RESET_UI
		// timeout can find it.
		comm = new BluetoothSocketComm(BluetoothDeviceActivity.this, MAC);
		mcu.setComm(comm);
		commList.add(comm);
    	mcu.setCommList(commList);
    	comm.start();
	}
	
	/**
	 * 当前设备blutooth是否连接
	 */
	private BluetoothSocketComm existComm(String MAC) {
		// Returns the first comm whose device address equals MAC, or null; the match is exact
		// string equality, so addresses differing only in letter case do not match.
		for(BluetoothSocketComm item : commList) {
			if(item.getDeviceAddress().equals(MAC)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * 移除blutooth设备
	 */
	private void removeComm(String MAC) {
		// Removes every entry with the address, not just the first; removing through the iterator
		// avoids ConcurrentModificationException while scanning.
		Iterator<BluetoothSocketComm> iterator = commList.iterator();
		while(iterator.hasNext()) {
			if(iterator.next().getDeviceAddress().equals(MAC)) {
				iterator.remove();
			}
		}
	}
	
	private String searchStr;
	private BluetoothConnectWatiDialog loadingDialog;
	/**
	 * 查询蓝牙设备
	 * @param search
	 */
	private void searchDevice(String search) {
		// Rebuilds the full list first, so each search filters all devices rather than the
		// previous result.
		mDeviceElements=setDevideDate2(mcu.getSession().getPuChannelInfos());
        int i=0;
        while(mDeviceElements.size()>0){
            if (i>mDeviceElements.size()-1){
                break;
            }
            // Keeps a row when its device ID or title contains the search text upper-cased in the
            // default locale, and the comparison itself is case-sensitive. Example: typing "ab"
            // looks for "AB", keeping ID "XAB1" but dropping title "Lab". i advances only on a
            // kept row, because a removal shifts the next row into slot i.
            if(!mDeviceElements.get(i).getdeviceID().contains(search.toUpperCase(Locale.getDefault()))&&!mDeviceElements.get(i).getOutlineTitle().contains(search.toUpperCase(Locale.getDefault()))){
                mDeviceElements.remove(i);
            }else{
                i++;
            }
        }
        // mDeviceElements is already the object bluetoothList and adapter2 hold, so callers only
        // need notifyDataSetChanged.
        bluetoothList=mDeviceElements;
	}
	
	/**
	 * 关闭所有的 blutooth socket 套接字
	 */
	public void stopComm() {
		// Stops listening before disconnecting each comm; the comms stay in commList.
		for(BluetoothSocketComm item : commList) {
			item.stopListening();
			item.disConnectDevice();
		}
	}

	@Override
	public void onClick(View view) {
		// Opens the search dialog. A submitted keyword queries the server for matching units,
		// merges any returned channel info into the session, then filters the list by that
		// keyword.
		if(view.getId()==searchImageBtn.getId()){
        	SearchFragment searchFragment=SearchFragment.newInstance(BluetoothDeviceActivity.this);
        	searchFragment.show(getSupportFragmentManager(),"SearchFragment");
        	searchFragment.setOnSearchClickListener(new IOnSearchClickListener() {
				@Override
				public void OnSearchClick(String keyWord) {
					Toast.makeText(BluetoothDeviceActivity.this, ""+keyWord,Toast.LENGTH_SHORT).show();
					searchStr=keyWord;
					loadingDialog = new BluetoothConnectWatiDialog(BluetoothDeviceActivity.this,false);
					loadingDialog.show();
	            	mcu.getmCmdManager().QueryPU(keyWord,new CmdManager.IQueryResponse() {
						@Override
						public void onPUListResponse(List<BVCU_PUChannelInfo> puChannelInfos, int online, int position,
								int total, int statusCode) {
							loadingDialog.dismiss();
							// Only a 200 status updates the session, but the list is refiltered
							// either way.
							if(statusCode==200){
                                for(BVCU_PUChannelInfo puChannelInfo:puChannelInfos){
									mcu.getSession().updatePUChannelInfo(puChannelInfo);
                                }

							}
							// The list update is posted through handler, created with the activity
							// on the UI thread, so searchDevice and notifyDataSetChanged run there
							// whatever thread delivers the response.
							handler.sendEmptyMessage(SEARCH_REFRESHUI);

						}
					});
				}
			});
        }
	}

	private void initAction() {
		searchImageBtn.setOnClickListener(this);
		// Swipe-row action: closes the revealed area, then deletes the row only if it is a
		// user-added device.
		adapter2.setOnRightItemClickListener(new BluetoothListViewAdapter2.onRightItemClickListener() {

			@Override
			public void onRightItemClick(View v, int position) {
				// getChildAt takes an index among visible children, so the adapter position is
				// offset by the first visible position; position 12 with first visible 10 is child
				// 2.
				View childview = listView
						.getChildAt(position
								- listView
										.getFirstVisiblePosition());
				listView.hiddenRight(childview);
				// Only the manually added entries can be deleted. The row's own entry is looked up,
				// since a search filters the list and shifts positions.
				int index = mTempDeviceElementCount.indexOf(bluetoothList.get(position));
				if(index < 0) {
					showToast(getString(R.string.onlyDeleteManuallyAddedDevice));
				} else {
					showToast(getString(R.string.BwDeleteSuccess));
					// bluetoothList and mDeviceElements are one list, so one removal serves both.
					bluetoothList.remove(position);
					mTempDeviceElementCount.remove(index);
					adapter2.notifyDataSetChanged();
					// The shorter user list is persisted before refreshDevice rebuilds the rows
					// and clears any search text.
					saveUserDeviceList();
					refreshDevice();
				}
				
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// A RESET_UI timeout is posted for every tap, before the click-flag check, and
					// the success and failure paths cancel it.
					Message message = new Message();
					message.what = RESET_UI;
					handler.sendMessageDelayed(message, 12000);

					if(mcu.isClickFlag()){
						
						// Discards any previous dialog reference, so each accepted tap shows a
						// fresh wait dialog.
						bWatiDialog=null;
						if(bWatiDialog == null){
							bWatiDialog=new BluetoothConnectWatiDialog(BluetoothDeviceActivity.this,true);
						}
						bWatiDialog.show();

						tempPosition = position;
						// Without user-added devices every row is a server unit, so its ID is sent
						// in a device-info query and the "deviceinfo-result" broadcast continues
						// the connection.
						if (mTempDeviceElementCount.size() == 0) {
							Log.i(TAG, "getdeviceID()--" + mDeviceElements.get(position).getdeviceID());
							int i = cmdManager.QueryDeviceInfo(mDeviceElements.get(position).getdeviceID());
							Log.i(TAG, "queryDeviceInfo-i--->" + i);
						} else {
							// With no search text the user-added entries sit at the head of the
							// list, so a position below their count indexes
							// mTempDeviceElementCount directly and its ID is used as the Bluetooth
							// address. Example: with 2 user entries, position 1 is the second user
							// entry and position 2 is the first server unit.
							if (searchEdit.getText().toString().equals("")) {
								if (position <= mTempDeviceElementCount.size() - 1) {
									String MAC = mTempDeviceElementCount.get(position).getdeviceID();
									Log.d(TAG, "user-add-Mac--->" + MAC);
									tempComm = existComm(MAC);
			                    	// Same three-way bond handling as the "deviceinfo-result"
			                    	// branch, starting from the stored address.
			                    	BluetoothDevice device = bluetooth.getRemoteDevice(MAC);
			                    	if (existBonded(MAC) != null) {
			            				if(tempComm != null) {
			            					mcu.setComm(tempComm);
			            					if(mcu.getComm().isConnected()) {
			            	        			handler.removeMessages(RESET_UI);
			            						Intent it = new Intent(BluetoothDeviceActivity.this, BluetoothSettingActivity.class);
			            						if (tempPosition != -1) {
			            		            		it.putExtra("deviceName", bluetoothList.get(tempPosition).getOutlineTitle());
			            		            	} else {
			            		            		it.putExtra("deviceName", getString(R.string.unknownDevice));
			            		            	}
				            	                searchEdit.setText("");
			            		            	startActivity(it);
			            		            	BluetoothDeviceActivity.this.overridePendingTransition(R.anim.bw_push_left_in,
			            		                        R.anim.bw_push_left_out);
			            		            	if(bWatiDialog!=null){
			            		                    bWatiDialog.dismiss();
			            		                    bWatiDialog = null;
			            		                }
			            					}
			            				}else{
			            					try {
			            						BluetoothDevice.class.getMethod("removeBond").invoke(device);
			            						bondingDeviceMac = device.getAddress();
			            				        rebond = false;
			            					} catch (Exception e) {
			            						Log.e(TAG, "Can't remove bond to device");
			            					}
			            				}
			            			} else {
			            				Log.d(TAG, "----no bond device "+device);
			                			try {
			                				BluetoothDevice.class.getMethod("createBond").invoke(device);
			                				bondingDeviceMac = device.getAddress();
			                			} catch (Exception e) {
			                				Log.e(TAG, "Can't create bond to device");
			                			}
			            			}
								} else {
									// A position past the user entries is a server unit, handled
									// by a device-info query.
									Log.i(TAG, "getdeviceID()--" + mDeviceElements.get(position).getdeviceID());
									int i = cmdManager.QueryDeviceInfo(mDeviceElements.get(position).getdeviceID());
									Log.i(TAG, "queryDeviceInfo-i--->" + i);
								}
							} else {
								// While a search is active, positions no longer line up with
								// mTempDeviceElementCount, so every row goes through the
								// device-info query.
								Log.i(TAG, "getdeviceID()--" + mDeviceElements.get(position).getdeviceID());
								int i = cmdManager.QueryDeviceInfo(mDeviceElements.get(position).getdeviceID());
								Log.i(TAG, "queryDeviceInfo-i--->" + i);
							}
							
						}
					}
				}
		});

		// Long clicks are consumed with no action, so they do not also fire onItemClick.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return true;
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initAdapter();
			}
		});

		selectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles on the button's label. The select-all text marks every row in adapter's
				// selection map and sets checkNum to the row count; the other text clears each
				// marked row and counts checkNum down, reaching 0 when it was in step with the
				// map.
				if (selectAllButton.getText().toString().equals("全选")) {
					for (int i = 0; i < bluetoothList.size(); i++) {
						adapter.getIsSelected().put(i, true);
					}
					checkNum = bluetoothList.size();
					dataChanged();
					selectAllButton.setText("全不选");
				} else {
					for (int i = 0; i < bluetoothList.size(); i++) {
						if (adapter.getIsSelected().get(i)) {
							adapter.getIsSelected().put(i, false);
							checkNum--;
						}
					}
					dataChanged();
					selectAllButton.setText("全选");
				}
			}
		});
		
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BluetoothAddDeviceDialog dialog = new BluetoothAddDeviceDialog(BluetoothDeviceActivity.this);
				Window window = dialog.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setWindowAnimations(R.style.bw_dialog_style);
				dialog.show();
			}
		});
	}
	
	/**
	 * 当前设备blutooth是否绑定连接
	 */
	private BluetoothDevice existBonded(String MAC) {
		// Looks the address up among the adapter's bonded devices by exact string match, returning
		// null when it is not bonded.
		Set<BluetoothDevice> devices = bluetooth.getBondedDevices();
    	for(BluetoothDevice item : devices) {
    		if(item.getAddress().equals(MAC)) {
    			return item;
    		}
    	}
    	return null;
	}

	/**
	 * Adds a user-entered device. The new entry goes to the front of mTempDeviceElementCount and
	 * is saved, and refreshDevice then rebuilds the shown list from that list and the session,
	 * replacing the rows inserted into the shared list here.
	 */
	public void initListData(String deviceName, String MAC) {
		
		DeviceElementEntity deviceElementEntity = new DeviceElementEntity(0, deviceName, false, false, 0, 1, false);
		bluetoothList.add(0, deviceElementEntity);
		
		DeviceElementEntity wrapDeviceElementEntity = new DeviceElementEntity(0, deviceName, MAC);
		mTempDeviceElementCount.add(0, wrapDeviceElementEntity);
		mDeviceElements.add(0, wrapDeviceElementEntity);
		adapter2.notifyDataSetChanged();
		saveUserDeviceList();
		refreshDevice();
	}
	
	private void saveUserDeviceList() {
		// Stores the whole user-added list as one JSON string; getUserDeviceList reads the same
		// key back.
		String temp = gson.toJson(mTempDeviceElementCount);
		sharedTools.setShareString("userDeviceJson", temp);
	}
	
	private ArrayList<DeviceElementEntity> getUserDeviceList() {
		String temp = sharedTools.getShareString("userDeviceJson", "");
		if (!temp.equals("")) {
			
			// The TypeToken carries the generic element type, which Gson needs to build
			// DeviceElementEntity objects rather than untyped maps.
			Type listType = new TypeToken<ArrayList<DeviceElementEntity>>(){}.getType();
			ArrayList<DeviceElementEntity> temp1 = new ArrayList<DeviceElementEntity>();
			temp1 = (ArrayList<DeviceElementEntity>)gson.fromJson(temp, listType);
			return temp1;
			
		} else {
			return null;
		}
		
	}

	/**
	 * 批量配置之前验证程序单元是否存在被选
	 */
	private boolean leastSelectOne() {
		// True when any row of the shown list is marked in adapter's selection map.
		for (int i = 0; i < bluetoothList.size(); i++) {
			if (adapter.getIsSelected().get(i)) {
				return true;
			}
		}
		return false;
	}

	private void dataChanged() {
		adapter.notifyDataSetChanged();
		// The label shows the selected count, e.g. checkNum 3 puts 3 into the selected-count text;
		// zero falls back to the plain label.
		if (checkNum == 0) {
			selectText.setText("选择");
		} else {
			selectText.setText("已选中" + checkNum + "项");
		}
	}

	private void initAdapter() {
		// Leaves selection mode: clears every mark, resets the labels and checkNum, puts adapter2
		// back on the list and shows the add bar again.
		for (int i = 0; i < bluetoothList.size(); i++) {
			adapter.getIsSelected().put(i, false);
		}
		selectText.setText("选择");
		selectAllButton.setText("全选");
		checkNum = 0;
		listView.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();

		selectAllLayout.setVisibility(View.GONE);
		batchSetting.setVisibility(View.GONE);
		addLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * In selection mode the back key only leaves that mode. Otherwise bluetoothList is nulled
	 * before finishing, so refreshDevice, still reachable from broadcasts until onDestroy
	 * unregisters them, skips its work. Returning true stops the default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (batchSetting.getVisibility() == View.VISIBLE) {
				initAdapter();
			} else {
				bluetoothList = null;
				finish();
			}
			return true;
		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 构建设备列表：在线设备在前，离线设备在后，手动添加的设备置顶
	 */
	public ArrayList<DeviceElementEntity> setDevideDate2(List<BVCU_PUChannelInfo> puList){
		// Builds the list in three groups: user-added entries first, then units whose status is
		// not 0, then units whose status is not 1. Each entry is numbered with the list size plus
		// one when created. Example: statuses 0, 1, 0 for units A, B, C give B number 1, then A 2
		// and C 3.
		mDeviceElements.clear();
		if(puList.size()>0){
			for(BVCU_PUChannelInfo bpuChannelInfos:puList) {
				// Units with channels take their name through getDeviceElemenTitle; those without
				// use szPUID as the title.
				if (bpuChannelInfos.pChannel.size() > 0) {
                    if(bpuChannelInfos.iOnlineStatus == 0) {
                        continue;
                    }
					DeviceElementEntity m = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(bpuChannelInfos), true, true, 1, 1, false);
                    m.setiOnlineStatus(bpuChannelInfos.iOnlineStatus);
                    m.setdeviceID(bpuChannelInfos.szPUID);
					mDeviceElements.add(mDeviceElements.size(), m);
				} else {
                    if(bpuChannelInfos.iOnlineStatus == 0) {
                        continue;
                    }
					DeviceElementEntity p = new DeviceElementEntity(mDeviceElements.size()+1,bpuChannelInfos.szPUID,true, false, 1, 1, false);
                    p.setiOnlineStatus(bpuChannelInfos.iOnlineStatus);
                    p.setdeviceID(bpuChannelInfos.szPUID);
					mDeviceElements.add(mDeviceElements.size(),p);
				}
			}

            for(BVCU_PUChannelInfo bpuChannelInfos:puList) {
                if (bpuChannelInfos.pChannel.size() > 0) {
                    if(bpuChannelInfos.iOnlineStatus == 1) {
                        continue;
                    }
                    DeviceElementEntity m = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(bpuChannelInfos), true, true, 1, 1, false);
                    m.setiOnlineStatus(bpuChannelInfos.iOnlineStatus);
                    m.setdeviceID(bpuChannelInfos.szPUID);
                    mDeviceElements.add(mDeviceElements.size(), m);
                } else {
                    if(bpuChannelInfos.iOnlineStatus == 1) {
                        continue;
                    }
                    DeviceElementEntity p = new DeviceElementEntity(mDeviceElements.size() + 1, bpuChannelInfos.szPUID, true, false, 1, 1, false);
                    p.setiOnlineStatus(bpuChannelInfos.iOnlineStatus);
                    p.setdeviceID(bpuChannelInfos.szPUID);
                    mDeviceElements.add(mDeviceElements.size(), p);
                }
            }


		}
		// Prepending happens after numbering, so user entries keep their own numbers and server
		// rows stay numbered from 1.
		if(mTempDeviceElementCount.size() != 0) {
			mDeviceElements.addAll(0, mTempDeviceElementCount);
		}
		// Returns the field itself, so callers that assign the result share one list.
		return mDeviceElements;

	}

	private String getDeviceElemenTitle(BVCU_PUChannelInfo info) {
		// Falls back to szPUID when the name is null or only whitespace.
		if (info.szPUName == null || info.szPUName.trim().isEmpty()) {
			return info.szPUID;
		}
		return info.szPUName;
	}

	private void refreshDevice() {
		// Null once the back key has started finishing, while broadcasts can still arrive until
		// onDestroy.
		if(bluetoothList == null) {
			return;
		}
		// clear() empties mDeviceElements too, since both names refer to one list; setDevideDate2
		// then refills that same object.
		bluetoothList.clear();
		bluetoothList=setDevideDate2(mcu.getSession().getPuChannelInfos());
		adapter2.notifyDataSetChanged();
		// Clearing leftover search text fires the text watcher, which calls refreshDevice again;
		// that nested call finds the box empty and does not clear it again.
		if(!searchEdit.getText().toString().equals("")){
			searchEdit.setText("");
		}
		
	}

	/**
	 * Runs on the UI thread. RESET_UI acts only while bWatiDialog is still set, that is, when no
	 * outcome path has dismissed it: it ends the wait, re-enables taps, and disconnects and
	 * forgets the application's current comm. SEARCH_REFRESHUI reapplies the last keyword from the
	 * search dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RESET_UI:
				if(bWatiDialog!=null){
					bWatiDialog.dismiss();
					bWatiDialog = null;
					mcu.setClickFlag(true);
					if(mcu.getComm() != null) {
						mcu.getComm().disConnectDevice();
						removeComm(mcu.getComm().getDeviceAddress());
					}
					Log.d(TAG, "--handler--msg.what--RESET_UI--");
				}
				break;
			case SEARCH_REFRESHUI:
				searchDevice(searchStr);
				adapter2.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onDestroy() {
		// Sockets are stopped before the receivers go, and all four receivers registered in
		// initDate are unregistered here.
		if(commList.size() > 0) {
			stopComm();
		}
		unregisterReceiver(receiver);
		unregisterReceiver(mReceiver);
		unregisterReceiver(channelReceiver);
		unregisterReceiver(bondState);
		super.onDestroy();
	}
	/*
    * 动态注册广播
    */
	private void registerReceiver(){
		// Receiver refreshes the list on "com.mivibex.deviceList" broadcasts; the instance is kept
		// in mReceiver so onDestroy can unregister it.
		mReceiver = new Receiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.mivibex.deviceList");
		registerReceiver(mReceiver, mIntentFilter);
	}
	private void showToast(String msg) {
        // One Toast is reused, so a new message replaces the text of the one showing instead of
        // queuing behind it.
        if (mToast == null) {
            mToast = Toast.makeText(BluetoothDeviceActivity.this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
     private void cancelToast(){
        if(mToast != null){
            mToast.cancel();
        }
    }
//    *取消Toast
    @Override
    public void onBackPressed() {
        cancelToast();
        super.onBackPressed();
    }
//    *搜索对应的条件进行过滤
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text restores the full list; any other text filters it on each edit.
            if (searchEdit.getText().toString().equals("")){
				refreshDevice();
            }else {
				searchDevice(searchEdit.getText().toString());
                adapter2.notifyDataSetChanged();
            }
        }
    };


	/*
    * 刷新设备列表
    * */

	private class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the list and calls loadComplete on the list view.
			refreshDevice();
			listView.loadComplete();
		}
	}

	private  class ChannelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Channel updates registered under "mcu_channel" rebuild the list without calling
			// loadComplete.
			refreshDevice();

		}
	}

	@Override
	public void onLoad() {
        // Offline units are paged 256 at a time from the application's saved position. Example:
        // position 512 with total 600 queries from 512 and moves the position to 768, so the next
        // pull finds 768 at or past 600 and only reports no more data. The position advances when
        // the query is sent, before any reply.
        if(mcu.getPuListOfflinePosition() >= mcu.getPuListOfflineTotal()){
            Toast.makeText(BluetoothDeviceActivity.this,getString(R.string.BwNoMoreData),Toast.LENGTH_SHORT).show();
            listView.loadComplete();
            return;
        }
        mcu.getmCmdManager().QueryPUListByParam(2,
                mcu.getPuListOfflinePosition(), 256,
                mcu.getConnection().getIQueryResponse());
        mcu.setPuListOfflinePosition(mcu.getPuListOfflinePosition() + 256);
	}
}
