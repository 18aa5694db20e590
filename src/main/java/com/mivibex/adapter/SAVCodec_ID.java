/*
 * Integer codec identifiers for video, audio, subtitle and custom data streams, kept as public
 * static fields.
 */
package com.mivibex.adapter;

public class SAVCodec_ID {

    public static int SAVCODEC_ID_NONE   =    0;

    /*
     * Video Codecs.
     */
    public static int SAVCODEC_ID_FIRST_VIDEO        =   1;
    /** Motion-JPEG */
    public static int SAVCODEC_ID_MJPEG                =	8 ;

    public static int SAVCODEC_ID_H264                =   28 ;
    public static int SAVCODEC_ID_HEVC		=			174;
    /**
     * H265 shares its value with HEVC, so either name matches the same stream.
     */
    public static int SAVCODEC_ID_H265                =   SAVCODEC_ID_HEVC ;

    /**
     * Audio Codecs.
     */
    public static int SAVCODEC_ID_FIRST_AUDIO        =	65536 ;

    /** G711-aLaw */
    public static int SAVCODEC_ID_G711A	    =	65536 + 7;

    public static int SAVCODEC_ID_G726	    =    65536 + 4107;

    /**
     * Evaluates to 65536 + 20482 = 86018.
     */
    public static int SAVCODEC_ID_AAC        =	65536 + 1024*20+2;

    /**
     * Subtitle Codecs.
     */
    public static int SAVCODEC_ID_FIRST_SUBTITLE	=	65536 + 28672;

    /**
     * first codec id for customer defined data.
     */
    public static int SAVCODEC_ID_FIRST_CUSTOMDATA =	-65536;

    /**
     * Evaluates to 65536 + 28672 + 2 = 94210.
     */
    public static int SAVCODEC_ID_TEXT				=SAVCODEC_ID_FIRST_SUBTITLE + 2;  ///< raw UTF-8 text

    /**
     * Equals SAVCODEC_ID_FIRST_CUSTOMDATA, which is -65536.
     */
    public static int SAVCODEC_ID_CUSTOMDATA1        =SAVCODEC_ID_FIRST_CUSTOMDATA+0  ;
}
