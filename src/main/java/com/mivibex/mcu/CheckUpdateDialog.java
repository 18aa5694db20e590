/*
 * Asks the user to confirm an available update, showing the UpdateManager's change notes and an
 * optional detail line. onCreate reads mDescription from the manager, so the manager must fill it
 * before the dialog is shown. OK dismisses and hands over to the manager's download dialog; cancel
 * just dismisses.
 */
package com.mivibex.mcu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.update.UpdateManager;

public class CheckUpdateDialog extends Dialog {
    private Button mButtonOk;
    private Button mButtonCancel;
    private RelativeLayout rootLayout;
    private UpdateManager mMgr = null;
    private TextView textView;
    private TextView descriptionText;
    /**
     * Starts empty, so the two-argument constructor keeps the layout's own text in the content
     * view.
     */
    private String detailStr = "";
    private Context context;

    public CheckUpdateDialog(Context context,UpdateManager manager) {
        super(context, R.style.bw_dialog);
        this.mMgr = manager;
        this.context = context;
    }

    public CheckUpdateDialog(Context context,UpdateManager manager,String str) {

        super(context, R.style.bw_dialog);
        this.mMgr = manager;
        this.detailStr = str;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_update);
        rootLayout = (RelativeLayout)findViewById(R.id.root_check_layout);
        mButtonOk = (Button)findViewById(R.id.check_base_dialog_set_ok);
        mButtonCancel = (Button)findViewById(R.id.check_base_dialog_set_cancel);
        textView = (TextView)findViewById(R.id.check_file_content_name);
        descriptionText = (TextView)findViewById(R.id.check_file_description);

        // A null or zero-length description array hides the description view instead of showing an
        // empty label.
        if((mMgr.mDescription != null) && (mMgr.mDescription.length != 0)){
            final StringBuffer desc1 = new StringBuffer();
            desc1.append(context.getString(R.string.Updated)+"：");
            // Entries are joined with no separator: a description {"a", "b"} becomes the Updated
            // string, a full-width colon, then ab.
            for (int i = 0;i < mMgr.mDescription.length;i++){
                desc1.append(mMgr.mDescription[i]);
            }

            descriptionText.setText(desc1.toString());
        }
        else
        {
            this.descriptionText.setVisibility(View.GONE);
        }

        if(!detailStr.equals("")){
            textView.setText(detailStr);
        }

        FrameLayout.LayoutParams args = null;
        // A device-specific layout override is applied only when DeviceManager returns non-null
        // params for this feature key; otherwise the layout's own sizing stays.
        if((args = DeviceManager.getUIGlobalFeature(IUIFeature.CheckUpdateDialog_rootLayout_setLayoutParams, null)) != null){
            rootLayout.setLayoutParams(args);
        }

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, then the manager opens its download dialog.
                dismiss();
                mMgr.showDownloadDialog_();
            }
        });

    }

}
