/*
 * Asks for a conference password and, on OK, hands the conference ID and the typed text to the
 * hosting activity's joinOtherConf, then closes.
 */
package com.mivibex.dispatch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.mcu.R;

public class InputPasswordDialog extends Dialog implements android.view.View.OnClickListener {

    private Button okBtn;

    private EditText editText;

    private DispatchActivity activity = null;

    public String confID;

    public InputPasswordDialog(Context context, String confID) {
        super(context, R.style.bw_dialog);
        // The context must be a DispatchActivity, or this cast throws ClassCastException during
        // construction.
        activity = (DispatchActivity) context;
        this.confID = confID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dispatch_dialog_input_password);
        okBtn = (Button) findViewById(R.id.dispatch_dialog_input_password_btn);
        editText = (EditText) findViewById(R.id.dispatch_dialog_input_password_edit);

        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == okBtn.getId()) {
            // The text is passed as typed, even if empty, and the dialog closes whatever
            // joinOtherConf does.
            activity.joinOtherConf(confID, editText.getText().toString());
            this.dismiss();
        }
    }
}
