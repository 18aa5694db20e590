/*
 * Asks for confirmation with OK and Cancel buttons. OK closes the dialog and then runs the
 * callback given to the constructor; Cancel only closes it.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mivibex.mcu.R;

public class CloseTransAndRecordDialog extends Dialog {

    private final Runnable onPositive;

    public CloseTransAndRecordDialog(Context context, Runnable onPositive) {
        super(context, R.style.bw_dialog);
        this.onPositive = onPositive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_close_trans_and_record);

        // onPositive runs after dismiss on every OK tap, and a null callback would throw here.
        findViewById(R.id.ok_btn).setOnClickListener(view -> {
            dismiss();
            onPositive.run();
        });

        findViewById(R.id.cancel_btn).setOnClickListener(view -> dismiss());
    }
}
