/*
 * Holds motion-detection settings as a mutable bean whose setters store values without range
 * checks. The defaults are detection off, result rectangles shown, auto record off, auto end on
 * with an extension of 10, and auto alarm off with an interval of 10. The units of the two numbers
 * are not set by this class.
 */
package com.mivibex.entity;

public class MotionDetectionParam {

    // 启用动态移测
    private boolean enabled;

    // 预览是否显示移测结果
    private boolean showRect = true;

    // 自动创建录像任务
    private boolean autoRecord = false;

    /*动测自动结束录像开关*/
    private boolean autoEndRecord = true;

    /*动测延长录像时间*/
    private int extendRecordDuration = 10;

    // 自动报警
    private boolean autoAlarm = false;

    /*动测自动报警间隔*/
    private int alarmInterval = 10;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isShowRect() {
        return showRect;
    }

    public void setShowRect(boolean showRect) {
        this.showRect = showRect;
    }

    public boolean isAutoRecord() {
        return autoRecord;
    }

    public void setAutoRecord(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }

    public boolean isAutoEndRecord() {
        return autoEndRecord;
    }

    public void setAutoEndRecord(boolean autoEndRecord) {
        this.autoEndRecord = autoEndRecord;
    }

    public int getExtendRecordDuration() {
        return extendRecordDuration;
    }

    /**
     * Accepts any int, including zero or negative values.
     */
    public void setExtendRecordDuration(int extendRecordDuration) {
        this.extendRecordDuration = extendRecordDuration;
    }

    public boolean isAutoAlarm() {
        return autoAlarm;
    }

    public void setAutoAlarm(boolean autoAlarm) {
        this.autoAlarm = autoAlarm;
    }

    public int getAlarmInterval() {
        return alarmInterval;
    }

    /**
     * Accepts any int, including zero or negative values.
     */
    public void setAlarmInterval(int alarmInterval) {
        this.alarmInterval = alarmInterval;
    }
}
