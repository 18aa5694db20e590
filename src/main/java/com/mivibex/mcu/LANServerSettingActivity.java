/*
 * Edits a LAN-connected device's network settings: which access platforms are enabled, the
 * register server address and port for each enabled platform, the online mode and the WiFi
 * hotspot, plus reboot and reset. Almost all state is read from, and written back into, objects
 * held by the LAN setting activity reached through mcu (platformAccess, registerServerMap, wifi,
 * onlineControl), so edits here change those shared objects in place. Commands go out through
 * mcu.getLanCfgTool(), and their results come back as EventBus messages that onEvent turns into
 * rows of a shared result dialog or into toasts. Refresh sends three queries, and the main-thread
 * handler repaints the form from the shared objects three seconds later.
 */
package com.mivibex.mcu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.adapter.BVCU_PUCFG_RegisterServer;
import com.mivibex.adapter.BVCU_PUCFG_WifiAP;
import com.mivibex.adapter.BVCU_PU_ONLINE_THROUGH;
import com.mivibex.adapter.BVPU_PUCFG_GB28181;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_PlatformAccess;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.ListViewSelectAdapter;
import com.mivibex.common.Utils;
import com.mivibex.dialog.LanSetting28181ParamDialog;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.ShowResultItem;
import com.mivibex.view.popupWindow.CommonPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LANServerSettingActivity extends MainBaseActivity {

    private String TAG = "LANServerSettingActivity";

    /**
     * Public message code; when the handler receives it, it dismisses the wait dialog and drops
     * the reference.
     */
    public static final int OPERATION_RESPONSE = 1002;
    /**
     * Apply-status flags. 2 is written before each apply, and the wait dialog's timer reads 1 as
     * success and 0 as failure. Both are public fields.
     */
    public int serverSetOK = 2;
    public int onlinControlSetOk = 2;
    /**
     * Set by showWaitDialog and set back to null wherever it is dismissed, so a null check tells
     * whether a wait is still pending.
     */
    private LANWaitDialog waitDialog;
    private static final int REFRESH_UI = 1001;
    /**
     * Timeouts in milliseconds. Besides bounding the wait, the value passed to showWaitDialog
     * selects its label and how the timer reports the result.
     */
    private int OPERATION_TIMEOUT_TIME = 10000;
    private int RECONFIG_TIMEOUT_TIME = 15000;
    private Dialog askDialog;
    private Button reConfButton;
    private Button cancelBtn;
    /**
     * Bound to the main looper, so paddingData and the dialog dismissal touch views on the UI
     * thread whichever thread posts the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // REFRESH_UI is posted 3000 ms after the refresh button sends its queries.
            if (msg.what == REFRESH_UI) {
                paddingData();
            } else if (msg.what == OPERATION_RESPONSE) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            }
        }
    };
    private Button apSettingButton;
    private CheckBox checkBoxEthernet;
    private CheckBox checkBoxCallNetwork;
    private CheckBox checkBoxWIFI;
    /**
     * Screen width in pixels, read at the end of onCreate; showAskDialog sizes its dialog to two
     * thirds of it.
     */
    private int width;
    private Toolbar lANServerSetToolbar;
    private MCUApplication mcu;
    private LSCT_Device device;
    private AppCompatSpinner platformSelectSpinner;
    /**
     * Same object as the LAN setting activity's platformAccess, so the apply button's edits to it
     * are seen there too.
     */
    private LSCT_PlatformAccess platformAccess;
    /**
     * Register server entry for the spinner's current position, taken by reference from
     * registerServerMap; controlServers writes the edited address and port straight into it.
     */
    private BVCU_PUCFG_RegisterServer bServers;
    private LayoutInflater inflater = null;
    /**
     * One entry per platform type the device offers, in pa_type_all order. The row checkboxes edit
     * its enable flags and the apply button reads them.
     */
    private final List<PlatformEntity> platformList = new ArrayList<>();
    private LinearLayout platformLayout;
    private RelativeLayout rLayout;
    private RelativeLayout portLayout;
    private ListView listViewSelect;
    private TextView textViewSelect;
    private ImageView imageViewSelect;
    private RelativeLayout relativeLayoutSelect;
    private ListViewSelectAdapter lAdapterSelect;
    private List<String> listSelect;
    private Button buttonOK;
    private Button reFreshButton;
    private Button reStartButton;
    private Button onlineControlOkBtn;
    private EditText ipEdit;
    private EditText portEdit;
    private Gson gson;
    private String serverIp;
    private int serverPort;
    private int protoPosition;
    private int serverProto;

    /**
     * Keeps its value between calls: when none of controlOnline's branches match, the mode from
     * the previous call is written again.
     */
    private int tempI;

    private View wifiAPView;
    private CheckBox wifiAPEnableCheckBox;
    private CheckBox wifiAPHideSSIDCheckBox;
    private EditText wifiAPSSIDEdit;
    private EditText wifiAPPasswordEdit;
    private AppCompatSpinner wifiAPChannelSpinner;
    private Button wifiAPOK;
    private Button wifiAPCancel;
    private AlertDialog wifiAPSettingDialog;
    /**
     * Starts empty and is replaced in initDate by the channel strings from resources;
     * updateWifiAPData looks up the device's channel in it.
     */
    private List<String> wifiAPChannelList = new ArrayList<>();

    private CommonPopupWindow popupWindow;
    private Button okBtn;


    /**
     * Same object as the LAN setting activity's onlineControl; controlOnline edits it in place
     * before sending it.
     */
    public BVCU_PUCFG_OnlineControl onlineControl;
    private BVCU_PUCFG_WifiAP wifiAP;

    private ShowResultItem cmdResultItemOne;
    private ShowResultItem cmdResultItemTwo;
    private ShowResultItem cmdResultItemThree;

    private View cmdResultView;
    /**
     * Created once, lazily, and shared by the server and online-mode apply buttons. Its rows are
     * relabelled before each show and filled in by onEvent.
     */
    private AlertDialog cmdResultDialog;

    private Button platformApplyBtn;

    private TextWatcher textWatcher = new TextWatcher() {

        // Text handed to beforeTextChanged; afterTextChanged parses it to range-check the port.
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            temp = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            editStart = portEdit.getSelectionStart();
            editEnd = portEdit.getSelectionEnd();
            // An empty field is allowed while typing; the OK button rejects an empty port on its
            // own.
            if (!temp.toString().equals("")) {
                // More than five digits maps to 65536, so the value fails the range check without
                // parsing a number that could overflow int. Examples: 70000 gives 70000 > 65535, 0
                // gives 0 < 1, and 123456 becomes 65536. Each of these shows the toast and deletes
                // a character.
                int num = temp.length() > 5 ? 65536 : Integer.valueOf(temp.toString());
                if (num > 65535 || num < 1) {
                    Toast.makeText(LANServerSettingActivity.this, getString(R.string.portRange), Toast.LENGTH_SHORT).show();
                    // Removes the character just before the cursor, which is the one just typed,
                    // or the first one when the cursor is at the start.
                    // The setText below fires this watcher again with the shortened text.
                    int deleteStart = editStart > 0 ? editStart - 1 : 0;
                    editable.delete(deleteStart, editEnd > deleteStart ? editEnd : deleteStart + 1);
                    int tempSelection = deleteStart;
                    portEdit.setText(editable);
                    // Clamped because the text may now be shorter than the saved cursor position.
                    portEdit.setSelection(Math.min(tempSelection, portEdit.getText().length()));
                }
            }
        }
    };

    /**
     * Builds the screen from the LAN setting activity's data. The back-reference and the EventBus
     * registration come before initView, and when that activity has no platformAccess the screen
     * finishes at once, which also unregisters the subscriber.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_server_platform_setting);
        lANServerSetToolbar = (Toolbar) findViewById(R.id.server_setting_layout1);
        setSupportActionBar(lANServerSetToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ColorUtils.setStatusBarColor(this);

        this.mcu = (MCUApplication) getApplication();
        mcu.setLanServerSettingActivity(this);
        EventBus.getDefault().register(this);
        inflater = LayoutInflater.from(this);

        gson = new Gson();
        initView();
        // initView leaves platformAccess null when the LAN setting activity has none. The rest of
        // setup dereferences it, so the screen closes instead.
        if (platformAccess == null) {
            finish();
            return;
        }
        // initDate runs before initAction, so its setChecked calls happen before the
        // mutual-exclusion listeners exist and do not fire them.
        initDate();
        initAction();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Binds the views and builds the platform list and server spinner from the LAN setting
     * activity's data. When platformAccess is null it returns early and leaves most views unbound,
     * and onCreate then finishes.
     */
    private void initView() {
        ListView listView = findViewById(R.id.platform_list_view_id);
        platformApplyBtn = findViewById(R.id.platform_apply_btn);
        platformAccess = mcu.getLanSettingActivity().platformAccess;
        if (platformAccess == null) {
            return;
        }
        // isEnable(i) checks position i against pa_type_index, so that array holds positions into
        // pa_type_all, not type codes.
        for (int i = 0; i < platformAccess.pa_type_count; i++) {
            PlatformEntity platformEntity = new PlatformEntity(platformAccess.pa_type_all[i], isEnable(i), i);
            platformList.add(platformEntity);
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Gives the list the full height of its rows at 50 dp each. For example, four platforms
        // make it 200 dp, so every row is laid out at once.
        layoutParams.height = platformList.size() * BVCommonUtils.dip2px(this, 50);
        listView.setLayoutParams(layoutParams);
        PlatformAdapter adapter = new PlatformAdapter();
        listView.setAdapter(adapter);

        platformSelectSpinner = findViewById(R.id.platform_select_spinner);
        // Without register servers the spinner gets no adapter, and updateServerUi returns early
        // on the empty map.
        if (mcu.getLanSettingActivity().registerServerMap.size() > 0) {

            //下拉菜单
            List<String> list = new ArrayList<>();

            // Each key serves as a position in pa_type_all for the label. Example: key 1 with
            // pa_type_all[1] == 4 gives the name for code 4 followed by 1. The labels follow the
            // map's key order, while updateServerUi and controlServers resolve a selected position
            // through pa_type_index[position].
            for (Integer key : mcu.getLanSettingActivity().registerServerMap.keySet()) {
                list.add(getPlatformName(platformAccess.pa_type_all[key]) + key);
            }
            ArrayAdapter mAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
            mAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            platformSelectSpinner.setAdapter(mAdapter);
            platformSelectSpinner.setSelection(0, true);
        }
        platformLayout = (LinearLayout) findViewById(R.id.platform_setting_layout);
        rLayout = (RelativeLayout) findViewById(R.id.server_setting_layout3);
        portLayout = (RelativeLayout) findViewById(R.id.server_port_layout);
        listViewSelect = (ListView) findViewById(R.id.server_select_list);
        textViewSelect = (TextView) findViewById(R.id.server_click_item_select_name);
        imageViewSelect = (ImageView) findViewById(R.id.server_click_item_select_image);
        relativeLayoutSelect = (RelativeLayout) findViewById(R.id.server_setting_agreement_select);
        buttonOK = (Button) findViewById(R.id.server_setting_button_ok);
        onlineControlOkBtn = (Button) findViewById(R.id.server_setting_online_control_button_ok);
        reStartButton = (Button) findViewById(R.id.server_setting_button_reStrat);
        reFreshButton = (Button) findViewById(R.id.server_setting_button_refresh);
        ipEdit = (EditText) findViewById(R.id.server_ip_edit);
        portEdit = (EditText) findViewById(R.id.server_port_edit);

        checkBoxCallNetwork = (CheckBox) findViewById(R.id.server_channel_CallNetwork);
        checkBoxWIFI = (CheckBox) findViewById(R.id.server_channel_WIFI);
        checkBoxEthernet = (CheckBox) findViewById(R.id.server_channel_Ethernet);
        // Ethernet stays hidden, so the online-mode check on its apply button requires only radio
        // or WiFi.
        checkBoxEthernet.setVisibility(View.GONE);
        reConfButton = (Button) findViewById(R.id.server_setting_button_more);
        apSettingButton = (Button) findViewById(R.id.server_setting_button_AP_setting);
        // WIFI AP 配置
        wifiAPView = LayoutInflater.from(this).inflate(R.layout.dialog_local_setting_wifi_ap, null);
        wifiAPEnableCheckBox = wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_enable);
        wifiAPHideSSIDCheckBox = wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_hide_ssid_enable);
        wifiAPChannelSpinner = wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_channel_spinner);
        wifiAPSSIDEdit = wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_ssid_edit);
        wifiAPPasswordEdit = wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_password_edit);
        wifiAPCancel = wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_cancel);
        wifiAPOK = wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_ok);
        // Caps the hotspot password at 32 characters; the dialog's OK handler enforces the minimum
        // of 8.
        wifiAPPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        // Inflated once and reused as the content of cmdResultDialog. Row two stays hidden, and
        // row three is shown or hidden for each apply.
        cmdResultView = LayoutInflater.from(this).inflate(R.layout.view_show_pu_control_cmd_result, null);
        cmdResultItemOne = cmdResultView.findViewById(R.id.video_show_pu_control_cmd_result_one_item);
        cmdResultItemTwo = cmdResultView.findViewById(R.id.video_show_pu_control_cmd_result_two_item);
        cmdResultItemThree = cmdResultView.findViewById(R.id.video_show_pu_control_cmd_result_three_item);
        cmdResultItemOne.setVisibility(View.VISIBLE);
        cmdResultItemTwo.setVisibility(View.GONE);

        // When pa_enable is 0 the whole platform section is hidden.
        if (platformAccess.pa_enable == 0) {
            platformLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Parses the device from the intent's JSON extra, fills the server fields for spinner position
     * 0, and ticks the box matching the device's current online mode, read from stRCO[0][0]. The
     * hotspot button appears only in radio mode on a device that allows AP setting.
     */
    private void initDate() {
        Intent intent = getIntent();
        String deviceStr = intent.getStringExtra("device");
        // Every command this screen sends addresses the device by device.chDeviceMac, so this must
        // parse before any button is used.
        device = new Gson().fromJson(deviceStr, LSCT_Device.class);

        updateServerUi(0);
        wifiAP = mcu.getLanSettingActivity().wifi.stWifiAP;
        onlineControl = mcu.getLanSettingActivity().onlineControl;
        int currentOnline = onlineControl.stRCO[0][0].iThrough;
        Log.d(TAG, "online : " + currentOnline);
        if (currentOnline == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_ETHERNET) {
            checkBoxEthernet.setChecked(true);
        } else if (currentOnline == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI) {
            checkBoxWIFI.setChecked(true);
        } else if (currentOnline == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO) {
            checkBoxCallNetwork.setChecked(true);

            if (mcu.getLanSettingActivity().wifi.stWifiAP.bEnableSetting == 1) {
                apSettingButton.setVisibility(View.VISIBLE);
            }
        }

        // Channel labels come from a resource array and are matched as strings against the
        // device's channel.
        wifiAPChannelList = Arrays.asList(getResources().getStringArray(R.array.local_setting_wifi_ap_channel_array));

    }

    /**
     * Repaints the form from the shared objects, using the spinner's current position instead of
     * 0. Unlike initDate it runs after initAction, so each setChecked fires the listeners: ticking
     * one mode clears the others, and clearing radio hides the hotspot button.
     */
    private void paddingData() {
        updateServerUi(platformSelectSpinner.getSelectedItemPosition());
        wifiAP = mcu.getLanSettingActivity().wifi.stWifiAP;
        onlineControl = mcu.getLanSettingActivity().onlineControl;
        int currentOnline = onlineControl.stRCO[0][0].iThrough;
        Log.d(TAG, "online : " + currentOnline);
        if (currentOnline == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_ETHERNET) {
            checkBoxEthernet.setChecked(true);
        } else if (currentOnline == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI) {
            checkBoxWIFI.setChecked(true);
        } else if (currentOnline == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO) {
            checkBoxCallNetwork.setChecked(true);
            if (mcu.getLanSettingActivity().wifi.stWifiAP.bEnableSetting == 1) {
                apSettingButton.setVisibility(View.VISIBLE);
            }
        }
        // Shown every time this runs; nothing here checks whether the queries were answered.
        Toast.makeText(this, getString(R.string.obtainSuccess), Toast.LENGTH_SHORT).show();
    }

    /**
     * Attaches every listener. It expects initView and initDate to have bound the views and loaded
     * device and the shared objects.
     */
    private void initAction() {
        rLayout.setOnClickListener(new btnClick());

        platformApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the positions of enabled entries. Example: four platforms with entries
                // 1 and 3 ticked give cnt 2 and pa_type_index {1, 3}.
                List<Integer> list = new ArrayList<>();
                int cnt = 0;
                for (int i = 0; i < platformList.size(); i++) {
                    if (platformList.get(i).enable) {
                        cnt++;
                        list.add(i);
                    }
                }
                int[] pa_type_index = new int[cnt];
                for (int i = 0; i < list.size(); i++) {
                    pa_type_index[i] = list.get(i);
                }
                //将该实例对象发送给SDK
                platformAccess.pa_type_index_count = cnt;
                // These writes go into the shared platformAccess before sending, so they stay in
                // effect even if the send fails, and buttonOK's bound check then uses the new
                // length.
                platformAccess.pa_type_index = pa_type_index;
                Log.d(TAG, "应用 " + new Gson().toJson(platformAccess));
                int ret = mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_PLATFORM,
                        device.chDeviceMac, platformAccess);
                // Only a negative return is reported here as failure.
                if (ret < 0) {
                    ToastUtils.showToastInCenter(LANServerSettingActivity.this, getString(R.string.applicationOfFailure));
                }
            }
        });

        platformSelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Repaints IP, port and protocol from the register server of the chosen position.
                updateServerUi(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        onlineControlOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ethernet is hidden, so one of the two visible modes must be ticked.
                if (
                        !checkBoxCallNetwork.isChecked() &&
                                !checkBoxWIFI.isChecked()
                ) {
                    Toast.makeText(LANServerSettingActivity.this, getString(R.string.onlineModeAtLeastOne), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reset to 2 before sending; the timer treats 1 and 0 as the final results.
                onlinControlSetOk = 2;
                // Built on first use by whichever apply button is pressed first, then reused.
                if (cmdResultDialog == null) {
                    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(LANServerSettingActivity.this);
                    cmdResultDialog = mAlertDialog.create();
                    cmdResultDialog.setView(cmdResultView);
                    cmdResultDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.BW_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cmdResultDialog.dismiss();
                                }
                            });
                }
                cmdResultDialog.setTitle(getString(R.string.apply));
                cmdResultItemOne.setInfo(getString(R.string.onlineMode));
                // Row three shows the hotspot result; controlOnline sends the hotspot config only
                // when the device allows AP setting.
                cmdResultItemThree.setVisibility(mcu.getLanSettingActivity().wifi.stWifiAP.bEnableSetting == 1 ? View.VISIBLE : View.GONE);
                cmdResultItemThree.setInfo(getString(R.string.HotspotConfiguration));
                cmdResultDialog.show();

                // Sent after the dialog is shown, so when the wifi result arrives onEvent finds
                // the dialog showing and fills row three.
                controlOnline();
            }
        });
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text containing any letter is checked as a domain name; anything else is checked
                // as an IP address.
                if (BVCommonUtils.containLetter(ipEdit.getText().toString())) {
                    if (!BVCommonUtils.isDomain(ipEdit.getText().toString())) {
                        Toast.makeText(LANServerSettingActivity.this, getString(R.string.domainNameNotLawful), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (!BVCommonUtils.isIPAddress(ipEdit.getText().toString())) {
                        Toast.makeText(LANServerSettingActivity.this, getString(R.string.ipNotLawful), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Only emptiness is checked here; out-of-range typing is handled by the port
                // watcher.
                if (portEdit.getText().toString().isEmpty()) {
                    Toast.makeText(LANServerSettingActivity.this, getString(R.string.portRange), Toast.LENGTH_SHORT).show();
                    return;
                }
                // controlServers uses the selected position as an index into pa_type_index. For
                // example, with two enabled platforms a position of 2 returns without sending or
                // showing anything.
                int enableServerCount = mcu.getLanSettingActivity().platformAccess.pa_type_index.length;
                if (platformSelectSpinner.getSelectedItemPosition() >= enableServerCount) {
                    return;
                }
                serverSetOK = 2;
                if (cmdResultDialog == null) {
                    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(LANServerSettingActivity.this);
                    cmdResultDialog = mAlertDialog.create();
                    cmdResultDialog.setView(cmdResultView);
                    cmdResultDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.BW_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cmdResultDialog.dismiss();
                                }
                            });
                }
                cmdResultDialog.setTitle(getString(R.string.apply));
                cmdResultItemOne.setInfo(getString(R.string.server));
                // A server apply has no hotspot step, so row three is hidden.
                cmdResultItemThree.setVisibility(View.GONE);
                cmdResultDialog.show();

                controlServers();
            }
        });
        reFreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replies are not awaited. REFRESH_UI repaints from the shared objects after 3000
                // ms, and each click queues another repaint.
                queryPlatform();
                queryOnline();
                queryWifi();
                handler.sendEmptyMessageDelayed(REFRESH_UI, 3000);
            }
        });
        reStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports only whether the reboot command was sent, with 0 counting as success.
                int ret = controlReStart();
                if (ret == 0) {
                    Toast.makeText(LANServerSettingActivity.this, getString(R.string.restartSuccess), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LANServerSettingActivity.this, getString(R.string.restartFail), Toast.LENGTH_SHORT).show();
                }
                // Leaves the LAN screens for AllSettingCenterActivity. Pending REFRESH_UI messages
                // are removed so paddingData does not run after the LAN setting activity is
                // finished.
                mcu.getLanSettingActivity().finish();
                Intent intent = new Intent(LANServerSettingActivity.this, AllSettingCenterActivity.class);
                LANServerSettingActivity.this.startActivity(intent);
                handler.removeMessages(REFRESH_UI);
                mcu.clearLanActivity();
            }
        });
        relativeLayoutSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the protocol field toggles the dropdown list and flips the arrow icon.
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
                lAdapterSelect.setSelectedPosition(position);
                lAdapterSelect.notifyDataSetChanged();
                textViewSelect.setText(listSelect.get(position));
                imageViewSelect.setImageResource(R.drawable.listview_down_icon);
                listViewSelect.setVisibility(View.GONE);
                // Records the chosen protocol position; the label text and the adapter's highlight
                // follow the same position.
                protoPosition = position;
            }
        });
        portEdit.addTextChangedListener(textWatcher);

        // The three online-mode boxes exclude each other: ticking one unticks the other two, and
        // those setChecked(false) calls fire their own listeners. Example: ticking WiFi while
        // radio is ticked clears radio, whose listener then hides the hotspot button.
        checkBoxEthernet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    checkBoxCallNetwork.setChecked(false);
                    checkBoxWIFI.setChecked(false);
                }
            }
        });

        checkBoxCallNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    checkBoxEthernet.setChecked(false);
                    checkBoxWIFI.setChecked(false);
                    // The hotspot button is offered only in radio mode and only when the device
                    // allows AP setting.
                    if (mcu.getLanSettingActivity().wifi.stWifiAP.bEnableSetting == 1) {
                        apSettingButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    apSettingButton.setVisibility(View.GONE);
                }
            }
        });
        checkBoxWIFI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    checkBoxCallNetwork.setChecked(false);
                    checkBoxEthernet.setChecked(false);
                }
            }
        });
        apSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog wraps the view inflated in initView, so it is created once; its
                // fields are reloaded from the shared struct each time it opens.
                if (wifiAPSettingDialog == null) {
                    wifiAPSettingDialog = new AlertDialog.Builder(LANServerSettingActivity.this).create();
                    wifiAPSettingDialog.setView(wifiAPView);
                    wifiAPSettingDialog.setCanceledOnTouchOutside(false);
                }
                updateWifiAPData();
                wifiAPSettingDialog.show();
            }
        });
        // The hotspot dialog's buttons and checkboxes are wired once here, since its view is
        // inflated only once.
        wifiApAction();
        reConfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset is sent only after the user confirms in showAskDialog.
                showAskDialog();
            }
        });
    }

    /**
     * The home arrow finishes this screen; returning false leaves the event unconsumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * Attached only to rLayout. A tap there closes the protocol dropdown and hides the soft
     * keyboard.
     */
    private class btnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == rLayout.getId()) {
                listViewSelect.setVisibility(View.GONE);
                imageViewSelect.setImageResource(R.drawable.listview_down_icon);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Maps a spinner position to a register server: position, then pa_type_index[position], then
     * the registerServerMap key. Example: with pa_type_index {1, 3}, position 1 loads the server
     * stored under key 3. Returns unchanged when the LAN setting activity is gone, the map is
     * empty, the position is past the enabled list, or no server exists for that key.
     */
    private void updateServerUi(int position) {
        LANSettingActivity lanSetActivity = mcu.getLanSettingActivity();
        if(lanSetActivity == null){
            return;
        }
        if (lanSetActivity.registerServerMap.isEmpty()) {
            return;
        }
        if (position >= lanSetActivity.platformAccess.pa_type_index.length) {
            return;
        }
        bServers = lanSetActivity.registerServerMap.get(lanSetActivity.platformAccess.pa_type_index[position]);
        if (bServers == null) {
            return;
        }
        // Copies address, port and protocol into the form; bServers keeps the reference that
        // controlServers later edits.
        serverIp = bServers.szAddr;
        ipEdit.setText("" + serverIp);
        serverPort = bServers.iPort;
        portEdit.setText("" + serverPort);
        serverProto = bServers.iProto;

        // The adapter is rebuilt on each call. serverProto indexes the protocol names directly, so
        // it must be a valid position in that array.
        listSelect = Arrays.asList(getResources().getStringArray(R.array.server_agreement_type2));
        lAdapterSelect = new ListViewSelectAdapter(LANServerSettingActivity.this, R.id.listview_select_item_txt, listSelect);
        listViewSelect.setAdapter(lAdapterSelect);
        lAdapterSelect.setSelectedPosition(serverProto);
        lAdapterSelect.notifyDataSetChanged();
        textViewSelect.setText(listSelect.get(serverProto));
        listViewSelect.bringToFront();
    }

    /**
     * Loads the shared hotspot struct into the dialog. The setChecked calls fire the listeners set
     * in wifiApAction, which write the same values back into the struct.
     */
    private void updateWifiAPData() {
        wifiAP = mcu.getLanSettingActivity().wifi.stWifiAP;
        // A device that does not allow AP setting gets a read-only dialog: the OK button is hidden
        // and made unclickable.
        if (wifiAP.bEnableSetting == 0) {
            wifiAPOK.setClickable(false);
            wifiAPOK.setVisibility(View.INVISIBLE);
        }

        if (wifiAP.bEnable == 1) {
            wifiAPEnableCheckBox.setChecked(true);
        } else {
            wifiAPEnableCheckBox.setChecked(false);
        }
        if (wifiAP.bHideSSID == 1) {
            wifiAPHideSSIDCheckBox.setChecked(true);
        } else {
            wifiAPHideSSIDCheckBox.setChecked(false);
        }
        // Channels are matched as strings; a channel missing from the resource list selects entry
        // 0.
        if (wifiAPChannelList.contains("" + wifiAP.iChannel)) {
            int channelIndex = wifiAPChannelList.indexOf("" + wifiAP.iChannel);
            wifiAPChannelSpinner.setSelection(channelIndex, true);

        } else {
            wifiAPChannelSpinner.setSelection(0, true);
        }
        wifiAPSSIDEdit.setText(wifiAP.szSSID);
        wifiAPPasswordEdit.setText(wifiAP.szPassWord);
    }

    /**
     * Wires the hotspot dialog. OK validates the input and writes it into wifi.stWifiAP but sends
     * nothing; controlOnline sends the struct. The enable and hide-SSID boxes write into the
     * struct as soon as they change, so those two changes stay even when the dialog is closed with
     * Cancel.
     */
    private void wifiApAction() {
        wifiAPCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiAPSettingDialog.dismiss();
            }
        });
        wifiAPOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minimum length is 8; the 32-character maximum comes from the input filter.
                // Example: a 6-character password shows the toast with 6 and keeps the dialog
                // open.
                int passwdLen = wifiAPPasswordEdit.getText().toString().length();
                if (passwdLen < 8) {
                    ToastUtils.showToast(LANServerSettingActivity.this, "密码长度限制8-32位,当前:" + passwdLen);
                    return;
                }
                wifiAP = mcu.getLanSettingActivity().wifi.stWifiAP;
                if (wifiAPHideSSIDCheckBox.isChecked()) {
                    wifiAP.bHideSSID = 1;
                } else {
                    wifiAP.bHideSSID = 0;
                }
                // Each channel entry is parsed as an integer before it is stored.
                wifiAP.iChannel = Integer.parseInt((String) wifiAPChannelSpinner.getSelectedItem());
                wifiAP.szSSID = wifiAPSSIDEdit.getText().toString();
                wifiAP.szPassWord = wifiAPPasswordEdit.getText().toString();
                wifiAPSettingDialog.dismiss();
            }
        });
        wifiAPEnableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                wifiAP = mcu.getLanSettingActivity().wifi.stWifiAP;
                if (isCheck) {
                    wifiAP.bEnable = 1;
                } else {
                    wifiAP.bEnable = 0;
                }
            }
        });

        wifiAPHideSSIDCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                wifiAP = mcu.getLanSettingActivity().wifi.stWifiAP;
                if (isCheck) {
                    wifiAP.bHideSSID = 1;
                } else {
                    wifiAP.bHideSSID = 0;
                }
            }
        });
    }

    /**
     * Asks before resetting the device. A new dialog is built on each call, two thirds of the
     * screen wide, and confirming sends the reset and shows a wait dialog with the 15-second
     * reconfig timeout.
     */
    private void showAskDialog() {
        askDialog = new Dialog(this, R.style.bw_recordbutton_alert_dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.lan_reconfig_layout, null);

        askDialog.setContentView(view, new LinearLayout.LayoutParams(width * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
        askDialog.show();

        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        okBtn = (Button) view.findViewById(R.id.ok_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset command goes out before the wait dialog starts its countdown.
                controlReConf();
                showWaitDialog(RECONFIG_TIMEOUT_TIME);
                askDialog.dismiss();
            }
        });

    }

    /**
     * Public entry that sends a GB28181 register server config with the extra argument 1; onEvent
     * reports the gb28181.registerserver.config result as a toast.
     */
    public void controlGB28181Server(BVPU_PUCFG_GB28181 bServers) {
        mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_GB28181_REGISTER_SERVERS,
                device.chDeviceMac,
                bServers,
                1);

    }

    /**
     * Writes the form's address and port into bServers, which is the map entry itself, and sends
     * it. The key sent is pa_type_index at the selected position, the same key updateServerUi
     * loaded the entry from.
     */
    private void controlServers() {
        if (mcu.getLanSettingActivity().platformAccess == null) {
            return;
        }
        if (mcu.getLanSettingActivity().registerServerMap.size() > 0) {
            // bServers stays null when updateServerUi has found no server for any position shown
            // so far.
            if (bServers == null) {
                ToastUtils.showToastInCenter(mcu, mcu.getString(R.string.ServerApplyFail));
                return;
            }
            bServers.szAddr = ipEdit.getText().toString();
            // The port text was checked non-empty by buttonOK before this call.
            bServers.iPort = Integer.parseInt(portEdit.getText().toString());
            mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_PU_REGISTER_SERVERS,
                    device.chDeviceMac,
                    bServers,
                    mcu.getLanSettingActivity().platformAccess.pa_type_index[platformSelectSpinner.getSelectedItemPosition()]);
        }
    }

    /**
     * Turns the ticked box into one online mode, writes it into every slot of onlineControl and
     * sends it. When AP setting is allowed, the wifi config follows 300 ms later on the main
     * handler. Ethernet and WiFi modes also switch the hotspot off in the shared struct before it
     * is sent.
     */
    private void controlOnline() {

        if (checkBoxEthernet.isChecked()) {
            tempI = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_ETHERNET;
            mcu.getLanSettingActivity().wifi.stWifiAP.bEnable = 0;
        } else if (checkBoxCallNetwork.isChecked() && !checkBoxWIFI.isChecked()) {
            tempI = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO;
        } else if (checkBoxWIFI.isChecked() && !checkBoxCallNetwork.isChecked()) {
            tempI = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI;
            mcu.getLanSettingActivity().wifi.stWifiAP.bEnable = 0;
        }
        Log.d(TAG, "上线 tempI ： " + tempI);
        // Fills rows 0 to 6 and columns 0 to 5, 42 slots in all, with the same mode; initDate and
        // paddingData read back only slot [0][0].
        for (int i = 0; i < 6; i++) {
            onlineControl.stRCO[0][i].iThrough = tempI;
            onlineControl.stRCO[1][i].iThrough = tempI;
            onlineControl.stRCO[2][i].iThrough = tempI;
            onlineControl.stRCO[3][i].iThrough = tempI;
            onlineControl.stRCO[4][i].iThrough = tempI;
            onlineControl.stRCO[5][i].iThrough = tempI;
            onlineControl.stRCO[6][i].iThrough = tempI;
        }
        mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ONLINE_CONTROL,
                device.chDeviceMac,
                onlineControl);
        if (mcu.getLanSettingActivity().wifi.stWifiAP.bEnableSetting == 1) {
            // send the wifi configuration shortly after the online control
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The struct sent includes any edits made in the hotspot dialog and the
                    // bEnable change made above.
                    mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET,
                            device.chDeviceMac,
                            mcu.getLanSettingActivity().wifi);
                }
            }, 300);
        }
    }


    /**
     * Lists platformList rows. Each checkbox writes its row's enable flag, which the apply button
     * turns into pa_type_index.
     */
    private class PlatformAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return platformList.size();
        }

        @Override
        public Object getItem(int i) {
            return platformList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A recycled row reuses the views cached in its tag instead of looking them up again.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mulit_platform_item, null);
                holder = new ViewHolder();
                holder.platformNameText = convertView.findViewById(R.id.platform_name_id);
                holder.platformEnableChx = (CheckBox) convertView.findViewById(R.id.platform_enable_id);
                holder.platformEditImageView = (ImageView) convertView.findViewById(R.id.platform_edit_image_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // platformIndex is the type code from pa_type_all; index is the row's position,
            // appended to the name.
            int platformIndex = platformList.get(position).platformIndex;
            int index = platformList.get(position).index;
            // only the GB28181 client entry has editable parameters
            if (platformIndex == 4) {
                holder.platformEditImageView.setVisibility(View.VISIBLE);
            } else {
                holder.platformEditImageView.setVisibility(View.INVISIBLE);
            }
            holder.platformNameText.setText(getPlatformName(platformIndex) + index);
            holder.platformEnableChx.setChecked(platformList.get(position).enable);
            holder.platformEnableChx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
                    // Writes only the list entry; nothing is sent until the apply button is
                    // pressed.
                    platformList.get(position).enable = enable;
                }
            });
            holder.platformEditImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the GB28181 parameter dialog for this entry's position.
                    LanSetting28181ParamDialog dialog = new LanSetting28181ParamDialog(LANServerSettingActivity.this);
                    dialog.setTitleText(getPlatformName(platformList.get(position).platformIndex) + platformList.get(position).index);
                    dialog.setIndex(platformList.get(position).index);
                    dialog.show();
                }
            });
            return convertView;
        }
    }

    /**
     * Tells whether position index is among the first pa_type_index_count entries of
     * pa_type_index. Example: pa_type_index {1, 3} with count 2 gives true for 3 and false for 2.
     * A null platformAccess or a count of 0 gives false.
     */
    private boolean isEnable(int index) {
        if (platformAccess == null) {
            return false;
        }
        if (platformAccess.pa_type_index_count == 0) {
            return false;
        }
        for (int i = 0; i < platformAccess.pa_type_index_count; i++) {
            if (index == platformAccess.pa_type_index[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivered on the main thread. Element 0 of the event array is read as the command URI string
     * and element 1 as an int result for every event, before the message type is checked. A result
     * of 0 counts as success; other values appear in brackets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        String cmdUri = (String) event.getObjectArray()[0];
        int ret = (int) event.getObjectArray()[1];
        // result of a LAN control command
        if (event.getMessageType() == 1652) {
            // Server and online-mode results both go to row one, which the matching apply button
            // relabelled before sending.
            if (cmdUri.equals("pu.registerserver.config")) {
                ret = (int) event.getObjectArray()[1];
                if (ret == 0) {
                    cmdResultItemOne.success(getString(R.string.BwSuccessfulApplication));
                } else {
                    cmdResultItemOne.fail(getString(R.string.applicationOfFailure) + "[" + ret + "]");
                }
            } else if (cmdUri.equals("gb28181.registerserver.config")) {
                ret = (int) event.getObjectArray()[1];
                if (ret == 0) {
                    ToastUtils.showToast(this, "GB28181" + getString(R.string.BwSuccessfulApplication));
                } else {
                    ToastUtils.showToast(this, "GB28181" + getString(R.string.applicationOfFailure));
                }
            } else if (cmdUri.equals("pu.onlinecontrol.config")) {
                if (ret == 0) {
                    cmdResultItemOne.success(getString(R.string.BwSuccessfulApplication));
                } else {
                    cmdResultItemOne.fail(getString(R.string.applicationOfFailure) + "[" + ret + "]");
                }
            } else if (cmdUri.equals("pu.wifi.config")) {
                // While the result dialog is open, row three shows the hotspot result; otherwise
                // the result appears as a toast.
                if (cmdResultDialog != null && cmdResultDialog.isShowing()) {
                    if (ret == 0) {
                        cmdResultItemThree.success(getString(R.string.BwSuccessfulApplication));
                    } else {
                        cmdResultItemThree.fail(getString(R.string.applicationOfFailure) + "[" + ret + "]");
                    }
                } else {
                    if (ret == 0) {
                        ToastUtils.showToast(LANServerSettingActivity.this, getString(R.string.HotspotConfiguration) + getString(R.string.Success));
                    } else {
                        ToastUtils.showToast(LANServerSettingActivity.this, getString(R.string.HotspotConfiguration) + getString(R.string.Fail));
                    }
                }
            }
        }
    }

    /**
     * Returns the send result; the restart button treats 0 as success.
     */
    private int controlReStart() {
        int ret = mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT,
                device.chDeviceMac,
                null
        );
        return ret;
    }

    /**
     * Sends the reset command. Its return value is not read by the caller, which shows the
     * 15-second wait dialog instead.
     */
    private int controlReConf() {
        int ret = mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_RESET,
                device.chDeviceMac,
                null
        );
        return ret;
    }

    /**
     * No branch of onEvent handles the replies to these queries; paddingData reads whatever the
     * shared objects hold when REFRESH_UI fires.
     */
    private void queryPlatform() {
        mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_PLATFORM,
                device.chDeviceMac);
    }

    private void queryOnline() {
        mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ONLINE_CONTROL,
                device.chDeviceMac);
    }

    private void queryWifi() {
        mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET,
                device.chDeviceMac);
    }

    /**
     * Shows a non-cancelable wait dialog and starts its timeout. The timeout value doubles as the
     * mode and picks the label by equality with the two constants. Example: RECONFIG_TIMEOUT_TIME
     * (15000) shows the recovering label.
     */
    private void showWaitDialog(int timeOutTime) {
        waitDialog = new LANWaitDialog(LANServerSettingActivity.this);

        startTimer(timeOutTime);
        waitDialog.setCancelable(false);
        waitDialog.show();
        if (timeOutTime == OPERATION_TIMEOUT_TIME) {
            waitDialog.setBtnText(getString(R.string.Applying));
        } else if (timeOutTime == RECONFIG_TIMEOUT_TIME) {
            waitDialog.setBtnText(getString(R.string.Recovering));
        }
    }

    /**
     * At most one timer runs, because startTimer cancels the previous one first.
     */
    private CountDownTimer timer;

    /**
     * Counts down in 500 ms ticks, 30 ticks for 15000 ms. In apply mode each tick checks the flags
     * and ends early on 1 (success) or 0 (failure), with 1 checked first; in reconfig mode ticks
     * do nothing. onFinish reports only if the wait dialog is still up: apply mode treats anything
     * but 1 as failure, and reconfig mode always reports failure. If OPERATION_RESPONSE already
     * dismissed the dialog, the timer ends silently.
     */
    private void startTimer(final int timeOutTime) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new CountDownTimer(timeOutTime, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timeOutTime == OPERATION_TIMEOUT_TIME) {
                    if (serverSetOK == 1 || onlinControlSetOk == 1) {
                        ToastUtils.showToast(LANServerSettingActivity.this, getString(R.string.BwSuccessfulApplication));
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                            waitDialog = null;
                        }
                    } else if (serverSetOK == 0 || onlinControlSetOk == 0) {

                        ToastUtils.showToast(LANServerSettingActivity.this, getString(R.string.applicationOfFailure));

                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                            waitDialog = null;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {

                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                    if (timeOutTime == OPERATION_TIMEOUT_TIME) {
                        if (serverSetOK == 1 || onlinControlSetOk == 1) {
                            ToastUtils.showToast(LANServerSettingActivity.this, getString(R.string.BwSuccessfulApplication));
                        } else {
                            ToastUtils.showToast(LANServerSettingActivity.this, getString(R.string.applicationOfFailure));
                        }
                    } else if (timeOutTime == RECONFIG_TIMEOUT_TIME) {
                        ToastUtils.showToast(LANServerSettingActivity.this, getString(R.string.applicationOfFailure));
                    }
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        };
        timer.start();

    }

    @Override
    public void finish() {
        // Unregistered here, so events stop as soon as finish is called (onDestroy only covers a
        // destroy without finish). The back-reference in mcu is cleared last.
        EventBus.getDefault().unregister(this);
        super.finish();
        mcu.setLanServerSettingActivity(null);
    }

    /**
     * The isRegistered check skips a second unregister when finish already ran, and the
     * back-reference is cleared here only in that case.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            mcu.setLanServerSettingActivity(null);
        }
        super.onDestroy();
    }


    /**
     * Public; ignored while a popup is already showing. The view is measured first so its measured
     * height is known before it is attached; the popup is full width, uses background level 0.5
     * and is shown at the bottom of the content view.
     */
    public void showPopup(View view) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        Utils.measureWidthAndHeight(view);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, view.getMeasuredHeight())
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.BwAnimUp)
                .create();

        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Holds a row's views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView platformNameText;
        CheckBox platformEnableChx;
        ImageView platformEditImageView;
    }

    /**
     * One platform row: the type code, the current enable flag and the position in pa_type_all.
     */
    private static class PlatformEntity {

        public int platformIndex;
        public boolean enable;
        public int index;

        public PlatformEntity(int platformIndex, boolean enable, int index) {
            this.platformIndex = platformIndex;
            this.enable = enable;
            this.index = index;
        }
    }

    /**
     * Maps a platform type code to its display name for codes 0 to 8; any other code keeps the
     * default name. Callers append the position, so two entries of the same type stay
     * distinguishable.
     */
    private String getPlatformName(int code) {
        String strName = "未知平台";
        switch (code) {
            case 0:
                strName = "MiviBex";
                break;
            case 1:
                strName = "Onvif服务端";
                break;
            case 2:
                strName = "Onvif客户端";
                break;
            case 3:
                strName = "交通部部标客户端";
                break;
            case 4:
                strName = "国标28181客户端";
                break;
            case 5:
                strName = "国标28181服务端";
                break;
            case 6:
                strName = "RTSP推流";
                break;
            case 7:
                strName = "RTMP推流";
                break;
            case 8:
                strName = "RTSP服务端";
                break;

        }
        return strName;
    }
}
