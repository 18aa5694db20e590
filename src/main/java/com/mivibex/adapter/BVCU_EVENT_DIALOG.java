package com.mivibex.adapter;

/**
 * Codes 1-3 report the dialog lifecycle, with UPDATE paired to OPEN; 4-7 report storage file
 * events. Values are sequential, not flags.
 */
public class BVCU_EVENT_DIALOG {

    /// <summary>
    /// 会话开启
    /// <summary>
    public static final int BVCU_EVENT_DIALOG_OPEN = 1;
    /// <summary>
    /// 会话更新参数
    /// <summary>
    public static final int BVCU_EVENT_DIALOG_UPDATE = 2;  //会话更新参数(与开启相对应)
    /// <summary>
    /// 会话被关闭
    /// <summary>
    public static final int BVCU_EVENT_DIALOG_CLOSE = 3;
    /// <summary>
    /// 存储需要再次命名
    /// <summary>
    public static final int BVCU_EVENT_STORAGE_FILE_REQUIRENAME = 4;  //存储需要再次命名
    /// <summary>
    /// 存储文件已打开
    /// <summary>
    public static final int BVCU_EVENT_STORAGE_FILE_OPEN = 5;
    /// <summary>
    /// 存储文件已关闭
    /// <summary>
    public static final int BVCU_EVENT_STORAGE_FILE_CLOSE = 6;
    /// <summary>
    /// 存储遇到错误
    /// <summary>
    public static final int BVCU_EVENT_STORAGE_ERROR = 7;  //存储遇到错误
}
