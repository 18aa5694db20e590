/*
 * Confirms a switch from a custom update server back to the built-in one. OK dismisses the dialog,
 * blanks the VersionActivity input field, stores an empty custom_server preference and then asks
 * the given UpdateManager to check for updates; cancel only dismisses.
 */
package com.mivibex.mcu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivibex.common.SharedTools;
import com.mivibex.update.UpdateManager;

public class CheckCustomServerDialog extends Dialog {
    private Button mButtonOk;
    private Button mButtonCancel;
    private UpdateManager mMgr = null;
    private VersionActivity versionActivity;
    private SharedTools sharedTools;

    public CheckCustomServerDialog(Context context,UpdateManager manager) {
        super(context, R.style.bw_dialog);
        this.mMgr = manager;
        // The context must be a VersionActivity or this cast throws; the OK handler calls back
        // into it.
        versionActivity = (VersionActivity)context;
        sharedTools=new SharedTools(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_custom_server);
        mButtonOk = (Button)findViewById(R.id.check_base2_dialog_set_ok);
        mButtonCancel = (Button)findViewById(R.id.check_base2_dialog_set_cancel);

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                versionActivity.setEditDefaultValue();//将输入框中的值改为空值
                // Written before checkUpdate, so the stored value is already empty when the check
                // starts.
                sharedTools.setShareString("custom_server","");//使用内置服务器
                mMgr.checkUpdate();
            }
        });

    }
}
