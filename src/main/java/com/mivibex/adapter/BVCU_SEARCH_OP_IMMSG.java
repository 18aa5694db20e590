package com.mivibex.adapter;

/*
[Comment]
    查询指定消息的操作标志

[Description]
    用于向服务器请求某一段消息中满足用户查询条件的消息列表的查询操作标志。

[Define]
    struct BVCU_SEARCH_OP_IMMSG
    {
        static const int BVCU_SEARCH_OP_IMMSG_CONF_P2P; 
                                    //会议中点对点消息，以开始时间和结束时间为限制条件
        static const int BVCU_SEARCH_OP_IMMSG_P2P;     
                                    //会议中以及非会议点对点消息，以开始时间和结束时间为限制条件         
        static const int BVCU_SEARCH_OP_IMMSG_CONF;   
                                    //会议消息，以开始时间和结束时间为限制条件
                                    
        static const int BVCU_SEARCH_OP_IMMSG_SR_STRICT; 
                                    //严格的消息总数匹配方式
        static const int BVCU_SEARCH_OP_IMMSG_SR_EACH;
                                    //逐个消息匹配的已接收消息匹配方式
    };

    const int BVCU_SEARCH_OP_IMMSG_CONF_P2P = 0;     
    const int BVCU_SEARCH_OP_IMMSG_P2P = 1 << 4;               
    const int BVCU_SEARCH_OP_IMMSG_CONF = 1 << 5;               
    const int BVCU_SEARCH_OP_IMMSG_SR_STRICT = 0;
    const int BVCU_SEARCH_OP_IMMSG_SR_EACH = 1;               

[See]
   $(Reference)BVCU_Struct.hpp//BVCU_Search_IMMsg
*/

public class BVCU_SEARCH_OP_IMMSG {
	/**
	 * iOption ORs one scope value with one matching value. Scope uses bits 4 and 5 (16 and 32),
	 * and matching uses bit 0, so they never overlap. For example, P2P with SR_EACH is 17.
	 * CONF_P2P and SR_STRICT are both 0, so a mask with neither bit set selects those two.
	 */
	public static final int BVCU_SEARCH_OP_IMMSG_CONF_P2P = 0;
	public static final int BVCU_SEARCH_OP_IMMSG_P2P = (1 << 4);
	public static final int BVCU_SEARCH_OP_IMMSG_CONF = (1 << 5);
	public static final int BVCU_SEARCH_OP_IMMSG_SR_STRICT = 0;
	public static final int BVCU_SEARCH_OP_IMMSG_SR_EACH = 1;

}
