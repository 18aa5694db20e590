/*
 * Keeps the local car register in step with a server: it pages new cars into the local database,
 * the shared in-memory list VideoPreviewFaceCarHelper.carRegisterInfoList and the DrawHelper plate
 * target list, and removes cars the server no longer lists. updateCarInfo runs the steps in order:
 * it downloads new cars starting after the highest local ServerIndex, then collects the server's
 * key IDs page by page into keyIds. Only if that count matches the server's total does it delete
 * local rows whose ServerIndex is absent and reload the in-memory list from the database.
 * deleteCarInfo handles a single pushed JSON removal, clearing the same three places by CarID and
 * plate number.
 */
package com.mivibex.carlicenseplate;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.libbvface.entity.PostFeaturesInfoEntity;
import com.mivibex.libbvface.entity.PostQueryKeyIDsResultEntity;
import com.mivibex.libbvface.util.DrawHelper;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.mcu.VideoPreviewFaceCarHelper;
import com.mivibex.sqlite.CarLicensePlateDBTools;
import com.mivibex.sqlite.MCUDBHelper;

import java.util.ArrayList;

public class CarLicensePlateSettingHelper {

    private String TAG = this.getClass().getSimpleName();

    private Context context;
    private Gson gson;
    private MCUDBHelper mcuDBHelper;

    /**
     * keyIds and totalCount last as long as the instance and are reset in updateCarInfo. totalCount
     * stays -1 until the first key ID page arrives.
     */
    private ArrayList<Integer> keyIds = new ArrayList<>();
    private int totalCount = -1;

    private static CarLicensePlateSettingHelper carLicensePlateSettingHelper;

    /**
     * Lazily creates the shared instance; the Context passed on the first call is the one it
     * keeps, and later arguments are ignored.
     */
    public static CarLicensePlateSettingHelper getInstance(Context context) {
        if (carLicensePlateSettingHelper == null) {
            carLicensePlateSettingHelper = new CarLicensePlateSettingHelper(context);
        }
        return carLicensePlateSettingHelper;
    }

    /**
     * Public, so callers can also build separate instances whose keyIds and totalCount state is
     * apart from the shared one.
     */
    public CarLicensePlateSettingHelper(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.mcuDBHelper = new MCUDBHelper(context);
    }


    /**
     * Order matters: new cars are inserted before key IDs are fetched, so freshly added rows
     * already carry server IDs that appear in keyIds and are not pruned. If the server returns no
     * key IDs at all, keyIds stays empty and no local row is deleted and the in-memory list is not
     * reloaded.
     */
    public void updateCarInfo() {
        //下载服务器车辆信息
        downloadServerCarInfo(100);

        //下载服务器车辆所有的ID
        keyIds.clear();
        // Reset so that the Count from the first page of this run becomes the total to check
        // against.
        totalCount = -1;
        downloadServerCarKeyID(100);

        //检查本地数据库有无多余数据
        if (keyIds != null && keyIds.size() > 0) {
            // totalCount is the Count reported by the first key ID page; if the collected IDs add
            // up to a different size the list may be partial, and pruning from it could delete
            // cars the server still has, so the run stops with a log and a toast.
            if (keyIds.size() != totalCount) {
                Log.e(TAG, "Car get keyIDs Error. keyIds.size = " + keyIds.size() + " , totalCount = " + totalCount);
                ToastUtils.showToast(context, "Auto update car info error.");
                return;
            }
            CarLicensePlateDBTools carLicensePlateDBTools = new CarLicensePlateDBTools(mcuDBHelper);
            //如果本地有云端没有的ID,则删除本地数据库里面的对应数据
            ArrayList<CarRegisterInfo> dbDataList = carLicensePlateDBTools.getAllRegisterData();
            // Each local row whose ServerIndex the server no longer reports is deleted and its
            // plate dropped from the target list; e.g. local indexes 3, 5, 8 against server IDs 3,
            // 8 delete only 5.
            for (CarRegisterInfo dbData : dbDataList) {
                if (!keyIds.contains(dbData.getServerIndex())) {
                    Log.w(TAG, "Car keyID(serverIndex) not exist. Delete = " + dbData.getServerIndex());
                    carLicensePlateDBTools.deleteFromServerKeyID(dbData.getServerIndex());
                    DrawHelper.getCarTargetList().remove(dbData.getPlateNo());
                }
            }

            // The shared list is rebuilt from the database after pruning rather than edited in
            // place, so it matches the remaining rows exactly.
            VideoPreviewFaceCarHelper.carRegisterInfoList.clear();
            VideoPreviewFaceCarHelper.carRegisterInfoList.addAll(carLicensePlateDBTools.getAllRegisterData());
            carLicensePlateDBTools.close();
        }
    }

    /**
     * Parses a pushed message and removes the car it names; a null message or null payload is
     * ignored. The database row is deleted by CarID, the target list entry by PlateNo.
     */
    public void deleteCarInfo(String jsonStr) {
        WebSocketMsgCarLibEntity webSocketMsgCarLibEntity = gson.fromJson(jsonStr, WebSocketMsgCarLibEntity.class);
        if (webSocketMsgCarLibEntity == null || webSocketMsgCarLibEntity.payload == null) {
            return;
        }
        String carID = webSocketMsgCarLibEntity.payload.CarID;
        CarLicensePlateDBTools carLicensePlateDBTools = new CarLicensePlateDBTools(mcuDBHelper);
        carLicensePlateDBTools.deleteFromCarID(carID);
        carLicensePlateDBTools.close();
        Log.i(TAG, "deleteCarInfo carID = " + carID);

        //删除之前识别的结果
        DrawHelper.getCarTargetList().remove(webSocketMsgCarLibEntity.payload.PlateNo);

        //刷新手机内存信息
        for (int i = 0; i < VideoPreviewFaceCarHelper.carRegisterInfoList.size(); i++) {
            // Only the first in-memory entry with this CarID is removed; breaking right after
            // remove also avoids stepping past the element that shifts into index i.
            if (VideoPreviewFaceCarHelper.carRegisterInfoList.get(i).getCarID().equals(carID)) {
                VideoPreviewFaceCarHelper.carRegisterInfoList.remove(i);
                break;
            }
        }
    }

    /**
     * Fetches key IDs one page per call by calling itself: each request starts one past the last
     * ID already in keyIds, so with IDs 1..100 collected the next request asks from 101. Recursion
     * stops when the response, its body or KeyIdList is null, and each page adds one stack frame.
     */
    private void downloadServerCarKeyID(int pageSize) {
        int startKeyID = 0;
        if (keyIds != null && keyIds.size() > 0) {
            startKeyID = keyIds.get(keyIds.size() - 1) + 1;
        }

        PostFeaturesInfoEntity postFeaturesInfoEntity = new PostFeaturesInfoEntity();
        postFeaturesInfoEntity.Page = 0;
        postFeaturesInfoEntity.PageSize = pageSize;
        PostFeaturesInfoEntity.PostFeaturesInfoFilter filter = postFeaturesInfoEntity.new PostFeaturesInfoFilter();
        filter.StartKeyID = startKeyID;
        postFeaturesInfoEntity.Filter = filter;

        String request = gson.toJson(postFeaturesInfoEntity);
        Log.i(TAG, "request:" + request);

        String result = FaceHttpUtils.postJson(FaceHttpUtils.POST_DOWNLOAD_SERVER_REGISTER_CAR_KEY_ID_LIST_URL, request);
        Log.i(TAG, "car keyId result:" + result);
        PostQueryKeyIDsResultEntity postQueryKeyIDsResultEntity = gson.fromJson(result, PostQueryKeyIDsResultEntity.class);
        if (postQueryKeyIDsResultEntity != null && postQueryKeyIDsResultEntity.response != null && postQueryKeyIDsResultEntity.response.KeyIdList != null) {

            // Only the first page's Count is kept, since updateCarInfo set totalCount to -1 just
            // before the first call.
            if (totalCount == -1) {
                totalCount = postQueryKeyIDsResultEntity.response.Count;
                Log.i(TAG, "Car totalCount = " + totalCount);
            }
            keyIds.addAll(postQueryKeyIDsResultEntity.response.KeyIdList);
            downloadServerCarKeyID(pageSize);
        }
    }

    /**
     * 下载服务器上的车辆信息并插入到本地
     */
    public void downloadServerCarInfo(int pageSize) {
        // The database helper is opened once for the whole download and closed in finally, even
        // when a request or parse throws; an exception ends the loop and is only logged, leaving
        // the cars inserted so far in place.
        CarLicensePlateDBTools carLicensePlateDBTools = new CarLicensePlateDBTools(mcuDBHelper);
        try {
            //获取本地车辆信息库中最新一条信息
            boolean hasNext = true;
            ArrayList<CarRegisterInfo> carRegisterInfoList = carLicensePlateDBTools.getAllRegisterDataOrderBy("ServerIndex desc");
            CarRegisterInfo carRegisterInfo;
            int startKeyID = 0;
            // Resume point is one past the highest local ServerIndex, e.g. a local maximum of 41
            // gives StartKeyID 42; an empty database starts from 0.
            if (carRegisterInfoList != null && carRegisterInfoList.size() > 0) {
                carRegisterInfo = carRegisterInfoList.get(0);
                startKeyID = carRegisterInfo.getServerIndex() + 1;
            }

            //循环遍历服务器车牌信息列表
            while (hasNext) {
                PostFeaturesInfoEntity postFeaturesInfoEntity = new PostFeaturesInfoEntity();
                // Page stays 0 on every request; paging moves forward through StartKeyID instead,
                // which is advanced below to one past the last KeyID received.
                postFeaturesInfoEntity.Page = 0;
                postFeaturesInfoEntity.PageSize = pageSize;
                PostFeaturesInfoEntity.PostFeaturesInfoFilter filter = postFeaturesInfoEntity.new PostFeaturesInfoFilter();
                filter.StartKeyID = startKeyID;
                postFeaturesInfoEntity.Filter = filter;

                String request = gson.toJson(postFeaturesInfoEntity);
                Log.i(TAG, "Car info request:" + request);

                String result = FaceHttpUtils.postJson(FaceHttpUtils.POST_DOWNLOAD_SERVER_REGISTER_CAR_LIST_URL, request);
                Log.i(TAG, "Car info result:" + result);
                CarResultEntity carResultEntity = gson.fromJson(result, CarResultEntity.class);

                //录入数据库
                if (carResultEntity.response.CarList != null) {

                    for (CarResultEntity.CarResultEntityResponseCarList carData : carResultEntity.response.CarList) {
                        Log.i(TAG, "Add Car:" + carData.PlateNo);
                        CarRegisterInfo carRegisterInfo1 = new CarRegisterInfo();
                        carRegisterInfo1.setServerIndex(carData.KeyID);
                        carRegisterInfo1.setCarID(carData.CarID);
                        carRegisterInfo1.setPlateClass(carData.PlateClass);
                        carRegisterInfo1.setPlateColor(carData.PlateColor);
                        carRegisterInfo1.setPlateNo(carData.PlateNo);
                        carRegisterInfo1.setPlateDescribe(carData.PlateDescribe);
                        carRegisterInfo1.setVehicleClass(carData.VehicleClass);
                        carRegisterInfo1.setVehicleBrand(carData.VehicleBrand);
                        carRegisterInfo1.setVehicleModel(carData.VehicleModel);
                        carRegisterInfo1.setVehicleLength(carData.VehicleLength);
                        carRegisterInfo1.setVehicleWidth(carData.VehicleWidth);
                        carRegisterInfo1.setVehicleHeight(carData.VehicleHeight);
                        carRegisterInfo1.setVehicleColor(carData.VehicleColor);
                        carRegisterInfo1.setVehicleColorDepth(carData.VehicleColorDepth);

                        ArrayList<String> labels = new ArrayList<>();
                        if (carData.CarLabelList != null && carData.CarLabelList.size() > 0) {
                            for (int i1 = 0; i1 < carData.CarLabelList.size(); i1++) {
                                labels.add(carData.CarLabelList.get(i1).Name);
                            }
                        }
                        carRegisterInfo1.setLabelNameList(labels);

                        carLicensePlateDBTools.insert(carRegisterInfo1);

                        // Each new car goes into the database, the shared in-memory list and the
                        // plate target list together, so all three stay in step without a reload.
                        VideoPreviewFaceCarHelper.carRegisterInfoList.add(carRegisterInfo1);
                        DrawHelper.getCarTargetList().add(carRegisterInfo1.getPlateNo());

                        // Set per car, so after a page with KeyIDs 42..141 the next request starts
                        // at 142.
                        startKeyID = carData.KeyID + 1;
                    }
                } else {
                    hasNext = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.toString());
        } finally {
            carLicensePlateDBTools.close();
        }
    }

}
