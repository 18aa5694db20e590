/*
 * Bundles the inputs for handling one command or event into a single mutable bean: the
 * BVCU_Command, an event code, conference base info, a participator entry, a popup type with
 * title, detail and a below flag, an ID, a generic object, a call ID, a long parameter, a new-call
 * flag, a channel index and a media direction. The class checks nothing and ties no field to
 * another, so any subset may be filled, and unset fields stay null, 0 or false.
 */
package com.mivibex.dispatch.entity;

import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;

public class HandleCmdEntity {
    private BVCU_Command cmd;
    private int event;
    private BVCU_Conf_BaseInfo baseInfo;
    /**
     * Holds a ChatParticipatorEntity, which pairs a conference ID with a participator info object.
     */
    private ChatParticipatorEntity pEntity;
    private int popupType;
    private String detailStr;
    private String titleStr;
    private boolean below;
    private String ID;

    /**
     * Typed only as Object, so readers must cast it, and a wrong cast fails only at run time with
     * ClassCastException.
     */
    private Object object;
    private String callID;
    private long longParam;
    private boolean newAVCall;
    private int channelIndex;
    private int mediaDir;

    public BVCU_Command getCmd() {
        return cmd;
    }

    public void setCmd(BVCU_Command cmd) {
        this.cmd = cmd;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public BVCU_Conf_BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BVCU_Conf_BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public ChatParticipatorEntity getpEntity() {
        return pEntity;
    }

    public void setpEntity(ChatParticipatorEntity pEntity) {
        this.pEntity = pEntity;
    }

    public int getPopupType() {
        return popupType;
    }

    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }

    public String getDetailStr() {
        return detailStr;
    }

    public void setDetailStr(String detailStr) {
        this.detailStr = detailStr;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public boolean isBelow() {
        return below;
    }

    public void setBelow(boolean below) {
        this.below = below;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public long getLongParam() {
        return longParam;
    }

    public void setLongParam(long longParam) {
        this.longParam = longParam;
    }

    public boolean isNewAVCall() {
        return newAVCall;
    }

    public void setNewAVCall(boolean newAVCall) {
        this.newAVCall = newAVCall;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public int getMediaDir() {
        return mediaDir;
    }

    public void setMediaDir(int mediaDir) {
        this.mediaDir = mediaDir;
    }
}
