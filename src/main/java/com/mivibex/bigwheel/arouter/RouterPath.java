package com.mivibex.bigwheel.arouter;

/**
 * 路径模板
 * |-											//分组
 * |-任意文字									//模块
 * |-PATH_主模块_二级模块						//路径
 * |-PATH_屏幕_具体屏幕						//路径
 */
public class RouterPath {
    /**
     * MCU提供者路径
     */
    public static final String PATH_MCU_PROVIDER = "/mcu/provider";


}
