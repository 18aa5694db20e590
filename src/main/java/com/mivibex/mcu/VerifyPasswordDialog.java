/*
 * Password dialog that guards several screens and actions, chosen by the pageIndex passed in.
 * Confirm compares the trimmed input with the stored password in MCUApplication's shared data. On
 * a match it closes and runs the action for that page; otherwise it stays open and shows a toast.
 * Reset closes this dialog and opens a ResetPasswordDialog, and cancel closes it and then undoes
 * or reports the pending action for the system and USB-disk pages. The remember-password checkbox
 * is loaded from MCUApplication and written back on most successful confirm paths.
 */
package com.mivibex.mcu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.Utils;
import com.mivibex.service.MCUApplication;

public class VerifyPasswordDialog extends Dialog implements View.OnClickListener {
    private MCUApplication mcu;
    private Activity context;
    private SystemSettingActivity systemSettingActivity;
    private EditText inputText;
    private Button confirmButton;
    private Button resetButton;
    private Button cancelButton;

    private CheckBox mCheckbox;
    private ResetPasswordDialog resetPasswordDialog;

    /**
     * Selects the action on confirm, reset and cancel; the switch statements mix these constants
     * with the bare literals 0, 5 and 6, which equal VERIFY_PAGE_KEY_NULL,
     * VERIFY_PAGE_KEY_USB_DISK and VERIFY_PAGE_KEY_LOGINACTIVITY.
     */
    private int pageIndex;
    public static final int VERIFY_PAGE_KEY_NULL = 0x0;
    public static final int VERIFY_PAGE_KEY_LOGINACTIVITY_PLAT = 0x2;//平台设置
    public static final int VERIFY_PAGE_KEY_SETTINGACTIVITY = 0x3;//界面设置
    public static final int VERIFY_PAGE_KEY_SYSTEMACTIVITY = 0x4;//系统设置

    public static final int VERIFY_PAGE_KEY_USB_DISK = 0x5; //U盘模式验证
    public static final int VERIFY_PAGE_KEY_LOGINACTIVITY = 0x6;


    public VerifyPasswordDialog(Activity context, int pageIndex, SystemSettingActivity systemSettingActivity) {
        super(context);
        this.context = context;
        this.pageIndex = pageIndex;
        this.systemSettingActivity = systemSettingActivity;
    }

    /**
     * Leaves systemSettingActivity null, so it suits every page except
     * VERIFY_PAGE_KEY_SYSTEMACTIVITY, whose confirm and cancel paths call into that activity.
     */
    public VerifyPasswordDialog(Activity context, int pageIndex) {
        super(context);
        this.context = context;
        this.pageIndex = pageIndex;
    }


    public EditText getInputText() {
        return inputText;
    }

    public CheckBox getmCheckbox() {
        return mCheckbox;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vertify_password_local);
        inputText = (EditText) findViewById(R.id.input_password_verify);
        confirmButton = (Button) findViewById(R.id.btn_save_verify);
        mCheckbox = (CheckBox) findViewById(R.id.check_for_verify);
        cancelButton = (Button) findViewById(R.id.verify_cancle_btn);
        resetButton = (Button) findViewById(R.id.reset_password_verify);

        Window dialogWindow = getWindow();
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Only the width is changed; e.g. a 1280-pixel-wide screen gives a dialog 1024 pixels
        // wide.
        p.width = (int) (displayMetrics.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // mCheckbox is routed to onClick but reaches the default case there; the CheckBox toggles
        // itself, and its state is read only when confirm succeeds.
        mCheckbox.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        setCancelable(false); // 设置不能back键退出该界面
        mcu = (MCUApplication) context.getApplication();
        // The checkbox starts from the saved remember flag; its new state is stored only by the
        // confirm paths that write it.
        mCheckbox.setChecked(mcu.isLocalPasswordIsRemember());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.reset_password_verify:

                // The verify dialog is cancelled before the reset dialog opens, so the two are not
                // shown together.
                cancel();
                switch (pageIndex) {
                    case VERIFY_PAGE_KEY_LOGINACTIVITY_PLAT:
                    case VERIFY_PAGE_KEY_SETTINGACTIVITY:
                    case 6:
                        resetPasswordDialog = new ResetPasswordDialog(context,
                                systemSettingActivity, false);
                        break;
                    // Only the system-settings page passes true to ResetPasswordDialog; every
                    // other listed page passes false.
                    case VERIFY_PAGE_KEY_SYSTEMACTIVITY:
                        resetPasswordDialog = new ResetPasswordDialog(context,
                                systemSettingActivity, true);
                        break;
                    case 0:
                    case 5:
                        resetPasswordDialog = new ResetPasswordDialog(context,
                                systemSettingActivity, false);
                        break;
                    default:
                        break;
                }
                resetPasswordDialog.show();
                break;
            case R.id.btn_save_verify:
                String password = getInputText().getText().toString().trim();
                // The trimmed input must equal the stored password exactly, including case; e.g. "
                // 1234 " matches a stored "1234".
                if (mcu.getMcuShareDate().getmPassword().equals(password)) {
                    cancel();
                    switch (pageIndex) {
                        case VERIFY_PAGE_KEY_SETTINGACTIVITY:
                            Intent intent = new Intent(context,
                                    SettingActivity.class);
                            context.startActivity(intent);
                            mcu.setLocalPasswordIsRemember(getmCheckbox()
                                    .isChecked());
                            break;
                        case VERIFY_PAGE_KEY_LOGINACTIVITY_PLAT:
                            Intent intent1 = new Intent(context,
                                    PlatformSettingActivity.class);
                            mcu.setLocalPasswordIsRemember(getmCheckbox()
                                    .isChecked());
                            context.startActivity(intent1);
                            break;
                        // Verifying here turns password protection off, both on the settings
                        // switch and in the shared data; the remember flag is not written on this
                        // path.
                        case VERIFY_PAGE_KEY_SYSTEMACTIVITY:
                            systemSettingActivity.setPasswordProtectionSwitchState(false);
                            mcu.getMcuShareDate().setOpenPasswordProtect(false);
                            break;
                        case 5:
                            mcu.getMcuShareDate().setUDiskModeEnable(true);
                            mcu.setLocalPasswordIsRemember(getmCheckbox().isChecked());
                            break;
                        case 6:
                            Intent intent2 = new Intent(context, LoginActivity.class);
                            context.startActivity(intent2);
                            mcu.setLocalPasswordIsRemember(getmCheckbox().isChecked());
                            break;
                        case 0:
                            Utils.enterUsbDiskMode(context);
                            mcu.setLocalPasswordIsRemember(getmCheckbox().isChecked());
                            break;
                        // Any pageIndex not listed still reaches this point after cancel(), so the
                        // dialog closes with no further action.
                        default:
                            break;
                    }
                } else {
                    // 隐藏虚拟键盘
                    InputMethodManager imm = (InputMethodManager) mcu.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // On a wrong password the dialog stays open with the typed text intact; the
                    // keyboard is hidden and a toast asks the user to re-enter.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    ToastUtils.showToast(mcu,
                            mcu.getString(R.string.PwdNotInReEnter));
                }
                break;
            case R.id.verify_cancle_btn:
                cancel();
                // Declining verification on the system page sets the protection switch back on.
                if (pageIndex == VERIFY_PAGE_KEY_SYSTEMACTIVITY) {
                    systemSettingActivity.setPasswordProtectionSwitchState(true);
                } else if (pageIndex == 5) {
                    // Declining USB-disk verification posts event code 3340 through
                    // EventBusCustom.
                    EventBusCustom.post(3340);
                }
                break;
            default:
                break;
        }
    }
}
