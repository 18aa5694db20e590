package com.mivibex.dispatch.entity;

import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_UCFG_User_Online;

/**
 * One user in the contact tree or one member of a group conversation or conference: the
 * participator info, the online record (null while offline) and the member list and video state
 * the chat screens keep for it.
 */
public class UserEntity {
    private String ID;
    private String name;
    private String displayName;
    private int level;
    private boolean select;
    private boolean admin;
    private int talkState;
    private boolean node;
    private boolean pendingResponse;
    private BVCU_Conf_Participator_Info pInfo;
    private BVCU_UCFG_User_Online userOnline;
    private boolean speaker;
    private boolean showVideo;
    private boolean selectVideoMeeting;
    private boolean openCamera;
    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public int getTalkState() {
        return talkState;
    }

    public void setTalkState(int talkState) {
        this.talkState = talkState;
    }

    public boolean isNode() {
        return node;
    }

    public void setNode(boolean node) {
        this.node = node;
    }

    public boolean isPendingResponse() {
        return pendingResponse;
    }

    public void setPendingResponse(boolean pendingResponse) {
        this.pendingResponse = pendingResponse;
    }

    public BVCU_Conf_Participator_Info getpInfo() {
        return pInfo;
    }

    public void setpInfo(BVCU_Conf_Participator_Info pInfo) {
        this.pInfo = pInfo;
    }

    public BVCU_UCFG_User_Online getUserOnline() {
        return userOnline;
    }

    public void setUserOnline(BVCU_UCFG_User_Online userOnline) {
        this.userOnline = userOnline;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public boolean isSelectVideoMeeting() {
        return selectVideoMeeting;
    }

    public void setSelectVideoMeeting(boolean selectVideoMeeting) {
        this.selectVideoMeeting = selectVideoMeeting;
    }

    public void setOpenCamera(boolean openCamera) {
        this.openCamera = openCamera;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public void setSurfaceWidth(int surfaceWidth) {
        this.surfaceWidth = surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public void setSurfaceHeight(int surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
    }
}
