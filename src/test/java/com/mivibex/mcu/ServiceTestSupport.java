package com.mivibex.mcu;

import android.app.Activity;
import android.content.Intent;

import com.mivibex.common.AttendanceManager;
import com.mivibex.common.FTPManager;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.libbvface.sqlite.FaceDBHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.mivibex.sqlite.DatabaseManager;
import com.mivibex.sync.FileSyncUtils;
import com.mivibex.testsupport.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the screens: starts MainService, logs in to the platform stand-in on this
 * machine, opens the screen another one starts, and waits for answers that come from other threads.
 */
final class ServiceTestSupport {

    private ServiceTestSupport() {
    }

    static MCUApplication startService() {
        dropSingletons();
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        if (mcu.getConnection() == null) {
            Robolectric.buildService(MainService.class).create();
        }
        return mcu;
    }

    static MCUApplication login() {
        MCUApplication mcu = startService();
        TestApp.requestLogin(mcu);
        idleUntil(() -> mcu.getMcuShareDate().isLogin());
        return mcu;
    }

    /**
     * Drops the singletons a test's app left behind with its context or database (the event bus
     * and the conference manager are reset for each test by testsupport.FreshProcess).
     */
    static void tearDown() {
        dropSingletons();
    }

    /** The singletons that keep a test app's context or database. */
    static void dropSingletons() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MCUSaveConfig.class, "mcuSaveConfig", null);
        ReflectionHelpers.setStaticField(FTPManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FaceDBHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AttendanceManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(FileSyncUtils.class, "fileSyncUtils", null);
    }

    /**
     * The screen that activity started last, built and shown as Android would; waits for it, as
     * a screen may be started on the main thread after another thread's answer has come.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on as real time does;
     * answers that come from other threads or timers are waited for up to 20 s.
     */
    static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 10);
    }

    /** As idleUntil, the main looper's clock moving on ten times as fast (for the screens' own waits). */
    static void idleFastUntil(BooleanSupplier condition) {
        idleUntil(condition, 100);
    }

    private static void idleUntil(BooleanSupplier condition, long stepMillis) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }
}
