/*
 * Sends paged file-search queries to a target and passes the replies to the file info listener
 * held by the command manager. Only the token of the latest query is kept, so match recognises
 * replies to that query alone. processPUListResponse reuses a single list, which it clears and
 * refills on each reply.
 */
package com.mivibex.common;

import android.content.Context;
import android.text.TextUtils;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_SearchInfo;
import com.mivibex.adapter.BVCU_Search_FileFilter;
import com.mivibex.adapter.BVCU_Search_FileInfo;
import com.mivibex.adapter.BVCU_Search_Request;
import com.mivibex.adapter.BVCU_Search_Response;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;

public class SearchFileInfoManager {
    /**
     * Starts at -1 until the first query; each new query overwrites it.
     */
    private int iToken = -1;
    private MCUApplication mcu;
    private ArrayList<BVCU_Search_FileInfo> fileInfos = new ArrayList<>();

    public SearchFileInfoManager(Context context){
        mcu = ((MCUApplication) context.getApplicationContext());
    }

    /**
     * Builds a query-by-index search starting at iPostition for iCount records and returns the
     * token from sendCmd. A null or empty target falls back to "NRU_" with index 0, ignoring
     * iTargetIndex.
     */
    public int sendQueryFileList(String szTargetID, int iTargetIndex,int iPostition, int iCount, BVCU_Search_FileFilter stFileFilter) {
        BVCU_Command command = new BVCU_Command();
        command.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_SEARCH_LIST;
        command.szTargetID = szTargetID;
        if (szTargetID == null || szTargetID.equals("")) {
            command.szTargetID = "NRU_";
            command.iTargetIndex = 0;
        } else {
            command.iTargetIndex = iTargetIndex;
        }
        BVCU_Search_Request request = new BVCU_Search_Request();
        request.stSearchInfo = new BVCU_SearchInfo();
        request.stSearchInfo.iPostition = iPostition;//记录开始位置，开始为0
        request.stSearchInfo.iType = 1;//1 表示按记录下标查询
        request.stSearchInfo.iCount = iCount;
        request.stFileFilter = stFileFilter;

        command.stMsgContent = new BVCU_CmdMsgContent();
        command.stMsgContent.pData = request;
        command.stMsgContent.iDataCount = 1;
        iToken = mcu.getConnection().sendCmd(command);
        return iToken;
    }

    /**
     * Compare the token of an incoming reply with the most recent query before calling
     * processPUListResponse.
     */
    public boolean match(int token) {
        return this.iToken == token;
    }

    /**
     * Does nothing when no listener is set. A null response with error 0 also delivers nothing. On
     * success, records with an empty source ID take the reply's source ID.
     */
    public void processPUListResponse(String szSourceID, int iSourceIndex, BVCU_Search_Response pRes, int iError) {
        if (mcu.getmCmdManager().getFileInfoResponseListener() != null) {
            // The same list object is handed out on each reply, so a listener keeping it will see
            // its contents replaced by the next one.
            fileInfos.clear();
            if (pRes != null) {
                for (BVCU_Search_FileInfo info : pRes.pFileInfo) {
                    if (TextUtils.isEmpty(info.szSourceID)) {
                        info.szSourceID = szSourceID;
                    }
                    fileInfos.add(info);
                }
                mcu.getmCmdManager().getFileInfoResponseListener().onFileInfoResponse(fileInfos, pRes.stSearchInfo.iCount, pRes.stSearchInfo.iTotalCount,iError);
            } else if (iError != 0) {
                // On an error with no response body, the listener gets an empty list and counts of
                // 0.
                fileInfos.clear();
                mcu.getmCmdManager().getFileInfoResponseListener().onFileInfoResponse(fileInfos, 0, 0,iError);
            }
        }
    }
}
