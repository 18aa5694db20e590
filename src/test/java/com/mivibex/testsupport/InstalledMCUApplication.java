package com.mivibex.testsupport;

import android.content.pm.PackageInfo;

import com.mivibex.service.MCUApplication;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app as it starts on a device where this version has run before. ARouter (not in debug
 * mode) then takes the names of its route tables from its SharedPreferences "SP_AROUTER_CACHE",
 * which the first start filled by scanning the APK's dex files for the package
 * com.alibaba.android.arouter.routes. Robolectric runs the classes from the class path and has no
 * dex file to scan, so this puts that cache in place for the same version, with the route tables
 * the build wrote, before MCUApplication.onCreate calls ARouter.init. Use it with
 * {@code @Config(application = InstalledMCUApplication.class)}.
 */
public class InstalledMCUApplication extends MCUApplication {

    private static final String ROUTES = "com.alibaba.android.arouter.routes";

    @Override
    public void onCreate() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .putStringSet("ROUTER_MAP", routeTables())
                    .commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** The classes of ARouter's routes package in the app's class folders, as the dex scan lists them. */
    private static Set<String> routeTables() throws Exception {
        Set<String> names = new HashSet<>();
        for (URL dir : Collections.list(InstalledMCUApplication.class.getClassLoader()
                .getResources(ROUTES.replace('.', '/')))) {
            if (!"file".equals(dir.getProtocol())) {
                continue;
            }
            for (String file : new File(dir.toURI()).list()) {
                if (file.endsWith(".class")) {
                    names.add(ROUTES + "." + file.substring(0, file.length() - ".class".length()));
                }
            }
        }
        return names;
    }
}
