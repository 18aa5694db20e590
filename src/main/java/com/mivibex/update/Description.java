/*
 * Holds version description options as a string array behind a package-private getter.
 */
package com.mivibex.update;

/**
 * 描述类
 * 版本描述选项
 */
class Description {

    //版本描述选项
    private String[] descArr;

    String[] getDescArr() {
        return descArr;
    }
}
