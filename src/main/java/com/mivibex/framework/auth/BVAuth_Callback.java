/*
 * Receives callbacks from the authorization SDK. It stores status, serial number, key count and
 * token on the application's AuthEntity and in shared preferences, and republishes each event on
 * EventBus with codes 1, 2 and 3. On success states 1024 or 1025, it fetches the module list for
 * the token, parses it with Gson and stores it. It then checks the face WebSocket and starts the
 * 28181 SDK authorization, which runs once per callback instance.
 */
package com.mivibex.framework.auth;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.bill.AuthEntity;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.ShareKey;
import com.mivibex.common.SharedTools;
import com.mivibex.entity.AuthModuleEntity;
import com.mivibex.sdk.BVAuth_EventCallback;
import com.mivibex.sdk.BVCU;
import com.mivibex.sdk.bean.BVAuth_Response;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BVAuth_Callback implements BVAuth_EventCallback {
    private final String TAG = getClass().getSimpleName();

    private MCUApplication mcu;
    private Gson gson;
    private SharedTools sharedTools;
    /**
     * Set on the first success and never reset, so BV28181 doAuth runs at most once for the life
     * of this instance.
     */
    private boolean isAuth28181 = false;

    public BVAuth_Callback(Context context) {
        this.mcu = (MCUApplication) context.getApplicationContext();
        sharedTools = new SharedTools(context, ShareKey.SHARED_AUTH);
        gson = new Gson();
    }

    @Override
    public void OnEvent(int eventState, final BVAuth_Response pAuthResponse) {
        // Every event first records its raw state, even when the state is later overwritten on
        // success.
        mcu.getAuthEntity().setAuthStatus(eventState);
        if (null != pAuthResponse) {
            sharedTools.setShareString("mcu_auth_Serial_Number", pAuthResponse.getSerialNumber());
            mcu.getAuthEntity().setAuthAvailableKeyCount(pAuthResponse.getAuthAvailableKeyCount());
            mcu.getAuthEntity().setToken(pAuthResponse.getToken());
        }
        // Both 1024 and 1025 count as success. The static AUTH_STATUS_SUCCESS is overwritten with
        // whichever one arrived, so later checks against it match the most recent success code.
        if (eventState == 1024
                || eventState == 1025) {
            AuthEntity.AUTH_STATUS_SUCCESS = eventState;
            mcu.getAuthEntity().setAuthStatus(AuthEntity.AUTH_STATUS_SUCCESS);
            // The module list needs the response token, so a success without a response skips the
            // module fetch and message code 2. It still reaches the 28181 step.
            if (null != pAuthResponse) {
                String moduleInfo = BVCU.getAuth().GetModuleList(pAuthResponse.getToken());
                AuthModuleEntity authModuleEntity = gson.fromJson(moduleInfo, AuthModuleEntity.class);
                mcu.setAuthModuleEntity(authModuleEntity);
                HttpApiManager.getInstance().checkStartFaceWebSocket(mcu);
                EventBus.getDefault().post(new EventBusMessage(2));
            }
            if(!isAuth28181){
                isAuth28181 = true;
                BV28181.getSDK().doAuth();
            }
        }
        // Posted for every event, success or not. The array is ordered as response (possibly null)
        // then state.
        EventBus.getDefault().post(new EventBusMessage(1, new Object[]{pAuthResponse, eventState}));
    }

    @Override
    public void OnKeyEvent(String callbackStr) {
        Log.i(TAG, "BVAuthCB OnKeyEvent msg = " + callbackStr);
        try {
            // A string that fails to parse is only logged, and no code-3 message is posted for it.
            AuthKeyStateEntity authKeyStateEntity = gson.fromJson(callbackStr, AuthKeyStateEntity.class);
            EventBus.getDefault().post(new EventBusMessage(3, new Object[]{authKeyStateEntity}));
        } catch (Exception e) {
            Log.e(TAG, "BVAuthCB OnKeyEvent exception > ", e);
        }
    }

    @Override
    public void OnUpdateInfo(String info) {
        // The raw info string overwrites the previous value under "mcu_auth_inner_info".
        Log.i(TAG, "OnUpdateInfo = " + info + ".");
        // 保存更新信息
        sharedTools.setShareString("mcu_auth_inner_info", info);
    }

    /**
     * Gson target for key-event JSON: a method name plus a data object holding a numeric code, its
     * string form, a message and a list of payload strings.
     */
    public static class AuthKeyStateEntity {
        public String method;
        public CData data;

        public static class CData {
            public int code;
            public String code_str;
            public String msg;
            public ArrayList<String> payload;
        }
    }
}
