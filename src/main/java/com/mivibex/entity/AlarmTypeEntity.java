/*
 * Holds alarm settings as public int fields, with static helpers that test bit flags of a combined
 * alarm-type mask and map a crash sensitivity level to a threshold value.
 */
package com.mivibex.entity;

public class AlarmTypeEntity {
    public int iCar;
    public int iFace;
    public int crashDetection;               // 碰撞检测: 0 关闭 1 报警 2 拍照

    public static final  int SENSITIVITY_HIGH = 0;  // 碰撞检测: 高敏
    public static final  int SENSITIVITY_MEDIUM = 1;  // 碰撞检测: 中等
    public static final  int SENSITIVITY_LOW = 2;  // 碰撞检测: 低敏
    /**
     * Expected to hold one of the SENSITIVITY_ constants, which getCrashThreshold maps to a
     * threshold.
     */
    public int crashDetectionSensitivityLevel;  // 0：高敏、1：中敏、2：低敏

    public int iKeyAction;                   // 0 关闭 1 报警 2 录像
    public int iExtCameraMiss;               // 车内摄像头脱落报警: 0 关闭 1 报警 2 录像
    public int iStorageFull;                 // 存储满报警: 0 关闭 1 报警 2 录像

    public static final int ACTION_CLOSE =  0;
    public static final int ACTION_ALARM = 1;
    public static final int ACTION_RECORD = 2;

    public int networkTransfer;
    /**
     * Each ALARM_TYPE_ value is a distinct power of two, so several can be OR-ed into one mask;
     * e.g. 6 enables voice and text.
     */
    public static final  int ALARM_TYPE_VIBRATE = 1;
    public static final  int ALARM_TYPE_VOICE = 2;
    public static final  int ALARM_TYPE_TEXT = 4;
    public static final  int ALARM_TYPE_VOCAL = 8;
    public static final  int ALARM_TYPE_BEEP = 16;

    public static boolean allowActionAlarm(int alarmType) {
        return (alarmType & ALARM_TYPE_VIBRATE) == ALARM_TYPE_VIBRATE;
    }

    public static boolean allowActionRecord(int alarmType) {
        return (alarmType & ALARM_TYPE_VOICE) == ALARM_TYPE_VOICE;
    }

    public static boolean allowVibrate(int alarmType) {
        return (alarmType & ALARM_TYPE_VIBRATE) == ALARM_TYPE_VIBRATE;
    }

    public static boolean allowVoice(int alarmType) {
        return (alarmType & ALARM_TYPE_VOICE) == ALARM_TYPE_VOICE;
    }

    /**
     * Tests a flag by masking: allowText(6) is true because 6 & 4 == 4, and allowText(3) is false
     * because 3 & 4 == 0.
     */
    public static boolean allowText(int alarmType) {
        return (alarmType & ALARM_TYPE_TEXT) == ALARM_TYPE_TEXT;
    }

    public static boolean allowVocal(int alarmType) {
        return (alarmType & ALARM_TYPE_VOCAL) == ALARM_TYPE_VOCAL;
    }

    public static boolean allowBeep(int alarmType) {
        return (alarmType & ALARM_TYPE_BEEP) == ALARM_TYPE_BEEP;
    }

    /**
     * Low maps to 65 and medium to 45; high and any unrecognized level fall through to 25, e.g.
     * level 7 gives 25.
     */
    public static double getCrashThreshold(int crashDetectionSensitivityLevel) {
        if (crashDetectionSensitivityLevel == SENSITIVITY_LOW) {
            return 65;
        } else if (crashDetectionSensitivityLevel == SENSITIVITY_MEDIUM) {
            return 45;
        }
        return 25;
    }
}
