/*
 * A lazily created singleton holds the platform's HTTP API configuration (URLs and token) and
 * three flags: whether HTTPS is selected, and whether HTTP and HTTPS are each enabled. setHttpApi
 * stores the configuration, passes it to the face HTTP utilities and posts event 3321.
 * initNetworkInterface starts face websockets, attendance and work orders from it, and
 * clearNetworkInterface drops it. getRootUrl picks the URL by useHttps. The same flags decide
 * whether the error dialog or warning info appears, and the settings dialog sets useHttps from
 * http, https or auto.
 */
package com.mivibex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.mivibex.adapter.BVCU_CMSCFG_HttpApi;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.libbvface.common.FaceManager;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.mcu.HttpApiErrorDialog;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.DetailSettingItem;

public class HttpApiManager {
    private static HttpApiManager instance;
    private BVCU_CMSCFG_HttpApi httpApi;
    private boolean useHttps;
    private boolean httpEnable;
    private boolean httpsEnable;

    public static HttpApiManager getInstance() {
        if (instance == null) {
            instance = new HttpApiManager();
        }
        return instance;
    }

    private HttpApiManager() {
    }

    public void setHttpApi(Context context, BVCU_CMSCFG_HttpApi httpApi) {
        // Writes to httpApi and reads through getRootUrl, getToken and needShowWarningInfo take
        // the instance lock. getHttpApi and the flag accessors do not.
        synchronized (this) {
            this.httpApi = httpApi;
            // 将http地址传递给FaceHttpUtils
            if (httpApi != null) {
                FaceHttpUtils.updateData(httpApi.szHttpUrl, httpApi.szHttpsUrl, httpApi.szToken);
                FaceManager.getInstance(context).requestFaceGroupInfo();
                EventBusCustom.post(3321, httpApi);
            }
        }

    }

    public BVCU_CMSCFG_HttpApi getHttpApi() {
        return httpApi;
    }

    public String getRootUrl() {
        synchronized (this) {
            if (httpApi == null) {
                return null;
            }
            // The URL follows useHttps alone. For example, with useHttps true, szHttpsUrl is
            // returned even when httpsEnable is false; enablement matters only for the warnings.
            if (useHttps) {
                return httpApi.szHttpsUrl;
            }
            return httpApi.szHttpUrl;
        }
    }

    public String getToken() {
        synchronized (this) {
            if (httpApi == null) {
                return null;
            }
            return httpApi.szToken;
        }
    }

    public boolean isHttpEnable() {
        return httpEnable;
    }

    public void setHttpEnable(boolean httpEnable) {
        this.httpEnable = httpEnable;
    }

    public boolean isHttpsEnable() {
        return httpsEnable;
    }

    public void setHttpsEnable(boolean httpsEnable) {
        this.httpsEnable = httpsEnable;
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    /**
     * 初始化其相关地址信息
     */
    public void initNetworkInterface(MCUApplication mcu) {
        // Does nothing until setHttpApi has given a non-null config. The attendance shift query
        // runs only when the attendance item is visible.
        if (httpApi != null) {
            checkStartFaceWebSocket(mcu);
            if (mcu.getMcuShareDate().isAttendanceItemVisible()) {
                AttendanceManager.Instance(mcu).queryWorkShift(null);
            }
            WorkOrderManager.getInstance(mcu).init();
            DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_INIT_NETWORK_INTERFACE,"");//初始化其相关地址信息
        }
    }

    /**
     * 初始化人脸相关
     */
    public void checkStartFaceWebSocket(MCUApplication mcu) {
        // Needs both a config and face authorization, and then opens both the face websocket and
        // the alarm websocket.
        if (httpApi != null && AuthUtils.check_Face(mcu)) {
            FaceHttpUtils.createFaceWebSocket2(mcu);
            // 布控信息交给FaceHttpUtils管理
            FaceHttpUtils.createFaceAlarmWebSocket(mcu);
        }
    }

    /**
     * 清空成员变量 httpApi
     */
    public void clearNetworkInterface(Context context) {
        synchronized (this) {
            httpApi = null; // 清空httpApi参数
        }
        // Websocket and work-order cleanup run outside the lock, after the config is already null.
        FaceHttpUtils.clearWebsocket(context); //清空人脸WebSocket数据
        /** 清空httpapi同时清空工单**/
        WorkOrderManager.getInstance(context).clear();
    }

    /**
     * 检查并显示错误提示框
     */
    public void checkToShowWarningDialog(Context context) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        // Warns only on platform index 0 while logged in.
        if (mcu.getMcuShareDate().getPlatformIndex() == 0 && mcu.getMcuShareDate().isLogin()) {
            // && binds tighter than ||, so the dialog opens when the selected scheme is disabled.
            // Example: useHttps false with httpEnable false opens it; useHttps true with
            // httpsEnable true does not.
            if (useHttps && !httpsEnable || !useHttps && !httpEnable) {
                Intent i = new Intent(context, HttpApiErrorDialog.class);
                context.startActivity(i);
            }
        }
    }

    public void onHttpTypeSettingClick(Context context, DetailSettingItem item) {
        MCUApplication mcuApplication = (MCUApplication) context.getApplicationContext();
        MPUApplication mpuApplication = mcuApplication.getMPUApplication();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The chosen position is the http type: 0 http, 1 https, 2 auto. It is stored in both
        // shared states and preselected from getHttpType next time.
        String[] items = new String[3];
        items[0] = "http";
        items[1] = "https";
        items[2] = context.getString(R.string.auto);
        builder.setTitle(R.string.NetworkInterfaceSettings);
        builder.setSingleChoiceItems(items, mpuApplication.getMpuShareDate().getHttpType(),
                (dialog, which) -> {
                    dialog.dismiss();
                    synchronized (this) {
                        if (which == 0) {
                            useHttps = false;
                        } else if (which == 1) {
                            useHttps = true;
                        } else {
                            // Auto uses HTTPS exactly when it is enabled, and otherwise HTTP.
                            useHttps = httpsEnable;
                        }
                    }
                    item.setDetail(items[which]);
                    mpuApplication.getMpuShareDate().setHttpType(which);
                    // Also stored in the shared settings under the key "mcp.http.type".
                    mcuApplication.getSharedTools().setShareInt("mcp.http.type", which);
                    if (mcuApplication.getMcuShareDate().getPlatformIndex() == 0 && mcuApplication.getMcuShareDate().isLogin()) {
                        // User info is queried only if none is cached yet and a config exists.
                        if (httpApi != null && UserObserver.getUserInfo() == null) {
                            UserObserver.queryUserInfo(mcuApplication);
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.BwCancel, null);
        builder.create().show();
    }

    /**
     * 是否需要显示错误提示信息
     */
    public boolean needShowWarningInfo(MCUApplication mcuApplication){
        MPUApplication mpuApplication = mcuApplication.getMPUApplication();
        boolean needShow;
        synchronized (this) {
            // Same scheme check as checkToShowWarningDialog. It also requires the remind flag and
            // a non-null config, evaluated under the lock.
            needShow = mcuApplication.getMcuShareDate().getPlatformIndex() == 0
                    && mpuApplication.getMpuShareDate().isShowHttpRemind()
                    && httpApi != null
                    && mcuApplication.getMcuShareDate().isLogin()
                    && (useHttps && !httpsEnable || !useHttps && !httpEnable);
        }
        return needShow;
    }
}
