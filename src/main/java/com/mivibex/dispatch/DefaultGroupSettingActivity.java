/*
 * Edits the default settings used for new groups on two pages: page 0 for calls and page 1 for
 * messages, each stored through its own getters and setters on the application's shared data.
 * initConfig copies the current page's stored values into groupMode, groupJoin, groupApply,
 * groupStart and password and reflects them on the radio buttons, check boxes and password boxes.
 * From then on the change listeners keep those fields in step with the controls. The call and
 * message tabs switch page and reload, which drops any unsaved edits. OK checks the password when
 * password join is chosen, writes the fields back for the current page and persists them through
 * saveConfig.
 */
package com.mivibex.dispatch;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

/**
 * DefaultGroupSettingActivity群组默认设置界面
 */
public class DefaultGroupSettingActivity extends MainBaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * 标题栏（界面控件）
	 */
	private Toolbar defaultGroupSetToolbar;
	/**
	 * 底部确定页面键
	 */
	private Button btnOK;
	/** 
	 * UI页面分页变量 
	 * 用于展示设置页面
	 */
	private int page = 0;
	/**
	 * 通话设置标签
	 */
	private Button callBtn;
	/**
	 * 短消息设置标签
	 */
	private Button messageBtn;

	/**
	 * Holds the discuss and host buttons, which set groupMode to 0 or 1.
	 */
	private RadioGroup modeRadioGroup;
	/**
	 * Holds the invite, no-password and password buttons, which set groupJoin to 0, 32 or 16.
	 */
	private RadioGroup joinRadioGroup;
	private RadioButton modeDiscussRadioBtn;
	private RadioButton modeHostRadioBtn;
	private RadioButton joinInviteRadioBtn;
	private RadioButton joinNoPasswordRadioBtn;
	private RadioButton joinPasswordRadioBtn;
	/**
	 * Checked means groupStart is 256, unchecked means 0.
	 */
	private CheckBox autoStart;
	/**
	 * Hidden in initView, yet groupApply is still loaded into it and saved (128 when checked, 0
	 * when not).
	 */
	private CheckBox autoAgree;

	/**
	 * Enabled only while password join is selected; the second box must match this one before
	 * saving.
	 */
	private EditText passwordEdit;
	private EditText againPasswordEdit;
	/**
	 * 群组交谈类型（自由模式cmd:0,主席模式cmd:1）
	 */
	private int groupMode;
	/**
	 * 群组加入方式（邀请:0,公开:32,密码:16）
	 */
	private int groupJoin;
	/**
	 * 群组自动开始（自动开始:256）
	 */
	private int groupStart;
	/**
	 * 群组申请处理（128）
	 */
	private int groupApply;
	/**
	 * 群组加入密码
	 */
	private String password;
	private int tempMode;
	private BVCU_Conf_BaseInfo baseInfo;

	/**
	 * Created in initData and used only by OK to persist the shared data.
	 */
	private MCUSaveConfig saveConfig;
	
	private MCUApplication mcu;
             
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dispatch_default_group_setting);
		defaultGroupSetToolbar = (Toolbar) findViewById(R.id.default_group_setting_activity_back_layout1);

		setSupportActionBar(defaultGroupSetToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mcu = (MCUApplication) getApplicationContext();

		initView();
		initData();
		initAction();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		btnOK = (Button) findViewById(R.id.default_group_setting_btn_ok);
		callBtn = (Button) findViewById(R.id.default_group_setting_call_btn);
		messageBtn = (Button) findViewById(R.id.default_group_setting_message_btn);

		modeRadioGroup = (RadioGroup) findViewById(R.id.default_group_setting_radio_group);
		joinRadioGroup = (RadioGroup) findViewById(R.id.default_group_setting_radio_group2);

		modeDiscussRadioBtn = (RadioButton) findViewById(R.id.default_group_setting_radio_btn_discuss_mode);
		modeHostRadioBtn = (RadioButton) findViewById(R.id.default_group_setting_radio_btn_compere_mode);
		joinInviteRadioBtn = (RadioButton) findViewById(R.id.default_group_setting_radio_btn_invite_to_join);
		joinNoPasswordRadioBtn = (RadioButton) findViewById(R.id.default_group_setting_radio_btn_no_password_join);
		joinPasswordRadioBtn = (RadioButton) findViewById(R.id.default_group_setting_radio_btn_password_join);

		autoStart = (CheckBox) findViewById(R.id.default_group_setting_check_box_auto_talk);
		autoAgree= (CheckBox) findViewById(R.id.default_group_setting_check_box_auto_agree);
		autoAgree.setVisibility(View.GONE);
		passwordEdit = (EditText) findViewById(R.id.default_group_setting_password_edit);
		againPasswordEdit = (EditText) findViewById(R.id.default_group_setting_password_again_edit);
	}
	/**
	 * 根据page，配置控件
	 */
	private void initConfig( ){
		// page is only ever set to 0 or 1, so one of these branches always reloads the fields.
		if (page == 0) {
			groupMode = mcu.getMcuShareDate().getDispatchCallDefaultGroupMode();
			groupJoin = mcu.getMcuShareDate().getDispatchCallDefaultGroupJoin();
			groupApply = mcu.getMcuShareDate().getDispatchCallDefaultGroupAutoAgree();
			groupStart = mcu.getMcuShareDate().getDispatchCallDefaultGroupAutoStart();
			password = mcu.getMcuShareDate().getDispatchCallDefaultGroupPassword();
		} else if (page == 1) {
			groupMode = mcu.getMcuShareDate().getDispatchMessageDefaultGroupMode();
			groupJoin = mcu.getMcuShareDate().getDispatchMessageDefaultGroupJoin();
			groupApply = mcu.getMcuShareDate().getDispatchMessageDefaultGroupAutoAgree();
			groupStart = mcu.getMcuShareDate().getDispatchMessageDefaultGroupAutoStart();
			password = mcu.getMcuShareDate().getDispatchMessageDefaultGroupPassword();
		}
		// Filling both boxes with the stored password lets an unchanged password pass the match
		// check on OK.
		passwordEdit.setText(password);
		againPasswordEdit.setText(password);
		
		// A stored mode other than 0 or 1 leaves the radio buttons as they were.
		if(groupMode == 0){
			modeDiscussRadioBtn.setChecked(true);
		}else if(groupMode == 1){
			modeHostRadioBtn.setChecked(true);
		}
		
		// Any value other than 256 leaves the box cleared.
		if(groupStart == 256){
			autoStart.setChecked(true);
		}else if(autoStart.isChecked()){
			autoStart.setChecked(false);
		}
		if(groupApply == 128){
			autoAgree.setChecked(true);
		}else if(autoAgree.isChecked()){
			autoAgree.setChecked(false);
		}
		// A stored join value other than 0, 32 or 16 leaves both the buttons and the password
		// boxes' enabled state untouched.
		if(groupJoin == 0){
			joinInviteRadioBtn.setChecked(true);
			setPasswordEditEnable(false);
		}else if(groupJoin == 32){
			joinNoPasswordRadioBtn.setChecked(true);
			setPasswordEditEnable(false);
		}else if(groupJoin == 16){
			joinPasswordRadioBtn.setChecked(true);
			setPasswordEditEnable(true);
		}
	}
	/**
	 * 注册配置 工具类
	 * 配置默认界面
	 */
	private void initData() {
		// Must exist before OK can be pressed, since the save path calls it without a null check.
		saveConfig = new MCUSaveConfig(this);
		
		// Runs before initAction, so the first load fires no listeners. On later tab switches the
		// listeners are attached and recompute the same values from the buttons; for example, a
		// stored 16 checks the password button, whose callback sets groupJoin to 16 again and
		// enables the boxes.
		initConfig();
	}
	/**
	 * 注册控件的监听器
	 */
	private void initAction() {
		btnOK.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		
		modeRadioGroup.setOnCheckedChangeListener(this);
		joinRadioGroup.setOnCheckedChangeListener(this);
		
		autoStart.setOnCheckedChangeListener(this);
		autoAgree.setOnCheckedChangeListener(this);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		}
		// Returns false in every case; only the home arrow is handled.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnOK.getId()) {
			// Only password join is checked: empty boxes, or "abc" against "abd", show a toast and
			// return before anything is saved.
			if(joinPasswordRadioBtn.isChecked()){
				if( passwordEdit.getText() == null || againPasswordEdit.getText() == null
					|| passwordEdit.getText().toString().equals("") || againPasswordEdit.getText().toString().equals("")){
					ToastUtils.showToastView(DefaultGroupSettingActivity.this, getString(R.string.Dispatch_password_cannot_be_empty), 1000);
					return;
				}
				
				if(!passwordEdit.getText().toString().equals(againPasswordEdit.getText().toString())){
					ToastUtils.showToastView(DefaultGroupSettingActivity.this, getString(R.string.Dispatch_two_password_is_inconsistent), 1000);
					return;
				}
			}
			
			if(page == 0){
				mcu.getMcuShareDate().setDispatchCallDefaultGroupMode(groupMode);
				mcu.getMcuShareDate().setDispatchCallDefaultGroupJoin(groupJoin);
				mcu.getMcuShareDate().setDispatchCallDefaultGroupAutoAgree(groupApply);
				mcu.getMcuShareDate().setDispatchCallDefaultGroupAutoStart(groupStart);
				// The box text is saved even when the join mode is not password, because the boxes
				// keep whatever was loaded or typed.
				mcu.getMcuShareDate().setDispatchCallDefaultGroupPassword(passwordEdit.getText().toString());
			}else if(page == 1){
				mcu.getMcuShareDate().setDispatchMessageDefaultGroupMode(groupMode);
				mcu.getMcuShareDate().setDispatchMessageDefaultGroupJoin(groupJoin);
				mcu.getMcuShareDate().setDispatchMessageDefaultGroupAutoAgree(groupApply);
				mcu.getMcuShareDate().setDispatchMessageDefaultGroupAutoStart(groupStart);
				mcu.getMcuShareDate().setDispatchMessageDefaultGroupPassword(passwordEdit.getText().toString());
			}
			// Writes the shared data out; the page stays open after the success toast.
			saveConfig.saveDispatchDefaultGroup();
			ToastUtils.showToastView(DefaultGroupSettingActivity.this, getString(R.string.BwSuccessfulApplication), 1000);
		} else if (v.getId() == callBtn.getId()) {
			// Switching tab reloads the stored values for that page, so unsaved changes on the
			// page being left are lost.
			page = 0;
			changeColor(0);
			initConfig();
		} else if (v.getId() == messageBtn.getId()) {
			page = 1;
			changeColor(1);
			initConfig();
		} 
	}
	/**
	 * 当前button更换颜色
	 * @param page
	 */
	private void changeColor(int page) {
		// The parameter hides the page field; the selected tab gets the main button background and
		// white text, and the other tab gets the plain background and black text.
		if (page == 0) {
			callBtn.setBackgroundColor(getResources().getColor(
					R.color.bw_main_button_bg));
			callBtn.setTextColor(getResources().getColor(R.color.bw_white));
			messageBtn.setBackgroundColor(getResources().getColor(
					R.color.bw_primary_white));
			messageBtn.setTextColor(getResources().getColor(R.color.bw_black));
		} else if (page == 1) {
			messageBtn.setBackgroundColor(getResources().getColor(
					R.color.bw_main_button_bg));
			messageBtn.setTextColor(getResources().getColor(R.color.bw_white));
			callBtn.setBackgroundColor(getResources().getColor(
					R.color.bw_primary_white));
			callBtn.setTextColor(getResources().getColor(R.color.bw_black));
		} 
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Groups are told apart by ID, so a single method serves both radio groups.
		if (group.getId() == modeRadioGroup.getId()) {
			if (checkedId == modeDiscussRadioBtn.getId()) {
				groupMode = 0;// 自由模式A-00-00 群组模式 
			} else if (checkedId == modeHostRadioBtn.getId()) {
				groupMode = 1;// 主席模式A-00-01 群组模式 
			}
		} else if (group.getId() == joinRadioGroup.getId()) {

			if (checkedId == joinInviteRadioBtn.getId()) {
				groupJoin = 0;// 邀请模式A-02-00 
				setPasswordEditEnable(false);
			} else if (checkedId == joinNoPasswordRadioBtn.getId()) {
				groupJoin = 32;// 公开模式A-02-20 
				setPasswordEditEnable(false);
			} else if (checkedId == joinPasswordRadioBtn.getId()) {
				groupJoin = 16;// 私密模式A-02-10
				setPasswordEditEnable(true);
			}
		} 
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking resets the value to 0 instead of keeping the old flag.
		if (buttonView.getId() == autoStart.getId()) {
			if (isChecked) {
				groupStart = 256;// 自动开始A-01-01 
			} else {
				groupStart = 0;
			} 
		} else if (buttonView.getId() == autoAgree.getId()){
			if (isChecked) {
				groupApply = 128;// 自动应答A-06-02 
			} else {
				groupApply = 0;
			}
		}
	}
	
	private void setPasswordEditEnable(boolean enable){
		// Both boxes are toggled together so the confirmation box can never be enabled without the
		// first one.
		passwordEdit.setEnabled(enable);
		againPasswordEdit.setEnabled(enable);
	}
}
