package com.mivibex.adapter;

/*
[Comment]
    设备所支持的存储介质

[Description]
    本接口用于指定设备所支持的存储介质，可以支持同时多介质。

[Define]
    typedef long BVCU_STORAGEMEDIATYPE;
    struct BVCU_STORAGEMEDIATYPE
    {
    public:
        static const long BVCU_STORAGEMEDIATYPE_INVALID = 0;
        static const long BVCU_STORAGEMEDIATYPE_SDCARD = 1;
        static const long BVCU_STORAGEMEDIATYPE_HDD = 2;
    };

[See]
   $(Reference)SEdp.h//SEDP_STORAGEMEDIATYPE
*/

public class BVCU_STORAGEMEDIATYPE {
    /**
     * A device can support several media at once, so the values act as bits. 3 means SD card and
     * hard disk together.
     */
    public static int BVCU_STORAGEMEDIATYPE_INVALID = 0;
	public static int BVCU_STORAGEMEDIATYPE_SDCARD = 1;
	public static int BVCU_STORAGEMEDIATYPE_HDD = 2;

}
