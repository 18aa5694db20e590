/*
 * Lets the user set an alias for one login-history server entry, prefilled with the entry's
 * current alias. On OK, the typed alias is written to the first LoginInfoEntity that matches the
 * entry and to the entry itself, then persisted through HistoryDBTools. Event 405 is then posted
 * with the entry. The entry and the loginInfos list belong to the caller and are changed in place.
 * The dialog is sized to 80% of the screen width in onStart and ignores touches outside it.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mivibex.common.EventBusCustom;
import com.mivibex.common.LoginInfoEntity;
import com.mivibex.entity.LoginHistoryAdapterEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.HistoryDBTools;
import com.mivibex.sqlite.MCUDBHelper;

import java.util.ArrayList;

public class ModifyHistoryServerNameDialog extends Dialog implements View.OnClickListener {

    private final String TAG = ModifyHistoryServerNameDialog.class.getSimpleName();
    private Context mContext;
    private ArrayList<LoginInfoEntity> loginInfos;
    private LoginHistoryAdapterEntity entity;
    private MCUApplication mcu;
    /**
     * Created once per dialog; each OK click wraps it in a new HistoryDBTools, which is closed
     * after the search loop.
     */
    private MCUDBHelper helper;
    private Button okBtn, cancelBtn;
    private EditText editText;

    public ModifyHistoryServerNameDialog(Context context, LoginHistoryAdapterEntity entity,
                                         ArrayList<LoginInfoEntity> loginInfos) {
        super(context, R.style.bw_dialog);
        this.mContext = context;
        mcu = (MCUApplication) context.getApplicationContext();
        this.entity = entity;
        this.loginInfos = loginInfos;
        helper = new MCUDBHelper(mcu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_history_server_name);
        editText = findViewById(R.id.dialog_modify_history_server_name_edit);
        okBtn = findViewById(R.id.dialog_modify_history_server_name_ok_btn);
        cancelBtn = findViewById(R.id.dialog_modify_history_server_name_cancel_btn);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // A blank alias leaves the edit field at its layout default instead of setting empty text.
        if (!TextUtils.isEmpty(entity.getServerAlias())) {
            editText.setText(entity.getServerAlias());
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Without a window there is nothing to resize, so the default width is kept.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = window.getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width is 80% of the display, e.g. 1080 px gives 864 px; the height is left unchanged.
        lp.width = (int) (dm.widthPixels * 0.8);
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == okBtn.getId()) {
            // Not trimmed, so spaces and an empty string are stored as the alias.
            String serverName = editText.getText().toString();
            HistoryDBTools dbTools = new HistoryDBTools(helper);
            // The loop stops at the first match, so later duplicate entries keep their old alias.
            for (int i = 0; i < loginInfos.size(); i++) {
                LoginInfoEntity loginInfo = loginInfos.get(i);
                // Platform index 1 matches by "IP:port", others by server name
                if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                    String m_HistoryServerAddress = loginInfo.getServerIP() + ":" + loginInfo.getServerPort();
                    if (entity.getText().equals(m_HistoryServerAddress)) {
                        loginInfo.setServerAlias(serverName);
                        entity.setServerAlias(serverName);
                        dbTools.updateServerAlias(loginInfo);
                        break;
                    }

                } else {
                    if (entity.getText().equals(loginInfo.getServerName())) {
                        loginInfo.setServerAlias(serverName);
                        entity.setServerAlias(serverName);
                        dbTools.updateServerAlias(loginInfo);
                        break;
                    }
                }
            }
            // Posted even when nothing matched, in which case the entry still carries its old
            // alias.
            EventBusCustom.post(405, entity);
            dbTools.close();
            dismiss();
        }else if (v.getId() == cancelBtn.getId()) {
            dismiss();
        }
    }
}
