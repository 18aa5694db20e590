// Stand-in for the device maker's com.yft.common.api system service: members the app calls only.
package com.yft.common.api;

public class YftCommonApiManager {
    public String getImei() {
        return "";
    }
}
