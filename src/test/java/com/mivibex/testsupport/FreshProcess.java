package com.mivibex.testsupport;

import android.media.AudioRecord;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Resetter;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.internal.ClassTracker;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Starts each test as the app's process starts. Robolectric builds a new Application for every
 * test but keeps the classes it loaded, with their static state, from one test to the next; so,
 * just before the Application is built, this puts back what a process has only once:
 * <ul>
 * <li>the custom shadows of the test's configuration run their {@link Resetter} methods
 * (Robolectric itself calls them only for shadows its annotation processor has listed, and this
 * build runs no annotation processing);</li>
 * <li>EventBus has no default instance: MCUApplication.init installs it, once per process;</li>
 * <li>no ConfManager has been built (MainService builds the one a process may have) and
 * ConfObserver holds no conference and no observer;</li>
 * <li>CtrlCenter has bound no system action to a callback (MCUApplication.init binds each once),
 * so one action, such as the record key, reaches its callback once;</li>
 * <li>no record, audio or photo key has been pressed: StorageAction's debounce time is zero, not a
 * time on an earlier test's clock;</li>
 * <li>a microphone gives its samples as they come: the host's AudioRecord would hand them over at
 * once, and the app's reading loops would then flood the main looper.</li>
 * </ul>
 * Only classes a previous test loaded are touched. Robolectric finds this class through
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        for (Class<?> shadow : ConfigurationRegistry.get(Config.class).shadows()) {
            Class<?> loaded = loaded(shadow.getName());
            if (loaded != null) {
                runResetters(loaded);
            }
        }
        Class<?> eventBus = loaded("org.greenrobot.eventbus.EventBus");
        if (eventBus != null) {
            setStatic(eventBus, "defaultInstance", null);
        }
        Class<?> confManager = loaded("com.mivibex.conf.ConfManager");
        if (confManager != null) {
            setStatic(confManager, "bInitialize", false);
        }
        Class<?> ctrlCenter = loaded("com.mivibex.framework.CtrlCenter");
        if (ctrlCenter != null) {
            ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(ctrlCenter, "getInst"), "mActionEvents")).clear();
        }
        Class<?> storageAction = loaded("com.mivibex.framework.storage.StorageAction");
        if (storageAction != null) {
            setStatic(storageAction, "btnClickTime", 0L);
        }
        Class<?> confObserver = loaded("com.mivibex.conf.ConfObserver");
        if (confObserver != null) {
            callStatic(confObserver, "clearAllListsAboutConf");
            callStatic(confObserver, "unregisterObserver");
        }
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return paced(record, sizeInBytes, sizeInBytes / 2);
            }

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                return paced(record, sizeInShorts, sizeInShorts);
            }
        });
    }

    /** Waits as long as a 16-bit microphone takes to give that many samples, and returns the size read. */
    private static int paced(AudioRecord record, int size, int samples) {
        try {
            Thread.sleep(samples * 1000L / ((long) record.getSampleRate() * record.getChannelCount()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }

    /** The class of that name in this test's sandbox, or null if no test has loaded it yet. */
    private static Class<?> loaded(String name) {
        ClassLoader sandbox = FreshProcess.class.getClassLoader();
        if (sandbox instanceof ClassTracker && !((ClassTracker) sandbox).isClassLoaded(name)) {
            return null;
        }
        try {
            return Class.forName(name, true, sandbox);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void runResetters(Class<?> shadow) {
        for (Method method : shadow.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Resetter.class) && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                invoke(method);
            }
        }
    }

    private static void callStatic(Class<?> type, String name) {
        try {
            invoke(type.getMethod(name));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invoke(Method method) {
        try {
            method.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method.toString(), e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
