/*
 * Wraps a list of VersionInfo entries in the public update field.
 */
package com.mivibex.update;

import java.util.List;

/**
 * 更新信息类
 */
public class UpdateInfo {

    public List<VersionInfo> update;
}
