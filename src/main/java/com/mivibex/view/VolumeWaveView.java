/*
 * Draws a scrolling, mirrored bar chart of decibel levels around a horizontal center line. Callers
 * push samples with addVolumeData, which updates a slowly decaying peak, appends to a fixed-length
 * history, updates the sound flag, copies the history into an array and requests a redraw. onDraw
 * maps each level above the silence threshold into a fixed or peak-following dB window, shapes it
 * with a power curve and draws one bar per sample, newest at the right. Bar geometry is cached per
 * view size and recomputed after the point count or data is reset.
 */
package com.mivibex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

public class VolumeWaveView extends View {
    private static final String TAG = "VolumeWaveView";
    private static final boolean DEBUG = false;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    /**
     * Oldest sample at the head, newest at the tail. Its length is kept at maxDataPoints, so the
     * per-bar width from updateDimensionCache fits the view exactly.
     */
    private final Queue<Float> volumeHistory = new LinkedList<>();
    private float[] currentData = new float[0];

    private float currentMaxDb = -30.0f;
    private boolean hasSound = false;
    private int consecutiveSilentFrames = 0;

    private int maxDataPoints = 200;
    private float silenceThreshold = -60.0f;

    private float displayMin = -60.0f;
    private float displayMax = 0.0f;
    private boolean useFixedRange = true;

    private float powerCurve = 1.5f;
    private static final float DEFAULT_MAX_DB = 0.0f;
    private static final float MAX_DYNAMIC_RANGE = 60.0f;
    private static final float DEFAULT_MIN_DB = -60.0f;
    private static final int DEFAULT_MAX_POINTS = 200;
    private static final float DEFAULT_SILENCE_THRESHOLD = -60.0f;
    private static final float SILENT_VALUE = -100.0f;
    private static final int SILENT_FRAME_THRESHOLD = 5;
    private static final float DEFAULT_POWER_CURVE = 1.5f;

    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private float cachedBarWidth = -1f;
    private float cachedActualBarWidth = -1f;
    private int cachedCenterY = -1;
    private float cachedDisplayRange = -1f;

    public VolumeWaveView(Context context) {
        super(context);
        init();
    }

    public VolumeWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolumeWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint.setColor(Color.rgb(0, 200, 80));
        barPaint.setStyle(Paint.Style.FILL);

        centerLinePaint.setColor(Color.rgb(0, 200, 80));
        centerLinePaint.setStrokeWidth(2f);

        initSilentData();
    }

    /**
     * Fills the history with SILENT_VALUE, which lies below the default threshold and so is never
     * drawn. The chart therefore starts empty and scrolls new samples in from the right.
     */
    private void initSilentData() {
        volumeHistory.clear();
        for (int i = 0; i < maxDataPoints; i++) {
            volumeHistory.add(SILENT_VALUE);
        }
        currentData = new float[maxDataPoints];
        for (int i = 0; i < maxDataPoints; i++) {
            currentData[i] = SILENT_VALUE;
        }
        hasSound = false;
        consecutiveSilentFrames = 0;
    }

    public void addVolumeData(float volumeDb) {
        updateCurrentMaxDb(volumeDb);
        volumeHistory.offer(volumeDb);
        while (volumeHistory.size() > maxDataPoints) {
            volumeHistory.poll();
        }
        updateSoundState(volumeDb);
        updateDisplayData();
        // postInvalidate only schedules a redraw, and Android allows it to be called from any
        // thread.
        postInvalidate();
    }

    /**
     * The peak jumps up at once but falls only when a sample is more than 10 dB below it, moving
     * 2% of the way each time. Example: peak -30 and sample -50 give -30 * 0.98 + -50 * 0.02 =
     * -30.4.
     */
    private void updateCurrentMaxDb(float newDb) {
        if (newDb > currentMaxDb) {
            currentMaxDb = newDb;
        } else if (newDb < currentMaxDb - 10f) {
            currentMaxDb = currentMaxDb * 0.98f + newDb * 0.02f;
        }
    }

    private void updateSoundState(float newDb) {
        // Written as a negated comparison, so a NaN sample also counts as silent.
        boolean isCurrentSilent = !(newDb > silenceThreshold);
        if (!isCurrentSilent) {
            consecutiveSilentFrames = 0;
            hasSound = true;
        } else {
            consecutiveSilentFrames++;
            // After five silent frames in a row, the whole history is checked. A loud sample still
            // in the window keeps hasSound true and restarts the count, so the flag clears only
            // once every stored value is at or below the threshold.
            if (consecutiveSilentFrames >= SILENT_FRAME_THRESHOLD) {
                hasSound = !isAllDataSilent();
                if (hasSound) consecutiveSilentFrames = 0;
            }
        }
    }

    private boolean isAllDataSilent() {
        for (Float f : volumeHistory) {
            if (f > silenceThreshold) return false;
        }
        return true;
    }

    private void updateDisplayData() {
        int size = volumeHistory.size();
        if (size != currentData.length) {
            currentData = new float[size];
        }
        int i = 0;
        for (Float value : volumeHistory) {
            currentData[i++] = value;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int centerY = height / 2;

        canvas.drawLine(0, centerY, width, centerY, centerLinePaint);

        if (currentData.length > 0) {
            drawVolumeBars(canvas, width, height, centerY);
        }
    }

    private void drawVolumeBars(Canvas canvas, int width, int height, int centerY) {
        if (width != cachedWidth || height != cachedHeight) {
            updateDimensionCache(width, height);
        }

        float min, max;
        if (useFixedRange) {
            min = displayMin;
            max = displayMax;
        } else {
            float padding = 8.0f;
            // The window's top follows the peak plus 8 dB, limited to between -15 and 0 dB.
            // Example: peak -20 gives max -12 and min -72.
            max = Math.min(Math.max(currentMaxDb + padding, -15.0f), 0.0f);
            min = max - MAX_DYNAMIC_RANGE;
            min = Math.max(min, -80.0f);
        }

        float range = max - min;
        // A window narrower than 20 dB, including zero or negative when max is not above min, is
        // widened to 20 to avoid dividing by a tiny or negative range.
        if (range < 20) range = 20;
        if (cachedDisplayRange != range) {
            cachedDisplayRange = range;
        }

        float topMaxHeight = height * 0.44f;

        int dataLen = currentData.length;
        for (int i = 0; i < dataLen; i++) {
            float db = currentData[i];

            if (db <= silenceThreshold) continue;

            float normalized = clamp((db - min) / range, 0, 1);
            // powerCurve is at least 1, so the curve lowers mid values. Example: 0.5 raised to 1.5
            // gives about 0.354.
            normalized = (float) Math.pow(normalized, powerCurve);

            // Attenuate quiet levels below -40 dB in fixed-range mode
            if (useFixedRange && db < -40) {
                // Linear cut from no reduction at -40 dB to half height at -80 dB. Example: -50 dB
                // gives 1 - 10 / 40 * 0.5 = 0.875.
                float noiseReduction = 1.0f - Math.abs(db + 40) / 40.0f * 0.5f;
                normalized *= noiseReduction;
            }

            // Each half can reach 44% of the height, so a full mirrored bar spans at most 88% and
            // leaves a margin. The 1 px minimum keeps any sample above the threshold visible.
            float topBarHeight = normalized * topMaxHeight;
            if (topBarHeight < 1) topBarHeight = 1;

            // Newest samples are drawn from the right edge towards the left
            float left = width - (dataLen - i) * cachedBarWidth;
            float right = left + cachedActualBarWidth;

            if (right >= left) {
                float center = (left + right) / 2f;
                right = center + (cachedActualBarWidth / 2f);
                left = center - (cachedActualBarWidth / 2f);
            }

            barRect.set(left, centerY - topBarHeight, right, centerY);
            canvas.drawRect(barRect, barPaint);

            barRect.set(left, centerY, right, centerY + topBarHeight);
            canvas.drawRect(barRect, barPaint);
        }
    }

    private void updateDimensionCache(int width, int height) {
        cachedWidth = width;
        cachedHeight = height;
        cachedCenterY = height / 2;
        // The slot width comes from maxDataPoints. Example: width 1000 and 200 points give 5 px
        // slots; spacing is max(1, 0.75) = 1, so bars are 4 px wide.
        cachedBarWidth = (float) width / maxDataPoints;
        float spacing = Math.max(1f, cachedBarWidth * 0.15f);
        cachedActualBarWidth = Math.max(2f, cachedBarWidth - spacing);
        if (cachedActualBarWidth < 1) cachedActualBarWidth = 2;
        cachedDisplayRange = -1f;
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public void setSilenceThreshold(float silenceThreshold) {
        if (this.silenceThreshold != silenceThreshold) {
            this.silenceThreshold = silenceThreshold;
            invalidate();
        }
    }

    public void setMaxDataPoints(int maxDataPoints) {
        // Values below 10 are raised to 10. A changed count trims the oldest samples or pads with
        // silent ones.
        int newValue = Math.max(10, maxDataPoints);
        if (this.maxDataPoints != newValue) {
            this.maxDataPoints = newValue;
            reinitializeData();
        }
    }

    private void reinitializeData() {
        while (volumeHistory.size() > maxDataPoints) {
            volumeHistory.poll();
        }
        // Padding goes to the tail, so the added silent slots count as the newest samples.
        while (volumeHistory.size() < maxDataPoints) {
            volumeHistory.add(SILENT_VALUE);
        }
        // Resetting the cached size makes the next draw recompute the slot width for the new
        // count.
        cachedWidth = -1;
        cachedHeight = -1;
        updateDisplayData();
        invalidate();
    }

    public void clearData() {
        initSilentData();
        // Restores the same starting peak of -30 dB as the field initializer.
        currentMaxDb = DEFAULT_MAX_DB - 30;
        cachedWidth = -1;
        cachedHeight = -1;
        invalidate();
    }

    public void setDisplayRange(float min, float max) {
        this.displayMin = min;
        this.displayMax = max;
        // Setting a range always switches to fixed mode, so peak-following stops until
        // setUseFixedRange(false) is called.
        this.useFixedRange = true;
        cachedDisplayRange = -1f;
        invalidate();
    }

    public void setUseFixedRange(boolean useFixed) {
        if (this.useFixedRange != useFixed) {
            this.useFixedRange = useFixed;
            cachedDisplayRange = -1f;
            invalidate();
        }
    }

    public void setPowerCurve(float powerCurve) {
        // Values below 1 are raised to 1, so the curve can never raise quiet levels.
        this.powerCurve = Math.max(1.0f, powerCurve);
        invalidate();
    }

    public boolean hasSound() { return hasSound; }
    public float getCurrentMaxDb() { return currentMaxDb; }
    public float getSilenceThreshold() { return silenceThreshold; }
    public float getPowerCurve() { return powerCurve; }
    public boolean isUsingFixedRange() { return useFixedRange; }
    public float getDisplayMin() { return displayMin; }
    public float getDisplayMax() { return displayMax; }
}
