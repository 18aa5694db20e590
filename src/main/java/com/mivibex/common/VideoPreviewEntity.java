/*
 * Mutable holder for one video preview: the device and channel, session tokens, assigned screen,
 * conference id, rotation, and transfer and invite states. VideoPreviewManager keeps these in a
 * list and a map and finds them by the token, screen, device and confId fields.
 */
package com.mivibex.common;

public class VideoPreviewEntity {

	private String deviceID;
	private int deviceChannel = 0;

	/**
	 * All token fields start at -1. VideoPreviewManager counts a preview as displayed only when
	 * tokenVoice is greater than 0, so an entity whose tokenVoice was never set never matches
	 * isDisplay or getDisplay.
	 */
	private int tokenVideo = -1;
	private int tokenVoice = -1;
	private int tokenGPS = -1;
	private int tokenPtzattr = -1;
	
	private boolean bPtzattr;
	/**
	 * Defaults to -1, so getPreviewByScreenID(-1) matches every entity whose screen has not been
	 * assigned.
	 */
	private int displayScreenID = -1;
	private boolean bFocus = false;
	private String confId;
	private int videoAngle;
	
	/**
	 * Starts at TransferNo (code 0). inviteState starts as null, which never equals
	 * InviteStateSuccess in isDisplay.
	 */
	private TransferState transferState = TransferState.TransferNo;
	private InviteState inviteState;
	
	private boolean supportPTZ = false;

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public int getDeviceChannel() {
		return deviceChannel;
	}

	public void setDeviceChannel(int deviceChannel) {
		this.deviceChannel = deviceChannel;
	}

	public int getTokenVideo() {
		return tokenVideo;
	}

	public void setTokenVideo(int tokenVideo) {
		this.tokenVideo = tokenVideo;
	}

	public int getTokenVoice() {
		return tokenVoice;
	}

	public void setTokenVoice(int tokenVoice) {
		this.tokenVoice = tokenVoice;
	}

	public int getTokenGPS() {
		return tokenGPS;
	}

	public void setTokenGPS(int tokenGPS) {
		this.tokenGPS = tokenGPS;
	}

	public int getTokenPtzattr() {
		return tokenPtzattr;
	}

	public void setTokenPtzattr(int tokenPtzattr) {
		this.tokenPtzattr = tokenPtzattr;
	}

	public boolean isbPtzattr() {
		return bPtzattr;
	}

	public void setbPtzattr(boolean bPtzattr) {
		this.bPtzattr = bPtzattr;
	}
	
	public int getDisplayScreenID() {
		return displayScreenID;
	}

	public void setDisplayScreenID(int displayScreenID) {
		this.displayScreenID = displayScreenID;
	}

	public boolean isbFocus() {
		return bFocus;
	}

	public void setbFocus(boolean bFocus) {
		this.bFocus = bFocus;
	}

	
	public InviteState getInviteState() {
		return inviteState;
	}

	public void setInviteState(InviteState inviteState) {
		this.inviteState = inviteState;
	}


	/**
	 * Each constant carries an integer code from 0 to 5. setState changes the code on the shared
	 * enum constant, so the new value is seen process-wide.
	 */
	public enum TransferState{
		TransferNo(0),
		TransferVoiceVideo(1),
		TransferVoice(2),
		TransferVideo(3),
		TransferGPS(4),
		TransferPPT(5)
		;
		private int State;

		private TransferState(int state) {
			State = state;
		}

		public int getState() {
			return State;
		}

		public void setState(int state) {
			State = state;
		}
	};
	
	/**
	 * Codes run from 0 for success to 3 for closed. As with TransferState, setState changes the
	 * shared constant, not this entity.
	 */
	public enum InviteState{
		InviteStateSuccess(0),
		InviteStateFail(1),
		InviteStateing(2),
		InviteClose(3)
		;
		private int State;

		private InviteState(int state) {
			State = state;
		}

		public int getState() {
			return State;
		}

		public void setState(int state) {
			State = state;
		}
	};

	public TransferState getTransferState() {
		return transferState;
	}

	public void setTransferState(TransferState transferState) {
		this.transferState = transferState;
	}

	public boolean isSupportPTZ() {
		return supportPTZ;
	}

	public void setSupportPTZ(boolean supportPTZ) {
		this.supportPTZ = supportPTZ;
	}

	public String getConfId() {
		return confId;
	}

	public void setConfId(String confId) {
		this.confId = confId;
	}

	public int getVideoAngle() {
		return videoAngle;
	}

	public void setVideoAngle(int videoAngle) {
		this.videoAngle = videoAngle;
	}
}
