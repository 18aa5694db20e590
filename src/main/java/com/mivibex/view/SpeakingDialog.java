package com.mivibex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom View that draws a speaking animation with 10 moving white bars inside
 * a semi-transparent blue background.
 */
public class SpeakingDialog extends View {

    // ── Constants ──
    private static final int BAR_COUNT = 10;
    /**
     * Color.parseColor reads this as #AARRGGBB, so the leading A0 is the alpha that makes the
     * background semi-transparent.
     */
    private static final int backgroundColor = Color.parseColor("#A0327AFE");
    private static final int barColor = Color.WHITE;
    /**
     * One full sine cycle, in milliseconds; every bar repeats its motion with this period.
     */
    private static final long ANIMATION_DURATION = 700;

    // ── Paint objects ──
    private Paint barPaint;
    private Paint bgPaint;

    // ── Drawn shapes ──
    private Path barPath;
    private RectF bgRect;

    // ── Animation state ──
    private boolean isSpeaking = true;
    private long lastFrameTime = 0;

    // ── Layout measurements (computed from view dimensions) ──
    private float paddingHPx;
    private float paddingVPx;
    private float bgCornerRadiusPx;
    private float barWidthPx;
    private float baseHeightPx;
    private float maxHeightPx;
    private float[] barCenters;

    // ── Per-bar offsets ──
    private float[] phaseOffsets;
    private float[] amplitudeFactors;

    // ── Constructors ──

    public SpeakingDialog(Context context) {
        super(context);
        init(context);
    }

    public SpeakingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpeakingDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.FILL);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(backgroundColor);
        bgPaint.setStyle(Paint.Style.FILL);

        barPath = new Path();
        bgRect = new RectF();

        phaseOffsets = new float[BAR_COUNT];
        amplitudeFactors = new float[BAR_COUNT];
        barCenters = new float[BAR_COUNT];

        // Pseudo-random but deterministic offsets for a pleasing variety
        for (int i = 0; i < BAR_COUNT; i++) {
            // Offsets are fractions of a cycle in [0, 1); for example, bar 3 gets 1.11 % 1 = 0.11.
            phaseOffsets[i] = (i * 0.37f) % 1.0f;
        }
        // varied amplitude factors so bars aren't all in lock-step
        amplitudeFactors[0] = 0.60f;
        amplitudeFactors[1] = 0.90f;
        amplitudeFactors[2] = 0.40f;
        amplitudeFactors[3] = 1.00f;
        amplitudeFactors[4] = 0.70f;
        amplitudeFactors[5] = 0.50f;
        amplitudeFactors[6] = 0.95f;
        amplitudeFactors[7] = 0.65f;
        amplitudeFactors[8] = 0.80f;
        amplitudeFactors[9] = 0.45f;
    }

    // ── Layout ──

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculateSizes(w, h);
    }

    /**
     * Compute pixel dimensions based on the view's current size so the dialog
     * looks proportional regardless of its placement on screen.
     */
    private void recalculateSizes(int w, int h) {
        float wf = (float) w;
        float hf = (float) h;

        // Bar thickness: ~3% of view width
        barWidthPx = wf * 0.03f;
        // Base (resting) bar height: ~25% of view height
        baseHeightPx = hf * 0.25f;
        // Maximum bar height during speech: ~75% of view height
        maxHeightPx = hf * 0.75f;
        // Background corner radius: ~10% of view height
        bgCornerRadiusPx = hf * 0.10f;
        // Horizontal padding on each side: 20% of width
        paddingHPx = wf * 0.20f;
        // Vertical padding on top/bottom: 20% of height
        paddingVPx = hf * 0.20f;

        // Clamp corner radius so it never exceeds half the shortest dimension
        float maxRadius = Math.min(wf, hf) / 2f;
        if (bgCornerRadiusPx > maxRadius) bgCornerRadiusPx = maxRadius;

        // Distribute bars evenly across available width (with padding)
        float totalBarSpace = wf - paddingHPx * 2;
        // Example: with w = 1000, padding is 200 per side, so 600 px is split into 60 px slots
        // with 30 px bars.
        float spacing = totalBarSpace / BAR_COUNT;
        // Ensure bars don't overlap: if the spacing is smaller than the bar
        // width, narrow the bar ~70 % of the spacing so there is a visible gap.
        if (spacing < barWidthPx) {
            barWidthPx = spacing * 0.7f;
        }

        for (int i = 0; i < BAR_COUNT; i++) {
            // Centers sit mid-slot, so with w = 1000 they run 230, 290, ... 770.
            barCenters[i] = paddingHPx + spacing * (i + 0.5f);
        }
    }

    // ── Drawing ──

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = getWidth();
        final int h = getHeight();
        if (w <= 0 || h <= 0) return;

        // Ensure sizes are cached (onSizeChanged may not have run if the view was
        // created without an explicit layout pass, but it almost always fires)
        if (barCenters[0] <= 0) {
            // The array starts zero-filled, so a zero first center means sizes were never computed
            // for a non-empty view.
            recalculateSizes(w, h);
        }

        float hf = (float) h;

        // ── 1. Draw the rounded-rect background ──
        bgRect.set(0, 0, w, hf);
        canvas.drawRoundRect(bgRect, bgCornerRadiusPx, bgCornerRadiusPx, bgPaint);

        // ── 2. Record the frame time ──
        long now = System.currentTimeMillis();
        if (lastFrameTime == 0) lastFrameTime = now;
        lastFrameTime = now;

        // ── 3. Draw each bar ──
        // Use actual view mid-height as the vertical center of the bars
        float centerY = hf / 2f;
        // Available vertical space for bars (keep vertical padding at top/bottom)
        float maxAvailableHeight = hf - paddingVPx * 2;
        // Cap maxHeightPx to available vertical space so animation stays inside
        float targetMax = Math.min(maxHeightPx, maxAvailableHeight);
        // The floor keeps the range non-negative. With h = 100, base is 25 and the cap is min(75,
        // 100 - 40) = 60.
        if (targetMax < baseHeightPx) targetMax = baseHeightPx; // safety net

        for (int i = 0; i < BAR_COUNT; i++) {
            // Smooth sine wave — each bar has a phase offset for a wave-like flow
            double t = (now % ANIMATION_DURATION) / (double) ANIMATION_DURATION;
            // Time comes from the wall clock, not a frame counter, so the speed stays the same at
            // any frame rate.
            double sine = Math.sin(t * 2 * Math.PI + phaseOffsets[i] * 2 * Math.PI);
            // Normalize sine from [-1, +1] to [0, 1]
            float normalized = ((float) sine + 1.0f) / 2.0f;

            // Apply per-bar amplitude factor
            float barHeight = baseHeightPx + (targetMax - baseHeightPx)
                    * (normalized * amplitudeFactors[i]);

            // Clamp to available vertical space
            if (barHeight > maxAvailableHeight) barHeight = maxAvailableHeight;

            // Amplitude factors are at most 1, so in the h = 100 example bar 3 spans 25..60 and
            // bar 2 spans 25..39.
            float cx = barCenters[i];
            float barHalfWidth = barWidthPx / 2f;
            float barHalfHeight = barHeight / 2f;
            float barTop = centerY - barHalfHeight;
            float barBottom = centerY + barHalfHeight;

            // Draw a rounded-rectangle bar using a Path for rounded corners
            barPath.reset();
            // The path is reused each frame to avoid allocating in onDraw. A radius of half the
            // width gives fully rounded ends.
            barPath.addRoundRect(
                    cx - barHalfWidth, barTop,
                    cx + barHalfWidth, barBottom,
                    barHalfWidth, barHalfWidth,   // use half-width as corner radius
                    Path.Direction.CW
            );
            canvas.drawPath(barPath, barPaint);
        }

        // ── 4. Schedule the next frame ──
        if (isSpeaking) {
            // While speaking, each draw asks for the next one, so the loop ends on the first draw
            // after isSpeaking turns false.
            postInvalidateOnAnimation();
        }
    }

    // ── Public API ──

    /**
     * Start the speaking animation (resumes if previously stopped).
     */
    public void startSpeaking() {
        if (!isSpeaking) {
            isSpeaking = true;
            lastFrameTime = 0;
            // A restart is needed because a stopped view no longer posts frames from onDraw.
            postInvalidateOnAnimation();
        }
    }

    /**
     * Stop the speaking animation. The bars stay at the heights of the last drawn frame.
     */
    public void stopSpeaking() {
        isSpeaking = false;
        // This draws one more frame from the current time, and those heights then stay on screen.
        invalidate();
    }

    /**
     * Change the colour of the moving bars.
     */
    public void setBarColor(int color) {
        // Every bar shares this paint, so the new colour applies to all of them from the next
        // frame.
        barPaint.setColor(color);
        invalidate();
    }

    /**
     * Change the background colour.
     */
    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    // ── Lifecycle ──

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching clears isSpeaking, so a reattached view stays still until startSpeaking is
        // called.
        if (isSpeaking) {
            lastFrameTime = System.currentTimeMillis();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stop animation callbacks when the view leaves the window
        isSpeaking = false;
    }
}
