/*
 * Lets the user configure a remote unit entirely by SMS. The card number field supplies the target
 * phone number, and each action button asks SmsCenter to send one command: an info query, a server
 * address, Wi-Fi credentials, an online mode, a reset or a reboot. Results arrive as Message codes
 * on smsHandler, which is registered on MCUApplication. The handler fills the form from values
 * cached on MCUApplication, updates the status text and ends the matching countdown. isWorking
 * allows one exchange at a time, and info replies are saved to a history table that backs both the
 * autocomplete field and the history dialog.
 */
package com.mivibex.mcu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.DeviceInfoEntity;
import com.mivibex.common.SmsCenter;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.DeviceHistoryDBTools;
import com.mivibex.sqlite.MCUDBHelper;

import java.util.ArrayList;

/**
 * Acts as the click listener for all eight buttons, so every tap is routed through the single
 * onClick switch.
 */
public class MessageSettingActivity extends MainBaseActivity implements
		View.OnClickListener {
	private Toolbar toolbar;

	/**
	 * Holds the unit's SIM phone number; the phoneNumber field is taken from here.
	 */
	private EditText cardNumberEditText;
	private EditText deviceNumberEditText;
	private EditText serverIPEditText;
	private EditText portEditText;
	private EditText routerSSIDEditText;
	private EditText passwordEditText;
	private RadioGroup onLineModeRadio_group;
	/**
	 * Shows the body text of the latest reply, indented with two ideographic spaces.
	 */
	private TextView message;
	/**
	 * Shows short status strings: sending, sent, received, failed or timed out.
	 */
	private TextView messageState;
	private Button checkDevice;
	private Button configureServer;
	private Button configureRouter;
	private Button configureOnlineMode;
	private Button restore_btu;
	private Button reboot_btu;

	private TextView deviceNumberText;
	private TextView passwordText;

	private MCUDBHelper dbHelper;

	private ImageButton serch_but_history;
	private ImageButton clean_btu;

	private Handler smsHandler;
	private String language;
	private SmsCenter smsCenter;
	/**
	 * Caches the target number. configureDeviceClick re-reads it from the card field every time.
	 * The other actions read the field only while this is null, so after one send, later edits to
	 * the card field reach them only after the next device check.
	 */
	private String phoneNumber;
	private String ip;
	private String port;
	private String messageText;
	private String ssid;
	private String password;
	private String type;
	/**
	 * Kept in the same order as COUNTRIES, so a position in one list identifies the same entry in
	 * the other.
	 */
	private ArrayList<DeviceInfoEntity> infoList = null; // 历史记录信息
	private DeviceInfoEntity device; // 所选的历史记录对象
	private RadioButton button;
	/**
	 * Null until an online-mode radio is checked; configureOnlineModeClick refuses to send while
	 * it is null.
	 */
	private String mode = null;

	/**
	 * There is one timer per action button, time0 for check through time5 for reboot. A non-null
	 * timer marks that action's command as pending. It is created on click, started on code 201
	 * and nulled when its reply or timeout code arrives.
	 */
	private TimeCount time0;
	private TimeCount time1;
	private TimeCount time2;
	private TimeCount time3;
	private TimeCount time4;
	private TimeCount time5;

	private MCUApplication mcu;
	private String TAG = "MessageSettingActivity";
	/**
	 * Set just before a command is sent; cleared by any handler code other than 100, 201 and 301.
	 * onClick uses it to block a second command.
	 */
	private boolean isWorking = false;
	private AutoCompleteTextView historyTextView;
	private ArrayAdapter<String> adapter;
	/**
	 * Display strings for the autocomplete adapter, built from infoList's history items in the
	 * same order.
	 */
	private ArrayList<String> COUNTRIES;
	private int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData attaches listeners and an adapter to
		// the views that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_setting);
		mcu = (MCUApplication) getApplicationContext();
		toolbar = (Toolbar) findViewById(R.id.message_setting_layout1);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		initData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the screen. Every item is reported as handled, whichever one was
		// tapped.
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and cancels all pending countdowns so their ticks stop touching
		// the buttons after the screen is gone.
		smsCenter.unRegisterReceiver();
		if (time0 != null) {
			time0.cancel();
		}
		if (time1 != null) {
			time1.cancel();
		}
		if (time2 != null) {
			time2.cancel();
		}
		if (time3 != null) {
			time3.cancel();
		}
		if (time4 != null) {
			time4.cancel();
		}
		if (time5 != null) {
			time5.cancel();
		}
		// Drops queued replies, so handleMessage never runs against a destroyed screen.
		smsHandler.removeCallbacksAndMessages(null);
		// Clears the application's handler only if it is still this screen's, so a handler
		// registered later by another instance is left in place.
		if (mcu.getSmsHandler() == smsHandler) {
			mcu.setSmsHandler(null);
		}
		super.onDestroy();
	}

	public void initView() {
		historyTextView = (AutoCompleteTextView) findViewById(R.id.serch_histroy);
		clean_btu = (ImageButton) findViewById(R.id.cleanButton);
		serch_but_history = (ImageButton) findViewById(R.id.serch_but_history);
		cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
		deviceNumberEditText = (EditText) findViewById(R.id.deviceNumberEditText);
		checkDevice = (Button) findViewById(R.id.configureDevice);
		serverIPEditText = (EditText) findViewById(R.id.serverIPEditText);
		portEditText = (EditText) findViewById(R.id.portEditText);
		configureServer = (Button) findViewById(R.id.configureServer);
		routerSSIDEditText = (EditText) findViewById(R.id.routerSSIDEditText);
		passwordEditText = (EditText) findViewById(R.id.posswordEditText);
		configureRouter = (Button) findViewById(R.id.configureRouter);
		onLineModeRadio_group = (RadioGroup) findViewById(R.id.onLineModeRadio_group);
		configureOnlineMode = (Button) findViewById(R.id.configureOnlineMode);
		restore_btu = (Button) findViewById(R.id.restore_btu);
		reboot_btu = (Button) findViewById(R.id.reboot_btu);
		messageState = (TextView) findViewById(R.id.messageState);
		message = (TextView) findViewById(R.id.message);
		clean_btu.setOnClickListener(this);
		serch_but_history.setOnClickListener(this);
		checkDevice.setOnClickListener(this);
		configureServer.setOnClickListener(this);
		configureRouter.setOnClickListener(this);
		configureOnlineMode.setOnClickListener(this);
		restore_btu.setOnClickListener(this);
		reboot_btu.setOnClickListener(this);

		deviceNumberText = (TextView) findViewById(R.id.deviceNumberTextView);
		passwordText = (TextView) findViewById(R.id.passwordTextView);

		// Every lookup passes -1 as its default, and -1 means the size from the layout is kept.
		int textsize1 = (int) DeviceManager.getUIGlobalFeature(
				IUIFeature.MessageSettingActivity_configureServer_setTextSize,
				-1);
		if (textsize1 != -1) {
			configureServer.setTextSize(textsize1);
		}

		int textsize2 = (int) DeviceManager.getUIGlobalFeature(
				IUIFeature.MessageSettingActivity_configureRouter_setTextSize,
				-1);
		if (textsize2 != -1) {
			configureRouter.setTextSize(textsize2);
		}

		int textsize3 = (int) DeviceManager.getUIGlobalFeature(
				IUIFeature.MessageSettingActivity_configureOnlineMode_setTextSize,
				-1);
		if (textsize3 != -1) {
			configureOnlineMode.setTextSize(textsize3);
		}

		int textsize4 = (int) DeviceManager.getUIGlobalFeature(
				IUIFeature.MessageSettingActivity_deviceNumberText_setTextSize,
				-1);
		if (textsize4 != -1) {
			deviceNumberText.setTextSize(textsize4);
		}

		int textsize5 = (int) DeviceManager.getUIGlobalFeature(
				IUIFeature.MessageSettingActivity_passwordText_setTextSize, -1);
		if (textsize5 != -1) {
			passwordText.setTextSize(textsize5);
		}

		int textsize6 = (int) DeviceManager
				.getUIGlobalFeature(
						IUIFeature.MessageSettingActivity_onLineModeRadio_group_setTextSize,
						-1);
		// One size is applied to the first three children of the radio group, which are cast to
		// RadioButton.
		if (textsize6 != -1) {
			((RadioButton) onLineModeRadio_group.getChildAt(0))
					.setTextSize(textsize6);
			((RadioButton) onLineModeRadio_group.getChildAt(1))
					.setTextSize(textsize6);
			((RadioButton) onLineModeRadio_group.getChildAt(2))
					.setTextSize(textsize6);
		}

	}

	public void initData() {
		// Reads the same application object that onCreate already stored.
		mcu = (MCUApplication) getApplication();
		// infoList is null on the first call, so clearing only matters if initData runs again.
		if (infoList != null) {
			infoList.clear();
		}

		dbHelper = new MCUDBHelper(this);
		DeviceHistoryDBTools tools = new DeviceHistoryDBTools(dbHelper);
		// Loads every saved history entry, then closes the tools right away.
		infoList = tools.getAllDeviceInfo();
		tools.close();

		COUNTRIES = new ArrayList<String>();
		for (int i = 0; i < infoList.size(); i++) {
			COUNTRIES.add(infoList.get(i).getHistoryItem());
		}

		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(MessageSettingActivity.this,
				android.R.layout.simple_dropdown_item_1line, COUNTRIES);
		historyTextView.setAdapter(adapter);

		historyTextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TextView textView = (TextView) view;
						// The dropdown position is not used, because it counts only the filtered
						// suggestions. The clicked text is looked up in the full COUNTRIES list
						// instead, and the same index is read from infoList. If two entries show
						// the same text, indexOf returns the first of them.
						int index = COUNTRIES.indexOf(textView.getText()
								.toString());
						cardNumberEditText.setText(infoList.get(index)
								.getCardNumber());
						deviceNumberEditText.setText(infoList.get(index)
								.getDeviceNumber());
					}
				});

		historyTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the field holds text.
				if (TextUtils.isEmpty(historyTextView.getText().toString())) {
					clean_btu.setVisibility(View.INVISIBLE);
				} else {
					clean_btu.setVisibility(View.VISIBLE);
				}
			}
		});

		onLineModeRadio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The chosen string is later sent as the type in smsCenter.setOnline; an
						// unknown id resets mode to null.
						switch (checkedId) {
						case R.id.mode_CallNetwork:
							mode = "wireless";
							index = 0;
							break;
						case R.id.mode_WiFi:
							mode = "wifi";
							index = 1;
							break;
						case R.id.mode_ethernet:
							mode = "eth";
							break;
						default:
							mode = null;
							index = 2;
							break;
						}
					}
				});
		// Runs on the main thread, so it can update the views directly. The codes follow the
		// sequence of one exchange: 201 means the SMS was sent, 202 and 302 mean it failed, 100
		// and 101 carry the two parts of an info reply, 102 to 109 and 888 carry command replies,
		// 401 to 409 are timeouts, and 999 carries extra text.
		smsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 100, 201 and 301 are intermediate states; every other code ends the exchange
				if (msg.what != 100
						&& msg.what != 201
						&& msg.what != 301) {
					// The observer is stopped and isWorking cleared before the switch, so each
					// terminal case only needs to update the UI.
					smsCenter.stopObserver();
					isWorking = false;
					Log.i(TAG, msg.what + "");
				}
				switch (msg.what) {
				case 201:
					messageState.setText(getString(R.string.sms_send_success));
					// Starts the first pending countdown in order time0 to time5. This relies on
					// one action being in flight; for example, after a reboot click only time5 is
					// non-null, so the reboot button counts down.
					if (time0 != null) {
						time0.start();
					} else if (time1 != null) {
						time1.start();
					} else if (time2 != null) {
						time2.start();
					} else if (time3 != null) {
						time3.start();
					} else if (time4 != null) {
						time4.start();
					} else if (time5 != null) {
						time5.start();
					}
					break;
				case 301:
					messageState
							.setText(getString(R.string.sms_receive_success));
					break;
				case 202:
					// A send failure can belong to any action, so every pending timer is finished,
					// its label restored, its button re-enabled and the timer nulled.
					if (time0 != null) {
						time0.onFinish();
						checkDevice.setEnabled(true);
						time0 = null;
					}
					if (time1 != null) {
						time1.onFinish();
						configureServer.setEnabled(true);
						time1 = null;
					}
					if (time2 != null) {
						time2.onFinish();
						configureRouter.setEnabled(true);
						time2 = null;
					}
					if (time3 != null) {
						time3.onFinish();
						configureOnlineMode.setEnabled(true);
						time3 = null;
					}
					if (time4 != null) {
						time4.onFinish();
						restore_btu.setEnabled(true);
						time4 = null;
					}
					if (time5 != null) {
						time5.onFinish();
						reboot_btu.setEnabled(true);
						time5 = null;
					}
					messageState.setText(getString(R.string.sms_send_fail));
					break;
				case 302:
					time0.onFinish();
					checkDevice.setEnabled(true);
					time0 = null;
					messageState.setText(getString(R.string.sms_receive_fail));
					break;
				case 100:
					// Holds the first part of the info reply. The observer keeps running, because
					// 100 is not a terminal code and 101 is still expected. The reported id and
					// the phone number are saved as a history entry, with an update after the
					// insert. The history list is then reloaded and COUNTRIES and the adapter are
					// rebuilt, so the new entry appears in the suggestions.
					messageText = "\u3000\u3000" + msg.obj;
					DeviceHistoryDBTools tools = new DeviceHistoryDBTools(
							dbHelper);
					DeviceInfoEntity entity = new DeviceInfoEntity(
							mcu.getSmsID(), phoneNumber);
					tools.insert(entity);
					tools.update(entity);
					infoList = tools.getAllDeviceInfo();
					tools.close();
					COUNTRIES.clear();
					for (int i = 0; i < infoList.size(); i++) {
						COUNTRIES.add(infoList.get(i).getHistoryItem());
					}
					adapter = new ArrayAdapter<String>(
							MessageSettingActivity.this,
							android.R.layout.simple_dropdown_item_1line,
							COUNTRIES);
					historyTextView.setAdapter(adapter);
					break;
				case 101:
					// The second part is appended after a blank line. The form is then filled from
					// the values MCUApplication cached when it parsed the reply.
					messageText = messageText + "\r\n\r\n\u3000\u3000"
							+ msg.obj;
					deviceNumberEditText.setText(mcu.getSmsID());
					serverIPEditText.setText(mcu.getSmsIP());
					portEditText.setText(mcu.getSmsPort());
					routerSSIDEditText.setText(mcu.getSmsSSID());
					passwordEditText.setText(mcu.getSmsPassword());
					Log.i(TAG, mcu.getSmsType());

					// Checking a radio fires onCheckedChanged, which sets mode, so a later
					// online-mode command defaults to the type the unit reported.
					if ((mcu.getSmsType()).equals("wireless")) {
						button = (RadioButton) onLineModeRadio_group
								.getChildAt(0);
						// For example, a signal value of "23" turns the label into the mode name
						// followed by "(23)".
						if (mcu.getSmsSignal() != null) {
							button.setText(getString(R.string.mode_CallNetwork)
									+ "(" + mcu.getSmsSignal() + ")");
						}
						button.setChecked(true);
					} else if ((mcu.getSmsType()).equals("wifi")) {
						button = (RadioButton) onLineModeRadio_group
								.getChildAt(1);
						if (mcu.getSmsSignal() != null) {
							button.setText(getString(R.string.mode_WiFi) + "("
									+ mcu.getSmsSignal() + ")");
						}
						button.setChecked(true);
					} else {
						button = (RadioButton) onLineModeRadio_group
								.getChildAt(2);
						button.setChecked(true);
					}
					// Ends the check countdown, re-enables its button and marks the check as no
					// longer pending.
					time0.onFinish();
					checkDevice.setEnabled(true);
					time0 = null;
					message.setText(messageText);
					messageState.setText(getString(R.string.sms_check_success));
					break;
				case 102:
					// Server reply: 102 shows success and 103 shows failure, and both show the
					// reply body and end the server countdown.
					time1.onFinish();
					configureServer.setEnabled(true);
					time1 = null;
					message.setText("\u3000\u3000" + msg.obj);
					messageState
							.setText(getString(R.string.sms_receive_server_success));
					break;
				case 103:
					time1.onFinish();
					configureServer.setEnabled(true);
					time1 = null;
					message.setText("\u3000\u3000" + msg.obj);
					messageState
							.setText(getString(R.string.sms_receive_server_fail));
					break;
				case 104:
					// Wi-Fi reply: 104 shows success, while 105 and 888 both show failure.
					time2.onFinish();
					configureRouter.setEnabled(true);
					time2 = null;
					message.setText("\u3000\u3000" + msg.obj);
					messageState
							.setText(getString(R.string.sms_receive_wifi_success));
					break;
				case 105:
				case 888:
					time2.onFinish();
					configureRouter.setEnabled(true);
					time2 = null;
					message.setText("\u3000\u3000" + msg.obj);
					messageState
							.setText(getString(R.string.sms_receive_wifi_fail));
					break;
				case 403:
					// Wi-Fi timeout: there is no body, so only the status text changes.
					time2.onFinish();
					configureRouter.setEnabled(true);
					time2 = null;
					messageState.setText(getString(R.string.sms_over_time_wifi));
					break;
				case 106:
					// Restores the plain label of the reported mode, removing any signal suffix
					// that 101 added.
					if ("wireless".equals(mcu.getSmsType())) {
						button = (RadioButton) onLineModeRadio_group
								.getChildAt(0);
						button.setText(getString(R.string.mode_CallNetwork));
					} else if ("wifi".equals(mcu.getSmsType())) {
						button = (RadioButton) onLineModeRadio_group
								.getChildAt(1);
						button.setText(getString(R.string.mode_WiFi));
					}
					time3.onFinish();
					configureOnlineMode.setEnabled(true);
					time3 = null;
					message.setText("\u3000\u3000" + msg.obj);
					messageState
							.setText(getString(R.string.sms_receive_online_success));
					break;
				case 107:
					if (mcu.getSmsType() != null) {
						if ((mcu.getSmsType()).equals("wireless")) {
							button = (RadioButton) onLineModeRadio_group
									.getChildAt(0);
							button.setText(getString(R.string.mode_CallNetwork));
						} else if ((mcu.getSmsType()).equals("wifi")) {
							button = (RadioButton) onLineModeRadio_group
									.getChildAt(1);
							button.setText(getString(R.string.mode_WiFi));
						}
					}
					time3.onFinish();
					configureOnlineMode.setEnabled(true);
					time3 = null;
					message.setText("\u3000\u3000" + msg.obj);
					messageState
							.setText(getString(R.string.sms_receive_online_fail));
					break;
				case 404:
					if (mcu.getSmsType() != null) {
						if ((mcu.getSmsType()).equals("wireless")) {
							button = (RadioButton) onLineModeRadio_group
									.getChildAt(0);
							button.setText(getString(R.string.mode_CallNetwork));
						} else if ((mcu.getSmsType()).equals("wifi")) {
							button = (RadioButton) onLineModeRadio_group
									.getChildAt(1);
							button.setText(getString(R.string.mode_WiFi));
						}
					}
					// Online-mode timeout: the labels are reset as in 107, without a body.
					time3.onFinish();
					configureOnlineMode.setEnabled(true);
					time3 = null;
					messageState
							.setText(getString(R.string.sms_over_time_online));
					break;
				case 108:
					// Reset reply: ends the reset countdown and shows the body.
					time4.onFinish();
					restore_btu.setEnabled(true);
					time4 = null;
					message.setText("\u3000\u3000" + msg.obj);
					messageState
							.setText(getString(R.string.sms_receive_reset));
					break;
				case 109:
					time5.onFinish();
					reboot_btu.setEnabled(true);
					time5 = null;
					message.setText("\u3000\u3000" + msg.obj);
					messageState
							.setText(getString(R.string.sms_receive_reboot));
					break;
				case 409:
					// Reboot timeout: ends the reboot countdown and shows the same status string
					// as a reboot reply, without a body.
					time5.onFinish();
					reboot_btu.setEnabled(true);
					time5 = null;
					messageState
							.setText(getString(R.string.sms_receive_reboot));
					break;
				case 408:
					time4.onFinish();
					restore_btu.setEnabled(true);
					time4 = null;
					messageState
							.setText(getString(R.string.sms_over_time_reset));
					break;
				case 401:
					// A delivery failure (302) has already ended the check and cleared time0.
					if (time0 != null) {
						time0.onFinish();
					}
					// The button is re-enabled even when 302 has already ended the check.
					checkDevice.setEnabled(true);
					time0 = null;
					// Clears the cached id, IP, port, type and signal that the 101 case reads.
					mcu.setSmsID(null);
					mcu.setSmsIP(null);
					mcu.setSmsPort(null);
					mcu.setSmsType(null);
					mcu.setSmsSignal(null);
					messageState
							.setText(getString(R.string.sms_over_time_check));
					break;
				case 402:
					time1.onFinish();
					configureServer.setEnabled(true);
					time1 = null;
					messageState
							.setText(getString(R.string.sms_over_time_server));
					break;
				case 999:
					// Shows the text without touching any timer. Because 999 is not an
					// intermediate code, the filter above has already stopped the observer and
					// cleared isWorking.
					message.setText("\u3000\u3000" + msg.obj);
					break;
				default:
					break;
				}
			}
		};

		// Registers this screen as the receiver of reply codes; onDestroy removes it.
		mcu.setSmsHandler(smsHandler);

		smsCenter = new SmsCenter(MessageSettingActivity.this);
		// Paired with unRegisterReceiver in onDestroy.
		smsCenter.registerReceiver();
	}

	@Override
	public void onClick(View v) {
		// History and clear always act. The six command buttons run only while no exchange is in
		// progress and otherwise show a wait toast.
		switch (v.getId()) {
		case R.id.serch_but_history:
			historyClick();
			break;
		case R.id.cleanButton:
			historyTextView.setText("");
			break;
		case R.id.configureDevice:
			if (!isWorking) {
				configureDeviceClick();
			} else if (isWorking) {
				ToastUtils.showToast(this, getString(R.string.message_acitvity_wait));
			}
			break;
		case R.id.configureServer:
			if (!isWorking) {
				configureServerClick();
			} else if (isWorking) {
				ToastUtils.showToast(this, getString(R.string.message_acitvity_wait));
			}
			break;
		case R.id.configureRouter:
			if (!isWorking) {
				configureRouterClick();
			} else if (isWorking) {
				ToastUtils.showToast(this, getString(R.string.message_acitvity_wait));
			}
			break;
		case R.id.configureOnlineMode:
			if (!isWorking) {
				configureOnlineModeClick();
			} else if (isWorking) {
				ToastUtils.showToast(this, getString(R.string.message_acitvity_wait));
			}
			break;
		case R.id.restore_btu:
			if (!isWorking) {
				restore_btuClick();
			} else if (isWorking) {
				ToastUtils.showToast(this, getString(R.string.message_acitvity_wait));
			}
			break;
		case R.id.reboot_btu:
			if (!isWorking) {
				reboot_btuClick();
			} else if (isWorking) {
				ToastUtils.showToast(this, getString(R.string.message_acitvity_wait));
			}
			break;
		}
	}

	/**
	 * Builds a single-choice dialog from infoList. Tapping an item only records it in device; the
	 * delete and use buttons then act on that recorded entry.
	 */
	private void historyClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MessageSettingActivity.this);
		// Resets any selection left from an earlier dialog, so the buttons act only on an item
		// chosen in this one.
		device = null;
		builder.setTitle(R.string.HistoryDialogTitle);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		String[] str = new String[infoList.size()];
		for (int i = 0; i < str.length; i++) {
			str[i] = infoList.get(i).getHistoryItem();
		}
		builder.setSingleChoiceItems(str, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 被选中
						device = infoList.get(which);
					}
				});
		builder.setPositiveButton(getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 删除按钮
						if (device != null) {
							// Replaces the shared dbHelper with one built on the base context.
							dbHelper = new MCUDBHelper(getBaseContext());
							DeviceHistoryDBTools tools = new DeviceHistoryDBTools(
									dbHelper);
							tools.delete(device);
							tools.close();
							// infoList drops the entry by identity, and COUNTRIES drops the first
							// string equal to its history item.
							infoList.remove(device);
							COUNTRIES.remove(device.getHistoryItem());
							adapter = new ArrayAdapter<String>(
									getBaseContext(),
									android.R.layout.simple_dropdown_item_1line,
									COUNTRIES);
							historyTextView.setAdapter(adapter);
							device = null;
						}
						dialog.dismiss();
					}
				});
		// The negative button copies the chosen entry's card and device numbers into the form.
		builder.setNegativeButton(getString(R.string.use),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 使用按钮
						if (device != null) {
							cardNumberEditText.setText(device.getCardNumber());
							deviceNumberEditText.setText(device
									.getDeviceNumber());
						}
						dialog.dismiss();
						device = null;
					}
				});
		builder.show();
	}

	/**
	 * Clears the fields that the info reply will refill, and resets phoneNumber so the card field
	 * is read again.
	 */
	private void configureDeviceClick() {
		serverIPEditText.setText("");
		portEditText.setText("");
		routerSSIDEditText.setText("");
		passwordEditText.setText("");
		messageState.setText("");
		message.setText("");
		phoneNumber = null;

		if (!TextUtils.isEmpty(cardNumberEditText.getText().toString())) {
			phoneNumber = cardNumberEditText.getText().toString();
		}

		if (phoneNumber == null) {
			ToastUtils.showToast(this, getString(R.string.null_phoneNumber));
		} else {
			// The observer is started and isWorking set before the query goes out, so the reply
			// codes are handled as soon as they arrive.
			smsCenter.startObserver();
			isWorking = true;
			mcu.setPhoneNumber(phoneNumber);
			smsCenter.checkInfo(mcu.getPhoneNumber());
			checkDevice.setEnabled(false);
			// Created with 61000 ms in steps of 1000 ms, but it only starts counting when code 201
			// reports the send.
			time0 = new TimeCount(61000, 1000, checkDevice);
			messageState.setText(getString(R.string.message_sending));
		}
	}

	private void configureServerClick() {
		messageState.setText("");
		message.setText("");
		ip = null;
		port = null;

		// Both fields must be filled. The IP is checked with BVCommonUtils.isIPAddress, and the
		// port must parse to a number from 1 to 65535. For example, "0" is out of range and "80a"
		// throws, so in both cases port stays null.
		if (!TextUtils.isEmpty(serverIPEditText.getText().toString())
				&& !TextUtils.isEmpty(portEditText.getText().toString())) {
			String tempIP = serverIPEditText.getText().toString();
			String tempPort = portEditText.getText().toString();

			if (BVCommonUtils.isIPAddress(tempIP)) {
				ip = tempIP;
			}
			try {
				if (1 <= Integer.parseInt(tempPort)
						&& Integer.parseInt(tempPort) <= 65535) {
					port = tempPort;
				}
			} catch (NumberFormatException e) {
				port = null;
			}
		}

		// The IP is checked first, so when both values are bad only the IP toast appears.
		if (ip == null) {
			ToastUtils.showToast(this, getString(R.string.IP_input_illegal));
		} else if (port == null) {
			ToastUtils.showToast(this, getString(R.string.port_input_illegal));
		} else {
			// Reuses the number from an earlier action and falls back to the card field only while
			// none is cached.
			if (phoneNumber == null
					&& !TextUtils.isEmpty(cardNumberEditText.getText()
							.toString())) {
				phoneNumber = cardNumberEditText.getText().toString();
			}
			if (phoneNumber == null) {
				ToastUtils
						.showToast(this, getString(R.string.null_phoneNumber));
			} else {
				smsCenter.startObserver();
				isWorking = true;
				mcu.setPhoneNumber(phoneNumber);
				smsCenter.setServer(phoneNumber, ip, port);
				configureServer.setEnabled(false);
				time1 = new TimeCount(61000, 1000, configureServer);
				messageState.setText(getString(R.string.message_sending));
			}
		}
	}

	private void configureRouterClick() {
		messageState.setText("");
		message.setText("");
		ssid = null;
		password = null;

		if (!TextUtils.isEmpty(routerSSIDEditText.getText().toString())) {
			ssid = routerSSIDEditText.getText().toString();
			// An empty password is sent as "*".
			if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
				password = "*";
			} else {
				password = passwordEditText.getText().toString();
			}
			if (phoneNumber == null
					&& !TextUtils.isEmpty(cardNumberEditText.getText()
							.toString())) {
				phoneNumber = cardNumberEditText.getText().toString();
			}
			if (phoneNumber == null) {
				ToastUtils
						.showToast(this, getString(R.string.null_phoneNumber));
			} else {
				smsCenter.startObserver();
				isWorking = true;
				mcu.setPhoneNumber(phoneNumber);
				smsCenter.setWifi(phoneNumber, ssid, password);
				configureRouter.setEnabled(false);
				time2 = new TimeCount(61000, 1000, configureRouter);
				messageState.setText(getString(R.string.message_sending));
			}
		} else {
			ToastUtils.showToast(this, getString(R.string.input_null));
		}
	}

	private void configureOnlineModeClick() {
		messageState.setText("");
		message.setText("");
		type = null;

		// Nothing is sent until a mode radio has been checked, either by the user or by a 101
		// reply.
		if (mode == null) {
			ToastUtils.showToast(this, getString(R.string.choice_type));
		} else {
			type = mode;
			if (phoneNumber == null
					&& !TextUtils.isEmpty(cardNumberEditText.getText()
							.toString())) {
				phoneNumber = cardNumberEditText.getText().toString();
			}
			if (phoneNumber == null) {
				ToastUtils.showToast(this,
						getString(R.string.null_phoneNumber));
			} else {
				smsCenter.startObserver();
				isWorking = true;
				mcu.setPhoneNumber(phoneNumber);
				smsCenter.setOnline(phoneNumber, type);
				configureOnlineMode.setEnabled(false);
				time3 = new TimeCount(61000, 1000, configureOnlineMode);
				messageState.setText(getString(R.string.message_sending));
			}
		}
	}

	private void restore_btuClick() {
		messageState.setText("");
		message.setText("");
		if (phoneNumber == null
				&& !TextUtils.isEmpty(cardNumberEditText.getText().toString())) {
			phoneNumber = cardNumberEditText.getText().toString();
		}
		if (phoneNumber == null) {
			ToastUtils.showToast(this, getString(R.string.null_phoneNumber));
		} else {
			smsCenter.startObserver();
			isWorking = true;
			mcu.setPhoneNumber(phoneNumber);
			smsCenter.reSet(phoneNumber);
			restore_btu.setEnabled(false);
			time4 = new TimeCount(61000, 1000, restore_btu);
			messageState.setText(getString(R.string.message_sending));
		}
	}

	private void reboot_btuClick() {
		messageState.setText("");
		message.setText("");
		if (phoneNumber == null
				&& !TextUtils.isEmpty(cardNumberEditText.getText().toString())) {
			phoneNumber = cardNumberEditText.getText().toString();
		}
		if (phoneNumber == null) {
			ToastUtils.showToast(this, getString(R.string.null_phoneNumber));
		} else {
			smsCenter.startObserver();
			isWorking = true;
			mcu.setPhoneNumber(phoneNumber);
			smsCenter.reBoot(phoneNumber);
			reboot_btu.setEnabled(false);
			time5 = new TimeCount(61000, 1000, reboot_btu);
			messageState.setText(getString(R.string.message_sending));
		}
	}

	/**
	 * Counts down on a button and shows the remaining seconds in place of its label. It keeps the
	 * original label so onFinish can put it back.
	 */
	class TimeCount extends CountDownTimer {
		String text;
		Button button;

		public TimeCount(long millisInFuture, long countDownInterval,
				Button button) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.button = button;
			text = button.getText().toString();
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The handler also calls this directly to end the countdown early, so cancel stops any
			// further ticks. It only restores the label; the handler re-enables the button.
			cancel();
			button.setText(text);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disables the button again on every tick.
			button.setEnabled(false);// 设置不可点击
			// With the 61000 ms total this always holds. For example, 45000 ms left shows "(45)".
			if (millisUntilFinished <= 61000) {
				if (millisUntilFinished >= 10000) {
					button.setText("(" + millisUntilFinished / 1000 + ")");// 设置倒计时时间
				} else {
					// The digit 0 is concatenated as text. For example, 9000 ms left gives "(" + 0
					// + 9, which shows "(09)".
					button.setText("(" + 0 + millisUntilFinished / 1000 + ")");// 设置倒计时时间
				}
			}
		}
	}

}
