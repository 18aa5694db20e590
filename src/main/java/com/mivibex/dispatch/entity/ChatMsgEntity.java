/*
 * Holds one chat message record: sender and text, attachment path and name, transfer token and
 * states, server and user names, conference and source or target IDs, location, a call file list,
 * asr text with its view flags, and the BVCU_IM_Msg it may carry. Nearly every member is a getter
 * and setter pair with no checks. The only logic is compareTo, which parses the date text as
 * yyyy-MM-dd HH:mm:ss and sorts by that time ascending, falling back to msgID when two times
 * match.
 */
package com.mivibex.dispatch.entity;

import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import java.util.ArrayList;

import okhttp3.Call;

public class ChatMsgEntity implements Comparable<ChatMsgEntity> {
    private int id;
    private String name;
    private String date;
    private String text;
    /**
     * Defaults to true for a new instance, and is reached only through getMsgType and setMsgType
     * even though it is a boolean flag.
     */
    private boolean isComMeg = true;

    private String filePath;
    private String fileName;
    private int fileType;
    private int state;
    /**
     * Starts at -1, unlike the other int fields, which start at 0, so code that tests for an unset
     * token must compare with -1.
     */
    private int token = -1;
    private int read;
    private int fileTime;
    private BVCU_IM_Msg msg;
    private String serverIp; //服务器地址
    private String userName;//登录名
    /**
     * Starts as an empty string rather than null, so getConfID() on a fresh instance returns a
     * non-null value; setConfID can still store null.
     */
    private String confID = "";
    private String belongUser;
    private String sourceUserName;
    private long msgID;
    private String nruPath;
    private String nruID;
    private int downloadState;
    private String szTargetID; // 1V1的时候，代表目标用户ID，为空表示群组消息
    private String szSourceID; // 1V1的时候，代表源用户ID
    private int page;
    private int answer;
    private int iOperate;
    /**
     * The setter stores the caller's list reference and the getter hands back that same object, so
     * changes made through either side show in the entity.
     */
    private ArrayList<DownloadFileInfoEntity> callFiles;
    /**
     * Latitude and longitude default to 0.0 until set, and 0.0 is also a valid coordinate, so a
     * zero pair alone cannot show that no location was given.
     */
    private double latitude;
    private double longitude;
    private String asrText;
    /**
     * isExpand, isAsrShow and isAsrLoading start false and change only through their setters; the
     * entity does not tie them to asrText or asrCall.
     */
    private boolean isExpand;
    private boolean isAsrShow;
    private boolean isAsrLoading;
    /**
     * Stores an okhttp3 Call handle; the entity only holds it and never starts or cancels it.
     */
    private Call asrCall;
    /**
     * Message kind codes 0 through 10; nothing in this class reads them.
     */
    public static final int MSG_TYPE_TEXT = 0; // 普通文本消息
    public static final int MSG_TYPE_PICTURE = 1; // 图片消息
    public static final int MSG_TYPE_AUDIO = 2; // 语音消息
    public static final int MSG_TYPE_GPS = 3; // 位置消息
    public static final int MSG_TYPE_CONF_AUDIO = 4; // 对讲消息 BVCU_IM_Audio_Msg
    public static final int MSG_TYPE_CALL_AUDIO = 5; //音频通话消息BVCU_IM_AVCallResult_Msg
    public static final int MSG_TYPE_CALL_VIDEO = 6; //视频通话BVCU_IM_AVCallResult_Msg
    public static final int MSG_TYPE_NOTIFY = 7;//通知提醒消息BVCU_IM_Notify_Msg
    public static final int MSG_TYPE_CTRL = 8;//消息控制 BVCU_IM_Ctrl_Msg
    public static final int MSG_TYPE_FILE = 9; //文件消息 BVCU_IM_Text_Msg
    public static final int MSG_TYPE_VIDEO = 10; // 视频消息



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the isComMeg flag, not a numeric type code, so the MSG_TYPE_* values do not apply
     * here.
     */
    public boolean getMsgType() {
        return isComMeg;
    }

    public void setMsgType(boolean isComeMsg) {
        isComMeg = isComeMsg;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public BVCU_IM_Msg getMsg() {
        return msg;
    }

    public void setMsg(BVCU_IM_Msg msg) {
        this.msg = msg;
    }

    public int getFileTime() {
        return fileTime;
    }

    public void setFileTime(int fileTime) {
        this.fileTime = fileTime;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getConfID() {
        return confID;
    }

    public void setConfID(String confID) {
        this.confID = confID;
    }

    public String getBelongUser() {
        return belongUser;
    }

    public void setBelongUser(String belongUser) {
        this.belongUser = belongUser;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public long getMsgID() {
        return msgID;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public String getNruPath() {
        return nruPath;
    }

    public void setNruPath(String nruPath) {
        this.nruPath = nruPath;
    }

    public String getNruID() {
        return nruID;
    }

    public void setNruID(String nruID) {
        this.nruID = nruID;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getSzTargetID() {
        return szTargetID;
    }

    public void setSzTargetID(String szTargetID) {
        this.szTargetID = szTargetID;
    }

    public String getSzSourceID() {
        return szSourceID;
    }

    public void setSzSourceID(String szSourceID) {
        this.szSourceID = szSourceID;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getiOperate() {
        return iOperate;
    }

    public void setiOperate(int iOperate) {
        this.iOperate = iOperate;
    }

    public ArrayList<DownloadFileInfoEntity> getCallFiles() {
        return callFiles;
    }

    public void setCallFiles(ArrayList<DownloadFileInfoEntity> callFiles) {
        this.callFiles = callFiles;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Leaves out page, answer, iOperate, callFiles, latitude, longitude and the asr fields, so
     * output from it does not show those values.
     */
    @Override
    public String toString() {
        return "ChatMsgEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", date='" + date + '\'' +
                ", text='" + text + '\'' +
                ", isComMeg=" + isComMeg +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileType=" + fileType +
                ", state=" + state +
                ", token=" + token +
                ", read=" + read +
                ", fileTime=" + fileTime +
                ", msg=" + msg +
                ", serverIp='" + serverIp + '\'' +
                ", userName='" + userName + '\'' +
                ", confID='" + confID + '\'' +
                ", belongUser='" + belongUser + '\'' +
                ", sourceUserName='" + sourceUserName + '\'' +
                ", msgID=" + msgID +
                ", nruPath='" + nruPath + '\'' +
                ", nruID='" + nruID + '\'' +
                ", downloadState=" + downloadState +
                ", szTargetID='" + szTargetID + '\'' +
                ", szSourceID='" + szSourceID + '\'' +
                '}';
    }

    public String getAsrText() {
        return asrText;
    }

    public void setAsrText(String asrText) {
        this.asrText = asrText;
    }

    public boolean isAsrShow() {
        return isAsrShow;
    }

    public void setAsrShow(boolean asrShow) {
        isAsrShow = asrShow;
    }

    public boolean isAsrLoading() {
        return isAsrLoading;
    }

    public void setAsrLoading(boolean asrLoading) {
        isAsrLoading = asrLoading;
    }

    public Call getAsrCall() {
        return asrCall;
    }

    public void setAsrCall(Call asrCall) {
        this.asrCall = asrCall;
    }

    /**
     * Example: two messages stamped in the same second with msgID 7 and 9 reach the tie-break,
     * where Long.compare(7, 9) returns -1 and the message with 7 sorts first.
     */
    @Override
    public int compareTo(ChatMsgEntity o) {
        // The pattern must match the stored date text. How getMilliseconds treats a null or
        // unparsable date is up to BVTimeUtils; if it returns the same value for both sides, the
        // msgID tie-break decides.
        long thisTime = BVTimeUtils.getMilliseconds(date, "yyyy-MM-dd HH:mm:ss");
        long otherTime = BVTimeUtils.getMilliseconds(o.getDate(), "yyyy-MM-dd HH:mm:ss");
        // Equal times cover any two messages within the same second, because the pattern carries
        // no milliseconds.
        if (thisTime == otherTime) {
            return Long.compare(msgID, o.getMsgID());
        } else {
            // Long.compare avoids the overflow that subtracting two long times and casting the
            // result to int could cause.
            return Long.compare(thisTime, otherTime);
        }
    }
}
