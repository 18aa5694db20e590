/*
 * Shows a modal wait indicator while an update check runs. onCreate starts an animation on the
 * image and makes the disable_update_View visible; stopUpdateAnimation reverses both and
 * dismisses. Back-key handling asks the application's file-sync screen whether the dialog may
 * close.
 */
package com.mivibex.mcu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.service.MCUApplication;

public class CheckUpdateWaitDialog extends Dialog {
    private ImageView imageView;
    private TextView textView;
    private Context context;
    private MCUApplication mcu;
    private View view;

    public CheckUpdateWaitDialog(Context context) {
        super(context, R.style.bw_dialog);
        this.context=context;
        mcu=(MCUApplication)context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_update_wait);
        imageView=(ImageView)findViewById(R.id.update_wait_image);
        textView=(TextView)findViewById(R.id.update_wait_text);
        view=findViewById(R.id.disable_update_View);
        Animation animation= AnimationUtils.loadAnimation(context, R.anim.bw_login_wait_bar);
        // The linear interpolator keeps the animation's rate constant over each cycle.
        animation.setInterpolator(new LinearInterpolator());
        view.setVisibility(View.VISIBLE);
        imageView.startAnimation(animation);
    }
    /**
     * Relies on onCreate having run, because it uses the views found there.
     */
    public void stopUpdateAnimation(){
        imageView.clearAnimation();
        view.setVisibility(View.INVISIBLE);
        dismiss();
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //返回键始终被拦截，仅在允许返回时关闭对话框
                // With no file-sync screen registered, or with its returnClickable flag false, the
                // key is swallowed and the dialog stays open; back dismisses a showing dialog only
                // when that flag is true.
                if (mcu.getFileSyncActivity() != null) {
                    if (mcu.getFileSyncActivity().returnClickable == false) {
                        return true;
                    }
                    if (isShowing()) {
                        dismiss();
                    }
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Like stopUpdateAnimation, this works only after onCreate has found textView.
     */
    public void setText(String str){
        textView.setText(str);
    }
}
