/*
 * Keeps shared face-module state in a single instance. On creation it prunes alarm rows older than
 * 30 days and loads the cached group list. Background threads fetch the group list page by page,
 * cache it in shared preferences and swap it into the in-memory list under the object lock. That
 * list later decides whether a failed registration upload is marked as lacking permission. Queued
 * registrations and person-image uploads are replayed against the server, with a toast summary on
 * the main thread. Local recognitions and pushed alarms become saved image files and alarm rows,
 * and setSaveAlarm gates both alarm paths.
 */
package com.mivibex.libbvface.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.util.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.libbvface.FaceHelper;
import com.mivibex.libbvface.R;
import com.mivibex.libbvface.entity.FaceAlarmRecord;
import com.mivibex.libbvface.entity.FaceDataRecord;
import com.mivibex.libbvface.entity.FaceGroupEntity;
import com.mivibex.libbvface.entity.FaceRegisterInfoV2;
import com.mivibex.libbvface.entity.FaceUploadResult;
import com.mivibex.libbvface.entity.FeatureInfo;
import com.mivibex.libbvface.entity.LabelInfo;
import com.mivibex.libbvface.entity.LocalAddPersonImageInfo;
import com.mivibex.libbvface.entity.LocalFaceAlarmEntity;
import com.mivibex.libbvface.entity.LocalFaceRegisterInfo;
import com.mivibex.libbvface.entity.PostFacePersonEntity;
import com.mivibex.libbvface.entity.WebSocketAlarmEntity;
import com.mivibex.libbvface.sqlite.FaceAlarmRecordDBTools;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.sqlite.FaceDBHelper;
import com.mivibex.libbvface.sqlite.FaceDataRecordDBTools;
import com.mivibex.libbvface.sqlite.LocalAddPersonImageInfoDBTools;
import com.mivibex.libbvface.sqlite.LocalFaceRegisterInfoDBTools;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.libbvface.util.FaceServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FaceManager {
    private static final String TAG = "FaceManager";

    /**
     * Holds the application context, never the caller's Activity context, so the singleton can
     * outlive any screen; it also starts the alarm Activity, which is why that Intent gets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    private final Gson gson = new Gson();
    /**
     * Key-value store behind the bv.face.group.list cache, written by requestFaceGroupInfo and
     * read at startup.
     */
    private final FaceSharedTools sharedTools;

    /**
     * Activity started after each saved local alarm; while null, alarms are stored without opening
     * any screen.
     */
    private Class<?> activityClass;
    /**
     * Gate for both addLocalFaceAlarm and onAlarmMessage; it starts false, so no alarm is stored
     * until setSaveAlarm(true) is called.
     */
    private boolean saveAlarm = false;

    /**
     * Set true when the last group request returned no groups, including when it failed, since
     * requestFaceGroupList turns errors into an empty list; failed uploads then report no
     * permission.
     */
    private boolean noGroupPermission = false;
    /**
     * Groups known to this user; read and replaced only while holding this object's lock, because
     * a background thread refills it.
     */
    private final List<FaceGroupEntity> groupEntityList = new ArrayList<>();

    private static FaceManager instance;
    /**
     * Lazily creates the one instance; synchronized on the class so two first calls cannot build
     * two managers. The context passed on later calls is ignored.
     */
    public synchronized static FaceManager getInstance(Context context) {
        if (instance == null) {
            instance = new FaceManager(context);
        }
        return instance;
    }

    private FaceManager(Context context) {
        this.context = context.getApplicationContext();
        this.sharedTools = new FaceSharedTools(this.context);
        init();
    }

    /**
     * Runs once from the constructor, on the caller's thread, so the database work here happens on
     * that thread.
     */
    private void init() {
        FaceDBHelper dbHelper = FaceDBHelper.getInstance(context);

        // 删除30天前的报警
        try (FaceAlarmRecordDBTools tools = new FaceAlarmRecordDBTools(dbHelper)) {
            // Cutoff is now minus 30 days in milliseconds, 30 × 86 400 000 = 2 592 000 000 ms; any
            // failure is swallowed so construction still succeeds.
            tools.deleteBeforeTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
        } catch (Exception ignored) {
        }

        // 初始化人员分组列表
        List<FaceGroupEntity> entityList = getFaceGroupListFromShared();
        // Same lock the refresh thread and getFaceGroupList use, so a reader never sees the list
        // half cleared.
        synchronized (this) {
            groupEntityList.clear();
            groupEntityList.addAll(entityList);
        }
    }

    /**
     * Meaningful only after a requestFaceGroupInfo thread has finished; it reads false until then.
     */
    public boolean isNoGroupPermission() {
        return noGroupPermission;
    }

    /**
     * Fire-and-forget refresh; callers learn the outcome only later, through isNoGroupPermission
     * and getFaceGroupList.
     */
    public void requestFaceGroupInfo() {
        new Thread(() -> {
            try {
                // Cleared before the request so an old true does not stay while the request is in
                // flight.
                noGroupPermission = false;

                List<FaceGroupEntity> groupList = requestFaceGroupList();
                noGroupPermission = groupList.isEmpty();

                // The tree is used as a check: the list is stored only when it has exactly one
                // root group, otherwise the previous list and cache stay. Building it also fills
                // each entity's subGroup, so the stored JSON carries these child links.
                FaceGroupEntity treeNode = getFaceGroupTree(groupList);
                Log.d(TAG, "get face group tree: " + gson.toJson(treeNode));

                if (treeNode != null) {
                    // Inside the lambda, this is the FaceManager, so this is the same lock as
                    // getFaceGroupList and hasGroupPermission.
                    synchronized (this) {
                        groupEntityList.clear();
                        groupEntityList.addAll(groupList);
                    }

                    // Same key that getFaceGroupListFromShared reads, so the next process start
                    // restores this list.
                    sharedTools.setShareString("bv.face.group.list", gson.toJson(groupList));
                }
            } catch (Exception e) {
                Log.e(TAG, "get face group failed: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Replays both queues on a worker thread and reports on the main thread; with no network it
     * returns without any toast.
     */
    public void checkUploadLocalInfo() {
        new Thread(() -> {
            if (!FaceHttpUtils.isNetworkAvailable(context)) {
                return;
            }

            // Register rows are sent before image rows, one after the other on this thread.
            List<FaceUploadResult> registerResult = checkFaceRegisterInfo();
            List<FaceUploadResult> imageResult = checkAddPersonImageInfo();

            boolean hasRegisterResult = !registerResult.isEmpty();
            boolean hasImageResult = !imageResult.isEmpty();

            // Toasts are shown on the main looper. The message depends only on whether each list
            // has entries, meaning rows that were attempted, not whether they succeeded; when both
            // are empty nothing is shown.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (hasRegisterResult && hasImageResult) {
                    ToastUtils.showToast(context, context.getString(R.string.BwReportedFaceAndPersonImage));
                } else if (hasRegisterResult) {
                    ToastUtils.showToast(context, context.getString(R.string.BwReportedFaceRegistration));
                } else if (hasImageResult) {
                    ToastUtils.showToast(context, context.getString(R.string.BwReportedPersonImage));
                }
            });
        }).start();
    }

    /**
     * 检查人脸注册信息并上报
     *
     * @return List<FaceUploadResult>
     */
    public List<FaceUploadResult> checkFaceRegisterInfo() {
        // Blocks on one HTTP request per queued row; checkUploadLocalInfo calls it from a worker
        // thread.
        FaceDBHelper faceDBHelper = FaceDBHelper.getInstance(context);

        LocalFaceRegisterInfoDBTools faceRegisterInfoDBTools = new LocalFaceRegisterInfoDBTools(faceDBHelper);
        faceRegisterInfoDBTools.deleteAllUploaded();

        List<LocalFaceRegisterInfo> infoList = faceRegisterInfoDBTools.getAll();

        List<FaceUploadResult> resultList = new ArrayList<>();

        // Each row yields one result, except rows whose entity cannot be read, which are skipped
        // and add no entry.
        for (LocalFaceRegisterInfo info : infoList) {
            FaceUploadResult uploadResult = new FaceUploadResult();

            PostFacePersonEntity entity = faceRegisterInfoDBTools.getRegisterEntity(info.getId());
            if (entity == null) {
                Log.e(TAG, "can't get entity, id: " + info.getId());
                continue;
            }

            try {
                String url = FaceHttpUtils.NEW_API_BVALG_PERSON;
                Log.d(TAG, "register face url: " + url);

                String content = gson.toJson(entity);
                String post = FaceHttpUtils.postJson(url, content);
                Log.d(TAG, "register face result: " + post);

                // The reply must be a JSON object with an integer code, where 0 is success; a
                // missing field or non-JSON body throws and is handled as a failure below.
                JsonObject jsonObject = JsonParser.parseString(post).getAsJsonObject();
                int result = jsonObject.get("code").getAsInt();

                uploadResult.setSuccess(result == 0);

                if (result == 0) {
                    // Only successful rows are flagged; failed rows keep their state and are sent
                    // again on the next pass.
                    faceRegisterInfoDBTools.setUploaded(info.getId(), true);
                } else {
                    Log.e(TAG, "register info post failed: " + post);
                    // Non-zero codes carry the server's msg text, which becomes the result
                    // message.
                    uploadResult.setMessage(jsonObject.get("msg").getAsString());
                }
            } catch (Exception e) {
                // Network or parse failures count as failed uploads, with the exception message as
                // the result text.
                uploadResult.setSuccess(false);
                uploadResult.setMessage(e.getMessage());
                Log.d(TAG, "register info post failed: " + e.getMessage());
            }

            // Only failed rows get a permission verdict: if the last group fetch found no groups,
            // every failure counts as no permission; otherwise the row's group_id is looked up in
            // groupEntityList.
            if (!uploadResult.isSuccess()) {
                if (noGroupPermission) {
                    uploadResult.setNoPermission(true);
                } else {
                    // 判断用户是否有权限
                    uploadResult.setNoPermission(!hasGroupPermission(entity));
                }
            }

            resultList.add(uploadResult);
        }

        // The tools object stays open for the whole loop because setUploaded is called per row.
        faceRegisterInfoDBTools.close();

        return resultList;
    }

    /**
     * 检查人员图片并上报
     *
     * @return List<FaceUploadResult>
     */
    public List<FaceUploadResult> checkAddPersonImageInfo() {
        FaceDBHelper faceDBHelper = FaceDBHelper.getInstance(context);

        LocalAddPersonImageInfoDBTools addPersonImageInfoDBTools = new LocalAddPersonImageInfoDBTools(faceDBHelper);
        addPersonImageInfoDBTools.deleteAllUploaded();

        List<LocalAddPersonImageInfo> imageInfoList = addPersonImageInfoDBTools.getAll();

        List<FaceUploadResult> resultList = new ArrayList<>();

        // Unlike registrations, a row with no parameter JSON is skipped before any result is
        // recorded, so it adds no entry.
        for (LocalAddPersonImageInfo info : imageInfoList) {
            FaceUploadResult uploadResult = new FaceUploadResult();

            try {
                String content = addPersonImageInfoDBTools.getParamJsonById(info.getId());
                if (content == null || content.isEmpty()) {
                    Log.e(TAG, "get param json failed, id: " + info.getId());
                    continue;
                }
                // The row keeps the path of the file that holds the parameters; send the file's text.
                if (new File(content).isFile()) {
                    content = FileUtils.readStringFile(content);
                }

                String srcUrl = info.getUrl();
                // Keeps only the text after the marker, 27 being the marker's length: for a stored
                // URL ending /bvalg/v2/person/add_image/abc the tail is abc, which is then
                // appended to the current image endpoint.
                String url = srcUrl.substring(srcUrl.indexOf("/bvalg/v2/person/add_image/") + 27);
                url = FaceHttpUtils.NEW_API_BVALG_PUT_PERSON_IMAGE + url;
                Log.d(TAG, "add image url: " + url);

                // Images go out with PUT, registrations with POST; both expect the same code and
                // msg reply.
                String put = FaceHttpUtils.put(url, content);
                Log.d(TAG, "add image result: " + put);

                JsonObject jsonObject = JsonParser.parseString(put).getAsJsonObject();
                int result = jsonObject.get("code").getAsInt();

                uploadResult.setSuccess(result == 0);

                if (result == 0) {
                    addPersonImageInfoDBTools.setUploaded(info.getId(), true);
                } else {
                    // 失败
                    Log.e(TAG, "register info post failed: " + put);
                    uploadResult.setMessage(jsonObject.get("msg").getAsString());
                }
            } catch (Exception e) {
                uploadResult.setSuccess(false);
                uploadResult.setMessage(e.getMessage());
                Log.d(TAG, "add image info post failed: " + e.getMessage());
            }

            if (!uploadResult.isSuccess()) {
                // Image failures take only the global flag; no per-group check is made for them.
                uploadResult.setNoPermission(noGroupPermission);
            }

            resultList.add(uploadResult);
        }

        addPersonImageInfoDBTools.close();

        return resultList;
    }

    /**
     * Read-only check across both queues; the image table is opened only when no registration is
     * pending.
     */
    public boolean hasLocalInfo() {
        FaceDBHelper faceDBHelper = FaceDBHelper.getInstance(context);

        LocalFaceRegisterInfoDBTools faceRegisterInfoDBTools = new LocalFaceRegisterInfoDBTools(faceDBHelper);
        boolean hasFaceRegisterInfo = faceRegisterInfoDBTools.hasNotUploadInfo();
        faceRegisterInfoDBTools.close();

        if (hasFaceRegisterInfo) {
            return true;
        }

        LocalAddPersonImageInfoDBTools addPersonImageInfoDBTools = new LocalAddPersonImageInfoDBTools(faceDBHelper);
        boolean hasAddPersonImageInfo = addPersonImageInfoDBTools.hasNotUploadInfo();
        addPersonImageInfoDBTools.close();

        return hasAddPersonImageInfo;
    }

    /**
     * Passing null stores later local alarms without opening a screen.
     */
    public void setLocalAlarmActivity(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * 本地人脸报警
     *
     * @param yuvData 整幅图的yuv数据
     * @param width   整幅图的宽度
     * @param height  整幅图的高度
     * @param score   识别分数
     * @param faceInfo 人脸信息
     * @param featureInfoOrResult FeatureInfo或LocalFaceRegisterInfo
     */
    public void addLocalFaceAlarm(byte[] yuvData, int width, int height, double score, FaceInfo faceInfo, Object featureInfoOrResult) {
        // Five gates checked in order on the caller's thread: either upload mode turns local
        // alarms off, and the show-alarm switch, the local-alarm switch and saveAlarm must all be
        // on before any thread starts.
        if (FaceHelper.getLocalFaceParam().bFaceUpload) {
            // 如果是上传识别记录的，则这里不保存了
            return;
        }

        if (FaceHelper.getLocalFaceParam().bFaceUploadAll) {
            // 如果上报所有记录的，则这里不保存了
            return;
        }

        if (!FaceHelper.getLocalFaceParam().bFaceShowAlarm) {
            // 如果不显示报警记录的，则这里不保存报警记录了
            return;
        }

        if (!FaceHelper.getLocalFaceParam().bLocalFaceAlarm) {
            // 如果没有开启本地识别报警的，则这里不保存
            return;
        }

        if (!saveAlarm) {
            // 如果是不能保存报警的，则这里不保存了
            return;
        }

        // 保存人脸照片
        new Thread(() -> {
            // Everything below runs on a new thread per call and reads yuvData later, so the
            // caller must not reuse that array until this work is done.
            FaceDataManager dataManager = FaceDataManager.getInstance(context);

            // One UUID ties together the full-frame file, the face crop file and the alarm row's
            // uid.
            String uuid = UUID.randomUUID().toString();
            String fileUid = "Local_Image_" + uuid;
            String filePath = dataManager.getRecognizedFilePath(fileUid);

            String faceUid = "Local_SubImage_" + uuid;
            String facePath = dataManager.getRecognizedFilePath(faceUid);
            File fullPhotoFile = new File(filePath), subImageFile = null;

            List<FaceDataRecord> dataRecordList = new ArrayList<>();
            try {
                // The frame is read as NV21 at width × height, and the whole frame is written at
                // JPEG quality 50.
                YuvImage yuvImage = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
                try (FileOutputStream fullPhotoFos = new FileOutputStream(fullPhotoFile)) {
                    yuvImage.compressToJpeg(new Rect(0, 0, width, height), 50, fullPhotoFos);
                }

                // −1 means no rotation; otherwise the saved JPEG is decoded, rotated and
                // overwritten at quality 100.
                int rotationAngle = FaceHelper.getFullPhotoRotationAngle();
                if (rotationAngle != -1) {
                    Bitmap bitmap = ImageUtils.rotateBitmap(BitmapFactory.decodeFile(fullPhotoFile.getAbsolutePath()), rotationAngle);
                    try (FileOutputStream fos1 = new FileOutputStream(fullPhotoFile)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
                    }
                    bitmap.recycle();
                }

                // The crop box is derived from frame size and the face rect; a null result writes
                // no crop file, and the alarm then keeps only the full frame.
                Rect bestRect = FaceServer.getBestRect(width, height, faceInfo.getRect());
                if (bestRect != null) {
                    subImageFile = new File(facePath);
                    try (FileOutputStream fos2 = new FileOutputStream(subImageFile)) {
                        // The crop is cut from the unrotated YUV frame, so it is rotated on its
                        // own below, independent of the full-frame angle.
                        yuvImage.compressToJpeg(bestRect, 100, fos2);
                    }

                    boolean needRotate = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(subImageFile.getAbsolutePath());
                    if (bitmap != null) {
                        // 按人脸朝向旋转小图
                        switch (faceInfo.getOrient()) {
                            // Code 1 and any code not listed leave the crop as written; codes 2, 4
                            // and 3 rotate it by 90, 180 and 270 degrees.
                            case 1:
                                needRotate = false;
                                break;
                            case 2:
                                needRotate = true;
                                bitmap = ImageUtils.rotateBitmap(bitmap, 90.0f);
                                break;
                            case 4:
                                needRotate = true;
                                bitmap = ImageUtils.rotateBitmap(bitmap, 180.0f);
                                break;
                            case 3:
                                needRotate = true;
                                bitmap = ImageUtils.rotateBitmap(bitmap, 270.0f);
                                break;
                        }
                    }

                    // The file is rewritten only after a rotation; if decoding returned null,
                    // needRotate stays false and the crop stays as written.
                    if (needRotate) {
                        try (FileOutputStream fos3 = new FileOutputStream(subImageFile)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos3);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while writing images drops the whole alarm, so no record is stored
                // for it.
                BVLog.Info(BVLog.MessageType.ACTION, "保存人脸照片失败: " + e.getMessage());
                return;
            }

            // The full frame is always the first record; the crop follows only if its file exists.
            FaceDataRecord fileRecord = new FaceDataRecord();
            fileRecord.setLocalPath(fullPhotoFile.getAbsolutePath());
            fileRecord.setFileSize(fullPhotoFile.length());
            fileRecord.setUid(fileUid);
            dataRecordList.add(fileRecord);

            if (subImageFile != null && subImageFile.exists()) {
                FaceDataRecord faceRecord = new FaceDataRecord();
                faceRecord.setLocalPath(subImageFile.getAbsolutePath());
                faceRecord.setFileSize(subImageFile.length());
                faceRecord.setUid(faceUid);
                dataRecordList.add(faceRecord);
            }

            StringBuilder summaryBuilder = new StringBuilder();
            try {
                // The caller passes either a FeatureInfo or a LocalFaceRegisterInfo; any other
                // type, including null, leaves the summary empty.
                if (featureInfoOrResult instanceof FeatureInfo) {
                    FeatureInfo featureInfo = (FeatureInfo) featureInfoOrResult;
                    FaceDBAdapter dbAdapter = FaceDBAdapter.getInstance(context);
                    FaceRegisterInfoV2 personInfo = dbAdapter.getFaceRegisterInfo(featureInfo.getPersonUid());
                    List<LabelInfo> labelInfoList = dbAdapter.getPersonLabels(featureInfo.getPersonUid());
                    if (personInfo != null) {
                        // The summary is the name followed by space-separated label names, e.g.
                        // name A with labels x and y gives "A x y".
                        summaryBuilder.append(personInfo.getName());

                        // 标签
                        if (!labelInfoList.isEmpty()) {
                            for (LabelInfo labelInfo : labelInfoList) {
                                summaryBuilder.append(" ").append(labelInfo.getName());
                            }
                        }
                    }

                    // 人员图片
                    List<FaceRegisterInfoV2.ImageInfo> imageInfoList = dbAdapter.getPersonImages(featureInfo.getPersonUid());
                    // Adds at most one reference image: the first sub-image, in image order, that
                    // has a uid and an existing file; both loops stop once it is found.
                    for (FaceRegisterInfoV2.ImageInfo imageInfo : imageInfoList) {
                        boolean foundImage = false;
                        for (FaceRegisterInfoV2.SubImageInfo subImageInfo : imageInfo.getSubImageInfos()) {
                            if (TextUtils.isEmpty(subImageInfo.getSubImageUid())) {
                                continue;
                            }

                            String imagePath = dataManager.getImageFilePath(subImageInfo.getSubImageUid());
                            File imageFile = new File(imagePath);
                            if (!imageFile.exists()) {
                                continue;
                            }

                            FaceDataRecord imageRecord = new FaceDataRecord();
                            imageRecord.setLocalPath(imagePath);
                            imageRecord.setFileSize(imageFile.length());
                            imageRecord.setUid(subImageInfo.getSubImageUid());
                            dataRecordList.add(imageRecord);

                            foundImage = true;
                            break;
                        }

                        if (foundImage) {
                            break;
                        }
                    }
                } else if (featureInfoOrResult instanceof LocalFaceRegisterInfo) {
                    LocalFaceRegisterInfo registerInfo = (LocalFaceRegisterInfo) featureInfoOrResult;
                    // Name and labels come from the queued entity; label uids with no stored
                    // LabelInfo are skipped.
                    summaryBuilder.append(registerInfo.getEntity().name);

                    if (registerInfo.getEntity().label_uid_list != null) {
                        FaceDBAdapter dbAdapter = FaceDBAdapter.getInstance(context);
                        for (String labelUid : registerInfo.getEntity().label_uid_list) {
                            LabelInfo labelInfo = dbAdapter.getLabelInfo(labelUid);
                            if (labelInfo != null) {
                                summaryBuilder.append(" ").append(labelInfo.getName());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Summary failures are logged, and the alarm is still saved with whatever text was
                // built so far.
                Log.e(TAG, "get summary failed: " + e.getMessage());
            }

            // 保存整个报警
            try {
                LocalFaceAlarmEntity alarmEntity = new LocalFaceAlarmEntity();
                // The device id is stored with a UA_ prefix.
                alarmEntity.setDeviceId("UA_" + FaceHelper.getDeviceID());
                alarmEntity.setSimilar(score);
                alarmEntity.setDataRecordList(dataRecordList);
                alarmEntity.setDesc(summaryBuilder.toString());

                FaceAlarmRecord alarmRecord = new FaceAlarmRecord();
                alarmRecord.setAlarmUid(uuid);
                // The local source is set here; onAlarmMessage sets no source and stores a remote
                // entity instead.
                alarmRecord.setSource(FaceAlarmRecord.SOURCE_LOCAL);
                alarmRecord.setLocalEntity(alarmEntity);

                Log.d(TAG, "Local Face Alarm. " + uuid);

                FaceDBHelper dbHelper = FaceDBHelper.getInstance(context);
                FaceAlarmRecordDBTools recordDBTools = new FaceAlarmRecordDBTools(dbHelper);
                recordDBTools.insert(alarmRecord);
                recordDBTools.close();

                // 显示页面
                if (activityClass != null) {
                    Intent intent = new Intent(context, activityClass);
                    // The Activity receives the alarm as JSON under the entity extra; starting an
                    // Activity from the application context needs NEW_TASK.
                    intent.putExtra("entity", gson.toJson(alarmEntity));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                Log.e(TAG, "save local face alarm failed: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Off by default; turning it on enables storage on both the local and the pushed alarm paths.
     */
    public void setSaveAlarm(boolean saveAlarm) {
        this.saveAlarm = saveAlarm;
    }

    /**
     * Runs on the caller's thread: the alarm row is inserted synchronously, images are saved on a
     * separate thread, and then a copy of the message is logged with its bulky data fields
     * removed.
     */
    public void onAlarmMessage(WebSocketAlarmEntity alarmEntity) {
        if (!saveAlarm) {
            Log.d(TAG, "not save alarm: " + alarmEntity.uid);
            return;
        }

        try {
            // An alarm without a uid cannot key a row and is dropped before anything is stored.
            if (TextUtils.isEmpty(alarmEntity.uid)) {
                Log.e(TAG, "alarm uid is empty, entity: " + gson.toJson(alarmEntity));
                return;
            }

            // 入库报警记录
            FaceAlarmRecord alarmRecord = new FaceAlarmRecord();
            alarmRecord.setAlarmUid(alarmEntity.uid);
            alarmRecord.setRemoteEntity(alarmEntity);

            FaceDBHelper dbHelper = FaceDBHelper.getInstance(context);
            FaceAlarmRecordDBTools recordDBTools = new FaceAlarmRecordDBTools(dbHelper);
            recordDBTools.insert(alarmRecord);
            recordDBTools.close();

            // 保存文件
            saveResource(alarmEntity);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        try {
            // Works on a JSON tree built from the entity, so removing data members affects only
            // the log line, not alarmEntity or the images being saved. If resources is absent, get
            // returns null and the resulting exception is only logged.
            JsonObject jsonObject = gson.toJsonTree(alarmEntity).getAsJsonObject();
            JsonObject res = jsonObject.get("resources").getAsJsonObject();
            if (res.has("images")) {
                JsonArray images = res.get("images").getAsJsonArray();
                for (JsonElement element : images) {
                    if (element != null && element.isJsonObject()) {
                        JsonObject obj = element.getAsJsonObject();
                        if (obj.has("data")) {
                            obj.remove("data");
                        }
                    }
                }
            }

            if (res.has("videos")) {
                JsonArray images = res.get("videos").getAsJsonArray();
                for (JsonElement element : images) {
                    if (element != null && element.isJsonObject()) {
                        JsonObject obj = element.getAsJsonObject();
                        if (obj.has("data")) {
                            obj.remove("data");
                        }
                    }
                }
            }

            if (res.has("raws")) {
                JsonArray images = res.get("raws").getAsJsonArray();
                for (JsonElement element : images) {
                    if (element != null && element.isJsonObject()) {
                        JsonObject obj = element.getAsJsonObject();
                        if (obj.has("data")) {
                            obj.remove("data");
                        }
                    }
                }
            }

            Log.d(TAG, "message: " + jsonObject);
        } catch (Exception e) {
            Log.e(TAG, "entityJson parse error: " + e.getMessage());
        }
    }

    /**
     * Saves a capture with no alarm row; names use the current second plus a two-digit counter, so
     * the third capture within one second gets suffix _02.
     */
    public void saveLocalFace(byte[] yuvData, int width, int height) {
        new Thread(() -> {
            String filePath;
            // The pattern pads the counter to two digits; past 99 it simply grows to three digits.
            DecimalFormat format = new DecimalFormat("00");
            int index = 0;
            while (true) {
                String uid = "Local_Face_" + BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss") + "_" + format.format(index);
                FaceDataManager dataManager = FaceDataManager.getInstance(context);
                filePath = dataManager.getCaptureFilePath(uid);
                File file = new File(filePath);
                if (file.exists()) {
                    index++;
                } else {
                    break;
                }
            }

            File file = new File(filePath);
            try {
                YuvImage yuvImage = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    yuvImage.compressToJpeg(new Rect(0, 0, width, height), 50, fos);
                }

                // Same rotation step as the alarm path: −1 keeps the frame as encoded.
                int rotationAngle = FaceHelper.getFullPhotoRotationAngle();
                if (rotationAngle != -1) {
                    Bitmap bitmap = ImageUtils.rotateBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()), rotationAngle);
                    try (FileOutputStream fos1 = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
                    }
                    bitmap.recycle();
                }

                Log.d(TAG, "保存本地人脸：" + file.getAbsolutePath());
            } catch (Exception e) {
                BVLog.Info(BVLog.MessageType.ACTION, "保存本地人脸照片失败: " + e.getMessage());
            }
        }).start();
    }

    public List<FaceGroupEntity> getFaceGroupList() {
        // This returns a copy of the list, which requestFaceGroupInfo clears and refills under this
        // object's lock.
        synchronized (this) {
            return new ArrayList<>(groupEntityList);
        }
    }

    /**
     * A missing or empty cache, or JSON that parses to null, yields an empty list.
     */
    private List<FaceGroupEntity> getFaceGroupListFromShared() {
        String jsonString = sharedTools.getShareString("bv.face.group.list", "");

        if (!TextUtils.isEmpty(jsonString)) {
            Log.d(TAG, "group list: " + jsonString);

            // TypeToken keeps the generic element type, so Gson builds FaceGroupEntity objects
            // rather than maps.
            Type type = new TypeToken<ArrayList<FaceGroupEntity>>() {
            }.getType();
            List<FaceGroupEntity> entityList = gson.fromJson(jsonString, type);
            if (entityList != null) {
                return entityList;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Unknown cases default to allowed: a null entity, an empty group_id or a group missing from
     * the list all return true. A listed group needs bit 0x2 of permission set, e.g. 6 passes and
     * 5 does not.
     */
    private boolean hasGroupPermission(PostFacePersonEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.group_id)) {
            return true;
        }

        synchronized (this) {
            for (FaceGroupEntity groupEntity : groupEntityList) {
                if (entity.group_id.equals(groupEntity.group_id)) {
                    return (groupEntity.permission & 0x2) != 0;
                }
            }
        }

        return true;
    }

    /**
     * 保存报警推送过来的图片文件
     */
    private void saveResource(WebSocketAlarmEntity entity) {
        // Only images are saved here; videos and raws in the same resources are not written.
        if (entity == null || entity.resources == null) {
            return;
        }

        new Thread(() -> {
            // 保存图片
            try (FaceDataRecordDBTools dataRecordDBTools = new FaceDataRecordDBTools(FaceDBHelper.getInstance(context))) {
                if (entity.resources.images != null) {
                    for (WebSocketAlarmEntity.Resource resource : entity.resources.images) {
                        // An entry needs both a fileId and inline data; any other entry is
                        // skipped.
                        if (resource == null || TextUtils.isEmpty(resource.fileId) || TextUtils.isEmpty(resource.data)) {
                            continue;
                        }

                        // 保存到本地
                        FaceDataRecord record = FaceDataManager.getInstance(context).saveRecognizedFileBitmap(resource.key, resource.fileId, resource.data);
                        if (record != null) {
                            // 入库
                            dataRecordDBTools.insert(record);
                            Log.d(TAG, "save file: " + record.getLocalPath());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "");
            }
        }).start();
    }

    /**
     * Pages through the group list 20 at a time from page 0, until the running count reaches
     * total_count or a page is empty or has no list. Any error discards everything fetched and
     * returns an empty list, which requestFaceGroupInfo reads as no permission.
     */
    private List<FaceGroupEntity> requestFaceGroupList() {
        List<FaceGroupEntity> groupList = new ArrayList<>();

        String url = FaceHttpUtils.getRootUrl() + "/bvalg/v2/group/list";

        try {
            // Example: total_count 45 takes pages 0, 1 and 2 with 20, 20 and 5 items; after the
            // third page getCount is 45, no longer below 45, so the loop ends.
            int page = 0, totalCount, getCount = 0;
            do {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("page", page++);
                jsonObject.addProperty("size", 20);

                String post = FaceHttpUtils.postJson(url, jsonObject.toString());
                Log.d(TAG, "request group: " + post);

                JsonObject response = JsonParser.parseString(post).getAsJsonObject();
                // total_count is read again from every page, so the latest page's value bounds the
                // loop.
                totalCount = response.get("total_count").getAsInt();

                if (!response.has("list")) {
                    break;
                }

                JsonArray array = response.get("list").getAsJsonArray();
                if (array.size() == 0) {
                    break;
                }
                // The count includes entries that Gson maps to null and that are not added, so the
                // loop still ends.
                getCount += array.size();

                for (JsonElement element : array) {
                    FaceGroupEntity entity = gson.fromJson(element, FaceGroupEntity.class);
                    if (entity != null) {
                        groupList.add(entity);
                    }
                }
            } while (getCount < totalCount);
        } catch (Exception e) {
            return new ArrayList<>();
        }

        return groupList;
    }

    /**
     * Links entities into a tree by parent_group_id and returns the single root, or null when
     * there are no roots or several. Entities are changed in place: their subGroup lists are
     * created and filled.
     */
    private FaceGroupEntity getFaceGroupTree(List<FaceGroupEntity> entityList) {
        if (entityList == null || entityList.isEmpty()) {
            return null;
        }

        Map<String, FaceGroupEntity> treeGroupMap = new HashMap<>();
        List<FaceGroupEntity> rootGroup = new ArrayList<>();
        // The first pass indexes groups by group_id, where a later duplicate replaces an earlier
        // one in the map, and collects groups with a blank parent as roots.
        for (FaceGroupEntity e : entityList) {
            if (e == null || e.group_id == null) {
                continue;
            }

            if (e.subGroup == null) {
                e.subGroup = new ArrayList<>();
            }

            treeGroupMap.put(e.group_id, e);

            if (e.parent_group_id == null || e.parent_group_id.trim().isEmpty()) {
                rootGroup.add(e);
            }
        }

        // Exactly one root is required; two top-level groups, for example, make this return null
        // and the list is not stored.
        if (rootGroup.size() != 1) {
            return null;
        }

        FaceGroupEntity rootEntity = rootGroup.get(0);
        // The second pass attaches each non-root group to its parent; groups whose parent is not
        // in the map stay unattached but remain in entityList.
        for (FaceGroupEntity e : entityList) {
            if (e == null || e.group_id == null) {
                continue;
            }

            if (e == rootEntity) {
                continue;
            }

            if (e.parent_group_id == null || e.parent_group_id.trim().isEmpty()) {
                continue;
            }

            FaceGroupEntity parentGroup = treeGroupMap.get(e.parent_group_id);
            if (parentGroup == null) {
                continue;
            }

            if (parentGroup.subGroup == null) {
                parentGroup.subGroup = new ArrayList<>();
            }

            parentGroup.subGroup.add(e);
        }

        return rootEntity;
    }
}
