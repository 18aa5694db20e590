/*
 * Shows a modal spinner with one button and, when given a positive timeout, polls a check on the
 * main thread until the check passes or time runs out. Callers set text and callbacks before
 * show(). onStart records the start time and sends the first poll message. Each poll either runs
 * the finish callback, runs the timeout callback, or schedules another poll, and the dialog
 * dismisses itself in the first two cases. dismiss() removes pending poll messages, so closing the
 * dialog from outside stops polling too.
 */
package com.mivibex.mcu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.mivibex.bigwheel.util.BVHandlerUtils;

public class LANWaitDialog extends Dialog {

    private Context context;
    private ImageView imageView;
    private Button mCancleButton;
    private String textStr;
    private long timeout;
    private long startTime;
    private long checkInterval;
    private CheckCallback checkCallback;
    private Runnable timeoutCallback;
    private Runnable finishCallback;
    private Runnable cancelCallback;

    public interface CheckCallback {
        boolean onCheck();
    }

    // Polls the check callback until it succeeds or the timeout elapses
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With no check callback, each poll only tests the timeout. The test is strict: with
            // timeout 12000 and interval 500, a poll at exactly 12000 ms elapsed still
            // reschedules, and the callback runs on the next poll.
            if (checkCallback != null && checkCallback.onCheck()) {
                if (finishCallback != null)
                    finishCallback.run();
                dismiss();
            } else {
                long currentTime = System.currentTimeMillis();
                long elapsedTime = currentTime - startTime;
                if (elapsedTime > timeout) {
                    if (timeoutCallback != null)
                        timeoutCallback.run();
                    dismiss();
                } else {
                    // Schedules the next poll through BVHandlerUtils, checkInterval ms later, as
                    // message 1 so that dismiss() can remove it.
                    BVHandlerUtils.sendMessageDelayed(handler, 1, null, checkInterval);
                }
            }
        }
    };

    public LANWaitDialog(Context context) {
        super(context, R.style.bw_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);
        imageView = (ImageView) findViewById(R.id.wait_image);
        mCancleButton = (Button) findViewById(R.id.wait_btn);
        // Default text, replaced in onStart by any non-empty text given through setBtnText.
        mCancleButton.setText(context.getString(R.string.soft_connecting));
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bw_login_wait_bar);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        imageView.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing message 1 ends the poll loop, so neither callback fires after an outside
        // dismiss.
        handler.removeMessages(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(textStr)) {
            mCancleButton.setText(textStr);
        }
        // Without a timeout nothing polls and the button gets no cancel listener; the dialog stays
        // until its owner dismisses it.
        if (timeout <= 0) {
            return;
        }
        startTime = System.currentTimeMillis();
        // A tap dismisses only when a cancel callback is set, and otherwise does nothing. This
        // listener replaces any set earlier through setBtnOnClickListener.
        mCancleButton.setOnClickListener(v -> {
            if (cancelCallback != null) {
                cancelCallback.run();
                dismiss();
            }
        });
        BVHandlerUtils.sendMessage(handler, 1);
    }

    public void setBtnText(String text) {
        this.textStr = text;
        if (mCancleButton != null) {
            mCancleButton.setText(text);
        }
    }

    /**
     * Works only after onCreate has looked up the button.
     */
    public String getBtnText() {
        return mCancleButton.getText().toString();
    }

    public void setTimeoutCallback(long timeout, Runnable runnable) {
        this.timeout = timeout;
        timeoutCallback = runnable;
    }

    public void setCheckCallback(long checkInterval, CheckCallback checkCallback, long timeout, Runnable runnable) {
        // Calls made while showing or with non-positive values are ignored without notice. The
        // interval is capped at the timeout, e.g. 20000 and 12000 give a 12000 ms interval.
        if (isShowing() || checkInterval <= 0 || timeout <= 0) {
            return;
        }
        this.checkInterval = Math.min(checkInterval, timeout);
        this.timeout = timeout;
        this.checkCallback = checkCallback;
        timeoutCallback = runnable;
    }

    public void setCancelCallback(Runnable runnable) {
        if (isShowing()) {
            return;
        }
        cancelCallback = runnable;
    }

    public void setFinishCallback(Runnable runnable) {
        if (isShowing()) {
            return;
        }
        finishCallback = runnable;
    }

    public void setBtnOnClickListener(View.OnClickListener listener) {
        mCancleButton.setOnClickListener(listener);
    }
}
