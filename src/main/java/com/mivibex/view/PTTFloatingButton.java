/*
 * Draws a filled inner disc, a translucent ring around it and optional centred text, all sized
 * from the smaller view dimension. onSizeChanged derives the disc radius, ring radius and stroke
 * width and then fits the text, while onDraw paints ring, disc and text in that order from the
 * shared Paint objects. The setters write into those paints and request a redraw. setLongPress
 * only flips a flag, and onDraw uses it to pick the ring colour.
 */
package com.mivibex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PTTFloatingButton extends View {
    /**
     * With ratio 0.5 the starting text size equals innerRadius, so a disc of radius 30 starts at
     * size 30 before any shrinking.
     */
    private final float textSizeRatio = 0.5f; // 字体占圆直径的比例
    // 实心圆颜色（默认#327AFE）
    private int solidCircleColor = Color.parseColor("#327AFE");
    private float innerRadius; // 实心圆半径
    // 空心圆环颜色（默认#50327AFE）
    private int ringColor = Color.parseColor("#50327AFE");
    // 空心圆环（长按时）颜色（默认#50FF0000）
    private int ringPressColor = Color.parseColor("#50FF0000");
    private float ringWidth;   // 圆环宽度
    private float ringRadius;  // 圆环中心线半径
    private boolean isLongPress = false; // 是否处于长按状态

    private String centerText = ""; // 默认空
    private int centerTextColor = Color.WHITE; // 默认白色
    private Paint solidPaint, ringPaint, textPaint;
    public PTTFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PTTFloatingButton(Context context) {
        this(context,null);
    }

    public PTTFloatingButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    private void init(){
        if (centerText == null) centerText = "";

        // 实心圆画笔
        solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        solidPaint.setStyle(Paint.Style.FILL);
        solidPaint.setColor(solidCircleColor);

        // 空心圆环画笔
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        // ringWidth is still 0 when init runs from the constructor, so the real stroke width is
        // applied later in onSizeChanged.
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(ringColor);

        // 文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(centerTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 120x90 view gives halfSize 45, innerRadius 30, ringWidth 15 and ringRadius
        // 37.5, so the stroke spans 30 to 45 and its outer edge reaches the shorter side.
        float halfSize = Math.min(w, h) / 2f;
        this.innerRadius = halfSize / 1.5f;
        this.ringWidth = halfSize / 3f;
        this.ringRadius = innerRadius + ringWidth / 2f;
        ringPaint.setStrokeWidth(ringWidth);
        updateTextSize();
    }

    private void updateTextSize() {
        // Before the first layout innerRadius is 0, so a setCenterText call made then leaves the
        // size alone; onSizeChanged calls this again once the radius is known.
        if (innerRadius <= 0) {
            return;
        }
        float baseTextSize = innerRadius * 2f * textSizeRatio;
        textPaint.setTextSize(baseTextSize);

        if (centerText == null || centerText.isEmpty()) {
            return;
        }

        // Example: innerRadius 30 gives a base size of 30 and an available width of 42; text
        // measuring 60 wide is set to 30 * 42 / 60 = 21, assuming width grows linearly with size.
        float availableWidth = innerRadius * 2f * 0.7f;  // 圆直径的 70%
        float textWidth = textPaint.measureText(centerText);
        float currentTextSize = baseTextSize;

        // 根据宽度自动缩小
        if (textWidth > availableWidth) {
            float scaleWidth = availableWidth * baseTextSize / textWidth;
            textPaint.setTextSize(scaleWidth);
            currentTextSize = scaleWidth;
        }

        // 根据高度自动缩小
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        // The line height from ascent to descent is compared with the base size, and the possibly
        // width-reduced size is scaled down by the same ratio.
        if (textHeight > baseTextSize) {
            float scaleHeight = currentTextSize * baseTextSize / textHeight;
            textPaint.setTextSize(scaleHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // Both colour setters write into the one ringPaint, so the colour matching the long-press
        // flag is reapplied on every draw.
        ringPaint.setColor(isLongPress ? ringPressColor : ringColor);
        // The stroke is centred on ringRadius and so starts exactly at innerRadius, which makes
        // the ring and the disc meet without a gap.
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);

        canvas.drawCircle(centerX, centerY, innerRadius, solidPaint);

        if (centerText != null && !centerText.isEmpty()) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // until the glyph box is vertically centred on centerY.
            float baseLineY = centerY - (fm.ascent + fm.descent) / 2;
            canvas.drawText(centerText, centerX, baseLineY, textPaint);
        }
    }
    // 实心圆颜色（默认#327AFE）
    public void setSolidCircleColor(int color) {
        this.solidCircleColor = color;
        solidPaint.setColor(color);
        invalidate();
    }

    // 空心圆环颜色（默认#50327AFE）
    public void setRingColor(int color) {
        this.ringColor = color;
        ringPaint.setColor(color);
        // A redraw is only needed when the normal colour is the one on screen.
        if (!isLongPress) invalidate();
    }

    // 空心圆环（长按时）颜色（默认#50FF0000）
    public void setRingPressColor(int color) {
        this.ringPressColor = color;
        ringPaint.setColor(color);
        if (isLongPress) invalidate();
    }


    public void setCenterText(String text) {
        // null is stored as an empty string, so updateTextSize and onDraw skip the text rather
        // than measure or draw null.
        this.centerText = text != null ? text : "";
        updateTextSize();
        invalidate();
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    public void setLongPress(boolean longPress) {
        this.isLongPress = longPress;
        invalidate();
    }
}
