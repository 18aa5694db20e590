// Stand-in for the native library behind com.mivibex.coresdk.CoreSDK, as ShadowCoreSDK, whose LSCT
// parser (ParseCmdData) also reads the answers of the LAN device stand-in (LanDevice).
package com.mivibex.stubs.shadows;

import com.mivibex.coresdk.CoreSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CoreSDK.class)
public class ShadowCoreSDKLan extends ShadowCoreSDK {

    @Implementation
    protected static int ParseCmdData(byte[] data, int len) {
        return LanDevice.parse(data, len);
    }
}
