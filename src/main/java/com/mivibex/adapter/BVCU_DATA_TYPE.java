package com.mivibex.adapter;

/**
 * Data type codes are shorts, not ints, and are plain sequential values; 0 means unknown.
 */
public class BVCU_DATA_TYPE {

    /// <summary>
    /// 数据类型：未知数据类型
    /// <summary>
    public static final short BVCU_DATA_TYPE_UNKNOWN = 0;
    /// <summary>
    /// 数据类型：音频
    /// <summary>
    public static final short BVCU_DATA_TYPE_AUDIO = 1;
    /// <summary>
    /// 数据类型：视频
    /// <summary>
    public static final short BVCU_DATA_TYPE_VIDEO = 2;
    /// <summary>
    /// 数据类型：GPS 数据
    /// <summary>
    public static final short BVCU_DATA_TYPE_GPS = 3;
    /// <summary>
    /// 数据类型： TSP 数据
    /// <summary>
    public static final short BVCU_DATA_TYPE_TSP = 4;

}
