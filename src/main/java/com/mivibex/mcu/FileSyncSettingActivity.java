/*
 * Lets the user pick between the MiviBex and FTP upload platforms and shows the settings fragment
 * for the chosen one. onCreate fetches the MPUApplication, then runs initView, initData and
 * initAction in that order, because initData writes to the views that initView finds. initData
 * reads the stored protocol into syncType, finds or creates both fragments, adds them hidden, and
 * calls checkSyncType to show the one that matches. Tapping the switch row opens a single-choice
 * dialog, but only while isUploading is false.
 */
package com.mivibex.mcu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.FTPManager;
import com.mivibex.common.Utils;
import com.mivibex.fragment.SyncSettingFTPFragment;
import com.mivibex.fragment.SyncSettingMiviBexFragment;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.ArrayList;
import java.util.List;

public class FileSyncSettingActivity extends MainBaseActivity {
	private RelativeLayout switchLayout;
	private TextView syncTypeText;
	
	private String[] syncTypeItems;
	/**
	 * Index into syncTypeItems, where 0 is MiviBex and 1 is FTP, and it picks which fragment
	 * checkSyncType shows.
	 */
	private int syncType;

	private final List<Fragment> fragmentList = new ArrayList<>();
	private SyncSettingFTPFragment fragmentFtp;
	private SyncSettingMiviBexFragment fragmentMiviBex;

	private MPUApplication mpu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ColorUtils.setStatusBarColor(this);
		setContentView(R.layout.activity_file_sync_settings);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
		}
		// Assumes the application object is an MCUApplication, or the cast throws.
		mpu = ((MCUApplication) getApplicationContext()).getMPUApplication();
		initView();
		initData();
		initAction();
	}
	
	private void initView() {
		switchLayout = findViewById(R.id.sync_type_switch_layout);
		syncTypeText = findViewById(R.id.sync_type_text);
	}
	
	private void initData() {
		syncTypeItems = new String[] {
				"MiviBex",
				"FTP",
		};
		// Clamping keeps the stored protocol a valid index into syncTypeItems, so out-of-range
		// values fall back to an end: 5 becomes 1 (FTP) and -1 becomes 0 (MiviBex).
		syncType = Utils.clamp(mpu.getMpuShareDate().getFileUploadProtocol(), 0, syncTypeItems.length - 1);
		syncTypeText.setText(syncTypeItems[syncType]);

		final FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager already holds restored fragments, so
		// they are reused here rather than created again.
		for (final Fragment f : fm.getFragments()) {
			if (f instanceof SyncSettingFTPFragment) fragmentFtp = (SyncSettingFTPFragment) f;
			else if (f instanceof SyncSettingMiviBexFragment) fragmentMiviBex = (SyncSettingMiviBexFragment) f;
		}
		if (fragmentFtp == null) fragmentFtp = new SyncSettingFTPFragment();
		if (fragmentMiviBex == null) fragmentMiviBex = new SyncSettingMiviBexFragment();
		fragmentList.add(fragmentFtp);
		fragmentList.add(fragmentMiviBex);

		final FragmentTransaction ft = fm.beginTransaction();
		for (final Fragment f : fragmentList) {
			// Adding a fragment that is already added throws, so restored fragments are only
			// hidden.
			if (!f.isAdded()) ft.add(R.id.fragment_container, f);
			ft.hide(f);
		}
		// commitNow applies the adds at once, so the fragments are in place before checkSyncType
		// queues its own transaction.
		ft.commitNow();

		checkSyncType();
	}

	private void initAction() {
		switchLayout.setOnClickListener(view -> showSyncTypeDialog());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void showSyncTypeDialog() {
		// The platform cannot change while either the MPU upload or an FTP upload is running.
		if (isUploading(this)) {
			ToastUtils.showToast(this, getString(R.string.FileUploadingNotAllowModifySettings));
			return;
		}
		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.PlatformSetting));
		// The current syncType is the preselected item; picking an item updates it and swaps the
		// visible fragment straight away.
		ab.setSingleChoiceItems(syncTypeItems, syncType, (di, i) -> {
            syncType = i;
            di.dismiss();
            checkSyncType();
        });
		ab.setNegativeButton(getString(R.string.BwCancel), null);
		ab.create().show();
	}
	
	private void checkSyncType() {
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		// Hiding every fragment first leaves at most one visible.
		for (final Fragment f : fragmentList) {
			ft.hide(f);
		}
		// Index 0 is MiviBex and index 1 is FTP, following syncTypeItems rather than the order of
		// fragmentList.
		if (syncType == 0) ft.show(fragmentMiviBex);
		else if (syncType == 1) ft.show(fragmentFtp);
		ft.commit();

		syncTypeText.setText(syncTypeItems[syncType]);
	}

	public static boolean isUploading(Context context) {
		final MPUApplication mpu = ((MCUApplication) context.getApplicationContext()).getMPUApplication();
		// The FTP manager is only asked when the shared data marks the upload as FTP.
		return mpu.isUploading() || (mpu.getMpuShareDate().isFTPUpload() && FTPManager.getInstance(context).isUploading());
	}
}
