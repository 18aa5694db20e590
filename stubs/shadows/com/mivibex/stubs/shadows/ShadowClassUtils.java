// Stand-in for the installed APK's dex files, which ARouter's ClassUtils scans at its first start
// for the classes of a package (its route tables): Robolectric runs the app from its class path,
// so the classes of the package are listed from the class folders and jars there instead.
package com.mivibex.stubs.shadows;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

@Implements(value = ClassUtils.class, isInAndroidSdk = false)
public class ShadowClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        String folder = packageName.replace('.', '/');
        Set<String> names = new HashSet<>();
        for (URL url : Collections.list(ShadowClassUtils.class.getClassLoader().getResources(folder))) {
            if ("file".equals(url.getProtocol())) {
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    files.forEach(file -> add(names, folder + "/" + root.relativize(file).toString().replace(File.separatorChar, '/')));
                }
            } else if ("jar".equals(url.getProtocol())) {
                ((JarURLConnection) url.openConnection()).getJarFile().stream()
                        .filter(entry -> entry.getName().startsWith(folder + "/"))
                        .forEach(entry -> add(names, entry.getName()));
            }
        }
        return names;
    }

    private static void add(Set<String> names, String path) {
        if (path.endsWith(".class")) {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
