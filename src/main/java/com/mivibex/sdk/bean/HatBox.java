package com.mivibex.sdk.bean;

/**
 * One box found by CoreSDK.detectHat / detectSafebelt.
 */
public class HatBox {
}
