/*
 * Fetches the device (PU) list from the server in pages of at most 128 records. A query or search
 * resets state and sends the first page. Each matching response is appended to mPuList, and the
 * next page is requested until the wanted count, or the server total, is reached. Then the whole
 * list goes to the callback in one call. Only the token of the latest sent request is accepted, so
 * one instance tracks a single query at a time.
 */
package com.mivibex.common;

import android.content.Context;
import android.util.Log;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_SearchInfo;
import com.mivibex.adapter.BVCU_Search_PUListFilter;
import com.mivibex.adapter.BVCU_Search_Request;
import com.mivibex.adapter.BVCU_Search_Response;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

public class PUListManager {
    private MCUApplication mMCU; // 全局变量
    private CmdManager.IQueryResponse mIQueryRsp; // 回调函数

    private int mToken;     // 命令Token值，用于区分多条命令
    private int mCount;     // 请求记录数量
    private int mPosition;  // 设备信息在列表中的位置，0开始
    private int mOnline;    // 在线状态
    private String mIDorName;   // 设备ID或名称
    private int mRequestCount;  // 当前请求记录数，<=128
    private int mRecvCount;     // 已经查询到的记录数

    private int mTotalCount;    // 设备总数，消息应答时返回
    private List<BVCU_PUChannelInfo> mPuList = new ArrayList<>(); // 查询到的设备列表

    // 清除PUList查询的状态
    private void clearStatus() {
        mIDorName = null;
        mRequestCount = 0;
        mRecvCount = 0;
        mCount = 0;
        mPosition = 0;
        mToken = 0;
        mPuList.clear();
    }

    // 发送消息，请求PUList
    private int sendQueryPUList() {
        // Every call overwrites mToken, so responses to earlier pages no longer match.
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_SEARCH_LIST;

        BVCU_Search_Request req = new BVCU_Search_Request();
        req.stSearchInfo = new BVCU_SearchInfo();
        req.stSearchInfo.iPostition = mPosition;
        req.stSearchInfo.iType = 6;         // iType为6，表示搜索设备列表
        req.stSearchInfo.iCount = mRequestCount;

        req.stPUListFilter = new BVCU_Search_PUListFilter();
        req.stPUListFilter.iOnlineStatus = mOnline;
        req.stPUListFilter.szIDOrName = mIDorName;

        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = req;
        cmd.stMsgContent.iDataCount = 1;

        mToken = mMCU.getConnection().sendCmd(cmd);
        Log.d("searchList","mToken="+mToken);
        return mToken;
    }

    // 请求查询PUList，每次请求数量最大128
    /*
    count <= 128, 按count数量一次获取，>128,分多次获取，每次最大记录数128
     */
    public int QueryPUList(
            Context context,
            int online,
            int position,
            int count,
            CmdManager.IQueryResponse rspCallback) {

        clearStatus();
        mOnline = online;
        // 保存返回结果回调函数
        mIQueryRsp = rspCallback;
        mMCU = (MCUApplication) context.getApplicationContext();
        mPosition = position;
        mCount = count;

        // A count of zero, a negative count, or one over 128 all make the first page 128 records
        // long.
        if (mCount > 0 && mCount <= 128) {
            mRequestCount = mCount;
        } else {
            mRequestCount = 128;
        }

        return sendQueryPUList();
    }

    // 按设备ID或名称搜索PU，每次请求数量最大128
    public int SearchPU(
            Context context,
            String name,
            CmdManager.IQueryResponse rspCallback) {

        clearStatus();
        mOnline = 0;
        // 保存返回结果回调函数
        mIQueryRsp = rspCallback;
        mMCU = (MCUApplication) context.getApplicationContext();
        mPosition = 0; // 从头开始查
        mCount = 0;    // 0表示不使用此字段
        mIDorName = name;
        // mCount is always 0 here, so a search always asks for 128 records first.
        if (mCount > 0 && mCount <= 128) {
            mRequestCount = mCount;
        } else {
            mRequestCount = 128;
        }

        return sendQueryPUList();
    }

    // PUList查询结果应答处理
    public int processPUListResponse(int token, BVCU_Search_Response rsp, int errorno) {

        // The -1 return lets the caller pass the response to another handler.
        if (mToken != token) {
            return -1; // 不是查询PUList的应答，不能处理
        }

        // errno为错误码，errno不为0表示处理失败，直接通知用户返回失败结果
        // 当mIQueryRsp回调函数不为null时，可以直接回调函数返回错误码
        if (errorno != 0 && mIQueryRsp != null) {
            mIQueryRsp.onPUListResponse(null, mOnline, 0, 0, errorno);
            return 0;
        }

        mTotalCount = rsp.stSearchInfo.iTotalCount;
        if (mCount == 0) { // 如果没指定查询记录数，那么查询全部记录
            // With no count set, the target becomes the server's total from the first response.
            mCount = rsp.stSearchInfo.iTotalCount;
        }

        mRecvCount += rsp.iCount;
        for (int i = 0; i < rsp.iCount; i++) {
            mPuList.add(rsp.pPUList[i]);
        }
        Log.d("searchList","mCount="+mCount+",mRecvCount= "+mRecvCount);
        // mPosition and mRecvCount both grow by iCount, so mPosition - mRecvCount stays equal to
        // the starting position.
        mPosition += rsp.iCount;
        int count = mCount;
        // The target is capped at what lies past the start position. Example: start 0, count 300,
        // total 250. After the first page of 128 the target becomes 250 and 122 more are
        // requested. After that page 250 have arrived and the callback fires with start position
        // 0.
        if (mTotalCount - (mPosition - mRecvCount) < count) {
            count = mTotalCount - (mPosition - mRecvCount);
        }

        // 数量未达到用户设定，继续请求剩余数据
        if (mRecvCount < count) {
            if (count - mRecvCount <= 128) { // 最大一次128条
                mRequestCount = count - mRecvCount;
            } else {
                mRequestCount = 128;
            }
            sendQueryPUList();
        } else if (mIQueryRsp != null) { // 回调函数不为null时，直接回调返回数据
            Log.d("searchList","mTotalCount="+mTotalCount+",mCount="+mCount+",mRecvCount= "+mRecvCount+",mPosition-mRecvCount="+(mPosition-mRecvCount));
            mIQueryRsp.onPUListResponse(
                    mPuList,
                    mOnline,
                    mPosition - mRecvCount, // 第一个记录的position
                    mTotalCount,
                    errorno
            );
        }

        return 0;
    }


    /**
     * True only for the token of the most recently sent page request.
     */
    public boolean match(int token) {
        return mToken == token;
    }
}
