package com.mivibex.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mivibex.mcu.LoginActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

/**
 * Shows the stored login IP, port and name, and logs out from the exit button.
 */
public class CurrentUserFragment extends Fragment implements View.OnClickListener {

    private Button mButtonExit;           //退出
    private EditText mEditTextIp;         //ip
    private EditText mEditTextPort;       //port
    private EditText mEditTextName;       //name
    private MCUApplication mcu;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.current_user_fragment, null);
        initView(view);
        initAction();
        return view;
    }

    private void initView(View view) {
        mEditTextIp = (EditText) view.findViewById(R.id.user_exit_edit_ip);
        mEditTextPort =  (EditText) view.findViewById(R.id.user_exit_edit_port);
        mEditTextName =  (EditText) view.findViewById(R.id.user_exit_edit_name);
        mButtonExit = (Button) view.findViewById(R.id.user_exit_btn_cancle);
    }

    private void initAction() {
        mcu = (MCUApplication) getActivity().getApplication();
    	SharedPreferences share = getActivity().getSharedPreferences(
				getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        // Values come from the MCUShareXML preferences. A missing key leaves its field empty.
        mEditTextIp.setText((share.getString("loginIP","")));
        mEditTextPort.setText((share.getString("loginPort","")));
        mEditTextName.setText(share.getString("loginName",""));
        // Only the exit button has this listener, so onClick needs no id check.
        mButtonExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    	// Logout is requested before LoginActivity starts. Finishing this activity removes it from
    	// the back stack, so Back does not return here.
    	mcu.getConnection().logout();
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
