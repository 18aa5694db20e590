/*
 * Carries one switch: whether the transfer beep is enabled.
 */
package com.mivibex.entity;

public class BVConfigJsonEntity {
    public boolean open_trans_beep;//传输提示音是否开启
}
