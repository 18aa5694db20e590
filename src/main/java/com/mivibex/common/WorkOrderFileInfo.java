/*
 * Plain record of one work-order file's fields with public access and no behaviour; status is a
 * nullable Integer.
 */
package com.mivibex.common;

public class WorkOrderFileInfo {

    public String serverIP;
    public String workOrderUid;
    public String filePath;
    public String fileSipUid;
    public String szDesc;
    public Integer status;
    public String workOrderType;
}
