/*
 * Collects a server IP and port, prefilled from an optional ServerParam, and sends them over
 * Bluetooth with MPUBluetoothCmdHandler.sendControlServer. setServerParam has to be called before
 * the first show(), because onCreate reads it once to fill the fields. An empty field or a
 * non-numeric port shows a toast and keeps the dialog open; a successful send closes it. A fresh
 * ServerParam is built for each send, so the one passed in is only read.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bluetooth.MPUBluetoothCmdHandler;
import com.mivibex.bvpubc.ServerParam;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class MPUBluetoothServerDialog extends Dialog{

    private MCUApplication mcu;
    private TextInputEditText mIPEdit;
    private TextInputEditText mPortEdit;
    private Button mButtonOK;
    private Button mButtonCancel;
    /**
     * Used only to prefill the fields; may stay null.
     */
    private ServerParam mServerParam;

    public MPUBluetoothServerDialog(Context context) {
        super(context, R.style.bw_dialog);
        mcu = (MCUApplication) context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mpu_bluetooth_server);
        // Full screen width, height sized to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mButtonOK = findViewById(R.id.dialog_mpu_bluetooth_server_btn_ok);
        mButtonCancel = findViewById(R.id.dialog_mpu_bluetooth_server_btn_cancel);
        mIPEdit = findViewById(R.id.dialog_mpu_bluetooth_server_ip_et);
        mPortEdit = findViewById(R.id.dialog_mpu_bluetooth_server_port_et);
        initData();
        initAction();
    }

    public void setServerParam(ServerParam serverParam) {
        mServerParam = serverParam;
    }

    private void initData(){
        // With no ServerParam both fields start empty, and the user must fill them before OK will
        // send.
        if(mServerParam != null){
            mIPEdit.setText(mServerParam.szIP);
            mPortEdit.setText(String.valueOf(mServerParam.iPort));
        }
    }

    private void initAction(){
        mButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked before parsing, so an empty port gets the "not empty"
                // message rather than the invalid-port one.
                if(TextUtils.isEmpty(mIPEdit.getText().toString()) || TextUtils.isEmpty(mPortEdit.getText().toString())){
                    ToastUtils.showToast(mcu, mcu.getString(R.string.BwInfoNotEmpty));
                    return;
                }
                ServerParam serverParam = new ServerParam();
                serverParam.szIP = mIPEdit.getText().toString();
                try {
                    // For example, "5060" parses to 5060, while "50a0" throws and shows the
                    // InvalidPort toast.
                    serverParam.iPort = Integer.parseInt(mPortEdit.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.showToast(mcu, mcu.getString(R.string.InvalidPort));
                    return;
                }

                // The dialog closes only after the command is handed off.
                MPUBluetoothCmdHandler.sendControlServer(mcu, serverParam);
                MPUBluetoothServerDialog.this.dismiss();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MPUBluetoothServerDialog.this.dismiss();
            }
        });
    }
}
