package com.mivibex.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.bill.AuthEntity;
import com.mivibex.bill.AuthStatus;
import com.mivibex.bill.LicenseTool;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.BillDBTools;
import com.mivibex.sqlite.MCUDBHelper;

/**
 * Shows the authorization status and lets the user edit and save the license text.
 */
public class AuthFragment extends Fragment {

	private TextView infoTextView;
	private EditText licenseEditText;
	private Button saveButton;
	private AuthEntity authEntity;
	private MCUApplication mcu;

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit made after the listener is registered reveals the save button.
			saveButton.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mcu = (MCUApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.auth_fragment, null);
		initView(view);
		initDate();
		return view;
	}

	private void initView(View view) {
		infoTextView = (TextView) view.findViewById(R.id.bill_info);
		licenseEditText = (EditText) view.findViewById(R.id.license_text);
		saveButton = (Button) view.findViewById(R.id.license_btn);
	}

	private void initDate() {
		setTextInfo();
		licenseEditText.setText(LicenseTool.getLicense());
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button hides and the toast shows only when modifyFile returns true. On false
				// the button stays visible and nothing is shown.
				if (LicenseTool.modifyFile(licenseEditText.getEditableText()
						.toString().trim())) {
					saveButton.setVisibility(View.GONE);
					Toast.makeText(getActivity(),
							getString(R.string.LicenseToast), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// Registered after the stored license is loaded, so filling the field does not reveal the
		// save button.
		licenseEditText.addTextChangedListener(textWatcher);
	}

	private void setTextInfo() {
		authEntity =  mcu.getAuthEntity();
		if (authEntity != null) {
			// For a successful auth, the label comes from the license type in the database. A type
			// matching none of the three statuses leaves the text unchanged.
			if (authEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_SUCCESS) {
				MCUDBHelper mcudbHelper = new MCUDBHelper(getActivity());
				BillDBTools bt = new BillDBTools(mcudbHelper);
				String type = bt.findLicenseType().trim();
				// The database is closed right after reading, since only the trimmed type string
				// is needed.
				bt.closeDB();
				if (type.equals(AuthStatus.MpuAuthStatus.AUTH_FAIL.getStatus())) {
					infoTextView.setText(getString(R.string.AuthFail));
				} else if (type
						.equals(AuthStatus.MpuAuthStatus.AUTH_TRIAL.getStatus())) {
					infoTextView.setText(getString(R.string.Trial));
				} else if (type
						.equals(AuthStatus.MpuAuthStatus.AUTH_REGISTERED
								.getStatus())) {
					infoTextView.setText(getString(R.string.Registered));
				}
			}
			// FAILED and TIMEOUT are checked as independent ifs. Each status value matches at most
			// one of them.
			if (authEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_FAILED) {
				infoTextView.setText(getString(R.string.AuthFail));
			}
			if (authEntity.getAuthStatus() == AuthEntity.AUTH_STATUS_TIMEOUT) {
				infoTextView.setText(getString(R.string.TrialDate));
			}
		} else {
			// Without an auth entity the certification text is shown.
			infoTextView.setText(getString(R.string.certification));
		}
	}

}
