package com.mivibex.testsupport;

import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVPU_ServerParam;
import com.mivibex.bill.AuthEntity;
import com.mivibex.entity.AuthModuleEntity;
import com.mivibex.service.MCUApplication;
import com.mivibex.stubs.shadows.PlatformServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting on the main looper for answers from other threads, logging in to
 * the platform stand-in on this machine, and reading the app's toasts.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * The state a granted licence leaves (as BVAuth_Callback sets it): the licence accepted, with
     * this module enabled. Returns the module's entry.
     */
    public static AuthModuleEntity.PermissionList licensed(MCUApplication mcu, String module) {
        AuthModuleEntity modules = new AuthModuleEntity();
        modules.all_permission_list = new ArrayList<>();
        AuthModuleEntity.PermissionList entry = modules.new PermissionList();
        entry.name = module;
        entry.enable = 1;
        modules.all_permission_list.add(entry);
        mcu.setAuthModuleEntity(modules);
        mcu.getAuthEntity().setAuthStatus(AuthEntity.AUTH_STATUS_SUCCESS);
        return entry;
    }

    /** Runs the main looper until the condition holds; answers may come from other threads (up to about 20 s). */
    public static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 2000);
    }

    /** As idleUntil, trying the condition at most that many times, 10 ms apart. */
    public static void idleUntil(BooleanSupplier condition, int tries) {
        for (int i = 0; i < tries; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    /**
     * Asks the running MainService's connection to log in to the platform stand-in on this machine,
     * as the login screen does with these parameters; the answer comes later.
     */
    public static void requestLogin(MCUApplication mcu) {
        PlatformServer.addUser("user", "pw", false);     // the account, as the platform's administrator registers it
        BVCU_ServerParam serverParam = new BVCU_ServerParam();
        serverParam.szServerAddr = "127.0.0.1";
        serverParam.iServerPort = 9701;
        serverParam.szClientID = "PU_TEST01";
        serverParam.szUserName = "user";
        serverParam.szPassword = "pw";
        mcu.setServerParam(serverParam);
        mcu.getConnection().login(serverParam, new BVPU_ServerParam());
    }

    /** Logs in as requestLogin does and waits until the app counts as logged in. */
    public static MCUApplication login(MCUApplication mcu) {
        requestLogin(mcu);
        idleUntil(() -> mcu.getMcuShareDate().isLogin());
        return mcu;
    }

    /** The text of the message the app shows last (its toast window), or null. */
    public static String message() {
        ShadowLooper.idleMainLooper();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof TextView) {
                return ((TextView) views.get(i)).getText().toString();
            }
        }
        return null;
    }

    /** Measures and lays out a screen's views as on a 480x1600 display, so that their rows are shown. */
    public static View layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return root;
    }

    /** True while a toast (a view in the window manager, or one inside it) shows this text. */
    public static boolean toastShows(Context context, String text) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View view : shadow.getViews()) {
            if (hasText(view, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
