package com.mivibex.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.SharedTools;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

/**
 * Shows the current conference's name, state, mode and speaker. Updates arrive as broadcasts on
 * "mcu_action_conf".
 */
public class ConfFragment extends Fragment {
	private RelativeLayout layoutContent;
	private TextView nameTextView;
	private TextView statusTextView;
	private TextView modeTextView;
	private TextView speakTextView;
	private TextView speakInfoTextView;
	private MCUApplication mcu;
	private BVCU_Conf_BaseInfo baseInfo;
	private SharedTools sharedTools;
	private ConfBroadcastReceiver broadcastReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.conf_fragment, null);
		initView(view);
		initDate();
		return view;
	}
	private void initView(View view) {
		nameTextView = (TextView) view.findViewById(R.id.conf_id_content);
		statusTextView = (TextView) view.findViewById(R.id.conf_stast_content);
		modeTextView = (TextView) view.findViewById(R.id.conf_mode_content);
		speakTextView = (TextView) view.findViewById(R.id.conf_speak_content);
		speakInfoTextView = (TextView) view.findViewById(R.id.conf_speak_info);
		layoutContent = (RelativeLayout) view.findViewById(R.id.conf_content);
	}
	private void initDate() {
		mcu = (MCUApplication) getActivity().getApplication();
		sharedTools = new SharedTools(mcu);
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new ConfBroadcastReceiver();
        // The receiver is registered once per view creation. A receiver from an earlier view is
        // unregistered first, and the last one is unregistered in onDestroy.
        MCUBroadCast.registerBoradcastReceiver("mcu_action_conf",
				getActivity(),broadcastReceiver);
		Log.d("CONF", "MCUBroadCast.registerBoradcastReceiver(MCUBroadCast.ACTION_CONF"); 
        if(MCUBroadCast.CURRENT_STATE != "mcu_conf_del"){
	        addConfView();
        } else {
			layoutContent.setVisibility(View.INVISIBLE);
        }
	}
	private class ConfBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent broadcastReceiver) {
			final String bcKey = broadcastReceiver
					.getStringExtra("mcu_conf_key");
			// Every broadcast must carry a "mcu_conf_key" extra, because equals is called on it
			// directly. Each key is matched by its own if.
			if (bcKey.equals("mcu_conf_add")) {
				// Stored so that addConfView, which reads "confState", shows the joined state.
				sharedTools.setShareString("confState", getString(R.string.JoinConference));
				Log.d("CONF", "=====addConfView"); 
				addConfView();
			}
			if (bcKey.equals("mcu_conf_start")) {
				Log.d("CONF", "========statusTextView.setText StartConference"); 
				statusTextView.setText(getString(R.string.StartConference));
			}
			if (bcKey.equals("mcu_conf_end")) {
				statusTextView.setText(getString(R.string.EndConference));
			}
			if (bcKey.equals("mcu_conf_start_talk")) {
				// The speaker text comes from the "pram_str" extra, and the info label is shown
				// with it.
				String param = broadcastReceiver.getStringExtra("pram_str");
				speakInfoTextView.setVisibility(View.VISIBLE);
				speakTextView.setText(param);
			}
			if (bcKey.equals("mcu_conf_end_talk")) {
				speakInfoTextView.setVisibility(View.INVISIBLE);
				speakTextView.setText("");
			}
			if (bcKey.equals("mcu_conf_del")) {
				statusTextView.setText(getString(R.string.JoinConference));
				layoutContent.setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDestroy();
		// The shown status is saved to "confState" so a later view starts from it. Empty text is
		// not stored.
		if(statusTextView.getText().toString() != null && !"".equals(statusTextView.getText().toString())){
			sharedTools.setShareString("confState", statusTextView.getText().toString());
		}

	}
	private void addConfView(){
		layoutContent.setVisibility(View.VISIBLE);
		// With no conference info the layout is still made visible, but the fields keep their
		// earlier text.
		baseInfo = mcu.getBVCU_Conf_BaseInfo();
        if (baseInfo != null) {
            nameTextView.setText(baseInfo.szName);
            statusTextView.setText(sharedTools.getShareString("confState", 
            		getString(R.string.JoinConference)));
            if ((baseInfo.iMode & 0) == 0) {
                modeTextView.setText(getString(R.string.discussion));
            }
            // When bit 0 of iMode is set, speak-chairman mode replaces any mode text set above.
            if ((baseInfo.iMode & 1) == 1) {
                modeTextView.setText(getString(R.string.speakChairman));
            }
        }
	}
}
