/*
 * Turns YSF camera and SOS key broadcasts into record, snapshot, SOS and mark actions before
 * passing them to DefaultActionCB. A long press sets a per-key flag, so the up that follows it
 * stays sys.customized. An up with no long press before it counts as a short press.
 */
package com.mivibex.framework;

import android.content.Context;
import android.os.Build;

import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.bean.PhlPostParams;

public class YSFActionCB extends DefaultActionCB {

    private boolean cameraLongPress = false;
    private boolean sosLongPress = false;

    @Override
    public boolean isMatchDevice() {
        return Build.MODEL.equals("YSF");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void ActionCallback(SystemAction action, Context context) {
       if(action.szAction.equals("sys.customized")){
           PhlPostParams params = (PhlPostParams)action.param;
           if(params ==null || params.intent ==null || params.intent.getAction() ==null){
               // Returning skips super, so a sys.customized action without an intent action is
               // dropped entirely.
               return;
           }
           String intentAction = params.intent.getAction();
           switch (intentAction){
               case "android.intent.action.camera.longpress":
               cameraLongPress = true;
               action.szAction = "sys.record";
               break;

            case "android.intent.action.camera.up":
               // Example: camera longpress gives sys.record and its up only clears the flag, while
               // a bare up gives sys.snapshot.
               if(cameraLongPress){
                   cameraLongPress = false;
               }else {
                   action.szAction = "sys.snapshot";
               }
               break;
            case "android.intent.action.SOS.longpress":
               sosLongPress = true;
               action.szAction = "sys.sos";
                break;
            case "android.intent.action.SOS.up":
               if(sosLongPress){
                   sosLongPress = false;
                }else {
                   action.szAction = "sys.mark.file";
               }
               break;
           }
       }
       super.ActionCallback(action, context);
    }
}
