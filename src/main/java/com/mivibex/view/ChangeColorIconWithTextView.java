package com.mivibex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.mivibex.mcu.R;

/**
 * A tab label (text with its icon as a compound drawable) whose colour slides from grey to the
 * highlight colour as setIconAlpha goes from 0 to 1, so the tabs follow a ViewPager's scrolling.
 */
public class ChangeColorIconWithTextView extends AppCompatTextView {

    private final int normalColor;
    private final int selectedColor;

    public ChangeColorIconWithTextView(Context context) {
        this(context, null);
    }

    public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = context.getResources().getColor(R.color.bw_DrakGrey);
        selectedColor = context.getResources().getColor(R.color.bw_main_button_bg);
        setGravity(Gravity.CENTER);
        setIconAlpha(0f);
    }

    /** 0 shows the tab as not chosen, 1 as chosen; values between blend the two. */
    public void setIconAlpha(float alpha) {
        float a = Math.max(0f, Math.min(1f, alpha));
        int color = blend(normalColor, selectedColor, a);
        setTextColor(color);
        for (Drawable d : getCompoundDrawables()) {
            if (d != null) {
                d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        invalidate();
    }

    private static int blend(int from, int to, float ratio) {
        int a = (int) (((from >>> 24) & 0xFF) * (1 - ratio) + ((to >>> 24) & 0xFF) * ratio);
        int r = (int) (((from >> 16) & 0xFF) * (1 - ratio) + ((to >> 16) & 0xFF) * ratio);
        int g = (int) (((from >> 8) & 0xFF) * (1 - ratio) + ((to >> 8) & 0xFF) * ratio);
        int b = (int) ((from & 0xFF) * (1 - ratio) + (to & 0xFF) * ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
