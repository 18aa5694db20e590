package com.mivibex.common;

import android.content.Context;
import android.util.Log;

import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Display_Param;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DisplayScreen;

/**
 * Drives audio, video and PTZ dialogs for one preview screen (DisplayScreen); per-screen state lives in the
 * preview manager, keyed by the screen's ID. The PPT invite, PTZ query and stream-direction mapping are
 * the vertical screen's; only the entity lookup and the rendered invite are bound to DisplayScreen here.
 */
public class DisplayChannelManager extends DisplayChannelManagerVertical
{
	private final String TAG = getClass().getSimpleName();
	
	private DisplayScreen displayScreen = null;
	
	/**
	 * The application object must be an MCUApplication or the cast throws; the preview manager is
	 * captured once here.
	 */
	public DisplayChannelManager(DisplayScreen displayScreen, Context context) 
	{	
		super(null, context);
		this.displayScreen = displayScreen;
	} 
	
	/**
	 * 获得指定窗口的视频预览实体类，不存在时先创建并登记
	 */
	@Override
	public VideoPreviewEntity getVideoPreviewEntity()
	{
		VideoPreviewManager previewManager = getPreviewManager();
		// Creates and registers an entry on first use, so later calls for this screen find the
		// same entry.
		if (previewManager.getPreviewByScreenID(displayScreen.getId())==null) 
		{
			VideoPreviewEntity videoPreviewEntity = new VideoPreviewEntity();
			videoPreviewEntity.setDisplayScreenID(displayScreen.getId());
			
			previewManager.addVideoPreview(videoPreviewEntity);
		}
		
		// Looked up again rather than returning the local, so callers get what the manager holds
		// for this screen ID.
		return previewManager.getPreviewByScreenID(displayScreen.getId());
	}
	
	/**
	 * 向设备发起音视频邀请，并渲染到当前窗口
	 * @param isTalk 是否为对讲
	 */
	@Override
	public void openInvite(String szID, int iIndexMajor, int iAVStreamDir, boolean isTalk) {
		Log.i(TAG, "openInvite szID = " + szID + ", iIndexMajor = " + iIndexMajor+ ", iAVStreamDir = " + iAVStreamDir );

		MCUApplication mcu = getMcu();
		VideoPreviewEntity videoPreviewEntity = getVideoPreviewEntity();

		BVCU_DialogInfo stDialogInfo = new BVCU_DialogInfo();
		stDialogInfo.stParam = new BVCU_DialogParam();
		stDialogInfo.stParam.iTargetCount = 1;
		stDialogInfo.stParam.pTarget = new BVCU_DialogTarget[1];
		stDialogInfo.stParam.pTarget[0] = new BVCU_DialogTarget();

		stDialogInfo.stParam.pTarget[0].iIndexMajor = iIndexMajor;
		stDialogInfo.stParam.pTarget[0].iIndexMinor = -1;
		stDialogInfo.stParam.pTarget[0].szID = szID;
		stDialogInfo.stParam.iAVStreamDir = iAVStreamDir;

		stDialogInfo.stControlParam = new BVCU_DialogControlParam();
		stDialogInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
		stDialogInfo.stControlParam.stRender.hWnd = displayScreen.getSurface();

		BVCU_Display_Param stBVCU_Display_Param = new BVCU_Display_Param();
		stBVCU_Display_Param.fMulZoom = 1;
		stBVCU_Display_Param.iAngle = 0;
    	
		stDialogInfo.stControlParam.stRender.stDisplayParam = stBVCU_Display_Param;

		// Device and channel are recorded before the invite, so the entity names its target as
		// soon as the token is stored.
		videoPreviewEntity.setDeviceID(szID);
		videoPreviewEntity.setDeviceChannel(iIndexMajor);
		
		videoPreviewEntity.setTokenVideo(mcu.getConnection().invite(stDialogInfo));

		// Outside talk mode the voice token shares the video token; in talk mode the token and
		// direction are kept application-wide instead.
		if(!isTalk)
		{
			videoPreviewEntity.setTokenVoice(videoPreviewEntity.getTokenVideo());
		}else{
			mcu.setTalkToken(videoPreviewEntity.getTokenVideo());
			mcu.setTalkDir(iAVStreamDir);
		}
		
		// The state is set before binding, so the screen receives the entity already marked as
		// inviting.
		videoPreviewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);
		displayScreen.setPreviewEntity(videoPreviewEntity);
		Log.d(TAG, "vtoken----->"+getVideoPreviewEntity().getTokenVideo());
	}
}
