// Stand-in for the native file-transfer hook behind com.mivibex.sync.FileSyncJniHelper: the native
// side only keeps the helper object it is given.
package com.mivibex.stubs.shadows;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.mivibex.sync.FileSyncJniHelper")
public class ShadowFileSyncJniHelper {
    private static Object helperObject;

    @Resetter
    public static void reset() {
        helperObject = null;
    }

    @Implementation
    protected void setHelperObject(@ClassName("com.mivibex.sync.FileSyncJniHelper") Object helper) {
        helperObject = helper;
    }
}
