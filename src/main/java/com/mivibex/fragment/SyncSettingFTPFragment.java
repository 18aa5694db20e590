/*
 * Edits FTP upload settings: five switches plus the server address, port, user name, password and
 * remote directory, all loaded from the shared MPU data when the view is built. The check button
 * validates the port and normalises the directory. It then runs FTPManager.checkFtpServer on a new
 * thread and posts back to reset the button and show the result in a dialog. The save button
 * repeats that validation, adds non-empty checks, writes the settings into the shared MPU data and
 * into shared preferences as Gson JSON, marks FTP as the upload protocol and calls FTPManager.
 * initView must run before initData and initAction, which use the views it looks up.
 */
package com.mivibex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.FTPManager;
import com.mivibex.entity.FTPParam;
import com.mivibex.entity.FTPSetting;
import com.mivibex.mcu.FileSyncSettingActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.SwitchItem;

/**
 * FTP同步设置
 */
public class SyncSettingFTPFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SyncSettingFTPFragment";

    private MCUApplication mcu;
    private MPUApplication mpu;

    private SwitchItem ftpAutoUploadSwitch; // FTP自动上传
    private SwitchItem ftpAutoReUploadSwitch; // 自动重传
    private SwitchItem onlyWifiSwitch; // 只允许使用Wifi
    private SwitchItem transPauseSwitch; // 业务暂行上传
    private SwitchItem syncDeleteSwitch; // 同步后删除

    private EditText ftpServerIPEdit; // FTP服务器IP
    private EditText ftpServerPortEdit; // FTP服务器端口
    private EditText ftpUsernameEdit; // FTP用户名
    private EditText ftpPasswordEdit; // FTP密码
    private EditText ftpFilePathEdit; // FTP上级目录
    private RelativeLayout checkConnectBtn; // 连接检测按钮
    private ProgressBar checkConnectProgressBar; // 连接检测进度条
    /**
     * True while a check thread is pending. It is set before the thread starts and cleared by the
     * posted UI update, and the thread returns early if it finds it false.
     */
    private boolean checkConnectFlag = false; // 连接检测标志位

    private Button saveBtn; // 保存按钮

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The MPU data reached through this application object is the shared state that initData
        // reads and saveSettings writes.
        mcu = (MCUApplication) requireContext().getApplicationContext();
        mpu = mcu.getMPUApplication();

        View view = inflater.inflate(R.layout.fragment_sync_setting_ftp, container, false);

        initView(view);
        initData();
        initAction();

        return view;
    }

    /**
     * 初始化界面
     *
     * @param view 界面
     */
    private void initView(View view) {
        ftpAutoUploadSwitch = view.findViewById(R.id.ftp_auto_upload_switch);
        ftpAutoReUploadSwitch = view.findViewById(R.id.ftp_auto_re_upload_switch);
        onlyWifiSwitch = view.findViewById(R.id.only_wifi_upload_switch);
        transPauseSwitch = view.findViewById(R.id.trans_pause_upload_switch);
        syncDeleteSwitch = view.findViewById(R.id.sync_file_delete_switch);

        ftpServerIPEdit = view.findViewById(R.id.ftp_server_ip_edit);
        ftpServerPortEdit = view.findViewById(R.id.ftp_server_port_edit);
        ftpUsernameEdit = view.findViewById(R.id.ftp_username_edit);
        ftpPasswordEdit = view.findViewById(R.id.ftp_password_edit);
        ftpFilePathEdit = view.findViewById(R.id.ftp_file_path_edit);
        checkConnectBtn = view.findViewById(R.id.ftp_check_connect_btn);
        checkConnectProgressBar = view.findViewById(R.id.ftp_check_connect_progress_bar);

        saveBtn = view.findViewById(R.id.save_btn);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Switch states come from the stored FTPSetting; the text fields stay empty when no
        // FTPParam has been saved.
        FTPSetting ftpSetting = mpu.getMpuShareDate().getFtpSetting();
        ftpAutoUploadSwitch.setChecked(ftpSetting.isAutoUpload());
        ftpAutoReUploadSwitch.setChecked(ftpSetting.isAutoReUpload());
        onlyWifiSwitch.setChecked(ftpSetting.isOnlyWifiUpload());
        transPauseSwitch.setChecked(ftpSetting.isTransPauseUpload());
        syncDeleteSwitch.setChecked(ftpSetting.isSyncDelete());

        FTPParam ftpParam = mpu.getMpuShareDate().getFtpParam();
        if (ftpParam != null) {
            ftpServerIPEdit.setText(ftpParam.getServerIPAddr());
            // The port is held as an int, so it is turned into text here and parsed back on check
            // or save.
            ftpServerPortEdit.setText(String.valueOf(ftpParam.getServerPort()));
            ftpUsernameEdit.setText(ftpParam.getUsername());
            ftpPasswordEdit.setText(ftpParam.getPassword());
            ftpFilePathEdit.setText(ftpParam.getFilePath());
        }
    }

    /**
     * 初始化点击事件
     */
    private void initAction() {
        checkConnectBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so the clicked view is matched by id.
        if (v.getId() == checkConnectBtn.getId()) {
            checkConnection();
        } else if (v.getId() == saveBtn.getId()) {
            saveSettings();
        }
    }

    /**
     * 检查连接
     */
    private void checkConnection() {
        int port;
        try {
            // An empty port gets its own message; a malformed one ends in the catch below.
            if (TextUtils.isEmpty(ftpServerPortEdit.getText().toString())) {
                // 信息不能为空
                ToastUtils.showToast(mcu, getString(R.string.BwInfoNotEmpty));
                return;
            }
            port = Integer.parseInt(ftpServerPortEdit.getText().toString());
            // Accepts 1 to 65535. For example "21" passes, "0" and "70000" get the not-lawful
            // toast, and "abc" throws NumberFormatException and shows the format error.
            if (port <= 0 || port >= 65536) {
                ToastUtils.showToast(mcu, getString(R.string.portNotLawful));
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            ToastUtils.showToast(mcu, getString(R.string.Para_format_error));
            return;
        }

        // Unlike saveSettings, the check does not require the address, user name, password or
        // directory to be non-empty.
        FTPParam ftpParam = new FTPParam();
        ftpParam.setServerIPAddr(ftpServerIPEdit.getText().toString());
        ftpParam.setServerPort(port);
        ftpParam.setUsername(ftpUsernameEdit.getText().toString());
        ftpParam.setPassword(ftpPasswordEdit.getText().toString());

        String filePath = ftpFilePathEdit.getText().toString();
        if (!TextUtils.isEmpty(filePath)) {
            // Backslashes become slashes, empty segments are dropped, each kept segment ends with
            // a slash, and a leading slash is kept. Example: input \a\\b becomes /a//b, split
            // gives "", "a", "", "b", and the result is /a/b/; input dir becomes dir/.
            filePath = filePath.replace("\\", "/");
            StringBuilder path = new StringBuilder();
            if (filePath.startsWith("/")) {
                path.append("/");
            }
            String[] pathArray = filePath.split("/");
            for (String child : pathArray) {
                if (!TextUtils.isEmpty(child)) {
                    path.append(child);
                    path.append("/");
                }
            }
            filePath = path.toString();
        }
        // The normalised path is written back into the field so the user sees the value that is
        // used; an empty path stays empty.
        ftpFilePathEdit.setText(filePath);
        ftpParam.setFilePath(filePath);

        // Disabling the button keeps a second check from starting while this one runs.
        checkConnectBtn.setEnabled(false);
        checkConnectProgressBar.setVisibility(View.VISIBLE);
        checkConnectFlag = true;

        new Thread(() -> {
            boolean result = false;
            try {
                // Runs off the main thread because it contacts the server; any exception leaves
                // result false, so it is reported as a failed connection.
                result = FTPManager.checkFtpServer(ftpParam);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            // If the flag was cleared meanwhile, the thread stops without touching the UI.
            if (!checkConnectFlag) {
                return;
            }

            // The UI update goes through the connection's handler. Without a connection, no result
            // is shown; the button and spinner are only reset.
            if (mcu.getConnection() == null) {
                // View.post runs this reset on the main thread.
                checkConnectBtn.post(() -> {
                    checkConnectBtn.setEnabled(true);
                    checkConnectProgressBar.setVisibility(View.GONE);
                    checkConnectFlag = false;
                });
                return;
            }

            // Copied into an effectively final local so the lambda below can capture it.
            boolean finalResult = result;
            mcu.getConnection().getHandler().post(() -> {
                // The catch also covers requireActivity throwing IllegalStateException when the
                // fragment is no longer attached by the time this runs.
                try {
                    checkConnectBtn.setEnabled(true);
                    checkConnectProgressBar.setVisibility(View.GONE);
                    checkConnectFlag = false;

                    int icon;
                    String message;
                    // Success and failure differ only in the icon and the message text.
                    if (finalResult) {
                        icon = R.drawable.file_info;
                        message = getString(R.string.ConnectionSuccessful);
                    } else {
                        icon = R.drawable.alarm_mode_setting_icon;
                        message = getString(R.string.connectFail);
                    }

                    // 连接检测
                    new AlertDialog.Builder(requireActivity())
                            .setTitle(getString(R.string.CheckConnection))
                            .setIcon(icon)
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.BW_OK), null)
                            .create()
                            .show();
                } catch (Exception exception) {
                    Log.e(TAG, "", exception);
                }
            });
        }).start();
    }

    /**
     * 保存设置
     */
    private void saveSettings() {
        // Nothing is validated or stored while FileSyncSettingActivity reports an upload in
        // progress.
        if (FileSyncSettingActivity.isUploading(mcu)) {
            // 文件上传时不允许修改设置
            ToastUtils.showToast(mcu, getString(R.string.FileUploadingNotAllowModifySettings));
            return;
        }

        int port;
        try {
            // Same port rules as checkConnection: an empty value, a non-number, or a value outside
            // 1 to 65535 stops the save.
            if (TextUtils.isEmpty(ftpServerPortEdit.getText().toString())) {
                // 信息不能为空
                ToastUtils.showToast(mcu, getString(R.string.BwInfoNotEmpty));
                return;
            }
            port = Integer.parseInt(ftpServerPortEdit.getText().toString());
            if (port <= 0 || port >= 65536) {
                ToastUtils.showToast(mcu, getString(R.string.portNotLawful));
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            ToastUtils.showToast(mcu, getString(R.string.Para_format_error));
            return;
        }

        FTPParam ftpParam = new FTPParam();
        ftpParam.setServerIPAddr(ftpServerIPEdit.getText().toString());
        ftpParam.setServerPort(port);
        ftpParam.setUsername(ftpUsernameEdit.getText().toString());
        ftpParam.setPassword(ftpPasswordEdit.getText().toString());

        // Same normalisation as checkConnection, so a saved directory always ends with a slash.
        String filePath = ftpFilePathEdit.getText().toString();
        if (!TextUtils.isEmpty(filePath)) {
            filePath = filePath.replace("\\", "/");
            StringBuilder path = new StringBuilder();
            if (filePath.startsWith("/")) {
                path.append("/");
            }
            String[] pathArray = filePath.split("/");
            for (String child : pathArray) {
                if (!TextUtils.isEmpty(child)) {
                    path.append(child);
                    path.append("/");
                }
            }
            filePath = path.toString();
        }
        ftpFilePathEdit.setText(filePath);
        ftpParam.setFilePath(filePath);

        // Checked after normalisation: a directory of only slashes, such as //, splits into no
        // segments, becomes / and passes, while an empty field fails.
        if (TextUtils.isEmpty(ftpParam.getServerIPAddr())
                || TextUtils.isEmpty(ftpParam.getUsername())
                || TextUtils.isEmpty(ftpParam.getPassword())
                || TextUtils.isEmpty(ftpParam.getFilePath())) {
            // 信息不能为空
            ToastUtils.showToast(mcu, getString(R.string.BwInfoNotEmpty));
            return;
        }

        // The switches are copied into the setting only after every check has passed, so a
        // rejected save leaves the stored setting untouched.
        FTPSetting ftpSetting = mpu.getMpuShareDate().getFtpSetting();
        ftpSetting.setAutoUpload(ftpAutoUploadSwitch.isChecked());
        ftpSetting.setAutoReUpload(ftpAutoReUploadSwitch.isChecked());
        ftpSetting.setOnlyWifiUpload(onlyWifiSwitch.isChecked());
        ftpSetting.setTransPauseUpload(transPauseSwitch.isChecked());
        ftpSetting.setSyncDelete(syncDeleteSwitch.isChecked());

        Gson gson = new Gson();

        // Protocol 1 selects FTP, while the MiviBex settings save 0. In-memory data is set first;
        // the SharedPreferences copies below are serialised from it.
        mpu.getMpuShareDate().setFtpSetting(ftpSetting);
        mpu.getMpuShareDate().setFtpParam(ftpParam);
        mpu.getMpuShareDate().setFileUploadProtocol(1);
        mcu.getSharedTools().setShareString("mcp.ftp.setting", gson.toJson(mpu.getMpuShareDate().getFtpSetting()));
        mcu.getSharedTools().setShareString("mcp.ftp.param", gson.toJson(ftpParam));
        mcu.getSharedTools().setShareInt("mpu.file_upload_protocol", mpu.getMpuShareDate().getFileUploadProtocol());
        // Called only after both the in-memory data and the preferences hold the new values.
        FTPManager.getInstance(mcu).checkPauseUpload();
        // A new upload check starts only when auto upload is on and the shared data also reports
        // FTP upload.
        if (ftpSetting.isAutoUpload()) {
            if (mpu.getMpuShareDate().isFTPUpload()) {
                FTPManager.getInstance(mcu).checkNeedUploadFile();
            }
        }

        ToastUtils.showToast(mcu, getString(R.string.SaveSuccess));
    }

}
