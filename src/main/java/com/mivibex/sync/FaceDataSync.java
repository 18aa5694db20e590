/*
 * Keeps the local face and vehicle registers in step with a server by replaying a change log one
 * page at a time. A background EventBus event of type 2301 either reloads the vehicle list from
 * the local database (new interface) or runs action(). On the first run action() fetches the
 * server's latest sync key and downloads everything; on later runs it posts the last applied key
 * plus one and applies each returned add, delete or update to SQLite and to the shared in-memory
 * lists in FaceServer, VideoPreviewFaceCarHelper and DrawHelper. The last applied key is held both
 * in iSyncKeyID and in the setting mcp.face.sync.last.id, which event 2302 clears. init() must run
 * before any event arrives, because the handlers use the objects it creates.
 */
package com.mivibex.sync;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.carlicenseplate.CarLicensePlateSettingHelper;
import com.mivibex.carlicenseplate.CarRegisterInfo;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.entity.FaceDataLastSyncIDEntity;
import com.mivibex.entity.FaceDataSyncResultEntity;
import com.mivibex.entity.PostFaceDataSyncEntity;
import com.mivibex.libbvface.FaceSettingHelper;
import com.mivibex.libbvface.entity.CarRegisterInfoV2;
import com.mivibex.libbvface.entity.FaceRegisterInfo;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.sqlite.FaceDBHelper;
import com.mivibex.libbvface.sqlite.FaceDBTools;
import com.mivibex.libbvface.util.DrawHelper;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.libbvface.util.FaceServer;
import com.mivibex.mcu.VideoPreviewFaceCarHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.CarLicensePlateDBTools;
import com.mivibex.sqlite.MCUDBHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人脸/车辆数据增量同步
 */
public class FaceDataSync {

    private final String TAG = FaceDataSync.class.getSimpleName();
    /**
     * Single shared instance, created on first use by getInstance.
     */
    private static FaceDataSync faceDataSync;
    /**
     * Sent as PageSize in every incremental request, so one call to action() applies at most this
     * many changes before it decides whether to fetch another page.
     */
    private int iPageSize = 300; //每页记录数
    private Gson gson;
    /**
     * Highest sync key already applied; -1 means none, which makes action() do a full download
     * instead of an incremental page.
     */
    private int iSyncKeyID;
    private SharedTools sharedTools;
    private FaceDBHelper faceDBHelper;
    private MCUDBHelper mcuDBHelper;
    private Context mContext;
    private MCUApplication mcu;
    private MPUApplication mpu;
    /**
     * Set to false only while the full download runs, so a second 2301 event arriving meanwhile
     * returns at once instead of starting another download.
     */
    private boolean firstProcessOk = true;


    /**
     * Registration happens here, before init(), so an event delivered between construction and
     * init() would find gson and sharedTools still null. The context's application context must be
     * an MCUApplication, otherwise the cast throws ClassCastException.
     */
    private FaceDataSync(Context context) {
        this.mContext = context.getApplicationContext();
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.mpu = this.mcu.getMPUApplication();
        EventBus.getDefault().register(this);
    }

    /**
     * The first caller's context is the one kept; contexts passed on later calls are ignored.
     */
    public static FaceDataSync getInstance(Context context) {
        if (faceDataSync == null)
            faceDataSync = new FaceDataSync(context);
        return faceDataSync;
    }


    /**
     * The saved sync key defaults to -1 when nothing was stored. iSyncKeyID only picks up a value
     * changed in the setting (for example by event 2302) when this method runs again.
     */
    public void init() {
        gson = new Gson();
        sharedTools =  new SharedTools(mContext);
        faceDBHelper = FaceDBHelper.getInstance(mContext);
        mcuDBHelper = new MCUDBHelper(mContext);
        iSyncKeyID = sharedTools.getShareInt("mcp.face.sync.last.id", -1);
    }

    /**
     * Stops event delivery, but the static instance stays in place, so getInstance returns this
     * same unregistered object afterwards.
     */
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }




    /**
     * BACKGROUND mode delivers off the main thread (or on the posting thread when that is already
     * a background thread), which lets action() make its blocking HTTP calls here.
     */
    @Subscribe(threadMode= ThreadMode.BACKGROUND)
    public void onMessageEvent(EventBusMessage message) {
        switch (message.getMessageType()) {
            case 2301:
                //注意，人脸数据同步基于全部重新获取以后再执行增量更新！！！！！
                if (this.mpu.getMpuShareDate().isUseNewFaceInterface()) {
                    // The new-interface path makes no network call; it only refreshes the
                    // in-memory vehicle list from the local database.
                    this.action2();
                }else {
                    action();
                }
                break;
            case 2302:
                // Only the stored key is reset; iSyncKeyID in memory keeps its value, so the next
                // 2301 still syncs incrementally unless init() reloads the setting first.
                sharedTools.setShareInt("mcp.face.sync.last.id", -1);
                break;
        }
    }

    /**
     * Replaces the contents of the shared list rather than the list object, so any code already
     * holding that list reference sees the new data.
     */
    private void action2() {
        //查询在本地中的全部车牌数据
        List<CarRegisterInfoV2> carRegisterInfos = FaceDBAdapter.getInstance(mContext).getCarRegisterInfos();
        VideoPreviewFaceCarHelper.carRegisterInfoV2List.clear();
        VideoPreviewFaceCarHelper.carRegisterInfoV2List.addAll(carRegisterInfos);
    }


    /**
     * Returns -1 when skipped, after a full download, on a server error or on an empty page, and 0
     * once a page has been applied.
     */
    private int action() {
        if (!firstProcessOk) return -1; //上次没运行结束，等待下一次调用

        // Full-download branch: the local tables are filled from scratch and the key recorded, so
        // later runs only need the changes after it.
        if (iSyncKeyID == -1) {
            //在重新启动程序以后，查询服务器最新的KeyID，从最新的KeyID获取数据同步
            firstProcessOk = false;
            Log.w(TAG, "iSyncKeyID is default. Auto download all. No sync.");
            //获取最新的KeyID
            String post_server_data_sync_get_last_sync_id = FaceHttpUtils.get(FaceHttpUtils.POST_SERVER_DATA_SYNC_GET_LAST_SYNC_ID);
            FaceDataLastSyncIDEntity faceDataLastSyncIDEntity = gson.fromJson(post_server_data_sync_get_last_sync_id, FaceDataLastSyncIDEntity.class);
            // If this request fails, iSyncKeyID stays -1 and is saved back as -1, so the next 2301
            // event repeats the full download.
            if (faceDataLastSyncIDEntity.code == 1024) { //0x0400: 执行成功
                iSyncKeyID = faceDataLastSyncIDEntity.response;
                Log.i(TAG, "Http Get last sync id = " + iSyncKeyID);
            } else {
                Log.e(TAG, "Http Get last sync id error = " + faceDataLastSyncIDEntity.msg);
            }
            //自动直接全部下载重新更新，服务器最新KeyID
            FaceSettingHelper.getInstance(this.mContext).downloadServerFaceInfo(300);
            CarLicensePlateSettingHelper.getInstance(this.mContext).downloadServerCarInfo(3000);
            // The key was fetched before the downloads, so changes made while they ran are fetched
            // again next time; the add cases skip records whose KeyID already exists, which keeps
            // that replay from duplicating rows.
            sharedTools.setShareInt("mcp.face.sync.last.id", iSyncKeyID);
            firstProcessOk = true;
            Log.i(TAG, "Auto download all is Done..");
            // Returns -1 even when the download succeeded, so callers cannot tell this case from a
            // failure by the return value.
            return -1;
        }

        Log.d(TAG, "action StartKeyId = " + (iSyncKeyID + 1));
        PostFaceDataSyncEntity postFaceDataSyncEntity = new PostFaceDataSyncEntity();
        // Asks for changes after the last applied one; for example, a saved key of 41 requests
        // from 42 with a page size of 300.
        postFaceDataSyncEntity.StartKeyId = iSyncKeyID + 1;
        postFaceDataSyncEntity.PageSize = iPageSize;
        String jsonParam = gson.toJson(postFaceDataSyncEntity);
        String postJson = FaceHttpUtils.postJson(FaceHttpUtils.POST_SERVER_DATA_SYNC_GET_DATA, jsonParam);
        FaceDataSyncResultEntity faceDataSyncResultEntity = gson.fromJson(postJson, FaceDataSyncResultEntity.class);
        // On an error the key is left as it was, so the same page is requested again on the next
        // event.
        if (faceDataSyncResultEntity.code != 0x0400) {
            Log.w(TAG, "Face/Car Data Sync error = " + faceDataSyncResultEntity.code + " , " + faceDataSyncResultEntity.msg);
            return -1;
        }
        if (faceDataSyncResultEntity.response != null) {
            ArrayList<FaceDataSyncResultEntity.DataList> dataList = faceDataSyncResultEntity.response.DataList;
            if (dataList == null || dataList.size() <= 0) {
                Log.w(TAG, "Face/Car Data Sync dataList is null! No new data..");
                return -1;
            }
            // Both database helpers are opened once for the whole page and closed after the loop;
            // a continue skips an item but never these closes.
            FaceDBTools faceDBTools = new FaceDBTools(faceDBHelper);
            CarLicensePlateDBTools carLicensePlateDBTools = new CarLicensePlateDBTools(mcuDBHelper);
            for (int i = 0; i < dataList.size(); i++) {
                FaceDataSyncResultEntity.DataList data = dataList.get(i);
                Log.i(TAG, "SyncKeyId=" + data.SyncKeyId);
                FaceDataSyncResultEntity.Payload payload = data.payload;
                // An item that is skipped still counts as applied, because the new key is taken
                // from the last item of the page, whatever happened to it.
                if (payload == null) continue;
                // Method codes: 1 to 3 add, delete and update faces, 4 to 6 do the same for
                // vehicles; any other code is ignored.
                switch (data.method) {
                    case 1: //人脸新增
                        // Duplicate check by server KeyID, so a change replayed after a full
                        // download does not insert a second row.
                        FaceRegisterInfo registerData = faceDBTools.getRegisterDataForKeyID(payload.KeyID);
                        if (registerData != null) continue; //已有，跳过本次
                        FaceDataSyncResultEntity.PersonInfo personInfo = payload.PersonInfo;
                        if (personInfo == null) continue;
                        // The feature arrives Base64-encoded in the JSON and is stored as raw
                        // bytes in both SQLite and memory.
                        byte[] feature = Base64.decode(payload.Feature, Base64.DEFAULT); //Base64转为特征二进制
                        FaceRegisterInfo faceRegisterInfo = new FaceRegisterInfo();
                        faceRegisterInfo.setName(personInfo.Name); //姓名
                        faceRegisterInfo.setFeatureData(feature); //特征
                        faceRegisterInfo.setMD5("Unknown"); //不用此值保存
                        faceRegisterInfo.setFilePath(payload.ImageID); //特征文件ID
                        faceRegisterInfo.setGenderCode(personInfo.GenderCode);//性别
                        faceRegisterInfo.setIDType(personInfo.IDType);
                        faceRegisterInfo.setIDNumber(personInfo.IDNumber);
                        faceRegisterInfo.setServerIndex(payload.KeyID);
                        faceRegisterInfo.setLabelNameList(payload.LabelNameList);
                        faceRegisterInfo.setPersonID(personInfo.PersonID);
                        Log.i(TAG, "ADD face name = " + faceRegisterInfo.getName() + " , keyID = " + faceRegisterInfo.getServerIndex());
                        //写入SQLITE
                        faceDBTools.insert(faceRegisterInfo);
                        //写入到全局variable,注意是否要加LOCK
                        FaceServer.faceRegisterInfoList.add(faceRegisterInfo);
                        break;
                    case 2: //人脸删除
                        // The database rows are removed by server KeyID, but only the first
                        // matching entry in the in-memory list is removed because of the break
                        // below.
                        int deletePhotoKeyID = payload.KeyID;
                        int delete_count = faceDBTools.deleteFromServerKeyID(deletePhotoKeyID);
                        Log.i(TAG, "Delete face keyID = " + deletePhotoKeyID + " , count = " + delete_count);
                        //从全局variable删除,注意是否要加LOCK
                        for (int j = 0; j < FaceServer.faceRegisterInfoList.size(); j++) {
                            FaceRegisterInfo existData = FaceServer.faceRegisterInfoList.get(j);
                            if (existData.getServerIndex() == deletePhotoKeyID) {
                                FaceServer.faceRegisterInfoList.remove(j);
                                break;
                            }
                        }
                        break;
                    case 3: //人脸更新
                        //同步主表REGISTER_TABLE_NAME
                        FaceRegisterInfo faceRegisterInfoUpdate = new FaceRegisterInfo();
                        faceRegisterInfoUpdate.setName(payload.Name); //姓名
                        faceRegisterInfoUpdate.setIDType(payload.IDType);
                        faceRegisterInfoUpdate.setIDNumber(payload.IDNumber);
                        faceRegisterInfoUpdate.setGenderCode(payload.GenderCode);//性别
                        faceRegisterInfoUpdate.setLabelNameList(payload.LabelNameList);
                        faceRegisterInfoUpdate.setPersonID(payload.PersonID);
                        Log.i(TAG, "Update face = " + gson.toJson(faceRegisterInfoUpdate));
                        //写入SQLITE
                        faceDBTools.updateFromPersonID(faceRegisterInfoUpdate);
                        //写入到全局variable,注意是否要加LOCK
                        for (int j1 = 0; j1 < FaceServer.faceRegisterInfoList.size(); j1++) {
                            FaceRegisterInfo existData = FaceServer.faceRegisterInfoList.get(j1);
                            if (existData.getPersonID().equals(faceRegisterInfoUpdate.getPersonID())) {
                                existData.setName(faceRegisterInfoUpdate.getName());
                                existData.setIDType(faceRegisterInfoUpdate.getIDType());
                                existData.setIDNumber(faceRegisterInfoUpdate.getIDNumber());
                                existData.setGenderCode(faceRegisterInfoUpdate.getGenderCode());
                                existData.setLabelNameList(faceRegisterInfoUpdate.getLabelNameList());
                            }
                        }
                        break;
                    case 4: //车辆新增：需要判断当前的XXXKeyID数据是否存在，不存在方才能ADD
                        // Vehicles are matched by server KeyID, so an add for a KeyID already in
                        // the table is skipped.
                        ArrayList<CarRegisterInfo> lastCarReg = carLicensePlateDBTools.getAllRegisterDataForKeyID(payload.KeyID);
                        if (lastCarReg.size() > 0) continue; //存在，必须跳过本次
                        CarRegisterInfo carRegisterInfoAdd = new CarRegisterInfo();
                        carRegisterInfoAdd.setServerIndex(payload.KeyID);
                        carRegisterInfoAdd.setCarID(payload.CarID);
                        carRegisterInfoAdd.setPlateClass(payload.PlateClass);
                        carRegisterInfoAdd.setPlateColor(payload.PlateColor);
                        carRegisterInfoAdd.setPlateNo(payload.PlateNo);
                        carRegisterInfoAdd.setPlateDescribe(payload.PlateDescribe);
                        carRegisterInfoAdd.setVehicleClass(payload.VehicleClass);
                        carRegisterInfoAdd.setVehicleBrand(payload.VehicleBrand);
                        carRegisterInfoAdd.setVehicleModel(payload.VehicleModel);
                        carRegisterInfoAdd.setVehicleLength(payload.VehicleLength);
                        carRegisterInfoAdd.setVehicleWidth(payload.VehicleWidth);
                        carRegisterInfoAdd.setVehicleHeight(payload.VehicleHeight);
                        carRegisterInfoAdd.setVehicleColor(payload.VehicleColor);
                        carRegisterInfoAdd.setVehicleColorDepth(payload.VehicleColorDepth);
                        // The payload's label objects are flattened to their Name strings; a
                        // missing or empty list gives an empty list rather than null.
                        ArrayList<String> carLabelLists1 = new ArrayList<>();
                        if (payload.CarLabelList != null && payload.CarLabelList.size() > 0) {
                            for (int j = 0; j < payload.CarLabelList.size(); j++) {
                                carLabelLists1.add(payload.CarLabelList.get(j).Name);
                            }
                        }
                        carRegisterInfoAdd.setLabelNameList(carLabelLists1);
                        Log.i(TAG, "ADD Car = " + carRegisterInfoAdd.getPlateNo() + " , keyID = " + carRegisterInfoAdd.getServerIndex());
                        //写入TABLE:CARREGISTER_TABLE_NAME
                        carLicensePlateDBTools.insert(carRegisterInfoAdd);
                        //写入到全局variable,注意是否要加LOCK
                        VideoPreviewFaceCarHelper.carRegisterInfoList.add(carRegisterInfoAdd);
                        // The new plate also goes into DrawHelper's target list, which case 5
                        // removes from and case 6 edits.
                        DrawHelper.getCarTargetList().add(carRegisterInfoAdd.getPlateNo()); //+++++add task list
                        break;
                    case 5: //车辆删除
                        int carID = payload.KeyID;
                        String deleteLogStr = "Delete Car keyID = " + carID;
                        // The row is read before it is deleted so its plate number is still
                        // available for removing it from the target list and for the log.
                        ArrayList<CarRegisterInfo> lastCarReg2 = carLicensePlateDBTools.getAllRegisterDataForKeyID(payload.KeyID);
                        if (lastCarReg2.size() > 0) {
                            deleteLogStr += " , PlateNo = " + lastCarReg2.get(0).getPlateNo(); //for log
                            DrawHelper.getCarTargetList().remove(lastCarReg2.get(0).getPlateNo());
                        }else{
                            deleteLogStr += " , no target";
                        }

                        //从全局variable删除,注意是否要加LOCK
                        for (int j = 0; j < VideoPreviewFaceCarHelper.carRegisterInfoList.size(); j++) {
                            CarRegisterInfo existData = VideoPreviewFaceCarHelper.carRegisterInfoList.get(j);
                            if (existData.getServerIndex() == carID) {
                                VideoPreviewFaceCarHelper.carRegisterInfoList.remove(j);
                                break;
                            }
                        }
                        int deleteCount = carLicensePlateDBTools.deleteFromServerKeyID(carID);
                        Log.i(TAG, deleteLogStr + " , count = " + deleteCount);
                        break;
                    case 6: //车辆更新
                        // The plate in the target list is swapped before the table is updated,
                        // while the old row still holds the old plate. For example, with old plate
                        // A and payload plate B not in the list, A is removed and B added; if B is
                        // already listed, A stays listed.
                        if (!DrawHelper.getCarTargetList().contains(payload.PlateNo)){
                            //先删除老的车牌号
                            ArrayList<CarRegisterInfo> oldCarInfo = carLicensePlateDBTools.getAllRegisterDataForKeyID(payload.KeyID);
                            if (oldCarInfo.size() > 0 ){
                                String oldLicenseNo = oldCarInfo.get(0).getPlateNo();
                                DrawHelper.getCarTargetList().remove(oldLicenseNo);
                                //插入新的车牌号
                                DrawHelper.getCarTargetList().add(payload.PlateNo);
                            }
                        }
                        CarRegisterInfo carRegisterInfoUdpate = new CarRegisterInfo();
                        carRegisterInfoUdpate.setServerIndex(payload.KeyID);
                        carRegisterInfoUdpate.setCarID(payload.CarID);
                        carRegisterInfoUdpate.setPlateClass(payload.PlateClass);
                        carRegisterInfoUdpate.setPlateColor(payload.PlateColor);
                        carRegisterInfoUdpate.setPlateNo(payload.PlateNo);
                        carRegisterInfoUdpate.setPlateDescribe(payload.PlateDescribe);
                        carRegisterInfoUdpate.setVehicleClass(payload.VehicleClass);
                        carRegisterInfoUdpate.setVehicleBrand(payload.VehicleBrand);
                        carRegisterInfoUdpate.setVehicleModel(payload.VehicleModel);
                        carRegisterInfoUdpate.setVehicleLength(payload.VehicleLength);
                        carRegisterInfoUdpate.setVehicleWidth(payload.VehicleWidth);
                        carRegisterInfoUdpate.setVehicleHeight(payload.VehicleHeight);
                        carRegisterInfoUdpate.setVehicleColor(payload.VehicleColor);
                        carRegisterInfoUdpate.setVehicleColorDepth(payload.VehicleColorDepth);
                        ArrayList<String> carLabelLists = new ArrayList<>();
                        if (payload.CarLabelList != null && payload.CarLabelList.size() > 0) {
                            for (int j = 0; j < payload.CarLabelList.size(); j++) {
                                carLabelLists.add(payload.CarLabelList.get(j).Name);
                            }
                        }
                        carRegisterInfoUdpate.setLabelNameList(carLabelLists);
                        Log.i(TAG, "Update Car = " + gson.toJson(carRegisterInfoUdpate));

                        //更新TABLE:CARREGISTER_TABLE_NAME
                        carLicensePlateDBTools.updateByCarID(carRegisterInfoUdpate);
                        //同步更新全局列表
                        for (int j2 = 0; j2 < VideoPreviewFaceCarHelper.carRegisterInfoList.size(); j2++) {
                            CarRegisterInfo existData = VideoPreviewFaceCarHelper.carRegisterInfoList.get(j2);
                            if (existData.getCarID().equals(payload.CarID)) {
                                existData.setCarID(payload.CarID);
                                existData.setPlateClass(payload.PlateClass);
                                existData.setPlateColor(payload.PlateColor);
                                existData.setPlateNo(payload.PlateNo);
                                existData.setPlateDescribe(payload.PlateDescribe);
                                existData.setVehicleClass(payload.VehicleClass);
                                existData.setVehicleBrand(payload.VehicleBrand);
                                existData.setVehicleModel(payload.VehicleModel);
                                existData.setVehicleLength(payload.VehicleLength);
                                existData.setVehicleWidth(payload.VehicleWidth);
                                existData.setVehicleHeight(payload.VehicleHeight);
                                existData.setVehicleColor(payload.VehicleColor);
                                existData.setVehicleColorDepth(payload.VehicleColorDepth);
                                ArrayList<String> carLabelLists2 = new ArrayList<>();
                                if (payload.CarLabelList != null && payload.CarLabelList.size() > 0) {
                                    for (int j = 0; j < payload.CarLabelList.size(); j++) {
                                        carLabelLists2.add(payload.CarLabelList.get(j).Name);
                                    }
                                }
                                existData.setLabelNameList(carLabelLists2);
                                break;
                            }
                        }
                        break;
                }
            }
            faceDBTools.close();
            carLicensePlateDBTools.close();

            // For example, a page whose items end with SyncKeyId 97 saves 97, and the next request
            // starts at 98.
            iSyncKeyID = dataList.get(dataList.size() - 1).SyncKeyId; //以最后一个KeyID为准
            sharedTools.setShareInt("mcp.face.sync.last.id", iSyncKeyID); //更新keyid到配置文件
            int page_count = faceDataSyncResultEntity.response.Count;
            // A page that returned fewer items than response.Count makes action() call itself for
            // the next page, starting after the key just saved. Each page adds one stack frame
            // until a page returns no items or no fewer items than Count.
            if (dataList.size() < page_count) {
                //使用重新递归调用自身，继续同步下一页数据（通过找到最后KeyID方式）
                action();
            }
        }
        return 0;
    }

}
