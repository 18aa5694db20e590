package com.mivibex.dispatch;

import android.content.Intent;

import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;
import com.mivibex.stubs.shadows.PlatformServer;
import com.mivibex.testsupport.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test side of the dispatch screens: starts MainService, logs in to the platform stand-in (on this
 * machine) the way the login screen does, and opens the chat screen of a group.
 */
final class DispatchTestSupport {
    /** A group on the platform stand-in, with the logged-in user as its creator and bob as a member. */
    static final String GROUP = "CONF_TEST01";

    private DispatchTestSupport() {
    }

    static MCUApplication login() {
        MCUApplication mcu = (MCUApplication) RuntimeEnvironment.getApplication();
        PlatformServer.addGroup(GROUP, GROUP, "user", "bob");
        Robolectric.buildService(MainService.class).create();
        TestApp.login(mcu);
        // the group list and the group's members come after the login
        TestApp.idleUntil(() -> PrimaryActivity.getConfInfoForID(GROUP) != null
                && PrimaryActivity.getBaseInfoForID(GROUP) != null);
        return mcu;
    }

    static NewMessageActivity openGroupChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMessageActivity.class);
        intent.putExtra("confID", GROUP);
        intent.putExtra("titleName", GROUP);
        return Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
    }
}
