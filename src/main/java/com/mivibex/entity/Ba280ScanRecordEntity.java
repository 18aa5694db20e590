/*
 * Describes one scan record as public string fields, most of which start empty. The business code,
 * vendor code and sync type have fixed defaults, and the sync type is ADD unless changed.
 */
package com.mivibex.entity;

public class Ba280ScanRecordEntity {
    /**
     *  业务类型编码
     */
    public String ZCODE = "A4010";

    /**
     *  执法仪厂家编码
     */
    public String ZZYCJ = "B003";
    /**
     *  执法仪设备编号
     */
    public String ZSXTBH = "";
    /**
     *  百宝箱设备编号
     */
    public String ZSTA_END = "";
    /**
     *  执法仪时间（YYYYMMDDHHmmss）
     */
    public String ZZYSJ = "";
    /**
     *  执法仪时间毫秒（YYYYMMDDHHmmss.00041）
     */
    public String ZZYSJ2 = "";

    /** 执法仪警务定位（经纬度）、UWB 标签及明细
     */
    public String ZUWBBQ = "";
    /**
     * Detail paired with ZUWBBQ; empty by default.
     */
    public String ZUWBBQ_MX = "";

    /**
     * 数据同步类型（新增:ADD，更新:UPDATE,删除:DELETE）默认传ADD
     */
    public String ZTYPE = "ADD";


    /**
     * 扫描类型：1-正面扫描 2-人像照 3-证件照（身份证形象照）
     */
    public String ZYL1 = "";
    /**
     * 文件上传接口返回的原始文件名称（示例：20231130194036709_svgTiger.png）
     */
    public String ZYL2 = "";
    /**
     * 1-ID根据照片生成的; 2-人工编辑的。
     */
    public String ZYL3 = "";
    /**
     * 预留
     */
    public String ZYL4 = "";
    /**
     * 预留
     */
    public String ZYL5 = "";

}
