package com.mivibex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.mivibex.bv28181.adapter.BVGB28181CSP_SessionParam;
import com.mivibex.bv28181.adapter.BVGB28181_ENCFG_Candidate;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.sdk.bean.BVAuth_Request;
import com.mivibex.sdk.bean.BVAuth_Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The licence request goes out through IAuth and is refused; a key and the module list stay
 * refused afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)   // the SDK layer needs no app class
public class LicenceTest {

    @Test
    public void licenceRequestIsRefusedAndNothingIsUnlocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SdkEvents events = SdkEvents.register(app);

        BVAuth_Request request = new BVAuth_Request();
        request.setSzAppType("MCP");
        BVCU.getAuth().auth(app, request);
        Object[] e = events.await("OnAuthEvent");
        int result = (int) e[1];
        assertNotEquals(IAuth.AUTH_Result_OK, result);
        assertNotEquals(IAuth.AUTH_Result_Trail_OK, result);
        int token = ((BVAuth_Response) e[2]).getToken();

        // a key does not pass either, and no module is licensed
        int keyResult = BVCU.getAuth().SetAuthIDAndKey(token, "ANY-KEY");
        assertNotEquals(IAuth.AUTH_Result_OK, keyResult);
        assertNotEquals(0, keyResult);
        assertEquals("{}", BVCU.getAuth().GetModuleList(token));
    }

    @Test
    public void gb28181LicenceAndRegistrationStayRefused() throws Exception {
        SdkEvents events = SdkEvents.register(RuntimeEnvironment.getApplication());
        BV28181.getSDK().doAuth();
        Object[] e = events.await("GB.OnAuthEvent");
        assertNotEquals(0, e[1]);

        BVGB28181CSP_SessionParam p = new BVGB28181CSP_SessionParam();
        p.szUserName = "34020000001320000001";
        p.szPassword = "pw";
        p.stAddrDst = new BVGB28181_ENCFG_Candidate();
        p.stAddrDst.s_ip = "127.0.0.1";
        p.stAddrDst.iPort = 5060;
        BV28181.getSDK().login(p);
        e = events.await("GB.OnSessionEvent");
        assertEquals(1, e[2]);                  // registration
        assertEquals(0xffff000e, e[3]);         // not authorised
    }
}
