/*
 * Audio input selector codes: 0 for microphone, 1 for line-in.
 */
package com.mivibex.adapter;

public class BVCU_AUDIOIN_INPUT_TYPE {
    public static final int BVCU_AUDIOIN_INPUT_LINEIN = 1;
    public static final int BVCU_AUDIOIN_INPUT_MIC = 0;
}
