/*
 * Settings screen for work-order options kept in the application's shared data: whether files are
 * associated, which label (none, name or number) is used for them, and whether a bell plays.
 * initData loads the current WorkOrderParam and bell flag into the views before initAction
 * attaches any listener, so the initial setChecked calls do not write anything back. Each change
 * reads the param from mcu.getMcuShareDate(), modifies it and stores it again with
 * setWorkOrderParam. The toolbar's home arrow closes the screen.
 */
package com.mivibex.mcu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.common.ColorUtils;
import com.mivibex.common.WorkOrderParam;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.SwitchItem;

public class WorkOrderSettingActivity extends MainBaseActivity implements View.OnClickListener, SwitchItem.OnSwitchItemCheckedChange {
	
	private MCUApplication mcu;

	private SwitchItem enableAssociatedSwitch;
	private SwitchItem enablePlayBellSwitch;
	private LinearLayout associatedNameLayout;
	private TextView associatedNameText;

	/**
	 * The labels are indexed by associate type: 0 is not associated, 1 is name and 2 is number. A
	 * stored type outside 0..2 would throw ArrayIndexOutOfBoundsException on lookup.
	 */
	private String[] associatedTypes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_work_order_setting);
		ColorUtils.setStatusBarColor(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_work_order_setting_toolbar);
		this.setSupportActionBar(toolbar);
		// The title is hidden and the up arrow is shown; taps on the arrow reach
		// onOptionsItemSelected as android.R.id.home.
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mcu = (MCUApplication) this.getApplication();
		
		this.initView();
		this.initData();
		this.initAction();
	}
	
	
/*
 * *******************************************************************************************
 * Initialize
 **********************************************************************************************
 */
	private void initView() {
		associatedNameLayout = (LinearLayout) this.findViewById(R.id.associated_file_names_layout);
		associatedNameText = (TextView) this.findViewById(R.id.associated_file_names_tips_text);
		enableAssociatedSwitch = (SwitchItem) this.findViewById(R.id.enable_work_order_associate_switch);
		
		enablePlayBellSwitch = (SwitchItem) this.findViewById(R.id.enable_work_order_play_bell_switch);
	}
	
	private void initData() {
		WorkOrderParam param = mcu.getMcuShareDate().getWorkOrderParam();
		enableAssociatedSwitch.setChecked(param.isAssociateFile());
		enablePlayBellSwitch.setChecked(mcu.getMcuShareDate().isWorkOrderPlayBell());

		associatedTypes = new String[] { getString(R.string.NotAssociated), getString(R.string.WorkOrderName),
				getString(R.string.WorkOrderNumber) };
		associatedNameText.setText(associatedTypes[param.getAssociateType()]);
	}

	private void initAction() {
		this.associatedNameLayout.setOnClickListener(this);
		this.enableAssociatedSwitch.setOnSwitchItemCheckedChangeListener(this);
		this.enablePlayBellSwitch.setOnSwitchItemCheckedChangeListener(this);
	}


/*
 * *******************************************************************************************
 * UI Event Listener
 **********************************************************************************************
 */
	@Override
	public void onClick(View v) {
		if (v.getId() == this.associatedNameLayout.getId()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// The stored type preselects the matching radio item.
			int selectedIndex = mcu.getMcuShareDate().getWorkOrderParam().getAssociateType();
			builder.setTitle(getString(R.string.AssociatedFileNames));
			// The chosen index matches the positions in associatedTypes, so it is stored directly
			// as the type. For example, picking the second entry stores 1 and shows the name
			// label. The dialog closes right after the choice.
			builder.setSingleChoiceItems(associatedTypes, selectedIndex, (dialogInterface, index) -> {
                WorkOrderParam param = mcu.getMcuShareDate().getWorkOrderParam();
                param.setAssociateType(index);
                mcu.getMcuShareDate().setWorkOrderParam(param);
                associatedNameText.setText(associatedTypes[index]);
                dialogInterface.dismiss();
            });
            // Cancel has a null listener, so it just closes the dialog and changes nothing.
            builder.setNegativeButton(getString(R.string.BwCancel), null);
			builder.create().show();
		}
	}

	@Override
	public void onSwitchItemCheckedChange(View view, boolean checked) {
		if (view.getId() == this.enableAssociatedSwitch.getId()) {
			// Each time file association is switched on or off, auto-add-log is also forced to
			// false.
			WorkOrderParam param = mcu.getMcuShareDate().getWorkOrderParam();
			param.setAssociateFile(checked);
			param.setAutoAddLog(false);
			mcu.getMcuShareDate().setWorkOrderParam(param);
		} else if (view.getId() == this.enablePlayBellSwitch.getId()){
			mcu.getMcuShareDate().setWorkOrderPlayBell(checked);
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// After finishing, the event still goes on to the superclass handler.
    	if (item.getItemId() == android.R.id.home) {
    		this.finish();
    	}
    	
    	return super.onOptionsItemSelected(item);
    }
}
