/*
 * Keeps the local face registry, made of the database behind FaceDBTools and the in-memory
 * FaceServer.faceRegisterInfoList, in step with the server. updateFaceInfo first pulls feature
 * records whose KeyID is above the highest local ServerIndex. It then collects every server KeyID
 * page by page and, only if that count matches the server's reported total, deletes local rows
 * whose ServerIndex is gone and reloads the memory list from the database. deleteFaceInfo and
 * changeFaceInfo apply one WebSocket message to both stores. Each postJson call returns its result
 * string directly, so these methods block the calling thread until the server answers.
 */
package com.mivibex.libbvface;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.libbvface.entity.FaceRegisterInfo;
import com.mivibex.libbvface.entity.PostFeaturesInfoEntity;
import com.mivibex.libbvface.entity.PostFeaturesInfoResultEntity;
import com.mivibex.libbvface.entity.PostQueryKeyIDsResultEntity;
import com.mivibex.libbvface.entity.WebSocketMsgFaceLibEntity;
import com.mivibex.libbvface.sqlite.FaceDBHelper;
import com.mivibex.libbvface.sqlite.FaceDBTools;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.libbvface.util.FaceServer;

import java.util.ArrayList;

/**
 * 更新人脸信息的帮助类
 */

public class FaceSettingHelper {
    private final String TAG = "Face";
    private Context context;
    private Gson gson;
    private FaceDBHelper dbHelper;
    private static FaceSettingHelper faceSettingHelper;

    /**
     * Gathers KeyIDs across pages during one updateFaceInfo run; the last element sets where the
     * next page starts.
     */
    private ArrayList<Integer> keyIds = new ArrayList<>();
    /**
     * -1 means the server total is not yet known; it is taken from the first non-empty page only.
     */
    private int totalCount = -1;

    public FaceSettingHelper(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.dbHelper = FaceDBHelper.getInstance(context);
    }

    /**
     * Lazily creates the shared instance; the context from the first call is kept for the database
     * helper and toasts.
     */
    public static FaceSettingHelper getInstance(Context context) {
        //创建单例
        if (faceSettingHelper == null) {
            faceSettingHelper = new FaceSettingHelper(context);
        }
        return faceSettingHelper;
    }

    public void updateFaceInfo() {
        // The incremental download runs first, so newly added faces are already in the database
        // before deleted ones are pruned.
        downloadServerFaceInfo(10);
        keyIds.clear();
        // Resetting both values before collecting keeps KeyIDs and the total from an earlier run
        // from counting toward this one.
        totalCount = -1;
        downloadServerFaceKeyID(100);

        if (keyIds != null && keyIds.size() > 0) {
            // A partial list would wrongly delete faces; for example, if Count is 250 but the
            // pages returned 240 keys, the run only shows a toast and deletes nothing.
            if (keyIds.size() != totalCount) {
                Log.e(TAG, "Face get keyIDs Error. keyIds.size = " + keyIds.size() + " , totalCount = " + totalCount);
                ToastUtils.showToast(context, "Auto update face info error.");
            } else {

                FaceDBTools tools = new FaceDBTools(dbHelper);
                ArrayList<FaceRegisterInfo> dbList = tools.getAllRegisterData();
                for (FaceRegisterInfo item : dbList) {
                    // getServerIndex is boxed to match the Integer list, so this compares values;
                    // each check scans the whole list.
                    if (!keyIds.contains(item.getServerIndex())) {
                        Log.w(TAG, "Face keyID(serverIndex) not exist. Delete = " + item.getServerIndex());
                        tools.deleteFromServerKeyID(item.getServerIndex());
                    }
                }

                // The memory list is rebuilt from the database after pruning, so it drops the same
                // entries that were deleted.
                FaceServer.faceRegisterInfoList.clear();
                FaceServer.faceRegisterInfoList.addAll(tools.getAllRegisterData());
                tools.close();
            }
        }
    }

    /**
     * Paging is done by StartKeyID while Page stays 0: with pageSize 100 and a first page ending
     * at KeyID 100, the recursive call asks from 101. Recursion stops at the first empty or
     * missing page, so the call depth equals the number of pages.
     */
    private void downloadServerFaceKeyID(int pageSize) {
        int startID = 0;
        if (keyIds != null && keyIds.size() > 0) {
            startID = keyIds.get(keyIds.size() - 1) + 1;
        }

        PostFeaturesInfoEntity postParams = new PostFeaturesInfoEntity();
        postParams.Page = 0;
        postParams.PageSize = pageSize;
        PostFeaturesInfoEntity.PostFeaturesInfoFilter filter = postParams.new PostFeaturesInfoFilter();
        filter.StartKeyID = startID;
        postParams.Filter = filter;

        String request = gson.toJson(postParams);
        Log.i(TAG, "DownloadServerFaceKeyID request:" + request);
        String result = FaceHttpUtils.postJson(FaceHttpUtils.POST_DOWNLOAD_SERVER_REGISTER_FACE_KEY_ID_LIST_URL, request);
        Log.i(TAG, "Face keyId result:" + result);

        PostQueryKeyIDsResultEntity resultEntity = gson.fromJson(result, PostQueryKeyIDsResultEntity.class);
        if (resultEntity != null && resultEntity.response != null && resultEntity.response.KeyIdList != null
                && !resultEntity.response.KeyIdList.isEmpty()) {
            if (totalCount == -1) {
                totalCount = resultEntity.response.Count;
                Log.i(TAG, "Face totalCount = " + totalCount);
            }
            // The next call's start key comes from the last key added here, which relies on each
            // page ending with its largest KeyID.
            keyIds.addAll(resultEntity.response.KeyIdList);

            // 继续请求下一页
            downloadServerFaceKeyID(pageSize);
        }
    }

    /**
     * Starts after the highest local ServerIndex: with a local maximum of 57 the first request
     * asks from 58, and if that page ends at KeyID 67 the next asks from 68. The loop ends on the
     * first empty or unparsable page.
     */
    public void downloadServerFaceInfo(int pageSize) {
        FaceDBTools tools = new FaceDBTools(dbHelper);
        try {
            int startID = 0;
            //1.请求,获取特征值
            boolean LOOP = true;
            ArrayList<FaceRegisterInfo> tempList = tools.getAllRegisterDataOrderBy("ServerIndex desc");
            if (tempList != null && tempList.size() > 0) {
                startID = tempList.get(0).getServerIndex() + 1;
            }
            while (LOOP) {
                PostFeaturesInfoEntity postParams = new PostFeaturesInfoEntity();
                postParams.Page = 0;
                postParams.PageSize = pageSize;
                PostFeaturesInfoEntity.PostFeaturesInfoFilter filter = postParams.new PostFeaturesInfoFilter();
                filter.StartKeyID = startID;
                postParams.Filter = filter;

                String request = gson.toJson(postParams);
                Log.i(TAG, "DownloadServerFaceInfo request:" + request);
                String result = FaceHttpUtils.postJson(FaceHttpUtils.POST_DOWNLOAD_SERVER_REGISTER_FACE_LIST_URL, request);
                Log.i(TAG, "DownloadServerFaceInfo result:" + result);

                PostFeaturesInfoResultEntity resultEntity = gson.fromJson(result, PostFeaturesInfoResultEntity.class);
                if (resultEntity != null && resultEntity.response != null && resultEntity.response.FeatureList != null && !resultEntity.response.FeatureList.isEmpty()) {
                    for (PostFeaturesInfoResultEntity.PostFeaturesInfoResultFeatureList item : resultEntity.response.FeatureList) { // 遍历返回的特征值
                        // Features arrive as Base64 text and are stored as the decoded raw bytes.
                        byte[] image = Base64.decode(item.Feature, Base64.DEFAULT);

                        Log.i(TAG, "DownloadServerFaceInfo Add Face:" + item.PersonInfo.Name);
                        FaceRegisterInfo info = new FaceRegisterInfo();
                        info.setName(item.PersonInfo.Name);
                        info.setFeatureData(image);
                        info.setMD5("Unknown");
                        // The server ImageID is kept in the file path field, which deleteFaceInfo
                        // later matches against.
                        info.setFilePath(item.ImageID);
                        info.setGenderCode(item.PersonInfo.GenderCode);
                        info.setIDType(item.PersonInfo.IDType);
                        info.setIDNumber(item.PersonInfo.IDNumber);
                        info.setServerIndex(item.KeyID);
                        info.setLabelNameList(item.LabelNameList);
                        info.setPersonID(item.PersonID);
                        tools.insert(info); // 插入本地数据库
                        // Each record goes to both the database and the memory list, so the two
                        // stay in step without a reload.
                        FaceServer.faceRegisterInfoList.add(info);
                        startID = item.KeyID + 1;
                    }
                } else {
                    LOOP = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.toString());
        }
        tools.close();
    }

    /**
     * The database row is removed by PersonID and ImageID, then only the first memory entry
     * matching both is removed.
     */
    public void deleteFaceInfo(String message) {
        WebSocketMsgFaceLibEntity messageEntity = gson.fromJson(message, WebSocketMsgFaceLibEntity.class);
        if (messageEntity != null && messageEntity.payload != null) {
            String personID = messageEntity.payload.PersonID;
            String imageID = messageEntity.payload.ImageID;
            FaceDBTools tools = new FaceDBTools(dbHelper);
            tools.deleteFromPersonID(personID, imageID);
            tools.close();

            Log.i(TAG, "deleteFaceInfo personID = " + personID + " , imageID = " + imageID);
            for (int i = 0; i < FaceServer.faceRegisterInfoList.size(); i++) {
                if (FaceServer.faceRegisterInfoList.get(i).getPersonID().equals(personID) && FaceServer.faceRegisterInfoList.get(i).getFilePath().equals(imageID)) {
                    FaceServer.faceRegisterInfoList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Feature data and image are not touched. Only name, ID, gender and labels change, and every
     * in-memory entry with this PersonID is updated.
     */
    public void changeFaceInfo(String message) {
        WebSocketMsgFaceLibEntity messageEntity = gson.fromJson(message, WebSocketMsgFaceLibEntity.class);
        if (messageEntity != null && messageEntity.payload != null) {
            // Only the editable person fields are filled, and updateFromPersonID applies them to
            // the rows stored under this PersonID.
            FaceRegisterInfo info = new FaceRegisterInfo();
            info.setName(messageEntity.payload.Name);
            info.setIDType(messageEntity.payload.IDType);
            info.setIDNumber(messageEntity.payload.IDNumber);
            info.setGenderCode(messageEntity.payload.GenderCode);
            info.setLabelNameList(messageEntity.payload.LabelNameList);
            info.setPersonID(messageEntity.payload.PersonID);

            FaceDBTools tools = new FaceDBTools(dbHelper);
            tools.updateFromPersonID(info);
            tools.close();

            // The loop has no break, because several entries, one per image, can share a PersonID.
            for (int i = 0; i < FaceServer.faceRegisterInfoList.size(); i++) {
                if (FaceServer.faceRegisterInfoList.get(i).getPersonID().equals(info.getPersonID())) {
                    FaceServer.faceRegisterInfoList.get(i).setName(info.getName());
                    FaceServer.faceRegisterInfoList.get(i).setIDType(info.getIDType());
                    FaceServer.faceRegisterInfoList.get(i).setIDNumber(info.getIDNumber());
                    FaceServer.faceRegisterInfoList.get(i).setGenderCode(info.getGenderCode());
                    FaceServer.faceRegisterInfoList.get(i).setLabelNameList(info.getLabelNameList());
                }
            }
        }
    }
}
