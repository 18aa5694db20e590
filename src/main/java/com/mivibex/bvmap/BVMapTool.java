/*
 * Sends a GPS request for each online device channel in the current session. The constructor takes
 * the application object and the session's channel list once. getDeviceGPS walks that list and
 * calls InviteGPS for each channel whose iOnlineStatus is 1. InviteGPS first asks the BVGPSDate
 * singleton whether this id may be queried. It then builds a one-target dialog request and passes
 * it to the connection's invite, returning the token.
 */
package com.mivibex.bvmap;

import android.content.Context;
import android.util.Log;

import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.service.MCUApplication;

import java.util.List;

public class BVMapTool {
        /**
         * Snapshot taken in the constructor; when it is null, getDeviceGPS does nothing.
         */
        private List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;
        private BVGPSDate bvgpsDate;
        private final String TAG = "BVMapTool";
        private MCUApplication mcu;
        public BVMapTool(Context context) {
               
        	// The application context must be an MCUApplication, or this cast throws
        	// ClassCastException.
        	mcu = (MCUApplication) context.getApplicationContext();
        	bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
        }
        
        /**
         * Returns nothing; the token from each InviteGPS call is only logged.
         */
        public void getDeviceGPS() {
			if (bvcu_PUChannelInfos == null)
				return;

			for (BVCU_PUChannelInfo puChannelInfo : bvcu_PUChannelInfos) {
				// 1 = online
				if (puChannelInfo.iOnlineStatus == 1) {
					Log.i(TAG, "puChannelInfo.szPUName----------------->" + puChannelInfo.szPUName);

					InviteGPS(puChannelInfo.szPUID);
				}
			}
		}
        
        @Deprecated
        public int InviteGPS(String szID) {
			bvgpsDate = BVGPSDate.getInstanceBVGPSDate();
			// When the BVGPSDate singleton refuses this id, no request is sent and -1 is returned.
			if(!bvgpsDate.isObtainGPS(szID))
				return -1;
			BVCU_DialogInfo stDialogInfo = new BVCU_DialogInfo();
			stDialogInfo.stParam = new BVCU_DialogParam();
			// iTargetCount must match the length of pTarget, which holds the single target for
			// szID.
			stDialogInfo.stParam.iTargetCount = 1;
			stDialogInfo.stParam.pTarget = new BVCU_DialogTarget[1];
			stDialogInfo.stParam.pTarget[0] = new BVCU_DialogTarget();
			stDialogInfo.stParam.pTarget[0].iIndexMajor = 0x00010000;
			stDialogInfo.stParam.pTarget[0].iIndexMinor = -1;
			stDialogInfo.stParam.pTarget[0].szID = szID;
			stDialogInfo.stParam.iAVStreamDir = 32;
			stDialogInfo.stControlParam = new BVCU_DialogControlParam();
			stDialogInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
			// No render window is set for this dialog.
			stDialogInfo.stControlParam.stRender.hWnd = null;
			
			// The token from invite is returned unchanged to the caller.
			int iToken = mcu.getConnection().invite(stDialogInfo);
			
			Log.i(TAG,"InviteGPS token = " + iToken + ", szID = " + szID);
			return iToken;
		}
        	
}
