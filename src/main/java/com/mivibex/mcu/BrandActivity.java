/*
 * Shows a full-screen brand image drawn by BrandUtils, at the brightness saved in the shared brand
 * parameters, and keeps the screen on. Every touch goes to a gesture detector, so a double tap is
 * the only way to leave, and the back key is swallowed. An EventBus message of type 3365 redraws
 * the image while the screen is showing. Both finish and onDestroy unregister from EventBus.
 */
package com.mivibex.mcu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mivibex.common.BrandUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrandActivity extends MainBaseActivity{
	
	private final String TAG = "BrandSettingActivity";
	private MCUApplication mcu;
	private GestureDetectorCompat gestureDetector;//手势识别
	private ImageView brandView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//常亮
		EventBus.getDefault().register(this);
		gestureDetector = new GestureDetectorCompat(this, new MyGestureListener());
		mcu = (MCUApplication) getApplicationContext();
		brandView = (ImageView) findViewById(R.id.brand_activity_image);
		Bitmap bitmap = BrandUtils.getInstance().drawTextOnBitmap();
		brandView.setImageBitmap(bitmap);
		
		
		//设置亮度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        // screenBrightness takes 0 to 1, and a negative value means the system default; the stored
        // value is applied unchanged.
        final float brightSeekBar = mcu.getMcuShareDate().getBrandParam().getBrightness();
        lp.screenBrightness = brightSeekBar;
        getWindow().setAttributes(lp);
	}
	
	/**
	 * Type 3365 redraws the bitmap so that changed brand text shows without reopening the screen;
	 * other types are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        switch (message.getMessageType()) {
            case 3365:
                if (brandView != null) {
                    Bitmap bitmap = BrandUtils.getInstance().drawTextOnBitmap();
                    brandView.setImageBitmap(bitmap);
                }
                break;
        }
    }
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return true;
    }
	
	 @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
	
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			finish();
			BrandUtils.getInstance().startCheckClickTask();
			return true;
		}
		
	 }
	 
	@Override
	public void finish() {
		super.finish();
		getWindow().clearFlags(WindowManager.LayoutParams.
				FLAG_KEEP_SCREEN_ON);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
}
