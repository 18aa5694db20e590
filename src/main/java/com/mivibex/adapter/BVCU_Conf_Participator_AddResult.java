/*
 * Holds per-member add results packed as bits across an int array.
 */
package com.mivibex.adapter;

public class BVCU_Conf_Participator_AddResult {

    // 每位对应一个成员的添加结果: 1=成功，0=失败
    public int[] iResultBits;

}
