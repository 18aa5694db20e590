/*
 * Holds one transfer's state: the token returned when it was opened, the parameters it started
 * with, and the latest progress info received for it.
 */
package com.mivibex.sync;

import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_File_TransferParam;

public class FileTransfer2Entity {
    /**
     * Stays 0 until a start sets it. FileSync2 treats a negative value as a transfer that never
     * opened.
     */
    private int token;
    private BVCU_File_TransferParam transferParam;
    private BVCU_File_TransferInfos transferInfos;

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public BVCU_File_TransferParam getTransferParam() {
        return transferParam;
    }

    public void setTransferParam(BVCU_File_TransferParam transferParam) {
        this.transferParam = transferParam;
    }

    public BVCU_File_TransferInfos getTransferInfos() {
        return transferInfos;
    }

    public void setTransferInfos(BVCU_File_TransferInfos transferInfos) {
        this.transferInfos = transferInfos;
    }
}
