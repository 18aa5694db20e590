package com.mivibex.dispatch;

import android.content.Intent;

import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVPU_ServerParam;
import com.mivibex.conf.ConfManager;
import com.mivibex.conf.ConfObserver;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.mivibex.stubs.shadows.PlatformServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Test side of the dispatch jobs: starts MainService, logs in to the platform stand-in (on this
 * machine) the way the login screen does, and opens the chat screen of a group.
 */
final class DispatchTestSupport {
    /** A group on the platform stand-in, with the logged-in user as its creator and member. */
    static final String GROUP = "CONF_TEST01";

    private DispatchTestSupport() {
    }

    static MCUApplication login() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        PlatformServer.addGroup(GROUP, GROUP, "user");
        Robolectric.buildService(MainService.class).create();
        BVCU_ServerParam serverParam = new BVCU_ServerParam();
        serverParam.szServerAddr = "127.0.0.1";
        serverParam.iServerPort = 9701;
        serverParam.szClientID = "PU_TEST01";
        serverParam.szUserName = "user";
        serverParam.szPassword = "pw";
        mcu.setServerParam(serverParam);
        mcu.getConnection().login(serverParam, new BVPU_ServerParam());
        idleUntil(() -> mcu.getMcuShareDate().isLogin());
        // the group list and the group's members come after the login
        idleUntil(() -> PrimaryActivity.getConfInfoForID(GROUP) != null
                && PrimaryActivity.getBaseInfoForID(GROUP) != null);
        return mcu;
    }

    static NewMessageActivity openGroupChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMessageActivity.class);
        intent.putExtra("confID", GROUP);
        intent.putExtra("titleName", GROUP);
        return Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
    }

    /**
     * What lives once per process in the app (the default EventBus, the conference manager and
     * lists) is forgotten, so the next test's application and service start afresh.
     */
    static void tearDown() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(ConfManager.class, "bInitialize", false);
        ConfObserver.clearAllListsAboutConf();
    }

    /** Runs the main looper until the condition holds; answers of the stand-in may come from other threads. */
    static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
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
}
