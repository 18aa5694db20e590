package com.mivibex.lpr.bean;

/**
 * Settings handed to the plate recogniser when it is initialised.
 */
public class HyperLPRParameter {

    /** Detection level: 0 low resolution (faster), 1 high resolution. */
    private int detLevel = 0;
    /** Most plates reported for one frame. */
    private int maxNum = 3;
    /** Plates recognised with a lower confidence are dropped. */
    private float recConfidenceThreshold = 0.85f;

    public int getDetLevel() {
        return detLevel;
    }

    public HyperLPRParameter setDetLevel(int detLevel) {
        this.detLevel = detLevel;
        return this;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public HyperLPRParameter setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    public float getRecConfidenceThreshold() {
        return recConfidenceThreshold;
    }

    public HyperLPRParameter setRecConfidenceThreshold(float recConfidenceThreshold) {
        this.recConfidenceThreshold = recConfidenceThreshold;
        return this;
    }
}
