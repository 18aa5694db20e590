/*
 * Edits the RTK connection settings (address, port, user name, password, mount point), pre-filled
 * from the application's shared data. The OK button gets its own click listener once the dialog is
 * shown, which replaces AlertDialog's automatic dismiss, so the dialog stays open while input is
 * invalid. On valid input the new RTKParam is stored, saved through MCUSaveConfig, and then either
 * BVRtk is restarted, when RTK is in use, or the value is handed to DeviceManager.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.entity.RTKParam;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcp.sdk.rtk.BVRtk;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class RTKParamSettingDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MCUApplication mcu = (MCUApplication) requireContext().getApplicationContext();
        // A null root is passed because the AlertDialog, not a parent view, hosts the inflated
        // layout.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_setting_rtk_param, null);
        EditText ipText = view.findViewById(R.id.dialog_setting_rtk_param_ip);
        EditText portText = view.findViewById(R.id.dialog_setting_rtk_param_port);
        EditText usernameText = view.findViewById(R.id.dialog_setting_rtk_param_username);
        EditText passwordText = view.findViewById(R.id.dialog_setting_rtk_param_password);
        EditText mountPointText = view.findViewById(R.id.dialog_setting_rtk_param_mountPoint);

        RTKParam rtkParam = mcu.getMcuShareDate().getRtkParam();
        ipText.setText(rtkParam.ip);
        portText.setText(String.valueOf(rtkParam.port));
        usernameText.setText(rtkParam.username);
        passwordText.setText(rtkParam.password);
        mountPointText.setText(rtkParam.mountPoint);

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.RTKParameterSettings))
                .setView(view)
                .setPositiveButton(getString(R.string.Determine), null)
                .setNegativeButton(getString(R.string.Cancel), null)
                .create();
        dialog.setOnShowListener(dialog1 -> {
            // The button exists only after the dialog is shown, so the listener is attached here,
            // not in the builder.
            Button button = ((AlertDialog)dialog1).getButton(AlertDialog.BUTTON_POSITIVE);  //判断监听主要放在此处
            button.setOnClickListener(view1 -> {
                String ip = ipText.getText().toString();
                // Fields are checked in display order; the first empty one shows a toast and stops
                // the save.
                if(!checkData(mcu, ip)) return;
                String port = portText.getText().toString();
                if(!checkData(mcu, port)) return;
                String username = usernameText.getText().toString();
                if(!checkData(mcu, username)) return;
                String password = passwordText.getText().toString();
                if(!checkData(mcu, password)) return;
                String mountPoint = mountPointText.getText().toString();
                if(!checkData(mcu,mountPoint)) return;
                int portValue;
                try {
                    // A port that is not an integer, or is too large for an int, returns without a
                    // message and leaves the dialog open.
                    portValue = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    return;
                }
                RTKParam param = new RTKParam(ip, portValue, username, password, mountPoint);
                mcu.getMcuShareDate().setRtkParam(param);
                MCUSaveConfig.getInstance(mcu).saveRTKParam();
                if(mcu.getMcuShareDate().isUseRTK()) {
                    BVRtk.getInstance().reStart();
                }else{
                    DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_SET_RTK_PARAM, param);
                }
                // Dismissed here because the custom listener replaced the default one that would
                // have closed the dialog.
                dialog.dismiss();
            });
        });
        // Touches outside do not close the dialog; only the buttons or Back do.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Only null or empty text fails; whitespace passes. resId is read only when the check fails,
     * so getString never gets 0.
     */
    private boolean checkData(Context context, String data){
        boolean isPass = true;
        int resId = 0;
        if(TextUtils.isEmpty(data)){
            isPass = false;
            resId = R.string.BwInfoNotEmpty;
        }
        if(!isPass){
            ToastUtils.showToastInCenter(context, getString(resId));
        }
        return isPass;
    }
}
