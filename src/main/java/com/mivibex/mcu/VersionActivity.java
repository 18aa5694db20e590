/*
 * Shows the app's version code and name, and lets the user check for updates, toggle automatic
 * update checks and set a backup update server. The server setting lives in SharedTools under
 * "custom_server". onCreate reads it once and classifies it as default (type 0) or custom (type
 * 1). It then fills the edit box and spinner and writes the shown text back before attaching the
 * text watcher, which saves every later edit. The spinner position and the switch update
 * MPUShareDate directly, and finish() saves the check-update configuration through MCUSaveConfig.
 * The check button and the extra-function label both call UpdateManager only when some network is
 * connected.
 */
package com.mivibex.mcu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MPUShareDate;
import com.mivibex.common.SharedTools;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.update.UpdateManager;
import com.mivibex.view.SwitchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：软件版本信息显示
 */
public class VersionActivity extends MainBaseActivity implements SwitchItem.OnSwitchItemCheckedChange {
    /* 备用版本更新地址前半部分 */
    public static final String defaultBackupServerPrefix = "203.0.113.18:8181";
    private MPUApplication mpu;
    private MCUApplication mcu;
    private MPUShareDate mpuShareDate;
    private Context mContext;
    private TextView mTextViewCode;
    private TextView mTextViewName;
    private TextView mCustomTextView;//自定义更新标签
    private EditText mCustomEditText;//自定义更新版本
    private TextView mChangeToExtraFunctionTV;
    private SharedTools sharedTools;
    private LinearLayout backupServerLayout;
    private AppCompatSpinner customServerSpinner;
    private Button mCheckButton;
    private SwitchItem checkUpdateSwitchItem;
    private Toolbar versionToolbar;
    private RelativeLayout titleLayout;
    /**
     * Created at the end of onCreate, after initView; the click listeners read this field only
     * when clicked, so they see the instance.
     */
    private UpdateManager mUpdateMgr = null;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the literal text "null" re-enters this watcher with an empty string, which
            // is then what gets saved.
            if (mCustomEditText.getText().toString().equalsIgnoreCase("null")) {
                mCustomEditText.setText("");
            }
            // Every edit is persisted immediately and trimmed, so leading or trailing spaces typed
            // here are not stored.
            sharedTools.setShareString("custom_server",
                    mCustomEditText.getText().toString().trim());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedTools = new SharedTools(this);
        setContentView(R.layout.version_activity);
        ColorUtils.setStatusBarColor(this);
        versionToolbar = (Toolbar) findViewById(R.id.version_title_layout);
        setSupportActionBar(versionToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回键
        // mcu and mpu have to be set before initView, which reads MPUShareDate to set the switch
        // and spinner.
        mcu = (MCUApplication) getApplicationContext();
        mpu = mcu.getMPUApplication();
        mpuShareDate = mpu.getMpuShareDate();
        mContext = this;
        initView();
        initDate();
        initAction();
        mUpdateMgr = new UpdateManager(this);

        // A stored value equal to UpdateManager's own address is treated as no custom server, and
        // the box is cleared.
        if (sharedTools.getShareString("custom_server", "").equals(
                mUpdateMgr.getAddr())) {
            mCustomEditText.setText("");
        } else if (sharedTools.getShareString("custom_server", "").startsWith(
                "http://")
                || sharedTools.getShareString("custom_server", "").startsWith(
                "https://")) {
            // A full http or https URL is treated as custom (type 1) and shown unchanged.
            mpu.getMpuShareDate().setBackupServerType(1);
            customServerSpinner.setSelection(1, true);
            mCustomEditText.setText(sharedTools.getShareString("custom_server",
                    ""));
        } else if (sharedTools.getShareString("custom_server", "").startsWith(
                defaultBackupServerPrefix)) {
            // A value starting with the default backup prefix gets type 0 and is shown as only the
            // part after the prefix; if it has no slash, the box is cleared.
            String sir = sharedTools.getShareString("custom_server", "");
            mpu.getMpuShareDate().setBackupServerType(0);
            customServerSpinner.setSelection(0, true);
            String[] list = sir.split("/");
            if (list != null && list.length >= 2) {
                // 跳过前缀及其后的分隔符
                String url = sir.substring(18);
                mCustomEditText.setText(url);
            } else {
                mCustomEditText.setText("");
            }
        } else {
            // Any other non-empty value is classified by its first path segment, or by the whole
            // string if it has no slash: a domain name makes it custom (1) and anything else
            // default (0). The text is shown unchanged either way.
            String address = sharedTools.getShareString("custom_server", "");
            if (!TextUtils.isEmpty(address)) {
                String[] addresses = address.split("/");
                if (addresses != null && addresses.length >= 2) {
                    if (BVCommonUtils.isDomain(addresses[0])) {
                        mpu.getMpuShareDate().setBackupServerType(1);
                        customServerSpinner.setSelection(1, true);
                        mCustomEditText.setText(address);
                    } else {
                        mpu.getMpuShareDate().setBackupServerType(0);
                        customServerSpinner.setSelection(0, true);
                        mCustomEditText.setText(address);
                    }
                } else {
                    if (BVCommonUtils.isDomain(address)) {
                        mpu.getMpuShareDate().setBackupServerType(1);
                        customServerSpinner.setSelection(1, true);
                        mCustomEditText.setText(address);
                    } else {
                        mpu.getMpuShareDate().setBackupServerType(0);
                        customServerSpinner.setSelection(0, true);
                        mCustomEditText.setText(address);
                    }
                }
            } else {
                mCustomEditText.setText("");
            }

        }

        // Runs before the watcher is attached, so the setText calls above saved nothing; this
        // writes the normalised text back. E.g. a prefixed value is replaced by its suffix, which
        // on the next launch is classified by the last branch instead.
        sharedTools.setShareString("custom_server", mCustomEditText.getText()
                .toString());
        mCustomEditText.addTextChangedListener(textWatcher);
        customServerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly to the backup server type: 0 is Default and 1 is Custom,
                // matching the list order built in initView.
                mpu.getMpuShareDate().setBackupServerType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setEditDefaultValue() {
        mCustomEditText.setText("");
    }

    private void initView() {
        checkUpdateSwitchItem = (SwitchItem) findViewById(R.id.checkUpdate_SwitchItem);
        checkUpdateSwitchItem.setChecked(mpu.getMpuShareDate().isCheckUpdate());
        checkUpdateSwitchItem.setOnSwitchItemCheckedChangeListener(this);
        mTextViewCode = (TextView) findViewById(R.id.version_code_info);
        mTextViewName = (TextView) findViewById(R.id.version_name_info);
        mCustomEditText = (EditText) findViewById(R.id.custom_server_edit);
        mCustomTextView = (TextView) findViewById(R.id.custom_server_text);
        mCheckButton = (Button) findViewById(R.id.check_update);
        backupServerLayout = (LinearLayout) findViewById(R.id.backup_server_layout);
        customServerSpinner = (AppCompatSpinner) findViewById(R.id.custom_server_spinner);
        mChangeToExtraFunctionTV = (TextView) findViewById(R.id.version_activity_change_to_extra_function_tv);
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.Default));
        list.add(getString(R.string.Custom));

        ArrayAdapter<String> simpleAdapter = new ArrayAdapter<String>(
                this, R.layout.custom_simple_spinner_item, list);
        simpleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        customServerSpinner.setAdapter(simpleAdapter);
        // The initial selection comes from the stored type; onCreate may then override it from the
        // custom_server value.
        customServerSpinner.setSelection(mpu.getMpuShareDate().getBackupServerType(), true);

        mCheckButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without any connected network, the update check is skipped and only a centered
                // toast is shown.
                if (isNetworkAvailable(mContext)) {
                    mUpdateMgr.checkUpdate();
                } else {
                    ToastUtils.showToastInCenter(mcu, mcu.getString(R.string.soft_update_no_network));
                }


            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) arrow is handled, by finishing; false is returned for every item.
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
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            // Returns true at the first network whose state is CONNECTED; a missing
            // ConnectivityManager, a null or empty list, or no connected network gives false.
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void initDate() {
        mTextViewCode.setText(String.valueOf(BVCommonUtils
                .getVersionCode(this)));
        mTextViewName.setText(BVCommonUtils.getVersionName(this));
        // The extra-function label starts hidden, so its listener from initAction can only fire
        // once the view is made visible.
        mChangeToExtraFunctionTV.setVisibility(View.GONE);
    }

    private void initAction() {
        mChangeToExtraFunctionTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isNetworkAvailable(mContext)) {
                    // Marks the next check as an extra-function update with update string "MCP"
                    // before running it, on the same UpdateManager that the normal check button
                    // uses.
                    mUpdateMgr.setExtraFunctionVersionUpdate(true);
                    mUpdateMgr.setUpdateString("MCP");
                    mUpdateMgr.checkUpdate();
                } else {
                    ToastUtils.showToastInCenter(mcu, mcu.getString(R.string.soft_update_no_network));
                }

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Saving happens in finish(), which the home arrow calls, after super.finish().
        MCUSaveConfig.getInstance(this).saveCheckUpdateConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mUpdateMgr is null only if onCreate did not reach its creation; otherwise its finish()
        // is called on destroy.
        if (mUpdateMgr != null)
            mUpdateMgr.finish();
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean isChecked) {
        int id = view.getId();
        if (id == checkUpdateSwitchItem.getId()) {
            // Only the update-check switch is handled; its new state goes into MPUShareDate at
            // once.
            mpuShareDate.setCheckUpdate(isChecked);
        }

    }
}
