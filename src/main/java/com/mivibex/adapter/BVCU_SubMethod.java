/*
 * Integer codes that name the sub-methods of requests, commands and notifications. They are held
 * as public static final int constants, so they can be compared with received values and used as
 * switch case labels. Apart from 0, 1 and 0x19000, the values fall into numeric bands. Small
 * values 0x0010 to 0x2103 are used by the list and info names. 0x10000 to 0x11202 are used by the
 * settings names, and 0x20000 to 0x23002 by command and change names. 0x30000 to 0x30003 are used
 * by notifications, and the band from 0x80000 up is separate. Several names share one value, so a
 * number read back can match more than one name.
 */
package com.mivibex.adapter;

/**
 * Every field is a compile-time constant, so javac copies its value into each class that uses it;
 * after changing a value here, those classes must be recompiled too or they keep the old number.
 */
public class BVCU_SubMethod {
	
	/*常量定义*/
	public static final int BVCU_SUBMETHOD_UNKNOWN          = 0;	/*未知子方法	*/
	public static final int BVCU_SUBMETHOD_CUSTOM 		    = 1;	/*自定义子方法	*/
		
	/**
	 * 0x10000 (65536) opens a contiguous run through 0x10020 (33 codes), but it is declared out of
	 * order: 0x10003, 0x10007 and 0x10017 appear further down.
	 */
	public static final int BVCU_SUBMETHOD_PU_DEVICEINFO    = 0x10000;	/*获取或设置设备信息*/
	public static final int BVCU_SUBMETHOD_PU_CHANNELINFO   = 0x10001;	/*获取或设置设备通道信息*/
	public static final int BVCU_SUBMETHOD_PU_DEVICETIME    = 0x10002;	/*获取或设置日期与时间*/
	public static final int BVCU_SUBMETHOD_PU_ETHERNET      = 0x10004;	/*以太网配置*/
	public static final int BVCU_SUBMETHOD_PU_WIFI       	= 0x10005;	/*WiFi配置*/
	public static final int BVCU_SUBMETHOD_PU_RADIONETWORK  = 0x10006;	/*无线网络*/

	/**
	 * 0x10003 fills the gap between DEVICETIME 0x10002 and ETHERNET 0x10004; only the value
	 * matters, not the declaration order.
	 */
	public static final int BVCU_SUBMETHOD_PU_SERVERS       = 0x10003;	/*网络服务器*/
	public static final int BVCU_SUBMETHOD_PU_ENCODERCHANNEL= 0x10008;	/*获取或设置编码通道*/
	/**
	 * Declared before VIDEOIN although its value, 0x1000A, is one higher.
	 */
	public static final int BVCU_SUBMETHOD_PU_AUDIOIN       = 0x1000A;	/*获取或设置音频输入*/
	public static final int BVCU_SUBMETHOD_PU_VIDEOIN       = 0x10009;	/*获取或设置视频输入参数	*/
	public static final int BVCU_SUBMETHOD_PU_AUDIOOUT      = 0x1000B;	/*获取或设置音频输出*/
	public static final int BVCU_SUBMETHOD_PU_ALERTIN       = 0x1000C;	/*获取或设置告警输入	*/
	public static final int BVCU_SUBMETHOD_PU_ALERTOUT      = 0x1000D;	/*获取或设置告警输出	*/
	
	/**
	 * 0x10007 sits between RADIONETWORK 0x10006 and ENCODERCHANNEL 0x10008.
	 */
	public static final int BVCU_SUBMETHOD_PU_PTZATTR       = 0x10007;
	public static final int BVCU_SUBMETHOD_PU_SERIALPORT    = 0x1000E;	/*串口*/
	public static final int BVCU_SUBMETHOD_PU_GPS           = 0x1000F;	/*GPS*/
	public static final int BVCU_SUBMETHOD_PU_STORAGE_SCHEDULE 	= 0x10010;	/*存储计划*/
	public static final int BVCU_SUBMETHOD_PU_STORAGE_RULE 		= 0x10011;	/*存储规则*/
	public static final int BVCU_SUBMETHOD_PU_STORAGE_FORMAT 	= 0x10012;	/*磁盘格式化*/
	public static final int BVCU_SUBMETHOD_PU_ONLINECONTROL 	= 0x10013;	/*在线控制*/
	public static final int BVCU_SUBMETHOD_PU_SNAPSHOTPARAM 	= 0x10014;	/*抽帧参数获取或设置*/
	public static final int BVCU_SUBMETHOD_PU_POWER         = 0x10015;	/*电源属性*/
	public static final int BVCU_SUBMETHOD_PU_GPSSPEEDLIMIT = 0x10016;	/*GPS超速属性*/
	public static final int BVCU_SUBMETHOD_PU_BLUETOOTH     = 0x10018;	/*蓝牙属性*/
	public static final int BVCU_SUBMETHOD_PU_VIDEOIN_CMOS  = 0x10019;	/*CMOS*/
	public static final int BVCU_SUBMETHOD_PU_ZFYINFO       = 0x1001A;	/*ZFY*/
	/**
	 * 0x10017 falls between GPSSPEEDLIMIT 0x10016 and BLUETOOTH 0x10018.
	 */
	public static final int BVCU_SUBMETHOD_PU_CARINFO       = 0x10017;	/*Car属性*/
	public static final int BVCU_SUBMETHOD_PU_MISCHARDWARE  = 0x1001B;	/*硬件属性*/
	public static final int BVCU_SUBMETHOD_PU_UPLOAD 	    = 0x1001C;	/*上传检查*/
	public static final int BVCU_SUBMETHOD_PU_CONFIG 	    = 0x1001D;	/*配置*/
	public static final int BVCU_SUBMETHOD_PU_SENSORDATA    = 0x1001E;	/*内置传感器数据接口*/
	public static final int BVCU_SUBMETHOD_PU_LANGUAGE      = 0x1001F;	/*语言*/
	/**
	 * A different code from ALERTIN 0x1000C; the two names differ only by the final S.
	 */
	public static final int BVCU_SUBMETHOD_PU_ALERTINS      = 0x10020;	/*告警输入*/
	
	/**
	 * Commands run from 0x20000 (131072) to 0x2000D without gaps, then jump to 0x20015; 0x2000E
	 * through 0x20014 have no name in this class.
	 */
	public static final int BVCU_SUBMETHOD_PU_REBOOT        = 0x20000;	/*重启设备	*/
	public static final int BVCU_SUBMETHOD_PU_DELETE        = 0x20001;	/*删除设备	*/
	public static final int BVCU_SUBMETHOD_PU_SHUTDOWN      = 0x20002;	/*关闭设备	*/
	public static final int BVCU_SUBMETHOD_PU_SAVECONFIG    = 0x20003;	/*保存配置*/
	public static final int BVCU_SUBMETHOD_PU_PTZCONTROL    = 0x20004;	/*云台控制	*/
	public static final int BVCU_SUBMETHOD_PU_PUTOFFLINE    = 0x20005;	/*客户端下线	*/
	public static final int BVCU_SUBMETHOD_PU_MANUALRECORD  = 0x20006;	/*手动录像*/
	public static final int BVCU_SUBMETHOD_PU_SNAPSHOT      = 0x20007;	/*快照*/
	public static final int BVCU_SUBMETHOD_PU_UPGRADE       = 0x20008;	/*升级*/
	public static final int BVCU_SUBMETHOD_PU_ADDGROUP      = 0x20009;	/*加组	*/
	/**
	 * By value, the group changes go add 0x20009, modify 0x2000A, delete 0x2000B, which is the
	 * same add-modify-delete order as the user group codes 0x22000 to 0x22002.
	 */
	public static final int BVCU_SUBMETHOD_PU_DELGROUP      = 0x2000B;	/*减组	*/
	public static final int BVCU_SUBMETHOD_PU_MODGROUP      = 0x2000A;	/*修改组	*/
	public static final int BVCU_SUBMETHOD_PU_OPENDIALOG    = 0x2000C;	/*打开链路*/
	/**
	 * Same value as OPENDIALOG; Java rejects two case labels with equal constant values in one
	 * switch, so only one of these names can appear per switch.
	 */
	public static final int BVCU_SUBMETHOD_PU_OPENDIALOG_CMD  = 0x2000C;	/*打开链路*/
	public static final int BVCU_SUBMETHOD_PU_SYNCHRONIZATION = 0x2000D;	/*同步*/
	/**
	 * Equal to PU_SYNCHRONIZATION, so the number alone cannot tell this notification from the
	 * request.
	 */
	public static final int BVCU_SUBMETHOD_SYNCHRONIZATION_NOTIFY = 0x2000D;	/*同步*/
	
	public static final int BVCU_SUBMETHOD_PU_SNAPSHOT_ONE  = 0x20015;	/*单帧抓拍*/
	/**
	 * Not the same as SUBSCRIBE_GPS or SUBSCRIBE_STATUS, which hold 0x30002 and 0x30003.
	 */
	public static final int BVCU_SUBMETHOD_PU_SUBSCRIBE     = 0x20016;	/*订阅*/
	
	/**
	 * PU queries use small values: 0x0010 to 0x0016 contiguously, plus 0x001C for record status.
	 */
	public static final int BVCU_SUBMETHOD_PU_BROADCASTSTATUS   = 0x0011;	/*广播状态*/
	
	public static final int BVCU_SUBMETHOD_PU_LIST       = 0x0010;	/*查询设备列表*/
	public static final int BVCU_SUBMETHOD_PU_GPSDATA    = 0x0012;	/*查询GPS位置*/
	public static final int BVCU_SUBMETHOD_PU_RECORDSTATUS = 0x001C;/*查询录像状态*/
	/**
	 * Equal to RECORDSTATUS 0x001C; the query and the notification share the number.
	 */
	public static final int BVCU_SUBMETHOD_PU_RECORDSTATUS_NOTIFY = 0x001C;	/*录像状态通知*/
	public static final int BVCU_SUBMETHOD_PU_UPDATESTATUS = 0x0016;/*更新状态*/
	public static final int BVCU_SUBMETHOD_PU_STORAGE_MEDIA = 0x0013;
	public static final int BVCU_SUBMETHOD_PU_GROUPLIST  = 0x0014;
	public static final int BVCU_SUBMETHOD_PU_GROUPINFO  = 0x0015;
	
	/**
	 * User queries occupy 0x1000 to 0x1006; CMP, at 0x1006, is declared before ONLINE and
	 * ONLINEINFO.
	 */
	public static final int BVCU_SUBMETHOD_USER_GROUPLIST= 0x1000;
	public static final int BVCU_SUBMETHOD_USER_GROUPINFO= 0x1001;
	public static final int BVCU_SUBMETHOD_USER_USERLIST = 0x1002;
	public static final int BVCU_SUBMETHOD_USER_USERINFO = 0x1003;
	public static final int BVCU_SUBMETHOD_USER_CMP      = 0x1006;
	public static final int BVCU_SUBMETHOD_USER_ONLINE   = 0x1004;
	public static final int BVCU_SUBMETHOD_USER_ONLINEINFO=0x1005;
	
	/**
	 * User changes run from 0x22000 to 0x22007 in this value order: add group, modify group,
	 * delete group, add user, modify user, delete user, change password, kick out.
	 */
	public static final int BVCU_SUBMETHOD_USER_ADDGROUP = 0x22000;
	public static final int BVCU_SUBMETHOD_USER_DELGROUP  = 0x22002;
	public static final int BVCU_SUBMETHOD_USER_MODGROUP  = 0x22001;
	public static final int BVCU_SUBMETHOD_USER_ADDUSER  = 0x22003;
	public static final int BVCU_SUBMETHOD_USER_DELUSER  = 0x22005;	
	public static final int BVCU_SUBMETHOD_USER_MODUSER  = 0x22004;
	public static final int BVCU_SUBMETHOD_USER_MODPASSWD = 0x22006;
	public static final int BVCU_SUBMETHOD_USER_KICKOUT   = 0x22007;
	/**
	 * Second name for KICKOUT at 0x22007.
	 */
	public static final int BVCU_SUBMETHOD_USER_KICKOUT_CMD   = 0x22007;
	
	/**
	 * 0x80066 belongs to the 0x80000 band with the FTP codes and GENERAL_INFO 0x80034, not to the
	 * dialog command 0x2000C.
	 */
	public static final int BVCU_SUBMETHOD_DIALOG_CTRL   = 0x80066; /*链路控制*/
	
	/**
	 * 0x22703 directly follows LINKACTION_DEL 0x22702, although it is declared apart from it.
	 */
	public static final int BVCU_SUBMETHOD_EVENT_PROCESS = 0x22703;	/*全局事件处理*/
	/**
	 * Notifications occupy 0x30000 to 0x30003: link action, event, GPS subscription and status
	 * subscription.
	 */
	public static final int BVCU_SUBMETHOD_EVENT_NOTIFY = 0x30001;	/*事件通知*/
	
	public static final int BVCU_SUBMETHOD_RECORDFILE_DESC_SET = 0x22630;	/*描述*/
	public static final int BVCU_SUBMETHOD_RECORDFILE_DELETE = 0x22631;	/*删除*/
	
	/**
	 * Conference settings use 0x11200 to 0x11202; PARTICIPATOR_VOLUME, declared second, holds the
	 * lowest value, 0x11200.
	 */
	public static final int BVCU_SUBMETHOD_CONF_BASEINFO = 0x11201;	/*基本信息*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_VOLUME = 0x11200;	/*参与者声音调节*/
	public static final int BVCU_SUBMETHOD_CONF_DEFAULT = 0x11202;	/*预设*/
	
	/**
	 * Conference control codes form a contiguous run from CREATE 0x22600 to
	 * PARTICIPATOR_INVITE_JOIN 0x22611 (18 codes); START_CMD and START both hold 0x22602.
	 */
	public static final int BVCU_SUBMETHOD_CONF_START_CMD = 0x22602;	/*开启会议*/
	public static final int BVCU_SUBMETHOD_CONF_DELETE = 0x22601;	/*删除会议*/
	public static final int BVCU_SUBMETHOD_CONF_START = 0x22602;	/*开启会议*/
	public static final int BVCU_SUBMETHOD_CONF_CREATE = 0x22600;	/*创建会议*/
	public static final int BVCU_SUBMETHOD_CONF_STOP = 0x22603;	/*关闭会议*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD = 0x22604;	/*添加参与者*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_CMD = 0x22604;	/*添加参与者*/
	/**
	 * ADD, ADD_CMD and ADD_NOTIFY are three names for 0x22604; JOIN at 0x22609 and
	 * APPLYFOR_STARTSPEAK at 0x2260b also have three names each.
	 */
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_NOTIFY = 0x22604;	/*添加参与者通知*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE = 0x22605;	/*移除参与者*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY = 0x22606;	/*修改参与者*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK = 0x22607;	/*邀请发言*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK_CMD = 0x22607;	/*邀请发言*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK = 0x22608;	/*终止参与者发言*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN = 0x22609;	/*加入会议*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_CMD = 0x22609;	/*加入会议*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_NOTIFY = 0x22609;	/*参与者加入会议通知*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT = 0x2260a;	/*参与者退出会议*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT_NOTIFY = 0x2260a;	/*参与者退出会议通知*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK = 0x2260b;	/*申请发言*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_CMD = 0x2260b;	/*申请发言*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_NOTIFY = 0x2260b;	/*申请发言*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK = 0x2260c;	/*申请停止发言*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK_NOTIFY = 0x2260c;	/*申请停止发言*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE = 0x2260d;	/*暂时离开*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE_NOTIFY = 0x2260d;	/*暂时离开*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN = 0x2260e;	/*返回会议*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN_NOTIFY = 0x2260e;	/*返回会议*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_INFO = 0x2260f;	/*获取参与者详细信息*/
	public static final int BVCU_SUBMETHOD_CONF_VISITOR_JOIN = 0x22610;	/*查看者加入会议*/
	public static final int BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_JOIN = 0x22611;	/*邀请加入会议*/
	
	/**
	 * List queries for conferences use 0x1600 to 0x1602, and the CMS codes use 0x2100 to 0x2103.
	 */
	public static final int BVCU_SUBMETHOD_CONF_LIST = 0x1600;	/*会议列表*/
	public static final int BVCU_SUBMETHOD_CONF_INFO = 0x1601;	/*会议信息 */
	public static final int BVCU_SUBMETHOD_CONF_DEL_LIST = 0x1602;	/*删除会议列表*/
	public static final int BVCU_SUBMETHOD_CMS_BASEINFO = 0x2100;	/*CMS基本信息*/
	public static final int BVCU_SUBMETHOD_CMS_DIALOGINFO = 0x2101;	/*CMS链路信息*/
	public static final int BVCU_SUBMETHOD_CMS_TIME = 0x2102;	/*CMS时间 */
	public static final int BVCU_SUBMETHOD_CMS_HTTPAPI = 0x2103;	/*CMS HTTP API*/
	
	/**
	 * 0x22620 and 0x22621 sit between the conference run ending at 0x22611 and the record-file
	 * codes at 0x22630.
	 */
	public static final int BVCU_SUBMETHOD_IM_MSG = 0x22620;	/*即时消息*/
	public static final int BVCU_SUBMETHOD_IM_AVCALL = 0x22621;	/*语音/视频呼叫*/
	
	/**
	 * NRU_INFO at 0x11000 is in the settings band, while the NRU control codes run from 0x22400 to
	 * 0x22404, with DELETE holding the lowest value.
	 */
	public static final int BVCU_SUBMETHOD_NRU_INFO = 0x11000;	/*NRU信息*/
	public static final int BVCU_SUBMETHOD_NRU_MANUALRECORD = 0x22403;	/*手动录像*/
	public static final int BVCU_SUBMETHOD_NRU_SCHEDULE_SET = 0x22401;	/*录像计划设置*/
	public static final int BVCU_SUBMETHOD_NRU_SCHEDULE_DEL = 0x22402;	/*录像计划删除*/
	public static final int BVCU_SUBMETHOD_NRU_SNAPSHOT = 0x22404;	/*抓拍*/
	public static final int BVCU_SUBMETHOD_NRU_DELETE = 0x22400;	/*删除*/
	
	public static final int BVCU_SUBMETHOD_NRU_LIST = 0x1400;	/*查询NRU列表*/
	public static final int BVCU_SUBMETHOD_NRU_SCHEDULE_LIST = 0x1401;	/*查询录像计划列表*/
	public static final int BVCU_SUBMETHOD_NRU_SCHEDULE_GET = 0x1402;	/*查询录像计划*/
	
	/**
	 * 0x19000 lies outside every other band in this class.
	 */
	public static final int BVCU_SUBMETHOD_JSON_CMD = 0x19000;	/*其他命令请求*/
	public static final int BVCU_SUBMETHOD_GENERAL_INFO = 0x80034;	/*CMS一般性信息请求*/
	
	public static final int BVCU_SUBMETHOD_FTP_SESSION_OPEN = 0x80001;	/*FTP服务器会话打开*/
	public static final int BVCU_SUBMETHOD_FTP_SESSION_OPEN_CMD = 0x80001;	/*FTP服务器会话打开*/
	public static final int BVCU_SUBMETHOD_FTP_SESSION_OPEN_STAGE2 = 0x80002;	/*FTP服务器二次数据连接*/
	/**
	 * 0x80000 is the base of the FTP codes 0x80001 and 0x80002; its own comment marks it reserved
	 * and not to be used.
	 */
	public static final int BVCU_SUBMETHOD_RESERVED = 0x80000;	/*保留,禁止使用*/
	
	/**
	 * Holds 0x22800, the same value as TASK_ADD below, so these two names cannot both be case
	 * labels in one switch.
	 */
	public static final int BVCU_SUBMETHOD_RTSP = 0x22800;	/*RTSP命令*/
	public static final int BVCU_SUBMETHOD_TASK_ADD = 0x22800;	/*计划添加*/
	public static final int BVCU_SUBMETHOD_TASK_SET = 0x22801;	/*计划修改*/
	public static final int BVCU_SUBMETHOD_TASK_DEL = 0x22802;	/*计划删除*/
	
	/**
	 * 0x1800 is also the value of SEARCH_LIST.
	 */
	public static final int BVCU_SUBMETHOD_TASK_LIST = 0x1800;	/*计划列表请求*/
	public static final int BVCU_SUBMETHOD_TASK_GET = 0x1801;	/*计划请求*/
	
	/**
	 * Control permission changes use 0x23000 to 0x23002; their lists use 0x2000 (8192), which is
	 * not REBOOT's 0x20000 (131072).
	 */
	public static final int BVCU_SUBMETHOD_UKEY_ADD = 0x23000;	/*控制权限添加*/
	public static final int BVCU_SUBMETHOD_UKEY_SET = 0x23001;	/*控制权限修改*/
	public static final int BVCU_SUBMETHOD_UKEY_DEL = 0x23002;	/*控制权限删除*/
	
	public static final int BVCU_SUBMETHOD_UKEY_LIST = 0x2000;	/*控制权限列表请求*/
	public static final int BVCU_SUBMETHOD_UKEY_GET = 0x2001;	/*控制权限请求*/
	
	public static final int BVCU_SUBMETHOD_SUBSCRIBE_GPS = 0x30002;	/*订阅GPS定位*/
	public static final int BVCU_SUBMETHOD_SUBSCRIBE_STATUS = 0x30003;	/*订阅在线状态*/
	
	/**
	 * Region changes use 0x22900 to 0x22902; region, route path and route plan queries share one
	 * run from 0x1900 to 0x1904.
	 */
	public static final int BVCU_SUBMETHOD_REGION_ADD = 0x22900;	/*区域添加*/
	public static final int BVCU_SUBMETHOD_REGION_SET = 0x22901;	/*区域修改*/
	public static final int BVCU_SUBMETHOD_REGION_DEL = 0x22902;	/*区域删除*/
	
	public static final int BVCU_SUBMETHOD_REGION_LIST = 0x1900;	/*区域列表请求*/
	public static final int BVCU_SUBMETHOD_REGION_GET = 0x1901;	/*区域请求*/
	
	public static final int BVCU_SUBMETHOD_ROUTEPATH_LIST = 0x1902;	/*轨迹列表请求*/
	public static final int BVCU_SUBMETHOD_ROUTEPATH_GET = 0x1903;	/*轨迹请求*/
	
	public static final int BVCU_SUBMETHOD_ROUTEPLAN_GET = 0x1904;	/*路径规划请求*/
	
	public static final int BVCU_SUBMETHOD_SEARCH_LIST = 0x1800;  /*多条件检索*/
	
	/**
	 * Link action changes 0x22700 to 0x22702 are followed by EVENT_PROCESS at 0x22703; their
	 * queries use 0x1700 and 0x1701, and their notification uses 0x30000.
	 */
	public static final int BVCU_SUBMETHOD_LINKACTION_ADD = 0x22700;	/*黑匣子联动动作添加*/
	public static final int BVCU_SUBMETHOD_LINKACTION_SET = 0x22701;	/*黑匣子联动动作修改*/
	public static final int BVCU_SUBMETHOD_LINKACTION_DEL = 0x22702;	/*黑匣子联动动作删除*/
	
	public static final int BVCU_SUBMETHOD_LINKACTION_LIST = 0x1700;	/*黑匣子联动动作列表请求*/
	public static final int BVCU_SUBMETHOD_LINKACTION_GET = 0x1701;	/*黑匣子联动动作请求*/
	public static final int BVCU_SUBMETHOD_LINKACTION_NOTIFY = 0x30000;	/*黑匣子联动动作通知*/

}
