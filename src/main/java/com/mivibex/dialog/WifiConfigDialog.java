/*
 * Lets the user pick a device address, either a dotted IPv4 address or a text containing "rtsp",
 * and lists devices found on the phone's hotspot subnet. On creation it loads stored addresses
 * from the database into a dropdown, restores the last address from shared preferences and, when
 * the hotspot is on, starts an ApTask scan. The OK button writes the chosen address to both stores
 * and reports through OnDismissDialog. The scan fills apList behind a count header row: tapping
 * the header rescans, and tapping an address runs ApCheckIpTask, which writes that address into
 * the edit field if it answers. apSwitchLegitimacy must be cleared around switch changes made in
 * code so that only user taps open the system hotspot settings.
 */
package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.IpListAdapter;
import com.mivibex.adapter.WifiConfigApAdapter;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.SharedTools;
import com.mivibex.entity.WifiIPCInfoEntity;
import com.mivibex.mcu.CheckUpdateWaitDialog;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.WifiIPCDBTools;
import com.mivibex.view.SwitchItem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the adapter callback, so taps on hotspot list rows arrive in click().
 */
public class WifiConfigDialog extends Dialog implements WifiConfigApAdapter.ApAdapterOnClickCallback {

    private final static String TAG = "WifiConfigDialog";

    private EditText editTextIP;
    private ImageView showIpListImage;
    private Button mButtonOk;
    private Button mButtonCancle;
    private Context context;
    private Activity activity;
    private RelativeLayout titleLayout;
    private PopupWindow popupWindow;
    /**
     * Message code for handler: the local IP label is re-polled every 500 ms until getHostIP
     * returns non-null.
     */
    public static final int SHOW_IP_DELAY = 10;
    private TextView textViewLocalIp;
    private TextView textViewApNotOpen;
    private SwitchItem apSwitchItem;
    private ListView apListView;
    /**
     * Passed to startActivityForResult when the tethering settings open, so the result returns to
     * the owning activity under this code.
     */
    public static int REQUEST_CODE_AP = 21;

    private SharedTools sharedTools;

    private List<WifiP2pDevice> devices = new ArrayList<WifiP2pDevice>();
    private OnDismissDialog onDismissDialog;
    /**
     * Addresses shown in the dropdown, built by getIPList; stays null when the database held no
     * addresses.
     */
    private List<String> data;
    private List<WifiIPCInfoEntity> ipcInfoList = null;
    private MCUDBHelper helper;
    private String addr;
    /**
     * Set by saveAddrToDB when addr already appears in ipcInfoList, which selects update over
     * insert.
     */
    private boolean bFound = false;
    private WifiConfigApAdapter apAdapter;
    /**
     * Rows of the hotspot list: index 0 is always the count header and later indexes are
     * addresses, so an adapter position p > 0 maps to apList.get(p).
     */
    private ArrayList<String> apList = new ArrayList<>();
    // Suppresses the switch listener while the switch state is set in code
    private boolean apSwitchLegitimacy = true;


    //Handler message counting finished Android 10 hotspot scan threads
    private static final int ANDROID10_HOTSPOT_THREAD_COUNT_UPDATE = 11;
    /**
     * Incremented on the handler's thread once per finished probe thread, and read by ApTask's
     * background thread while it waits for every probe.
     */
    private int android10HotspotThreadCount;
    //android10 hotpot scan IP save container
    private ArrayList<String> android10HotspotResults = new ArrayList<>();

    /**
     * The context must be an Activity whose application object is an MCUApplication, or the casts
     * throw ClassCastException; the activity is used later for inflation, the popup and
     * startActivityForResult.
     */
    public WifiConfigDialog(Context context) {
        super(context, R.style.bw_login_dialog);

        activity = (Activity) context;
        this.context = context;
        MCUApplication app = (MCUApplication) context.getApplicationContext();
        sharedTools = app.getSharedTools();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view must be bound before initData and initAction run, because both attach
        // listeners to them and fill them.
        setContentView(R.layout.wifi_config_dialog);
        editTextIP = (EditText) findViewById(R.id.wifi_ip_edit_view);
        showIpListImage = (ImageView) findViewById(R.id.show_ip_image_btn);
        mButtonOk = (Button) findViewById(R.id.wifi_config_dialog_set_ok);
        mButtonCancle = (Button) findViewById(R.id.wifi_config_dialog_set_cancel);
        titleLayout = (RelativeLayout) findViewById(R.id.wifi_config_dialog_layout);
        apSwitchItem = (SwitchItem) findViewById(R.id.switchItem_set_switch_wifi_ap);
        apListView = (ListView) findViewById(R.id.wifi_config_dialog_listview);
        textViewLocalIp = (TextView) findViewById(R.id.wifi_config_dialog_local_ip);
        textViewApNotOpen = (TextView) findViewById(R.id.wifi_config_dialog_ap_not_open_text);
        initData();
        initAction();
    }

    private void initAction() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        apSwitchItem.setOnSwitchItemCheckedChangeListener(new SwitchItem.OnSwitchItemCheckedChange() {
            @Override
            public void onSwitchItemCheckedChange(View v, boolean isChecked) {
                // Only user-driven changes should open settings; setApListVisible clears the flag
                // while it sets the switch from code.
                if (apSwitchLegitimacy) {
                    openAPUI();
                }
            }
        });
        showIpListImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dropdown: an open popup is closed and the icon reset, otherwise the
                // popup is built again and the icon switched.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    showIpListImage.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.open));
                } else {
                    showPopWindow();
                    showIpListImage.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.close));
                }
            }
        });
    }

    /**
     * Copies each stored entry's address into data in list order; with a null or empty ipcInfoList
     * it returns false and leaves data as it was, null at creation, so showPopWindow shows
     * nothing.
     */
    private boolean getIPList() {
        if (ipcInfoList != null && ipcInfoList.size() > 0) {
            data = new ArrayList<>();
            for (WifiIPCInfoEntity entry : ipcInfoList) {
                data.add(entry.getWifiIPCAddr());
            }
            return true;
        }
        return false;
    }

    private void initData() {

        initIpData();
        /********************** ip related data processing start *************************/
        editTextIP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts the cursor at the length of the trimmed text, which is the end of the field
                // when the text has no surrounding spaces.
                editTextIP.setSelection(editTextIP.getText().toString().trim().length());
            }
        });
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isIPAddress(editTextIP.getText().toString().trim()) ||
                        editTextIP.getText().toString().contains("rtsp")) {
                    Log.d(TAG, "--------ip address " + editTextIP.getText().toString());
                    addr = editTextIP.getText().toString().trim();
                    setLastAddr();
                    saveAddrToDB();

                    if (onDismissDialog != null) {
                        onDismissDialog.onDismissDialog(true);
                    }
                    dismiss();
                } else if (editTextIP.getText().toString().isEmpty()) {
                    addr = editTextIP.getText().toString().trim();
                    setLastAddr();
                    if (onDismissDialog != null) {
                        onDismissDialog.onDismissDialog(false);
                    }
                    dismiss();
                } else {
                    Toast.makeText(context, "请输入有效IP", Toast.LENGTH_SHORT).show();
                }

            }
        });
        mButtonCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDismissDialog != null) {
                    onDismissDialog.onDismissDialog(false);
                }
                dismiss();
            }
        });
        // Restores the last accepted address; initApData then sets up the hotspot half of the
        // dialog.
        editTextIP.setText(getLastAddr());
        initApData();
        /********************** ip related data processing end ***************************/
    }

    private void initIpData() {

        // Kept in a field because saveAddrToDB later opens a second WifiIPCDBTools on it; each
        // tools object is closed right after use.
        helper = new MCUDBHelper(activity);

        WifiIPCDBTools ipTool = new WifiIPCDBTools(helper);

        // Snapshot taken once at creation; saveAddrToDB compares against this list, not against
        // the current database rows.
        ipcInfoList = ipTool.getAllWifiIPCInfo();

        ipTool.close();

        getIPList();
    }

    private void showPopWindow() {
        // Nothing to show when the database held no addresses.
        if (data == null || data.size() == 0) {
            return;
        }
        View layout = activity.getLayoutInflater()
                .inflate(R.layout.download_manager_filelist, null);
        final ListView fileList = (ListView) layout.findViewById(R.id.file_list_id);

        fileList.setAdapter(new IpListAdapter(activity, data));
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Copies the tapped address into the edit field; the popup stays open until the
                // icon is tapped again.
                editTextIP.setText(data.get(position));
            }
        });

        // Width matches the title layout and the popup drops down right beneath it; the false
        // argument makes it non-focusable, so the edit field keeps keyboard input.
        popupWindow = new PopupWindow(layout, titleLayout.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.showAsDropDown(titleLayout, 0, 0);
    }

    private String getLastAddr() {
        /**
         * just get the last address
         */
        return sharedTools.getShareString("wireless_address", null);
    }

    private void setLastAddr() {
        /**
         * just save the current address
         */
        sharedTools.setShareString("wireless_address", addr);
    }

    private void saveAddrToDB() {

        WifiIPCDBTools ipTool = new WifiIPCDBTools(helper);

        WifiIPCInfoEntity info = new WifiIPCInfoEntity();
        info.setWifiIPCAddr(addr);
        // A new record always carries port 0 and connect 0.
        info.setIPCPort(0);
        info.setConnect(0);
        for (WifiIPCInfoEntity e : ipcInfoList) {
            if (e.getWifiIPCAddr().equals(info.getWifiIPCAddr())) {
                bFound = true;
                break;
            }
        }
        if (bFound) {
            ipTool.update(info);
        } else {
            ipTool.insert(info);
        }

        ipTool.close();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnDismissDialog(OnDismissDialog onDismissDialog) {
        this.onDismissDialog = onDismissDialog;
    }

    public interface OnDismissDialog {
        /**
         * Receives true when an address was accepted and saved, and false on cancel or when the
         * field was empty.
         */
        public void onDismissDialog(boolean isSetAddr);
    }

    /**
     * Progress dialog created by click() while a task runs; each task's onPostExecute stops it and
     * nulls the field so the next tap creates a fresh one.
     */
    private CheckUpdateWaitDialog watiDialog = null;

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that built
     * the dialog, and the counter update below runs there.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_IP_DELAY) {
                String hostIP = BVCommonUtils.getHostIP();
                if (hostIP == null) {
                    // Keeps rescheduling itself until an address exists, then shows it and stops.
                    handler.sendEmptyMessageDelayed(SHOW_IP_DELAY, 500);
                } else {
                    textViewLocalIp.setText(context.getString(R.string.WifiConfigApLocalIp) + " : " + hostIP);
                }
            } else if (msg.what == ANDROID10_HOTSPOT_THREAD_COUNT_UPDATE) {
                android10HotspotThreadCount++;
            }
        }

        ;
    };

    private void initApData() {
        // The reflected hotspot state decides the initial switch position and whether a scan
        // starts at once.
        boolean bApOpen = isWifiApOpen(context);
        String hostIP = BVCommonUtils.getHostIP();
        Log.i(TAG, "initApData,,localIp:" + hostIP);
        // Label stays blank when the device has no local IP.
        textViewLocalIp.setText(hostIP == null ? "" : context.getString(R.string.WifiConfigApLocalIp) + " : " + hostIP);
        apSwitchItem.setChecked(bApOpen);
        apAdapter = new WifiConfigApAdapter(context, apList);
        apAdapter.setOnApAdapterCallback(this);
        apListView.setAdapter(apAdapter);

        setApListVisible(bApOpen);
    }

    public void setApListVisible(boolean isVisible) {
        // Cleared so the switch listener ignores this change made from code, then restored right
        // after.
        apSwitchLegitimacy = false;
        apSwitchItem.setChecked(isVisible);
        apSwitchLegitimacy = true;
        if (isVisible) {
            apListView.setVisibility(View.VISIBLE);
            textViewApNotOpen.setVisibility(View.INVISIBLE);
            // Each call made while visible launches a new scan.
            new ApTask().execute();
        } else {
            apListView.setVisibility(View.GONE);
            textViewApNotOpen.setVisibility(View.VISIBLE);
        }
    }

    public void setApSwitchItemState(boolean bChecked) {
        // No guard is set here, so whether the listener calls openAPUI depends on
        // apSwitchLegitimacy, which callers can set with setApSwitchLegitimacyBool.
        apSwitchItem.setChecked(bChecked);
    }

    public void setApSwitchLegitimacyBool(boolean apSwitchLegitimacy) {
        this.apSwitchLegitimacy = apSwitchLegitimacy;
    }

    /**
     * AP scan subnet IP address
     */
    private class ApTask extends AsyncTask<Void, Integer, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            apList.clear();
            // apList is empty after clear, so the header reads "[0]" and stale addresses disappear
            // while the scan runs.
            apList.add(context.getString(R.string.WifiConfigApAddDevice) + "[" + apList.size() + "]");
            apAdapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        ;

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            String localIP = BVCommonUtils.getHostIP();
            // With no local IP both sweeps are skipped and the method goes straight to reading the
            // ARP table below.
            if (localIP != null) {
                int length = 4;
                byte[] buf = "null".getBytes();
                // One packet object is reused for the whole sweep; only its target address changes
                // per host.
                DatagramPacket data = new DatagramPacket(buf, 0, length);

                final String[] ip = localIP.split("\\.");
                // Send a UDP packet to every host of the subnet so that the ARP table gets filled
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    int count = 2;
                    while (count < 255) { // Subnet mask 255.255.255.0
                        try {
                            data.setAddress(InetAddress.getByName(ip[0] + "." + ip[1] + "." + ip[2] + "."
                                    + String.valueOf(count)));
                            socket.send(data);
                            count++;
                            if (count == 125) {
                                socket.close();
                                socket = new DatagramSocket();
                            }
                        } catch (SocketException e) {
                            e.printStackTrace();
                            break;
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
                // Android 10 and later: instead of reading the ARP table, each subnet host is
                // probed directly and the result returned from here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //android10
                    android10HotspotResults.clear();
                    android10HotspotThreadCount = 0;
                    final String subLocalIP = ip[0] + "." + ip[1] + "." + ip[2];
                    for (int i = 1; i < 255; i++) {
                        if (String.valueOf(i).equals(ip[3])) {
                            continue;
                        }
                        final int hostIP = i;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String deviceIP = subLocalIP + "." + hostIP;
                                try {
                                    boolean reachable = InetAddress.getByName(deviceIP).isReachable(500);
                                    if (reachable) {
                                        // Probe threads add concurrently, so additions lock on the
                                        // list.
                                        synchronized (android10HotspotResults) {
                                            android10HotspotResults.add(deviceIP);
                                        }
                                        Log.i(TAG, "isReachable true ip-->" + deviceIP);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "Android10 hotspot ip isReachable error:" + e.toString());
                                }
                                BVHandlerUtils.sendMessage(handler, ANDROID10_HOTSPOT_THREAD_COUNT_UPDATE);
                            }
                        }).start();
                    }
                    // The background thread loops until the handler thread has counted 253
                    // messages, which must equal the number of probe threads started above.
                    while (android10HotspotThreadCount < 253) {
                        Log.d(TAG, "android10HotspotThreadCount=" + android10HotspotThreadCount);
                    }
                    // Drops our own address if present; the list returned is the shared field,
                    // which onPostExecute copies into apList.
                    android10HotspotResults.remove(localIP);
                    return android10HotspotResults;
                }
            }
            //below 10
            ArrayList<String> ipList = null;
            BufferedReader br = null;
            try {
                ipList = new ArrayList<String>();
                br = new BufferedReader(new FileReader("/proc/net/arp"));
                String line;
                String[] splitted;
                while ((line = br.readLine()) != null) {
                    boolean isReachable = false;
                    // Splits /proc/net/arp columns on spaces: token 0 is the IP and token 3 the
                    // hardware address. The header row's fourth token is not MAC-shaped and is
                    // skipped, as are incomplete entries whose address is all zeros.
                    splitted = line.split(" +");
                    if (splitted.length < 4) {
                        continue;
                    }
                    String mac = splitted[3];
                    if (mac == null || mac.equals("00:00:00:00:00:00") || !mac.matches("..:..:..:..:..:..")) {
                        continue;
                    }
                    // An entry is kept if it answers isReachable within 1 s or, failing that,
                    // accepts a TCP connection on port 554 within 1.5 s; entries are checked one
                    // after another, up to about 2.5 s each.
                    isReachable = InetAddress.getByName(splitted[0]).isReachable(1000);

                    if (!isReachable) {
                        Socket s = new Socket();
                        try {
                            InetAddress ia = InetAddress.getByName(splitted[0]);
                            SocketAddress ss = new InetSocketAddress(ia, 554);
                            s.connect(ss, 1500);

                            Log.i(TAG, "socket.isConnected():" + s.isConnected() + "---ip--->" + splitted[0]);
                            if (s.isConnected()) {
                                isReachable = true;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "" + e.toString());
                        } finally {
                            try {
                                s.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Log.i(TAG, "isReachable:" + isReachable + "--ip:" + splitted[0]);
                    if (isReachable) {
                        ipList.add(splitted[0]);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as an unreadable file, ends the loop, and the addresses
                // collected so far are still returned.
                Log.e(TAG, "ApTask.doInBackground.error " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        Log.e(TAG, "ApTask.doInBackground.error " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            return ipList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // An empty result shows a toast, and the header below still reads "[0]".
            if (result.size() <= 0) {
                Toast.makeText(context, context.getString(R.string.WifiConfigApQueryNone), Toast.LENGTH_SHORT).show();
            }
            apList.clear();
            // Header carries the count; with three addresses it reads "...[3]" and the addresses
            // occupy positions 1 to 3.
            apList.add(context.getString(R.string.WifiConfigApAddDevice) + "[" + result.size() + "]");
            apList.addAll(result);
            apAdapter.notifyDataSetChanged();
            // Closes the wait dialog that click() opened for a manual rescan.
            if (watiDialog != null) {
                watiDialog.stopUpdateAnimation();
                watiDialog = null;
            }
            String hostIP = BVCommonUtils.getHostIP();
            textViewLocalIp.setText(hostIP == null ? "" : context.getString(R.string.WifiConfigApLocalIp) + " : " + hostIP);
            super.onPostExecute(result);
        }
    }

    /**
     * check connection is ip ok
     *
     */
    private class ApCheckIpTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... ip) {
            // Same two-step check as ApTask with 2 s timeouts: returns the address if either probe
            // succeeds, otherwise null, which onPostExecute reports as invalid.
            boolean isReachable = false;
            try {
                isReachable = InetAddress.getByName(ip[0]).isReachable(2000);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!isReachable) {
                Socket s = new Socket();
                try {
                    InetAddress ia = InetAddress.getByName(ip[0]);
                    SocketAddress ss = new InetSocketAddress(ia, 554);
                    s.connect(ss, 2000);

                    Log.i(TAG, "socket.isConnected():" + s.isConnected() + "---ip--->" + ip[0]);
                    if (s.isConnected()) {
                        isReachable = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "" + e.toString());
                } finally {
                    try {
                        s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return isReachable ? ip[0] : null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (watiDialog != null) {
                watiDialog.stopUpdateAnimation();
                watiDialog = null;
            }
            if (result == null) {
                Toast.makeText(context, context.getString(R.string.WifiConfigApIpInvalid), Toast.LENGTH_SHORT).show();
            } else {
                String ip = editTextIP.getText().toString();
                if (ip.equals("")) {
                    editTextIP.setText(result);
                } else if (isIPAddress(ip)) {
                    editTextIP.setText(result);
                } else if (ip.contains("rtsp://")) {
                    String pattern = "\\d+\\.\\d+\\.\\d+\\.\\d+";
                    Pattern re = Pattern.compile(pattern);
                    Matcher m = re.matcher(ip);
                    if (m.find()) {
                        String resultString = ip.replaceAll(m.group(0), result);
                        editTextIP.setText(resultString);
                    } else {
                        Toast.makeText(context, context.getString(R.string.WifiConfigApApplyfailure), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.WifiConfigApApplyfailure), Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * ip matching
     */
    public boolean isIPAddress(String str) {
        Pattern pattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
        Matcher m = pattern.matcher(str);
        return m.matches();
    }

    /**
     * Skip to open mobile hotspot interface
     */
    private void openAPUI() {
        Intent intent = new Intent();
        try {
            // Targets the system Settings tethering screen by explicit component; if that screen
            // is missing or cannot start, the catch shows a toast.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity"));
            activity.startActivityForResult(intent, REQUEST_CODE_AP);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.WifiConfigApOpenFailure), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Determine whether the hotspot is turned on,
     * read through Java reflection
     */
    public static boolean isWifiApOpen(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Looks up getWifiApState and WIFI_AP_STATE_ENABLED by name and compares the two
            // values; each of the four caught reflection exceptions returns false, so the hotspot
            // counts as off when the lookup fails.
            Method method = manager.getClass().getDeclaredMethod("getWifiApState");
            int state = (Integer) method.invoke(manager);
            Field field = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            int value = (Integer) field.get(manager);
            if (state == value) {
                return true;
            } else {
                return false;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return false;
        }
    }

    /******************** WifiConfigApAdapter Tap call back interface start***********************/
    @Override
    public void click(int position) {
        // Only one wait dialog at a time; if a task is still running, the existing one is kept.
        if (watiDialog == null) {
            watiDialog = new CheckUpdateWaitDialog(context);
            watiDialog.show();
            watiDialog.setText("");
        }
        // Position 0 is the count header, so it rescans; any later position is an address row to
        // verify.
        if (position == 0) {
            new ApTask().execute();
        } else if (position > 0) {
            String ip = apList.get(position);
            new ApCheckIpTask().execute(ip);
        }
    }
    /******************** WifiConfigApAdapter Tap call back interface end *************************/

    /**
     * Refreshes the local IP shown in the dialog
     */
    public void setLocalIp() {
        // Formats the label the same way as initApData, leaving it blank when there is no local
        // IP.
        String hostIP = BVCommonUtils.getHostIP();
        textViewLocalIp.setText(hostIP == null ? "" : context.getString(R.string.WifiConfigApLocalIp) + " : " + hostIP);
    }
}
