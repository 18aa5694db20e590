/*
 * Hosts a full call on the receiving side: reads confID from the launching intent, hands it to a
 * FullCallingDialog that is marked as receiver and started with action, and shows the current
 * speaker if PrimaryActivity has one. While registered on EventBus it handles conference events on
 * the main thread. It updates the speaker line for this conference and closes both the dialog and
 * the activity when the conference is deleted.
 */
package com.mivibex.dispatch.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.conf.ConfManager;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.usermanager.UserObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 *	接收全呼通话界面
 */
public class ReceiveFullCallingActivity extends Activity {
    private String TAG = ReceiveFullCallingActivity.class.getSimpleName();
    /**
     * Owned by this activity; closed through its alert dialog when the conference is deleted.
     */
    private FullCallingDialog fullCallingDialog;
    /**
     * Every event handler filters on this ID and ignores other conferences.
     */
    private String confID;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_full_calling);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        // The activity is registered here and unregistered in finish, or in onDestroy when it is
        // destroyed without finish.
        EventBus.getDefault().register(this);
        confID = getIntent().getStringExtra("confID");
        rootLayout = findViewById(R.id.activity_receive_full_calling_layout);

        fullCallingDialog = new FullCallingDialog(this);
        fullCallingDialog.setConfID(confID);
        fullCallingDialog.setReceiveFullCallingActivity(this);
        fullCallingDialog.setReceiver(true);
        fullCallingDialog.action();

        // Seeds the speaker line from PrimaryActivity's speaker for this conference; with none,
        // the dialog keeps its own text.
        BVCU_Conf_Participator_Info bvcu_conf_participator_info = PrimaryActivity.getConfSpeakPinfoForConfID(confID);
        if (bvcu_conf_participator_info != null) {
            fullCallingDialog.getSpeakerText().setText(UserObserver.getUserNameForID(bvcu_conf_participator_info.szUserName));
            fullCallingDialog.getSpeakerImage().setVisibility(View.VISIBLE);
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfEventBean event) {
        if (event.getSubMethod() == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE) {//删除会议
            // For a delete, the first data object is the deleted conference ID; only a
            // SessionNotify for this conference closes the screen.
            String delConfID = (String) event.getDataObjects()[0];
            Log.i(TAG, "delConfID:" + delConfID);
            if (delConfID.equals(confID) && event.getType() == ConfManager.SessionNotify) {
                Toast.makeText(this, getString(R.string.FullCalling) + getString(R.string.Close), Toast.LENGTH_SHORT).show();
                if (fullCallingDialog != null) {
                    fullCallingDialog.getAlertDialog().dismiss();
                }
                finish();
            }
        } else if (event.getSubMethod() == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_NOTIFY) {//讲话发言
            if (event.getType() == ConfManager.SessionNotify) {
                // Speak notifications carry the participator info at index 0 and the conference ID
                // at index 1.
                String confID = (String) event.getDataObjects()[1];
                if (confID.equals(this.confID)) {
                    BVCU_Conf_Participator_Info bvcu_conf_participator_info = (BVCU_Conf_Participator_Info) event.getDataObjects()[0];
                    fullCallingDialog.getSpeakerText().setText(UserObserver.getUserNameForID(bvcu_conf_participator_info.szUserName));
                    fullCallingDialog.getSpeakerImage().setVisibility(View.VISIBLE);
                }
            }
        } else if (event.getSubMethod() == BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK_NOTIFY) {//讲话停发
            if (event.getType() == ConfManager.SessionNotify) {
                String confID = (String) event.getDataObjects()[1];
                if (confID.equals(this.confID)) {
                    fullCallingDialog.getSpeakerText().setText(getString(R.string.WaitingToSpeak));
                    // INVISIBLE rather than GONE keeps the icon's space, so the layout does not
                    // shift between speakers.
                    fullCallingDialog.getSpeakerImage().setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Unregistering before super.finish stops events from reaching the activity while it is
        // finishing.
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
