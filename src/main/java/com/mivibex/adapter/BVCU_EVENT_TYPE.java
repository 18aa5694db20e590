/*
 * Event type codes used by BVCU_Event_Source.iEventType, grouped by hex block: 0x1 to 0x5 for
 * internal hardware and user events, 0x1000 onward for local monitoring and linked devices, one
 * block each for recorder, stream server, upper platform, user and decoder at 0x2000 to 0x6000,
 * and 0x10000000 for custom. Within each device-class block, online is the base value and offline
 * is the base plus one.
 */
package com.mivibex.adapter;

public class BVCU_EVENT_TYPE {
    ///未知类型
    public static final int BVCU_EVENT_TYPE_NONE =          0x00000000;   //未知类型

    ///内部硬件/用户/会话
    public static final int BVCU_EVENT_TYPE_DISKERROR       = 0x00000001;  //硬盘错误
    /**
     * Internal events run 0x1 through 0x5 with no gaps.
     */
    public static final int BVCU_EVENT_TYPE_OUTOFDISKSPACE  = 0x00000002;  //硬盘容量太低（不足）
    public static final int BVCU_EVENT_TYPE_FACE            = 0x00000003;  //人脸
    public static final int BVCU_EVENT_TYPE_FALLDOWN        = 0x00000004;  //摔倒
    public static final int BVCU_EVENT_TYPE_SOS             = 0x00000005;  //SOS

    ///本地监控
    public static final int BVCU_EVENT_TYPE_VIDEOLOST       = 0x00001000;    //视频丢失
    /**
     * Local monitoring codes run from 0x1000 through 0x1004, directly before the linked-device
     * codes.
     */
    public static final int BVCU_EVENT_TYPE_VIDEOMD         = 0x00001001;    //视频条件侦测
    public static final int BVCU_EVENT_TYPE_VIDEOOCCLUSION  = 0x00001002;    //视频遮蔽
    public static final int BVCU_EVENT_TYPE_ALERTIN         = 0x00001003;    //报警输入
    public static final int BVCU_EVENT_TYPE_PERIOD          = 0x00001004;    //周期事件

    ///关联像机和终端
    public static final int BVCU_EVENT_TYPE_HIGHTEMPERATURE = 0x00001008;    //高温告警
    /**
     * The codes in this group are declared out of numeric order, yet together they fill 0x1005
     * through 0x1019 with no gaps or duplicates, so the next free value is 0x101A.
     */
    public static final int BVCU_EVENT_TYPE_LOWTEMPERATURE  = 0x00001007;    //低温告警
    public static final int BVCU_EVENT_TYPE_PUONLINE        = 0x00001005;    //关联的设备上线
    /**
     * Offline is PUONLINE plus one.
     */
    public static final int BVCU_EVENT_TYPE_PUOFFLINE       = 0x00001006;
    public static final int BVCU_EVENT_TYPE_SLOWSPEED       = 0x00001009;    //低速告警
    public static final int BVCU_EVENT_TYPE_OVERSPEED       = 0x0000100A;    //超速告警
    public static final int BVCU_EVENT_TYPE_INTOREGION      = 0x0000100B;    //进入区域报警
    public static final int BVCU_EVENT_TYPE_OUTREGION       = 0x0000100C;    //离开区域报警
    public static final int BVCU_EVENT_TYPE_LOWVOLTAGE      = 0x0000100D;    //低压报警
    public static final int BVCU_EVENT_TYPE_HIGHVOLTAGE     = 0x0000100E;    //高压报警
    public static final int BVCU_EVENT_TYPE_DEVICESTILL     = 0x0000100F;    //设备静止（被盗报警）
    public static final int BVCU_EVENT_TYPE_DEVICEINVERTED  = 0x00001010;    //设备倒置
    public static final int BVCU_EVENT_TYPE_REMBATTERY      = 0x00001011;    //剩余电池
    public static final int BVCU_EVENT_TYPE_LOWPOWER        = 0x00001013;    //低电量报警
    public static final int BVCU_EVENT_TYPE_DISASSEMBLE     = 0x00001012;    //拆弹报警
    public static final int BVCU_EVENT_TYPE_COLLIDEHAT      = 0x00001017;    //头盔砰砰声报警
    public static final int BVCU_EVENT_TYPE_TAKEOFFHAT      = 0x00001016;    //脱帽报警
    public static final int BVCU_EVENT_TYPE_INTROUTE        = 0x00001014;    //进入路线报警
    public static final int BVCU_EVENT_TYPE_OUTROUTE        = 0x00001015;    //离开路线报警
    public static final int BVCU_EVENT_TYPE_NEARELECTRIC    = 0x00001018;    //接近高压电报警
    public static final int BVCU_EVENT_TYPE_HIGHALTITUDE    = 0x00001019;    //海拔过高

    ///关联流媒体
    public static final int BVCU_EVENT_TYPE_VTDUONLINE      = 0x00003000;    //关联的流媒体上线
    /**
     * Stream server offline is 0x3001, the online base plus one.
     */
    public static final int BVCU_EVENT_TYPE_VTDUOFFLINE     = 0x00003001;

    ///关联解码器
    public static final int BVCU_EVENT_TYPE_DECONLINE       = 0x00006000;    //关联的解码器上线
    /**
     * The decoder block 0x6000 is declared before the recorder block 0x2000, so declaration order
     * does not follow value order.
     */
    public static final int BVCU_EVENT_TYPE_DECOFFLINE      = 0x00006001;

    ///关联录像机
    public static final int BVCU_EVENT_TYPE_NRUONLINE       = 0x00002000;    //关联的录像机上线
    public static final int BVCU_EVENT_TYPE_NRUOFFLINE      = 0x00002001;

    ///关联级联上级平台
    public static final int BVCU_EVENT_TYPE_CMSONLINE       = 0x00004000;    //关联的级联上级平台类型上线
    /**
     * Upper-platform offline is 0x4001, following the same base-plus-one pairing.
     */
    public static final int BVCU_EVENT_TYPE_CMSOFFLINE      = 0x00004001;

    ///关联用户客户端
    public static final int BVCU_EVENT_TYPE_USERLOGIN       = 0x00005000;    //关联用户登陆报警
    /**
     * User logout 0x5001 pairs with login 0x5000 in the same way.
     */
    public static final int BVCU_EVENT_TYPE_USERLOGOUT      = 0x00005001;    //关联用户登出报警

    ///自定义（用于方便用户衍生自定义报警类型），不引用标准中的内容
    public static final int BVCU_EVENT_TYPE_CUSTOM          = 0x10000000;
}
