/*
 * Drives audio/video, PPT and GPS dialogs for one vertical display screen. Each call builds a
 * single-target BVCU_DialogInfo and hands it to the application connection's invite or sendCmd.
 * The returned token is stored in the VideoPreviewEntity registered under that screen's ID with
 * the shared VideoPreviewManager. getVideoPreviewEntity creates and registers that entity on first
 * use, so openInvite, ptzattr and InviteGPS all update the same entity for a given screen.
 * openInvitePPT works differently: it creates its own entity, attaches no surface, records the
 * talk token, device and direction on MCUApplication, and broadcasts a PPTstate intent.
 */
package com.mivibex.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Display_Param;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bvmap.BVGPSDate;
import com.mivibex.control.PtzattrControl;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DisplayScreenVertical;

public class DisplayChannelManagerVertical 
{
	/**
	 * Uses the runtime class's simple name, so a subclass logs under its own name.
	 */
	private final String TAG = getClass().getSimpleName();
	
	private MCUApplication mcu = null; 
	
	private Context 	context = null;
	private DisplayScreenVertical displayScreenVertical = null;
	private VideoPreviewManager   previewManager				= null;
	
	public DisplayChannelManagerVertical(DisplayScreenVertical displayScreenVertical, Context context) 
	{	
		this.displayScreenVertical = displayScreenVertical;
		this.context = context;
		// The application object must be an MCUApplication, or this cast throws
		// ClassCastException; the preview manager is then read once and kept for the life of this
		// object.
		this.mcu = (MCUApplication)context.getApplicationContext();
		this.previewManager = mcu.getConnection().getVideoPreviewManager();
	} 

	/** The application, for subclasses that drive another kind of screen. */
	protected MCUApplication getMcu()
	{
		return mcu;
	}

	/** The preview manager captured by the constructor, for subclasses. */
	protected VideoPreviewManager getPreviewManager()
	{
		return previewManager;
	}
	
	/**
	 * 获得指定窗口的视频预览实体类，不存在时先创建并登记
	 */
	public VideoPreviewEntity getVideoPreviewEntity()
	{
		// The lookup is keyed by the screen's ID, and an entity is created only when the lookup
		// misses. The second lookup on return gives back the registered instance, so every later
		// call for this screen reuses it.
		if (previewManager.getPreviewByScreenID(displayScreenVertical.getId())==null) 
		{
			VideoPreviewEntity videoPreviewEntity = new VideoPreviewEntity();
			videoPreviewEntity.setDisplayScreenID(displayScreenVertical.getId());
			
			previewManager.addVideoPreview(videoPreviewEntity);
		}
		
		return previewManager.getPreviewByScreenID(displayScreenVertical.getId());
	}
	
	/**
	 * 向设备发起音视频邀请，并渲染到当前窗口
	 * @param isTalk 是否为对讲
	 */
	public void openInvite(String szID, int iIndexMajor, int iAVStreamDir, boolean isTalk) {
		Log.i(TAG, "openInvite szID = " + szID + ", iIndexMajor = " + iIndexMajor+ ", iAVStreamDir = " + iAVStreamDir );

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
		// The video is rendered onto this screen's surface, with zoom 1 and angle 0 set in the
		// display parameters below.
		stDialogInfo.stControlParam.stRender.hWnd = displayScreenVertical.getSurface();

		BVCU_Display_Param stBVCU_Display_Param = new BVCU_Display_Param();
		stBVCU_Display_Param.fMulZoom = 1;
		stBVCU_Display_Param.iAngle = 0;
    	
		stDialogInfo.stControlParam.stRender.stDisplayParam = stBVCU_Display_Param;

		videoPreviewEntity.setDeviceID(szID);
		videoPreviewEntity.setDeviceChannel(iIndexMajor);
		
		// The token that invite returns names the dialog. It is stored as the video token and is
		// then reused in one of two ways, depending on isTalk.
		videoPreviewEntity.setTokenVideo(mcu.getConnection().invite(stDialogInfo));

		// For a plain preview, the same token also becomes the voice token. For talk, it is stored
		// on MCUApplication together with the stream direction instead, and the entity's voice
		// token stays unchanged.
		if(!isTalk)
		{
			videoPreviewEntity.setTokenVoice(videoPreviewEntity.getTokenVideo());
		}else{
			mcu.setTalkToken(videoPreviewEntity.getTokenVideo());
			mcu.setTalkDir(iAVStreamDir);
		}
		
		// The entity is marked as inviting and handed to the screen right after invite returns.
		videoPreviewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);
		displayScreenVertical.setPreviewEntity(videoPreviewEntity);
		// getVideoPreviewEntity returns the same registered entity here, so this logs the token
		// that was just stored.
		Log.d(TAG, "vtoken----->"+getVideoPreviewEntity().getTokenVideo());
	}
	/**
	 * 发起PPT邀请，不绑定显示窗口，并广播PPT状态
	 * @param isTalk 是否为对讲
	 */
	public void openInvitePPT(String szID, int iIndexMajor, int iAVStreamDir, boolean isTalk) {
		Log.i(TAG, "openInvitePPT szID = " + szID + ", iIndexMajor = " + iIndexMajor+ ", iAVStreamDir = " + iAVStreamDir );

		// A fresh entity, not the screen's own, so the screen's preview tokens stay untouched. It
		// is registered with the manager only at the end of the method.
		VideoPreviewEntity videoPreviewEntity = new VideoPreviewEntity();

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
		// The render block is left without an hWnd, so no surface is attached for a PPT dialog.
		stDialogInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();

		videoPreviewEntity.setDeviceID(szID);
		videoPreviewEntity.setDeviceChannel(iIndexMajor);
		
		videoPreviewEntity.setTokenVideo(mcu.getConnection().invite(stDialogInfo));
		mcu.setTalkToken(videoPreviewEntity.getTokenVideo());
		mcu.setDeviceID(szID);
		mcu.setTalkDir(iAVStreamDir);
		videoPreviewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);
		
		// Receivers of the PPTstate action get Pstate set to stateing once invite has returned.
		Intent intent = new Intent();
		intent.setAction("PPTstate");
		intent.putExtra("Pstate", "stateing");
		context.sendBroadcast(intent);
		mcu.getConnection().getVideoPreviewManager().addVideoPreview(videoPreviewEntity);
		Log.d(TAG, "ptoken----->"+videoPreviewEntity.getTokenVideo());
	}
	/**
	 * 将界面设置的位对应到具体邀请标志
	 */
	public int getAVStreamDir(int transferState)
	{
		// Starts at 0 and XORs in the constant for the matching state, so one match yields that
		// constant: TransferVoiceVideo gives 10, TransferVoice 8, TransferVideo 2, and TransferPPT
		// 8^4 = 12. A state that matches none returns 0.
		int iAVStreamDir = 0;

		if (transferState == VideoPreviewEntity.TransferState.TransferVoiceVideo.getState()) {
			iAVStreamDir ^= 10;
		}
		//判断只向服务端发送语音数据的指令
		if (transferState == VideoPreviewEntity.TransferState.TransferVoice.getState()) {
			iAVStreamDir ^= 8;
		}
		//判断只向服务端发送视频数据的指令
		if (transferState == VideoPreviewEntity.TransferState.TransferVideo.getState()) {
			iAVStreamDir ^= 2;
		}
		//判断向服务端发送PPT数据的指令
		if (transferState == VideoPreviewEntity.TransferState.TransferPPT.getState()) {
			iAVStreamDir ^= 8 ^ 4;
		}
		return iAVStreamDir;
	}
	
	/**
	 * 发送获取PTZ属性的命令
	 */
	public void ptzattr(String szTargetID, int iIndex){
		// Uses the screen's shared entity, so the PtzattrControl process added below is given the
		// same entity that holds the command token.
		VideoPreviewEntity videoPreviewEntity = getVideoPreviewEntity();
		
		BVCU_Command request = new BVCU_Command();
		request.iMethod 		= BVCU_Method.BVCU_METHOD_QUERY;
		request.iSubMethod 		= BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZATTR;
		request.szTargetID 		= szTargetID;
		request.iTargetIndex 	= iIndex;

		// The token is stored before the process is registered, so the entity already carries it
		// when PtzattrControl is created.
		videoPreviewEntity.setTokenPtzattr(mcu.getConnection().sendCmd(request));

		mcu.getConnection().getProcessManager().addProcess(new PtzattrControl(context, mcu, videoPreviewEntity));
		Log.d(TAG, "ptoken----->"+getVideoPreviewEntity().getTokenPtzattr());

	}
	
	/**
	 * 向设备发起GPS数据邀请
	 */
	public void InviteGPS(String szID){
		// The direction value 32 and the major index 65536 are sent as they stand for the GPS
		// dialog.
		int  iAVStreamDir = 32;

		VideoPreviewEntity videoPreviewEntity = getVideoPreviewEntity();
		
		// Returns before any invite when isObtainGPS is false for this ID. By then the screen's
		// entity has already been created and registered.
		if ( !BVGPSDate.getInstanceBVGPSDate().isObtainGPS(szID) ) {
			return ;
		}

		BVCU_DialogInfo stDialogInfo = new BVCU_DialogInfo();
		stDialogInfo.stParam = new BVCU_DialogParam();
		stDialogInfo.stParam.iTargetCount = 1;
		stDialogInfo.stParam.pTarget = new BVCU_DialogTarget[1];
		stDialogInfo.stParam.pTarget[0] = new BVCU_DialogTarget();

		stDialogInfo.stParam.pTarget[0].iIndexMajor = 65536;
		stDialogInfo.stParam.pTarget[0].iIndexMinor = -1;
		stDialogInfo.stParam.pTarget[0].szID = szID;
		stDialogInfo.stParam.iAVStreamDir = iAVStreamDir;

		stDialogInfo.stControlParam = new BVCU_DialogControlParam();
		stDialogInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
		
		stDialogInfo.stControlParam.stRender.hWnd = displayScreenVertical.getSurface();

		// The GPS token goes into its own field, leaving the entity's video and voice tokens as
		// they were.
		videoPreviewEntity.setTokenGPS(mcu.getConnection().invite(stDialogInfo));
		// The screen is opened only after invite returns, and is then bound to the entity.
		displayScreenVertical.openScreen();

		displayScreenVertical.setPreviewEntity(videoPreviewEntity);
	}
}
