/*
 * Relabels the inherited face-alarm dialog's title, fields and buttons with this app's strings and
 * shows the OK button as a Detail button. Tapping it opens the face alarm record screen before the
 * base click handling runs.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivibex.libbvface.dialog.LocalFaceAlarmDialog;

public class LocalFaceAlarmSubDialog extends LocalFaceAlarmDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.LocalFaceAlarm);
        typeLabel.setText(R.string.WarningType);
        nameLabel.setText(R.string.FaceName);
        scoreLabel.setText(R.string.Similarity);
        sourceLabel.setText(R.string.Source);
        okBtn.setText(R.string.Detail);
        cancelBtn.setText(R.string.Close);
        okBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == okBtn.getId()) {
            startActivity(new Intent(this, FaceAlarmRecordActivity.class));
        }
        // Runs for both buttons, after any record screen start.
        super.onClick(v);
    }
}
