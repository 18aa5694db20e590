package com.mivibex.view.FlipAnimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A card with two faces: the front shows an icon and a title, the back only a title. A tap turns
 * the card over with a flip about its vertical axis and tells the OnFlipListener when the flip
 * starts and ends; toggleView turns it over at once, without telling anyone.
 */
public class FlipLayout extends FrameLayout implements View.OnClickListener {

    private static final long HALF_FLIP_DURATION = 150;

    public interface OnFlipListener {
        void onFlipStart(FlipLayout flipLayout);

        void onFlipEnd(FlipLayout flipLayout);
    }

    private final LinearLayout frontView;
    private final ImageView frontImage;
    private final TextView frontTitle;
    private final TextView backView;
    private boolean isFront = true;
    private boolean flipping = false;
    private OnFlipListener onFlipListener;

    public FlipLayout(Context context) {
        this(context, null);
    }

    public FlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontView = new LinearLayout(context);
        frontView.setOrientation(LinearLayout.VERTICAL);
        frontView.setGravity(Gravity.CENTER);
        frontImage = new ImageView(context);
        frontTitle = new TextView(context);
        frontTitle.setGravity(Gravity.CENTER);
        frontView.addView(frontImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        frontView.addView(frontTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        backView = new TextView(context);
        backView.setGravity(Gravity.CENTER);
        backView.setAlpha(0.5f);
        addView(frontView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(backView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        backView.setVisibility(GONE);
        setOnClickListener(this);
    }

    public void setFrontViewImage(int resId) {
        frontImage.setImageResource(resId);
    }

    public void setFrontViewTitle(CharSequence title) {
        frontTitle.setText(title);
    }

    public void setBackViewTitle(CharSequence title) {
        backView.setText(title);
    }

    public boolean isFront() {
        return isFront;
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    /** Shows the other face at once. */
    public void toggleView() {
        isFront = !isFront;
        frontView.setVisibility(isFront ? VISIBLE : GONE);
        backView.setVisibility(isFront ? GONE : VISIBLE);
        setRotationY(0);
    }

    @Override
    public void onClick(View v) {
        if (flipping) {
            return;
        }
        flipping = true;
        if (onFlipListener != null) {
            onFlipListener.onFlipStart(this);
        }
        animate().rotationY(90).setDuration(HALF_FLIP_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                toggleView();
                setRotationY(-90);
                animate().rotationY(0).setDuration(HALF_FLIP_DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flipping = false;
                        if (onFlipListener != null) {
                            onFlipListener.onFlipEnd(FlipLayout.this);
                        }
                    }
                });
            }
        });
    }
}
