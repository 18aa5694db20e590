/*
 * One update entry: package name, integer version, and the description and package locations, read
 * through package-private getters.
 */
package com.mivibex.update;

/**
 * 版本信息类.
 */
class VersionInfo {

    //升级包名称
    private String name;
    //版本号
    private int version;
    //描述文件路径
    private String descUrl;
    //升级包路径
    private String url;

    String getName() {
        return name;
    }

    int getVersion() {
        return version;
    }

    String getDescUrl() {
        return descUrl;
    }

    String getUrl() {
        return url;
    }
}
