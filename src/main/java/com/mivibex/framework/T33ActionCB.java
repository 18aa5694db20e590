/*
 * Uses the T33 up/down select buttons to cycle through the started conferences the user belongs
 * to, then requests a return to the chosen one. Presses within 800 ms of the last handled one are
 * ignored. The last group conference is the base for moving forward or back, with wrap-around at
 * both ends. Custom key actions are consumed here and never reach the parent callback, while all
 * other actions are delegated.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;
import com.mivibex.mcu.PrimaryActivity;

import java.util.ArrayList;
import java.util.List;

public class T33ActionCB extends DefaultActionCB {
    private final String TAG = getClass().getSimpleName();
    /**
     * Time in ms of the last handled custom key press. A value of 0 means none yet, which disables
     * the 800 ms debounce.
     */
    private long responseTime = 0;

    public T33ActionCB() {
    }

    @Override
    public boolean isMatchDevice() {
        return android.os.Build.MODEL.equals("DATANG T33");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
        PhlPostParams params = null;
        try {
            if (null != action.param) {
                params = (PhlPostParams) action.param;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (action.szAction.equals("sys.customized")) {

            long currentTimeMillis = System.currentTimeMillis();
            // For example, if the last press was handled at 10000 ms, a press at 10500 ms is
            // dropped and one at 10900 ms is handled. Dropped presses do not move responseTime.
            if (currentTimeMillis - responseTime <= 800 && responseTime != 0) {
                return;
            }

            // Stamped before the login and group checks, so a press that bails out still opens a
            // new debounce window.
            responseTime = System.currentTimeMillis();
            ArrayList<BVCU_Conf_BaseInfo> baseInfos = ConfObserver.getBaseInfosWithinMe();
            if (!mcu.getMcuShareDate().isLogin()) {
                return;
            }
            if (baseInfos == null) {
                ToastUtils.showToast(context, "当前没有所在群组");
                return;
            }

            List<BVCU_Conf_BaseInfo> baseInfos1 = new ArrayList<>();
            for (BVCU_Conf_BaseInfo infos : baseInfos) {
                // Only entries with status 1 count as started conferences.
                if (infos.iConfStatus == 1) {
                    baseInfos1.add(infos);
                }
            }

            if (baseInfos1.size() == 0) {
                ToastUtils.showToast(context, "没有开始的会议");
                return;
            }

            String lastGroupConfID = mcu.getLastGroupConfID();
            Boolean mark = false;
            int i = 0;
            // With no last conference, or one not found in the list, mark stays false and index 0
            // is chosen for either button.
            if (lastGroupConfID != null) {
                BVCU_Conf_BaseInfo baseInfo = PrimaryActivity.getBaseInfoForID(lastGroupConfID);
                for (int j = 0; j < baseInfos1.size(); j++) {
                    if (baseInfos1.get(j).szID.equals(baseInfo.szID)) {
                        i = j;
                        mark = true;
                    }
                }
            }
            if (params.intent.getAction().equals("android.intent.action.select_up_button.press")) {
                // Wraps around at both ends. With 3 started conferences and the last at index 2,
                // up selects 0; down from index 0 selects 2.
                i = mark ? i + 1 : i;
                if (i == baseInfos1.size()) {
                    i = 0;
                }
            } else if (params.intent.getAction().equals("android.intent.action.select_down_button.press")) {
                i = mark ? i - 1 : i;
                if (i == -1) {
                    i = baseInfos1.size() - 1;
                }
            }

            BVCU_Conf_Participator_Info info1 = ConfUtils.getMeParticipatorInfo(baseInfos1.get(i).szID);
            Log.d(TAG, "info:" + new Gson().toJson(info1));
            // Requests a return to the selected conference with the user's own participator entry
            // looked up for it.
            IMControl.requestReturnConf(baseInfos1.get(i).szID, ConfUtils.getMeParticipatorInfo(baseInfos1.get(i).szID));
            // Returning here skips the parent callback for every custom action on this device.
            return;
        }

        super.ActionCallback(action, context);
    }

}
