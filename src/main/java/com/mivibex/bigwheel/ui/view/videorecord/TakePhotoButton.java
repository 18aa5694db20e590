package com.mivibex.bigwheel.ui.view.videorecord;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

/**
 * Round shutter button: a tap takes a photo, a long press records while held. start() runs the
 * progress ring; when it fills up, the listener's onFinish ends the recording.
 */
public class TakePhotoButton extends View {

    public interface OnProgressTouchListener {
        void onClick(TakePhotoButton button);

        void onLongClick(TakePhotoButton button);

        void onLongClickUp(TakePhotoButton button);

        void onFinish();
    }

    // Longest recording the ring measures, in milliseconds.
    private static final long MAX_RECORD_TIME = 10 * 1000;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF progressRect = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnProgressTouchListener listener;
    private ValueAnimator animator;
    private float progress;
    private boolean longPressed;
    private boolean finished;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (listener != null) {
                listener.onLongClick(TakePhotoButton.this);
            }
        }
    };

    public TakePhotoButton(Context context) {
        this(context, null);
    }

    public TakePhotoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakePhotoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setColor(Color.WHITE);
        progressPaint.setColor(Color.GREEN);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(10);
    }

    public void setOnProgressTouchListener(OnProgressTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Starts filling the ring over the longest recording time.
     */
    public void start() {
        stopAnimator();
        finished = false;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(MAX_RECORD_TIME);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
            if (progress >= 1f && !finished) {
                finished = true;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        animator.start();
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                if (longPressed) {
                    boolean alreadyFinished = finished;
                    stopAnimator();
                    // A recording the full ring has already ended is not ended twice.
                    if (!alreadyFinished && listener != null) {
                        listener.onLongClickUp(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onClick(this);
                }
                longPressed = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(longPressRunnable);
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - progressPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius * (longPressed ? 0.6f : 0.8f), circlePaint);
        if (progress > 0) {
            progressRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(progressRect, -90, 360 * progress, false, progressPaint);
        }
    }
}
