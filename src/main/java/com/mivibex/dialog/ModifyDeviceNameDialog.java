/*
 * Shows a device's ID and name, and on OK sends the edited name to the server with an HTTP PUT on
 * a background thread. It then toasts the outcome and, on success, re-queries the device list. The
 * constructor inflates the layout, and onCreate runs initView, initData and initAction in that
 * order because the later two use the views found by initView. The request URL uses the raw device
 * ID, prefixes included, while the displayed copy has the prefixes stripped.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class ModifyDeviceNameDialog extends Dialog implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    private MCUApplication mcu;
    private String deviceID;
    private String deviceName;
    /**
     * Bound to the main looper so the toasts and the list refresh started from the worker thread
     * run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private final View rootView;

    private EditText deviceIdEdit, deviceNameEdit;
    private Button okBtn, cancelBtn;
    private LinearLayout infoLayout;
    private ProgressBar progressBar;

    public ModifyDeviceNameDialog(Context context, String deviceID, String deviceName) {
        super(context);
        mcu = (MCUApplication) context.getApplicationContext();
        this.deviceID = deviceID;
        this.deviceName = deviceName;
        // Inflated in the constructor with no parent and installed as the content view in
        // onCreate.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_modify_device_name, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        initView();
        initData();
        initAction();
    }

    /**
     * 初始化view
     */
    private void initView() {
        infoLayout = findViewById(R.id.info_layout);
        deviceIdEdit = findViewById(R.id.device_id_edit);
        deviceNameEdit = findViewById(R.id.device_name_edit);
        progressBar = findViewById(R.id.image_progress_bar);
        okBtn = findViewById(R.id.ok_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        // Removes the display prefixes, e.g. "PU_123" shows as "123"; the deviceID field keeps the
        // prefix.
        String deviceID = this.deviceID.replace("UA_", "")
                .replace("PU_", "");
        deviceIdEdit.setText(deviceID);
        deviceNameEdit.setText(deviceName);
    }

    /**
     * 初始化事件
     */
    private void initAction() {
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() ==okBtn.getId()) {
            // modifyDeviceInfo returns at once because the request runs on its own thread, so the
            // dialog closes before any result arrives; it also closes when the name is empty and
            // only the toast was shown.
            modifyDeviceInfo();
            dismiss();
        }else if (v.getId() ==cancelBtn.getId()) {
            dismiss();
        }
    }

    /**
     * 修改设备的名字
     */
    private void modifyDeviceInfo() {
        // This local shadows the deviceName field, and the lambda sends this trimmed value, e.g. "
        // Gate 1 " is sent as "Gate 1".
        String deviceName = deviceNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.showToast(mcu,
                    mcu.getString(R.string.DeviceNameCanNotBeEmpty));
            return;
        }
        new Thread(() -> {
            boolean success = false;
            try {
                String url = FaceHttpUtils.getRootUrl()
                        + "/bvcsp/v1/pu/info/" + deviceID;
                JsonObject bodyJson = new JsonObject();
                bodyJson.addProperty("name", deviceName);
                String result = FaceHttpUtils.put(url, bodyJson.toString());
                Log.d(TAG, "url: " + url + ", result: " + result);
                // A network exception, a non-JSON reply or a missing "code" all land in the catch
                // block and leave success false.
                JsonObject returnJson = JsonParser.parseString(result).getAsJsonObject();
                int code = returnJson.get("code").getAsInt();
                // Only a code of 0 counts as success; any other code shows the failure toast.
                success = code == 0;
            } catch (Exception e) {
                Log.e(TAG, "modify device name failed", e);
            }
            if (!success) {
                handler.post(() -> ToastUtils.showToast(mcu,
                        mcu.getString(R.string.ModifyDeviceNameFailure)));
                return;
            }
            handler.post(() -> {
                ToastUtils.showToast(mcu,
                        mcu.getString(R.string.ModifyDeviceNameSuccess));
                // 刷新设备列表
                mcu.getmCmdManager()
                        .QueryPUListByParam(1, 0,0,
                                mcu.getConnection().getIQueryResponse());
            });
        }).start();
    }
}
