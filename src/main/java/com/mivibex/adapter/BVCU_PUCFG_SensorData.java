package com.mivibex.adapter;

/**
 * Holds one sensor reading, found by a string key, with its unit, alarm bounds and time. The
 * static constants list the known keys, split into gas and environment readings and body readings.
 */
public class BVCU_PUCFG_SensorData {
    /**
     * Compare this against the key constants below.
     */
    public String szKey;
    /**
     * The reading is a float despite its i prefix.
     */
    public  float iReading;
    public  String szUnit;		//GPS设备：参见BVCU_PUCFG_SATELLITE_TYPE
    //  环境状态：℃|%RH|KPa
    public float iAlarmMax;
    public float iAlarmMin;
    /**
     * This is a float, not an int flag, so test it against zero rather than 1.
     */
    public float bAlarm;
    public long iTime;		//ms

    //环境
    public static final String key_gas_O2 = "gas_O2";                //氧气
    public static final String key_gas_CO2 = "gas_CO2";              //二氧化碳
    public static final String key_gas_CH4 = "gas_CH4";            //沼气浓度
    public static final String key_gas_CO = "gas_CO";                //一氧化碳
    public static final String key_gas_H2S = "gas_H2S";            //硫化氢
    public static final String key_gas_T = "gas_T";                    //气体温度
    public static final String key_gas_H = "gas_H";                    //湿度
    public static final String key_gas_P = "gas_P";                    //气压

    //人体状态
    public static final String key_body_HeartRate = "body_P";                                    //心跳(次/分)
    public static final String key_body_BloodOxygen = "body_SpO2";                        //血氧(%)
    public static final String key_body_Temperature = "body_T";
    public static final String key_body_SystolicBloodPressure = "body_SBP";        //收缩压（mmHg）
    public static final String key_body_DiastolicBloodPressure = "body_DBP"; //舒张压（mmHg）
    public static final String key_body_FatigueIndex = "body_FI";                                //疲劳指数（%）
    public static final String key_body_RespiratoryRate = "body_RR";                    //呼吸速率
}
