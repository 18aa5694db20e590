package com.mivibex.dispatch.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.service.MCUApplication;

/**
 * 点击弹窗通知时，把弹窗界面重新带到前台。The popup is reopened with the data it was last
 * started with, which PopupGroupActivity keeps in MCUShareDate.
 */
public class PopGroupNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MCUApplication mcu = (MCUApplication) context.getApplicationContext();
        Intent popupIntent = new Intent(context, PopupGroupActivity.class);
        popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        popupIntent.putExtra(PopupGroupActivity.INTENT_KEY, mcu.getMcuShareDate().getLastPopupGroupIntentStr());
        context.startActivity(popupIntent);
    }
}
