package com.mivibex.adapter;

/**
 * Encoder control of a BVCU dialog; the same structure the PU side uses, so it is handed on to
 * native code as a BVPU_VideoControl_Encode.
 */
public class BVCU_VideoControl_Encode extends BVPU_VideoControl_Encode {
}
