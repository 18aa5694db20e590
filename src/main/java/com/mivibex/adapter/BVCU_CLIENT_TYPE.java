package com.mivibex.adapter;

/**
 * Client types are distinct single bits, 0x01 to 0x20 plus CUSTOM at 0x100, so values never
 * overlap when OR-ed; UNKNOWN is 0.
 */
public class BVCU_CLIENT_TYPE {

    /// <summary>
    /// 未知类型
    /// <summary>
    public static final int BVCU_CLIENT_TYPE_UNKNOWN = 0;

    /// <summary>
    /// 客户端类型: CU
    /// <summary>
    public static final int BVCU_CLIENT_TYPE_CU = (0x01);

    /// <summary>
    /// 客户端类型: PU
    /// <summary>
    public static final int BVCU_CLIENT_TYPE_PU = (0x02);

    /// <summary>
    /// 客户端类型: NRU(网络录像机)
    /// <summary>
    public static final int BVCU_CLIENT_TYPE_NRU = (0x04);

    /// <summary>
    /// 客户端类型: VTDU(流媒体)
    /// <summary>
    public static final int BVCU_CLIENT_TYPE_VTDU = (0x08);

    /// <summary>
    /// 客户端类型: DEC(网络解码器)
    /// <summary>
    public static final int BVCU_CLIENT_TYPE_DEC = (0x10);

    /// <summary>
    /// 客户端类型: UA(统一客户端)
    /// <summary>
    public static final int BVCU_CLIENT_TYPE_UA = (0x20);

    /// <summary>
    /// 客户端类型: 自定义
    /// <summary>
    public static final int BVCU_CLIENT_TYPE_CUSTOM = (0x100);
}
