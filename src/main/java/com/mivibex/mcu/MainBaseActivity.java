/*
 * Shared base activity for the app's screens. On create it may request landscape, registers itself
 * with MCUApplication, and, when it is recreated from saved state and
 * SplashActivity.permissionCheck fails, restarts the task at SplashActivity. Key handling is split
 * across onKeyDown, onKeyLongPress and onKeyUp, which share keyLongMap. Each press phase (down,
 * long-press start, long-press end, up) is offered to PhlMgr first. If PhlMgr does not consume it,
 * only the six listed system keys can reach the framework, and only when DeviceManager does not
 * intercept them. attachBaseContext swaps in a locale chosen from a stored language index, and
 * touch dispatch pauses or restarts a BrandUtils click-check task.
 */
package com.mivibex.mcu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.mivibex.common.BrandUtils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.IPhl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.system.CPermission;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.HashMap;
import java.util.Locale;

public class MainBaseActivity extends AppCompatActivity {

	private final static String TAG = "MainBaseActivity";
	/**
	 * Captured in setSupportActionBar so onStart can hand it to DeviceManager for padding; stays
	 * null if a subclass never sets an action bar.
	 */
	private Toolbar toolbar;//关联父类需要变更颜色或字体的Toolbar
	private MPUApplication mpu;
	private MCUApplication mcu;
	/**
	 * Per key code, whether the current press counts as a long press: reset to false on each first
	 * down, set true by repeats or a handled long-press start, and read by onKeyUp to choose
	 * LONGPRESS_END over UP.
	 */
	private HashMap<Integer, Boolean> keyLongMap = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature defaults to false, so orientation is left alone unless DeviceManager enables
		// it; the request is made before super.onCreate runs.
		Boolean isLandscape = DeviceManager.getUIGlobalFeature(IUIFeature.MainBaseActivity_onCreate_Orientation_Landscape, false);
		if(isLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		// Assumes the application object is MCUApplication; addActivity here pairs with
		// removeActivity in onDestroy.
		mcu = (MCUApplication)getApplicationContext();
		mpu = mcu.getMPUApplication();
		mcu.addActivity(this);
		
		// A non-null bundle means the activity is being recreated rather than opened fresh, so
		// permissions are re-checked; on failure the whole task is cleared and relaunched at
		// SplashActivity with the "Restart" extra.
		if(savedInstanceState != null) {
			if(!SplashActivity.permissionCheck((CPermission)SysMgr.getInst().getUnit(CPermission.class.getName()))) {
				Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("Restart", true);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void setSupportActionBar(@Nullable Toolbar toolbar) {
		super.setSupportActionBar(toolbar);
		// Stored after super so the same toolbar the action bar uses is padded in onStart.
		this.toolbar = toolbar;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start; toolbar may still be null here.
		DeviceManager.setMainBaseActivityToolbarPadding(toolbar);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against onDestroy running when onCreate failed before mcu was set.
		if(mcu != null){
			mcu.removeActivity(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "keyCode_Down=" + keyCode);
		// Repeat count 0 is the first down of a press; startTracking is what lets the framework
		// later call onKeyLongPress for this key.
		if (event.getRepeatCount() == 0) {
			event.startTracking();
			keyLongMap.put(keyCode, false);

			// 2: 按下
			if (PhlMgr.getInst().handleKeyEvent(keyCode, event, IPhl.PHL_KEY_ACTION_DOWN)) {
				return true;
			}
		}else{
			// For keys DeviceManager excludes from framework long press, repeats are counted here
			// instead. Repeats 1–4 are consumed silently, repeat 5 sends LONGPRESS_START and marks
			// the key, and repeat 6 onward skips this block because the key is already marked.
			if(DeviceManager.isKeyNotTriggerLongPress(event) && !Boolean.TRUE.equals(keyLongMap.get(keyCode))) {
				if (event.getRepeatCount() == 5) {//重复5次视为长按
					keyLongMap.put(keyCode, true);
					// 3: 长按
					PhlMgr.getInst().handleKeyEvent(keyCode, event, IPhl.PHL_KEY_ACTION_LONGPRESS_START);
				}
				return true;
			}
			// Any repeat that reaches here marks the key, so the later up is reported as
			// LONGPRESS_END.
			keyLongMap.put(keyCode, true);
		}

		// Keys outside these six are consumed and never reach the framework; the six pass on only
		// when DeviceManager declines to intercept.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (DeviceManager.isInterceptSystemKeyFunction(mpu, event)) {
					return true;//拦截返回键,HOME键,菜单键,电源键,音量键
				}
				break;
			default:
				return true;//其他按键不交给父类处理
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "keyCode_Up=" + keyCode);
		// When enabled, key-ups from a virtual input device are dropped before PhlMgr or the
		// framework sees them.
		if(DeviceManager.isInterceptVirtualKeyInput(event)) {
			if(event.getDevice() != null && event.getDevice().isVirtual()) {
				Log.w(TAG, event.getKeyCode()+"按键来至软键盘事件,拦截,录像键监听了这个键值");
				return true;
			}
		}
		// The entry is removed only when PhlMgr handles LONGPRESS_END. If it is not handled, the
		// plain UP phase is not tried either, and the key falls through to the system-key switch.
		if(Boolean.TRUE.equals(keyLongMap.get(keyCode))){
			// 4: 长按后抬起
			if (PhlMgr.getInst().handleKeyEvent(keyCode, event, IPhl.PHL_KEY_ACTION_LONGPRESS_END)) {
				keyLongMap.remove(keyCode);
				return true;
			}
		} else if(PhlMgr.getInst().handleKeyEvent(keyCode, event, IPhl.PHL_KEY_ACTION_UP)) {// 1: 抬起
			return true;
		}

		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (DeviceManager.isInterceptSystemKeyFunction(mpu, event)) {
						return true;//拦截返回键,HOME键,菜单键,电源键,音量键
				}
				break;
			default:
				return true;//其他按键不交给父类处理
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.i(TAG, "keyCode_Long=" + keyCode);
		// For keys counted manually in onKeyDown that are already marked, skip so LONGPRESS_START
		// is not reported twice.
		if (DeviceManager.isKeyNotTriggerLongPress(event) && Boolean.TRUE.equals(keyLongMap.get(keyCode))) {
			return true;
		}
		// 3: 长按
		if (PhlMgr.getInst().handleKeyEvent(keyCode, event, IPhl.PHL_KEY_ACTION_LONGPRESS_START)) {
			// Marking the key makes the following up report LONGPRESS_END.
			keyLongMap.put(keyCode, true);
			return true;
		}

		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (DeviceManager.isInterceptSystemKeyFunction(mpu, event)) {
					return true;//拦截返回键,HOME键,菜单键,电源键,音量键
				}
				break;
			default:
				return true;//其他按键不交给父类处理
		}

		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// DeviceManager sees every key event first; when it consumes one, none of the onKey
		// callbacks above run for it.
		if(DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_MAIN_BASE_DISPATCH_KEY_EVENT, event)){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A separate feature flag from the onCreate one, so orientation can be re-applied on each
		// resume.
		Boolean isLandscape = DeviceManager.getUIGlobalFeature(IUIFeature.MainBaseActivity_onResume_Orientation_Landscape, false);
		if(isLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Below API 24 the base context is attached unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			SharedPreferences preferences = newBase.getSharedPreferences(newBase.getString(R.string.MCUShareXML), MODE_PRIVATE);
			// Fallback used only when no language is stored. Traced: stored "2" gives Locale.US;
			// nothing stored and a feature value of "-1" reaches the default branch, giving
			// SIMPLIFIED_CHINESE.
			String s = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_DEFAULT_LANGUAGE, "-1");
			Locale locale;
			switch (Integer.parseInt(preferences.getString(newBase.getString(R.string.KeyLanguage), s))) {
				case 0://zh-CN 简体中文
					locale = Locale.SIMPLIFIED_CHINESE;
					break;
				case 1://zh-TW 繁体中文
					locale = Locale.TAIWAN;
					break;
				case 2://en-US 英语
					locale = Locale.US;
					break;
				case 3://ru-RU 俄语
					locale = new Locale("ru", "RU");
					break;
				case 4://ka-KA 格鲁吉亚语
					locale = new Locale("ka", "KA");
					break;
				case 5://pt-PT 葡萄牙语
					locale = new Locale("pt", "PT");
					break;
				case 6://iw-IL 希伯来语
					locale = new Locale("iw", "IL");
					break;
				case 7://ar-EG 阿拉伯语
					locale = new Locale("ar", "EG");
					break;
				case 8://in-ID 印尼语
					locale = new Locale("in", "ID");
					break;
				case 9://es-ES 西班牙语
					locale = new Locale("es", "ES");
					break;
				case 10://vi-VN 越南语
					locale = new Locale("vi", "VN");
					break;
				case 11://sr-RS 塞尔维亚语
					locale = new Locale("sr", "RS");
					break;
				case 12://fr-FR 法语
					locale = Locale.FRANCE;
					break;
				case 13://ja 日语
					locale = Locale.JAPANESE;
					break;
				default:
					locale = Locale.SIMPLIFIED_CHINESE;
					break;
			}
			// The resources' configuration is changed, and createConfigurationContext returns a
			// context carrying that locale; that wrapped context is what gets attached.
			Resources resources = newBase.getResources();
			Configuration config = resources.getConfiguration();
			config.setLocale(locale);
			config.setLocales(new LocaleList(locale));
			newBase = newBase.createConfigurationContext(config);
			super.attachBaseContext(newBase);
		} else {
			super.attachBaseContext(newBase);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//后台定位权限被拒绝时,提示用户前往设置页开启
		if (requestCode == 20250521) {
			// Only permissions[0] and grantResults[0] are examined, so a denial of background
			// location as a later entry in the same request shows no dialog.
			if (permissions.length > 0 && "android.permission.ACCESS_BACKGROUND_LOCATION".equals(permissions[0])) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setTitle(getString(R.string.PermissionRequest))
							.setMessage(getString(R.string.PermissionRequestDetail))
							.setPositiveButton(getString(R.string.GoToSettings), (dialog, which) -> {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.parse("package:" + getPackageName()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							})
							.create();
					// With no negative button and both cancel paths off, the dialog closes only
					// through the settings button.
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the brand parameter is on, the click-check task is stopped while a finger is down
		// or moving and restarted on lift or cancel. It runs only while the screen is untouched.
		if(mcu.getMcuShareDate().getBrandParam().isEnable()) {
			if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
				BrandUtils.getInstance().stopCheckClickTask();
			}else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
				BrandUtils.getInstance().startCheckClickTask();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
