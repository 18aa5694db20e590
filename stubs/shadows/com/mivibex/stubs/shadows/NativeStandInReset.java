// Stand-in for the end of the process that runs the native SDK: Robolectric resets static state
// after each test only through a ShadowProvider (the shadows named in robolectric.properties have
// none), so this one calls the native cores' resetters, and the next test starts like a new process.
package com.mivibex.stubs.shadows;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class NativeStandInReset implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        if (classTracker.isClassLoaded("com.mivibex.coresdk.CoreSDK")) {
            ShadowCoreSDK.reset();
        }
        if (classTracker.isClassLoaded("com.mivibex.coresdk.BVPU")) {
            ShadowBVPU.reset();
        }
        if (classTracker.isClassLoaded("android.media.MediaExtractor")) {
            ShadowRecordedVideo.reset();
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
