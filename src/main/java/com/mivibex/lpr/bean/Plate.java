package com.mivibex.lpr.bean;

/**
 * One recognised plate: its text, confidence, type (an index into Lpr.PLATE_TYPE_MAPS, -1 when
 * unknown) and box corners in frame pixels.
 */
public class Plate {

    private String code;
    private float confidence;
    private int type = -1;
    private float x1;
    private float y1;
    private float x2;
    private float y2;

    public Plate() {
    }

    public Plate(String code, float confidence, int type, float x1, float y1, float x2, float y2) {
        this.code = code;
        this.confidence = confidence;
        this.type = type;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public String getCode() {
        return code;
    }

    public float getConfidence() {
        return confidence;
    }

    public int getType() {
        return type;
    }

    public float getX1() {
        return x1;
    }

    public float getY1() {
        return y1;
    }

    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    @Override
    public String toString() {
        return "Plate{code='" + code + "', confidence=" + confidence + ", type=" + type
                + ", box=[" + x1 + "," + y1 + "," + x2 + "," + y2 + "]}";
    }
}
