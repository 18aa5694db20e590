/*
 * Mutable parameter holder for one work-order action, carrying the work-order and job identifiers,
 * an associate type, a file-suffix name, and flags for associating a file and for saving or
 * auto-adding log content. It has no logic beyond plain getters and setters.
 */
package com.mivibex.common;

public class WorkOrderParam {
    private String workOrderUid;
    private String jobUid;
    /**
     * Explicitly 0, which is also the int default, and no other value is chosen anywhere in this
     * class.
     */
    private int associateType = 0;
    /**
     * Like the other boolean flags this starts false until its setter runs, while every String
     * field starts null.
     */
    private boolean associateFile;
    private boolean saveLogContent;
    private String logContent;

    private boolean autoAddLog;

    private String associateFileSuffixName;

    public boolean isAssociateFile() {
        return associateFile;
    }

    public void setAssociateFile(boolean associateFile) {
        this.associateFile = associateFile;
    }

    public boolean isSaveLogContent() {
        return saveLogContent;
    }

    public void setSaveLogContent(boolean saveLogContent) {
        this.saveLogContent = saveLogContent;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public boolean isAutoAddLog() {
        return autoAddLog;
    }

    public void setAutoAddLog(boolean autoAddLog) {
        this.autoAddLog = autoAddLog;
    }

    public String getWorkOrderUid() {
        return workOrderUid;
    }

    public void setWorkOrderUid(String workOrderUid) {
        this.workOrderUid = workOrderUid;
    }

    public String getJobUid() {
        return jobUid;
    }

    public void setJobUid(String jobUid) {
        this.jobUid = jobUid;
    }

    public int getAssociateType() {
        return associateType;
    }

    public void setAssociateType(int associateType) {
        this.associateType = associateType;
    }

    public String getAssociateFileSuffixName() {
        return associateFileSuffixName;
    }

    public void setAssociateFileSuffixName(String associateFileSuffixName) {
        this.associateFileSuffixName = associateFileSuffixName;
    }
}
