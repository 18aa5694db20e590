/*
 * Dialog for changing the local password. It reads the old, new and confirm fields, checks the old
 * value against the password held in the application's MCUShareDate and, if the new one passes
 * validation, stores it there. It cannot be dismissed by back or an outside touch, and onCreate
 * sizes it to 80 percent of the screen width. A successful change and the cancel button both post
 * event 3340 through EventBusCustom. Cancel also turns systemSettingActivity's password protection
 * switch back on when resetSwitch is set.
 */
package com.mivibex.mcu;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.service.MCUApplication;

public class ResetPasswordDialog extends Dialog implements View.OnClickListener {

    private Button comfirmButton, cancelButton;
    private EditText oldPasswordEditText, newPasswordEditText,
            confirmPasswordEditText;
    /**
     * Activity that onCreate uses for the application object and the window manager; setContext
     * can replace the one given to the constructor.
     */
    private Activity context;
    /**
     * Chosen by the caller at construction and read only by the cancel branch.
     */
    private boolean resetSwitch;

    private SystemSettingActivity systemSettingActivity;

    public void setContext(Activity context) {
        this.context = context;
    }

    private MCUApplication mcu;


    public EditText getOldPasswordEditText(){
        return oldPasswordEditText;
    }

    public EditText getNewPasswordEditText(){
        return newPasswordEditText;
    }

    public EditText getConfirmPasswordEditText(){
        return confirmPasswordEditText;
    }

    /**
     * 修改密码弹窗
     */
    public ResetPasswordDialog(Activity context, SystemSettingActivity systemSettingActivity, boolean resetSwitch) {
        super(context);
        this.context = context;
        this.systemSettingActivity = systemSettingActivity;
        this.resetSwitch = resetSwitch;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);

        // mcu is set here, so onClick depends on onCreate having run; listeners are attached only
        // below, which keeps that order.
        mcu = (MCUApplication) context.getApplication();

        oldPasswordEditText = (EditText) findViewById(R.id.reset_old_pwd);
        newPasswordEditText = (EditText) findViewById(R.id.reset_new_pwd);
        confirmPasswordEditText = (EditText) findViewById(R.id.reset_comfirm_pwd);
        comfirmButton = (Button) findViewById(R.id.reset_comfirm_btn);
        cancelButton = (Button) findViewById(R.id.reset_comfirm_concelbtn);

        Window dialogWindow = getWindow();
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Example: a 1080-pixel-wide screen gives an 864-pixel dialog; the cast drops any
        // fraction.
        p.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);

        comfirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setCancelable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_comfirm_btn: //修改密码
                // Inputs are trimmed first, so surrounding spaces never count toward the
                // comparison or the length.
                String oldPwd = getOldPasswordEditText().getText().toString().trim();
                String newPwd = getNewPasswordEditText().getText().toString().trim();
                String comfirmPwd = getConfirmPasswordEditText().getText().toString().trim();
                // A wrong old password shows a toast and leaves all fields as typed, without
                // checking the new ones.
                if (oldPwd.equals(mcu.getMcuShareDate().getmPassword())) {
                    if (TextUtils.isEmpty(newPwd)) {
                        /*结果为null或""*/
                        ToastUtils.showToast(mcu, mcu.getString(R.string.PwdCantblank) );
                        return;
                    } else if (!newPwd.equals(comfirmPwd)) {
                        /*两次密码不相同*/
                        ToastUtils.showToast(mcu, mcu.getString(R.string.TwoPwdAreDiff) );
                        return;
                    } else if (newPwd.length() < 6) {
                        ToastUtils.showToast(mcu, mcu.getString(R.string.PwdLengthLeastSix) );
                        return;
                    } else {
                        mcu.getMcuShareDate().setmPassword(newPwd);
                        ToastUtils.showToast(mcu, mcu.getString(R.string.LocalPwdCSucc) );
                        this.cancel();
                        // Fields are cleared after cancel, so reopening this same dialog instance
                        // starts empty.
                        getOldPasswordEditText().setText("");
                        getNewPasswordEditText().setText("");
                        getConfirmPasswordEditText().setText("");
                        EventBusCustom.post(3340);
                    }
                } else {

                    ToastUtils.showToast(mcu, mcu.getString(R.string.TheOriPwdIsErr));
                }

                break;
            case R.id.reset_comfirm_concelbtn://取消
                cancel();
                EventBusCustom.post(3340);
                if(resetSwitch) {
                    systemSettingActivity.setPasswordProtectionSwitchState(true);
                }
                break;
        }
    }
}
