/*
 * Names the two shared preference stores, default and authentication, each by the key string that
 * getKey returns.
 */
package com.mivibex.common;

public enum ShareKey {

    /**
     * 默认的Share key
     */
    SHARED_DEFAULT("mcushared"),

    /**
     * 认证信息的share key
     */
    SHARED_AUTH("mcusharedauth");

    private final String key;

    ShareKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
