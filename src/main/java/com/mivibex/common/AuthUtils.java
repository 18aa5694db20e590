package com.mivibex.common;

import com.mivibex.bill.AuthEntity;
import com.mivibex.entity.AuthModuleEntity;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

/**
 * Licence checks: whether the device is registered, and whether a paid module is in its
 * permission list. Nothing passes unless the licence check has succeeded.
 */
public class AuthUtils {
    public static final String MODULE_28181 = "GB28181";
    public static final String MODULE_ONVIF = "ONVIF";
    public static final String MODULE_RTMP = "RTMP";
    public static final String MODULE_FACE = "FACE";
    public static final String MODULE_CAR = "CAR";

    /**
     * True once the licence check has succeeded.
     */
    public static boolean checkAuthRegister(MCUApplication mcu) {
        return mcu.getAuthEntity().getAuthStatus() == AuthEntity.AUTH_STATUS_SUCCESS;
    }

    /**
     * True when the device is registered and the module is enabled in its permission list.
     */
    private static boolean checkModule(MCUApplication mcu, String module) {
        if (!checkAuthRegister(mcu)) {
            return false;
        }
        AuthModuleEntity moduleEntity = mcu.getAuthModuleEntity();
        if (moduleEntity == null || moduleEntity.all_permission_list == null) {
            return false;
        }
        for (AuthModuleEntity.PermissionList permission : moduleEntity.all_permission_list) {
            if (permission != null && module.equalsIgnoreCase(permission.name) && permission.enable == 1) {
                return true;
            }
        }
        return false;
    }

    public static boolean check_28181(MCUApplication mcu) {
        return checkModule(mcu, MODULE_28181);
    }

    public static boolean check_ONVIF(MCUApplication mcu) {
        return checkModule(mcu, MODULE_ONVIF);
    }

    public static boolean check_RTMP(MCUApplication mcu) {
        return checkModule(mcu, MODULE_RTMP);
    }

    public static boolean check_Face(MCUApplication mcu) {
        return checkModule(mcu, MODULE_FACE);
    }

    public static boolean check_Car(MCUApplication mcu) {
        return checkModule(mcu, MODULE_CAR);
    }

    /**
     * The module types of a key error, as " [A, B]" to follow the error text; "" when there are
     * none.
     */
    public static String checkExistModuleType(ArrayList<String> moduleTypes) {
        if (moduleTypes == null || moduleTypes.isEmpty()) {
            return "";
        }
        return " " + moduleTypes.toString();
    }
}
