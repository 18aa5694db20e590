/*
 * Holds an update-check result: whether a newer version exists, and its URL.
 */
package com.mivibex.bvpubc;

public class CheckUpdateParam {
    public boolean hasNewVersion;
    public String updateUrl;
}
