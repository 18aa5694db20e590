package com.mivibex.common;

import android.content.Context;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_Search_FileFilter;
import com.mivibex.adapter.BVCU_Search_FileInfo;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Sends the platform queries (device list, device search, file search, device info) and keeps
 * the managers that collect their paged replies, so a reply can be routed by its token.
 */
public class CmdManager {
    /**
     * Replies kept routable at once; older queries are dropped first.
     */
    private static final int MAX_PENDING = 8;

    /**
     * Receives the finished device list of QueryPUListByParam or QueryPU.
     */
    public interface IQueryResponse {
        void onPUListResponse(List<BVCU_PUChannelInfo> puList, int online, int position, int total, int errorCode);
    }

    /**
     * Receives each page of a file search sent with quaryFileInfo.
     */
    public interface OnQueryFileInfoResponseListener {
        void onFileInfoResponse(ArrayList<BVCU_Search_FileInfo> fileInfos, int count, int totalCount, int errorCode);
    }

    private final MCUApplication mcu;
    private final LinkedList<PUListManager> puListManagers = new LinkedList<>();
    private final LinkedList<SearchFileInfoManager> searchFileInfoManagers = new LinkedList<>();
    private OnQueryFileInfoResponseListener fileInfoResponseListener;

    public CmdManager(Context context) {
        mcu = (MCUApplication) context.getApplicationContext();
    }

    /**
     * Queries count devices (0 for all) from position; online as in the PU list filter. Returns
     * the token of the first page.
     */
    public int QueryPUListByParam(int online, int position, int count, IQueryResponse response) {
        PUListManager manager = new PUListManager();
        addPUListManager(manager);
        return manager.QueryPUList(mcu, online, position, count, response);
    }

    /**
     * Searches devices by ID or name.
     */
    public int QueryPU(String idOrName, IQueryResponse response) {
        PUListManager manager = new PUListManager();
        addPUListManager(manager);
        return manager.SearchPU(mcu, idOrName, response);
    }

    private synchronized void addPUListManager(PUListManager manager) {
        puListManagers.addFirst(manager);
        while (puListManagers.size() > MAX_PENDING) {
            puListManagers.removeLast();
        }
    }

    /**
     * The device-list manager whose last page went out with this token, or null.
     */
    public synchronized PUListManager getPUListMgr(int token) {
        for (PUListManager manager : puListManagers) {
            if (manager.match(token)) {
                return manager;
            }
        }
        return null;
    }

    /**
     * Searches files on a device channel, or on the platform recorder when targetID is empty.
     * Pages arrive at the listener set with setOnQueryFileInfoResponseListener.
     */
    public synchronized int quaryFileInfo(String targetID, int targetIndex, int position, int count, BVCU_Search_FileFilter filter) {
        SearchFileInfoManager manager = new SearchFileInfoManager(mcu);
        searchFileInfoManagers.addFirst(manager);
        while (searchFileInfoManagers.size() > MAX_PENDING) {
            searchFileInfoManagers.removeLast();
        }
        return manager.sendQueryFileList(targetID, targetIndex, position, count, filter);
    }

    public synchronized SearchFileInfoManager getSearchFileInfoMgr(int token) {
        for (SearchFileInfoManager manager : searchFileInfoManagers) {
            if (manager.match(token)) {
                return manager;
            }
        }
        return null;
    }

    public void setOnQueryFileInfoResponseListener(OnQueryFileInfoResponseListener listener) {
        this.fileInfoResponseListener = listener;
    }

    public OnQueryFileInfoResponseListener getFileInfoResponseListener() {
        return fileInfoResponseListener;
    }

    /**
     * Asks a device for its device information. The reply is stored with setDeviceInfo and
     * announced by the "deviceinfo-result" broadcast.
     */
    public static int QueryDeviceInfo(MCUApplication mcu, String deviceID) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_DEVICEINFO;
        cmd.szTargetID = deviceID;
        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.iDataCount = 0;
        return mcu.getConnection().sendCmd(cmd);
    }

    public int QueryDeviceInfo(String deviceID) {
        return QueryDeviceInfo(mcu, deviceID);
    }
}
