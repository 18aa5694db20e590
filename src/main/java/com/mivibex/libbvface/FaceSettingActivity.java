/*
 * Drives a face-recognition settings screen. Switch toggles write into a LocalFaceParam object,
 * and finish() saves the upload IP, port and four-part active key through FaceConfig. A register
 * dialog takes a picture from the album, a document picker or VideoRecordActivity, and
 * onActivityResult stores its path in currentRegisterFilePath. The registration observable reads
 * that path on an io thread, extracts a FaceEngine feature, runs a chain of HTTP calls and clears
 * the path when it ends. A second observable pages server features into the local SQLite store
 * through FaceDBTools. Both jobs disable the register, delete-all and download buttons when they
 * start, and their observers' onNext re-enables them.
 */
package com.mivibex.libbvface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.arcsoft.face.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mivibex.view.SwitchItem;
import com.mivibex.bigwheel.ui.view.videorecord.VideoRecordActivity;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.libbvface.common.Utils;
import com.mivibex.libbvface.entity.FaceRegisterInfo;
import com.mivibex.libbvface.entity.LocalFaceParam;
import com.mivibex.libbvface.entity.PostAddUserImageEntity;
import com.mivibex.libbvface.entity.PostCreateUserEntity;
import com.mivibex.libbvface.entity.PostFeaturesInfoEntity;
import com.mivibex.libbvface.entity.PostFeaturesInfoResultEntity;
import com.mivibex.libbvface.entity.PostFileInfoEntity;
import com.mivibex.libbvface.entity.PostQueryUserInfoEntity;
import com.mivibex.libbvface.entity.PostQueryUserInfoResultEntity;
import com.mivibex.libbvface.entity.PostResultEntity;
import com.mivibex.libbvface.sqlite.FaceDBHelper;
import com.mivibex.libbvface.sqlite.FaceDBTools;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.libbvface.util.FaceServer;
import com.mivibex.libbvface.util.GetPathFromUri4kitkat;
import com.mivibex.libbvface.view.GlideRoundTransform;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own click, switch and spinner listener. Each callback tells sources apart by
 * comparing view ids, so a newly added control needs its own id branch in the matching handler.
 */
public class FaceSettingActivity extends AppCompatActivity implements View.OnClickListener, SwitchItem.OnSwitchItemCheckedChange, AdapterView.OnItemSelectedListener {

    /**
     * Values passed to actionDetail: InfoIsNull when the dialog's OK is pressed with the name, ID
     * number or preview image missing, and PortOutOfRange when the port field's number leaves
     * 1..65535.
     */
    public enum ACTION_ENUM {
        InfoIsNull,
        PortOutOfRange,
    }

    protected Button fileModeBtn;
    protected Button takePhotoModeBtn;
    protected Button faceDownloadServerFaceBtn;
    protected Button faceDeleteAllBtn;

    protected LinearLayout rootLayout;
    protected TextView titleText;
    protected TextView updateIpWarningText;
    protected SwitchItem faceCheckSwitch;
    protected SwitchItem faceAutoModeSwitch;
    protected SwitchItem faceManualModeSwitch;
    protected SwitchItem faceCompareSwitch;
    protected SwitchItem faceUploadSwitch;
    protected SwitchItem faceUploadAllSwitch;
    /**
     * The text of both fields is read back only in finish(), and only when it is non-empty.
     */
    protected EditText faceUploadIPEdit;
    protected EditText faceUploadPortEdit;
    /**
     * The four edits hold the four dash-separated parts of localFaceParam.szActiveKey. initData
     * splits the key into them and finish() joins them again.
     */
    protected EditText faceActiveKeyOneEdit;
    protected EditText faceActiveKeyTwoEdit;
    protected EditText faceActiveKeyThreeEdit;
    protected EditText faceActiveKeyFourEdit;

    protected Button faceRegisterBtn;
    protected Button registerOkBtn;
    protected Button registerCancelBtn;

    /**
     * Request code for fromAlbum. onActivityResult separates it from REQUEST_IMAGE_TAKE_PHOTO (2)
     * and REQUEST_IMAGE_FILE (3), so the three values must stay distinct.
     */
    private static final int REQUEST_IMAGE = 1;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * The engine is created on the first register-button click. faceEngineCode stays -1 until init
     * has run once, and finish() calls unInit only when the code is no longer -1.
     */
    private FaceEngine faceEngine;
    private int faceEngineCode = -1;
    private RequestOptions options;
    private List<String> genderList;
    private List<String> IDTypeList;
    /**
     * The defaults match the spinners' first selection: genderSpinner is set to position 1, and
     * getIDType(0) returns "111" for idTypeSpinner's position 0. onItemSelected overwrites both
     * fields, and the registration observable reads them when it builds its requests.
     */
    private int genderCode = 1;
    private String idTypeCode = "111";

    private AppCompatSpinner genderSpinner;
    private AppCompatSpinner idTypeSpinner;
    private AlertDialog faceRegisterDialog;
    private View faceRegisterModeView;
    private Toolbar faceSettingToolbar;
    private LinearLayout backLayout;
    private EditText faceNameEdit;
    private EditText faceIDNumberEdit;
    private ImageView faceImage;
    private Gson gson;
    private ProgressBar faceRegisterProgressBar;
    private TextView faceRegisterTextView;
    private ProgressBar faceDeleteAllProgressBar;
    private TextView faceDeleteAllTextView;

    private ProgressBar faceDownloadServerFaceProgressBar;
    private TextView faceDownloadServerFaceTextView;
    /**
     * Running total of features received across the pages of one download. The observer resets it
     * to 0 when the final empty page arrives, so the next download counts from zero.
     */
    private int downloadingCount;
    private FaceDBHelper dbHelper;
    /**
     * Filled in initData from FaceHelper.getLocalFaceParam(). The switch handlers change its
     * fields directly, and finish() then calls FaceConfig.getInstance().saveFaceParam.
     */
    private LocalFaceParam localFaceParam;

    /**
     * A cold observable: each subscribe from the download button runs subscribe() again on an io
     * thread and delivers pages on the main thread. dbHelper and gson are read only when it runs,
     * so they must be set in onCreate before any subscription.
     */
    Observable<PostFeaturesInfoResultEntity> downloadServerFaceObservable = Observable
            .create(new ObservableOnSubscribe<PostFeaturesInfoResultEntity>() {
                @Override
                public void subscribe(ObservableEmitter<PostFeaturesInfoResultEntity> emitter) throws Exception {
                    // One FaceDBTools is opened per run. The finally block closes it whether the
                    // loop ends normally or through an exception.
                    FaceDBTools faceDBTools = new FaceDBTools(dbHelper);
                    try {
                        boolean bHasMore = true;
                        int startKeyId = 0;
                        // The resume point is the highest stored ServerIndex plus one. For
                        // example, a local maximum of 41 sends StartKeyID 42, and an empty table
                        // keeps 0. This depends on the list being sorted by ServerIndex in
                        // descending order.
                        ArrayList<FaceRegisterInfo> faceRegisterInfos = faceDBTools.getAllRegisterDataOrderBy("ServerIndex desc");
                        if (faceRegisterInfos != null && faceRegisterInfos.size() > 0) {
                            startKeyId = faceRegisterInfos.get(0).getServerIndex() + 1;
                        }
                        // Every request sends the same StartKeyID with page 0, 1, 2 and so on,
                        // each of size 300. The loop stops after the first response whose
                        // FeatureList is missing or empty.
                        int page = 0;
                        while (bHasMore) {
                            PostFeaturesInfoEntity mPostFeaturesInfoEntity = new PostFeaturesInfoEntity();
                            mPostFeaturesInfoEntity.Page = page;
                            mPostFeaturesInfoEntity.PageSize = 300;
                            PostFeaturesInfoEntity.PostFeaturesInfoFilter postFeaturesInfoFilter = mPostFeaturesInfoEntity.new PostFeaturesInfoFilter();
                            postFeaturesInfoFilter.StartKeyID = startKeyId;
                            mPostFeaturesInfoEntity.Filter = postFeaturesInfoFilter;
                            String request = gson.toJson(mPostFeaturesInfoEntity);
                            Log.i(TAG, "request:" + request);
                            String result = FaceHttpUtils.postJson(FaceHttpUtils.POST_DOWNLOAD_SERVER_REGISTER_FACE_LIST_URL, request);
                            Log.i(TAG, "result:" + result);
                            // An empty body becomes an exception. The catch below turns it into a
                            // code -1 entity whose message includes the configured IP and port.
                            if (TextUtils.isEmpty(result)) {
                                throw new Exception("No result " + FaceHttpUtils.getPostIp() +":"+ FaceHttpUtils.getPostPort());
                            }
                            PostFeaturesInfoResultEntity mPostFeaturesInfoResultEntity = gson.fromJson(result, PostFeaturesInfoResultEntity.class);
                            // A null entity, or one without features, ends the loop. It is still
                            // emitted below, and the observer handles both the null case and the
                            // empty-list case.
                            if (mPostFeaturesInfoResultEntity != null &&
                                    mPostFeaturesInfoResultEntity.response != null &&
                                    mPostFeaturesInfoResultEntity.response.FeatureList != null &&
                                    !mPostFeaturesInfoResultEntity.response.FeatureList.isEmpty()) {
                                for (PostFeaturesInfoResultEntity.PostFeaturesInfoResultFeatureList mPostFeaturesInfoResultFeatureList : mPostFeaturesInfoResultEntity.response.FeatureList) {
                                    // The Base64 text is decoded into the raw feature bytes kept
                                    // in FeatureData. No local file exists here, so MD5 gets the
                                    // fixed text "Unknown" and FilePath holds the server ImageID.
                                    byte[] serverBytes = Base64.decode(mPostFeaturesInfoResultFeatureList.Feature, Base64.DEFAULT);
                                    Log.i(TAG, "server length:" + serverBytes.length + " , str.length:" + mPostFeaturesInfoResultFeatureList.Feature.length());
                                    FaceRegisterInfo faceRegisterInfo = new FaceRegisterInfo();
                                    faceRegisterInfo.setName(mPostFeaturesInfoResultFeatureList.PersonInfo.Name);
                                    faceRegisterInfo.setFeatureData(serverBytes);
                                    faceRegisterInfo.setMD5("Unknown");
                                    faceRegisterInfo.setFilePath(mPostFeaturesInfoResultFeatureList.ImageID);
                                    faceRegisterInfo.setGenderCode(mPostFeaturesInfoResultFeatureList.PersonInfo.GenderCode);
                                    faceRegisterInfo.setIDType(mPostFeaturesInfoResultFeatureList.PersonInfo.IDType);
                                    faceRegisterInfo.setIDNumber(mPostFeaturesInfoResultFeatureList.PersonInfo.IDNumber);
                                    // KeyID is stored as ServerIndex. The next download reads this
                                    // column to compute its StartKeyID.
                                    faceRegisterInfo.setServerIndex(mPostFeaturesInfoResultFeatureList.KeyID);
                                    faceRegisterInfo.setLabelNameList(mPostFeaturesInfoResultFeatureList.LabelNameList);
                                    faceRegisterInfo.setPersonID(mPostFeaturesInfoResultFeatureList.PersonID);
                                    faceDBTools.insert(faceRegisterInfo);
                                }
                            } else {
                                bHasMore = false;
                            }
                            // The page is emitted only after all its rows are inserted, so the
                            // count the observer shows matches what is already stored.
                            page++;
                            emitter.onNext(mPostFeaturesInfoResultEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "" + e.toString());
                        // Failures are reported through onNext, not onError. The observer's onNext
                        // is the only place that reports the error and re-enables the buttons, so
                        // the -1 code and message must be set here.
                        PostFeaturesInfoResultEntity mPostFeaturesInfoResultEntity = new PostFeaturesInfoResultEntity();
                        mPostFeaturesInfoResultEntity.code = -1;
                        mPostFeaturesInfoResultEntity.msg = "Exception=" + e.toString();
                        emitter.onNext(mPostFeaturesInfoResultEntity);
                    }
                    finally {
                        faceDBTools.close();
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    private Disposable downloadDisposable;
    private Disposable registerDisposable;

    Observer<PostFeaturesInfoResultEntity> downloadServerFaceObserver = new Observer<PostFeaturesInfoResultEntity>() {
        @Override
        public void onSubscribe(Disposable d) {
            // The disposable is kept so onDestroy can drop callbacks that would touch views after
            // the activity is gone. Each new download replaces it.
            downloadDisposable = d;
        }

        @Override
        public void onNext(PostFeaturesInfoResultEntity entity) {
            int iAction = 0;//0正在下载，1结束（完成或失败）
            // A null entity comes from a response Gson parsed to null. It is shown as a sync
            // failure and ends the job.
            if (entity == null) {
                faceDownloadServerFaceTextView.setText(getString(R.string.BwSyncFailure));
                faceDownloadServerFaceTextView.setTextColor(Color.RED);
                iAction = 1;
            } else {
                // Code 1024 is the only code this observer treats as a good page. For example,
                // pages of 300 and 120 features with response.Count 420 show "…:300/420" and then
                // "…:420/420".
                if (entity.code == 1024) {
                    // With code 1024, entity.response is read without a null check. Pages with
                    // features only update the count, while the empty final page marks the job as
                    // finished.
                    if (entity.response.FeatureList != null && !entity.response.FeatureList.isEmpty()) {
                        downloadingCount += entity.response.FeatureList.size();
                        faceDownloadServerFaceTextView.setText(getString(R.string.BwSyncNumber) + ":" + downloadingCount + "/" + entity.response.Count);
                    } else {

                        // If nothing was downloaded, only the completion text is shown. Otherwise
                        // the completion text is appended to the last "n/total" line, so the final
                        // count stays visible.
                        if (downloadingCount == 0) {
                            faceDownloadServerFaceTextView.setText(getString(R.string.BwSyncCompletion));
                        } else {
                            faceDownloadServerFaceTextView.setText(faceDownloadServerFaceTextView.getText() + getString(R.string.BwSyncCompletion));
                        }
                        downloadingCount = 0;
                        iAction = 1;
                    }
                    faceDownloadServerFaceTextView.setTextColor(getResources().getColor(R.color.bv_face_color_main_button_bg));
                } else {
                    faceDownloadServerFaceTextView.setText(getString(R.string.BwSyncFailure) + ":" + entity.msg);
                    faceDownloadServerFaceTextView.setTextColor(Color.RED);
                    iAction = 1;
                }
            }
            // Any non-zero iAction ends the job. It re-enables the three buttons disabled in
            // onClick and hides the spinner. An in-progress page leaves them disabled.
            if (iAction != 0) {
                faceRegisterBtn.setEnabled(true);
                faceDeleteAllBtn.setEnabled(true);
                faceDownloadServerFaceBtn.setEnabled(true);
                faceDownloadServerFaceProgressBar.setVisibility(View.GONE);
            }

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Set by onActivityResult and loaded into the dialog preview. The registration observable
     * reads it on an io thread and resets it to "" in its finally block, so every registration
     * needs a freshly picked picture.
     */
    private String currentRegisterFilePath = "";
    /**
     * Result codes switched on by the registration observer. An entity left at the int default 0
     * falls to the observer's default branch, which only clears the status text.
     */
    private final int REGISTERING_LOCAL_FAIL = 2;
    private final int REGISTERING_LOCAL_SUCCESS = 3;
    private final int REGISTERING_LOCAL_EXIST = 4;

    /**
     * The value emitted by the registration observable. mFaceRegisterInfo is filled only when
     * iAction is REGISTERING_LOCAL_SUCCESS.
     */
    class RegisteringEntity {
        public int iAction;
        public int szText;
        public FaceRegisterInfo mFaceRegisterInfo;
    }

    /**
     * A cold observable: each OK press subscribes again and reruns the whole chain on an io
     * thread. The chain reads the dialog fields, genderCode, idTypeCode and
     * currentRegisterFilePath at that moment.
     */
    Observable<RegisteringEntity> observable = Observable
            .create(new ObservableOnSubscribe<RegisteringEntity>() {
                @Override
                public void subscribe(ObservableEmitter<RegisteringEntity> emitter) throws Exception {
                    try {
                        Log.i(TAG, "subscribe currentRegisterFilePath:" + currentRegisterFilePath);
                        RegisteringEntity entity = new RegisteringEntity();
                        boolean registerSuccess = false;
                        String tmpFace = "";
                        String localRelativePath = "";
                        // With an empty path nothing is attempted, and the entity is emitted with
                        // iAction 0. The observer then shows blank status text.
                        if (!TextUtils.isEmpty(currentRegisterFilePath)) {
                            String faceName = faceNameEdit.getText().toString();
                            String idNumber = faceIDNumberEdit.getText().toString();

                            File currentRegisterFile = new File(currentRegisterFilePath);
                            FaceFeature frFace = null;

                            // If decoding or BGR24 alignment returns null, registerSuccess stays
                            // false and the entity is marked REGISTERING_LOCAL_FAIL further down.
                            Bitmap bmp = BitmapFactory.decodeFile(currentRegisterFile.getAbsolutePath());
                            if (bmp != null) {
                                Bitmap alignedBitmap = ImageUtils.alignBitmapForBgr24(bmp);
                                if (alignedBitmap != null) {
                                    String currentTime = BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss");
                                    // The specimen file name is built from the device id, a fixed
                                    // "00" and a yyyyMMdd_HHmmss timestamp. It is passed to
                                    // registerBgr24 and reused for localRelativePath under
                                    // FaceHelper.getFaceSpecimenPath().
                                    tmpFace = "PU_" + FaceHelper.getDeviceID() + "_" + "00" + "_" + currentTime + ".jpg";
                                    // Each pass rotates the bitmap that is already rotated, by
                                    // rotation*90 more. The total angles tried are 0, 90, 270
                                    // (90+180) and 180 (270+270 = 540). The logged value is the
                                    // step for that pass, not the total.
                                    for (int rotation = 0; rotation < 4; rotation++) {
                                        if (rotation * 90 != 0) {
                                            alignedBitmap = ImageUtils.rotateBitmap(alignedBitmap, rotation * 90);
                                        }
                                        byte[] bgr24 = ImageUtils.bitmapToBgr24(alignedBitmap);
                                        frFace = FaceServer.getInstance(FaceSettingActivity.this).registerBgr24(faceEngine, FaceSettingActivity.this,
                                                bgr24, alignedBitmap.getWidth(), alignedBitmap.getHeight(), tmpFace);
                                        // The first orientation that yields a feature stops the
                                        // loop. If all four return null, frFace stays null and
                                        // registration fails.
                                        if (frFace != null) {
                                            Log.i(TAG, "Face register getFeature success rotate = " + rotation * 90);
                                            break;
                                        } else {
                                            Log.w(TAG, "Face register getFeature fail rotate = " + rotation * 90);
                                        }
                                    }
                                    if (frFace != null) {
                                        registerSuccess = true;
                                        // This is the specimen path stored locally. The server
                                        // upload below sends the original picked file instead.
                                        localRelativePath = FaceHelper.getFaceSpecimenPath() + "/" + tmpFace;
                                    }
                                    //注册结束后需要回收
                                    alignedBitmap.recycle();
                                }
                            }
                            Log.i(TAG, "subscribe success:" + registerSuccess);
                            if (registerSuccess) {
                                // The MD5 of the original picked file is sent as FileHash and
                                // stored in the local record on success.
                                String strMD5 = Utils.getMD5(currentRegisterFilePath);

                                Log.i(TAG, "----------------1.upload file-----------------");
                                // Step 1 uploads the raw file. An empty reply or a code other than
                                // 1024 ends the chain as REGISTERING_LOCAL_FAIL. On success, the
                                // returned ID forms the StoragePath used in step 2.
                                String uploadImageRes = FaceHttpUtils.postFile(FaceHttpUtils.POST_FILE_URL, currentRegisterFile.getName(), currentRegisterFilePath);
                                Log.i(TAG, "uploadImageRes:" + uploadImageRes);
                                if (TextUtils.isEmpty(uploadImageRes)) {
                                    entity.iAction = REGISTERING_LOCAL_FAIL;
                                } else {
                                    PostResultEntity postResultEntity = gson.fromJson(uploadImageRes, PostResultEntity.class);
                                    if (postResultEntity.code != 1024) {
                                        entity.iAction = REGISTERING_LOCAL_FAIL;
                                    } else {
                                        Log.i(TAG, "----------------2.create image-----------------");
                                        // The Width and Height reported come from FaceHelper's
                                        // preview size, not from the decoded bitmap. The device id
                                        // is prefixed with "UA_" both as DeviceID and as
                                        // CollectorName.
                                        PostFileInfoEntity postCreateImageInfoEntity = new PostFileInfoEntity();
                                        postCreateImageInfoEntity.StoragePath = FaceHttpUtils.FILE_INFO_STORAGE_PATH_HEAD + postResultEntity.response.ID;
                                        postCreateImageInfoEntity.FileHash = strMD5;
                                        postCreateImageInfoEntity.FileSize = currentRegisterFile.length();
                                        postCreateImageInfoEntity.FileType = "jpg";
                                        postCreateImageInfoEntity.Width = FaceHelper.getPreviewSizeWidth();
                                        postCreateImageInfoEntity.Height = FaceHelper.getPreviewSizeHeight();
                                        postCreateImageInfoEntity.InfoKind = 1;
                                        postCreateImageInfoEntity.EventSort = 11;
                                        postCreateImageInfoEntity.ShotTime = BVTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                                        postCreateImageInfoEntity.ShotPlaceFullAddress = "此项为地址";
                                        postCreateImageInfoEntity.ShotPlaceLongitude = FaceHelper.getLongitude();
                                        postCreateImageInfoEntity.ShotPlaceLatitude = FaceHelper.getLatitude();
                                        postCreateImageInfoEntity.DeviceID = "UA_" + FaceHelper.getDeviceID();
                                        postCreateImageInfoEntity.DeviceName = Build.MODEL;
                                        postCreateImageInfoEntity.CollectorName = "UA_" + FaceHelper.getDeviceID();
                                        postCreateImageInfoEntity.CollectorIDType = "Default";
                                        postCreateImageInfoEntity.CollectorIDNumber = "Default";
                                        String createImageInfoRequest = gson.toJson(postCreateImageInfoEntity);
                                        String createImageInfoRes = FaceHttpUtils.postJson(FaceHttpUtils.POST_FILE_INFO_URL, createImageInfoRequest);
                                        Log.i(TAG, "CreateImageInfoRes:" + createImageInfoRes);
                                        // Only code 1024 continues to the user steps. A reply that
                                        // parses to null throws on .code, and the outer catch
                                        // turns that into REGISTERING_LOCAL_FAIL.
                                        PostResultEntity postCreateImageInfoResultEntity = gson.fromJson(createImageInfoRes, PostResultEntity.class);
                                        if (postCreateImageInfoResultEntity.code != 1024) {
                                            entity.iAction = REGISTERING_LOCAL_FAIL;
                                        } else {
                                            Log.i(TAG, "----------------3.query user-----------------");
                                            // Step 3 looks for an existing person by name, ID
                                            // number, gender code and ID type, reading only page 0
                                            // with up to 5 entries.
                                            PostQueryUserInfoEntity postQueryUserInfoEntity = new PostQueryUserInfoEntity();
                                            postQueryUserInfoEntity.Name = faceName;
                                            postQueryUserInfoEntity.IDNumber = idNumber;
                                            postQueryUserInfoEntity.GenderCode = genderCode;
                                            postQueryUserInfoEntity.IDType = idTypeCode;
                                            postQueryUserInfoEntity.Page = 0;
                                            postQueryUserInfoEntity.PageSize = 5;
                                            String queryUserRequest = gson.toJson(postQueryUserInfoEntity);
                                            Log.i(TAG, "query user request:" + queryUserRequest);
                                            String queryUserRes = FaceHttpUtils.postJson(FaceHttpUtils.POST_QUERY_USER_INFO_URL, queryUserRequest);
                                            Log.i(TAG, "queryResult:" + queryUserRes);
                                            PostQueryUserInfoResultEntity mPostQueryUserInfoResultEntity = gson.fromJson(queryUserRes, PostQueryUserInfoResultEntity.class);
                                            // A person exists only when the query returned code
                                            // 1024 and a non-empty PersonList. Any other reply,
                                            // including a failed query, leads to the create-user
                                            // branch.
                                            boolean bHasPerson = (mPostQueryUserInfoResultEntity.code == 1024 &&
                                                    mPostQueryUserInfoResultEntity.response.PersonList != null &&
                                                    mPostQueryUserInfoResultEntity.response.PersonList.size() > 0);
                                            boolean addImageToUserSuccess = false;
                                            // If a match exists, the image from step 2 is attached
                                            // to the first listed person's PersonID. Any further
                                            // matches are ignored.
                                            if (bHasPerson) {
                                                Log.i(TAG, "----------------4.add user image-----------------");
                                                PostAddUserImageEntity postAddUserImageEntity = new PostAddUserImageEntity();
                                                postAddUserImageEntity.ImageID = postCreateImageInfoResultEntity.response.ID;
                                                postAddUserImageEntity.PersonID = mPostQueryUserInfoResultEntity.response.PersonList.get(0).PersonID;
                                                String addUserImageRequest = gson.toJson(postAddUserImageEntity);
                                                Log.i(TAG, "add user image request:" + addUserImageRequest);
                                                String addUserImageRes = FaceHttpUtils.postJson(FaceHttpUtils.POST_ADD_USER_IMAGE_URL, addUserImageRequest);
                                                Log.i(TAG, "addUserImageRes:" + addUserImageRes);
                                                PostResultEntity postAddUserImageResultEntity = gson.fromJson(addUserImageRes, PostResultEntity.class);
                                                if (postAddUserImageResultEntity.code == 1024) {
                                                    addImageToUserSuccess = true;
                                                }

                                            } else {
                                                // If no match exists, a new person is created with
                                                // the form fields and a one-element ImageList
                                                // holding the step-2 image ID.
                                                Log.i(TAG, "----------------4.create user-----------------");
                                                PostCreateUserEntity postCreateUserEntity = new PostCreateUserEntity();
                                                postCreateUserEntity.IDType = idTypeCode;
                                                postCreateUserEntity.IDNumber = idNumber;
                                                postCreateUserEntity.Name = faceName;
                                                postCreateUserEntity.GenderCode = genderCode;
                                                PostCreateUserEntity.PostCreateUserEntityImage postCreateUserEntityImage = postCreateUserEntity.new PostCreateUserEntityImage();
                                                postCreateUserEntityImage.ImageID = postCreateImageInfoResultEntity.response.ID;
                                                List<PostCreateUserEntity.PostCreateUserEntityImage> postCreateUserEntityImageList = new ArrayList<>();
                                                postCreateUserEntityImageList.add(postCreateUserEntityImage);
                                                postCreateUserEntity.ImageList = postCreateUserEntityImageList;
                                                String request = gson.toJson(postCreateUserEntity);
                                                String createUserRes = FaceHttpUtils.postJson(FaceHttpUtils.POST_CREATE_USER_URL, request);
                                                Log.i(TAG, "createUserRes:" + createUserRes);

                                                PostResultEntity postCreateUserResultEntity = gson.fromJson(createUserRes, PostResultEntity.class);
                                                if (postCreateUserResultEntity.code == 1024) {
                                                    addImageToUserSuccess = true;
                                                }
                                            }
                                            // On success the local record takes its feature bytes
                                            // from frFace and its other fields from the form.
                                            // ServerIndex and PersonID are not set here, unlike
                                            // records written by the download path.
                                            if (addImageToUserSuccess) {
                                                entity.iAction = REGISTERING_LOCAL_SUCCESS;
                                                FaceRegisterInfo faceRegisterInfo = new FaceRegisterInfo();
                                                faceRegisterInfo.setFeatureData(frFace.getFeatureData());
                                                faceRegisterInfo.setName(faceName);
                                                faceRegisterInfo.setFilePath(localRelativePath);
                                                faceRegisterInfo.setMD5(strMD5);
                                                faceRegisterInfo.setGenderCode(genderCode);
                                                faceRegisterInfo.setIDType(idTypeCode);
                                                faceRegisterInfo.setIDNumber(idNumber);

                                                entity.mFaceRegisterInfo = faceRegisterInfo;
                                            } else {
                                                entity.iAction = REGISTERING_LOCAL_FAIL;
                                            }
                                        }
                                    }
                                }
                            } else {
                                entity.iAction = REGISTERING_LOCAL_FAIL;
                            }
                        }
                        // Exactly one onNext is emitted per run, whatever the outcome, and the
                        // observer relies on it to re-enable the buttons.
                        emitter.onNext(entity);
                    } catch (Exception e) {
                        Log.w(TAG, "upload face info error:" + e.toString());

                        // Any exception in any step, including a parse of a null reply, is
                        // reported as REGISTERING_LOCAL_FAIL.
                        RegisteringEntity entity = new RegisteringEntity();
                        entity.iAction = REGISTERING_LOCAL_FAIL;
                        emitter.onNext(entity);
                        e.printStackTrace();
                    } finally {
                        // The path is cleared even on failure, so a retry needs a new picture.
                        currentRegisterFilePath = "";
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    Observer<RegisteringEntity> observer = new Observer<RegisteringEntity>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Kept so onDestroy can dispose it and drop a late result after the activity is
            // destroyed.
            registerDisposable = d;
        }

        @Override
        public void onNext(RegisteringEntity i) {
            Log.i(TAG, "onNext iAction:" + i.iAction);
            // Each branch only sets the status text and color. The buttons disabled by the OK
            // press are restored after the switch for every case.
            switch (i.iAction) {
                case REGISTERING_LOCAL_FAIL:
                    faceRegisterTextView.setText(getString(R.string.BwRegisterFailure));
                    faceRegisterTextView.setTextColor(Color.RED);
                    break;
                case REGISTERING_LOCAL_SUCCESS:
                    FaceRegisterInfo mFaceRegisterInfo = i.mFaceRegisterInfo;
                    // The shared static list is created if it is null, so the first local
                    // registration can be added to it.
                    if (FaceServer.faceRegisterInfoList == null) {
                        FaceServer.faceRegisterInfoList = new ArrayList<>();
                    }
                    FaceServer.faceRegisterInfoList.add(mFaceRegisterInfo);
                    faceRegisterTextView.setText(getString(R.string.BwRegisterSuccessfully));
                    faceRegisterTextView.setTextColor(getResources().getColor(R.color.bv_face_color_main_button_bg));
                    //清理输入
                    faceNameEdit.setText("");
                    faceIDNumberEdit.setText("");
                    break;
                case REGISTERING_LOCAL_EXIST:
                    faceRegisterTextView.setText(getString(R.string.BwPictureInfoExist));
                    faceRegisterTextView.setTextColor(Color.YELLOW);
                    break;
                default:
                    faceRegisterTextView.setText("");
                    break;
            }
            // This runs for every result, including the default case, so the buttons are never
            // left disabled after a registration.
            faceRegisterBtn.setEnabled(true);
            faceDeleteAllBtn.setEnabled(true);
            faceDownloadServerFaceBtn.setEnabled(true);
            faceRegisterProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * The order matters: dbHelper and gson must exist before any click can start an observable,
     * and initView must run first because initData and initAction use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bv_face_setting);
        faceSettingToolbar = findViewById(R.id.face_setting_relative_layout);
        setSupportActionBar(faceSettingToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dbHelper = FaceDBHelper.getInstance(this);
        gson = new Gson();
        initView();
        initData();
        initAction();
    }

    /**
     * Most lookups search the activity layout. The dialog's views are looked up on
     * faceRegisterModeView, which onClick later installs as the AlertDialog's view, so they exist
     * before the dialog is ever shown.
     */
    private void initView() {
        rootLayout = findViewById(R.id.face_setting_root_layout);
        titleText = findViewById(R.id.face_setting_title);
        updateIpWarningText = findViewById(R.id.face_setting_update_ip_warning_text);
        faceCheckSwitch = findViewById(R.id.face_setting_face_check_Switch);
        faceAutoModeSwitch = findViewById(R.id.face_setting_face_auto_mode_Switch);
        faceManualModeSwitch = findViewById(R.id.face_setting_face_manual_mode_Switch);
        faceUploadSwitch = findViewById(R.id.face_setting_face_upload_Switch);
        faceUploadAllSwitch = findViewById(R.id.face_setting_face_upload_all_Switch);
        faceCompareSwitch = findViewById(R.id.face_setting_face_compare_Switch);
        faceRegisterBtn = findViewById(R.id.face_setting_register_btn);
        faceDeleteAllBtn = findViewById(R.id.face_setting_delete_all_btn);
        faceRegisterProgressBar = findViewById(R.id.face_setting_register_result_progress_bar);
        faceRegisterTextView = findViewById(R.id.face_setting_register_result_text);
        faceDeleteAllProgressBar = findViewById(R.id.face_setting_delete_all_result_progress_bar);
        faceDeleteAllTextView = findViewById(R.id.face_setting_delete_all_result_text);
        faceDownloadServerFaceBtn = findViewById(R.id.face_setting_download_server_register_face_btn);
        faceDownloadServerFaceProgressBar = findViewById(R.id.face_setting_download_server_register_face_progress_bar);
        faceDownloadServerFaceTextView = findViewById(R.id.face_setting_download_server_register_face_result_text);
        faceUploadIPEdit = findViewById(R.id.dialog_face_upload_server_ip_edit);
        faceUploadPortEdit = findViewById(R.id.dialog_face_upload_server_port_edit);
        faceActiveKeyOneEdit = findViewById(R.id.face_setting_active_key_one_edit);
        faceActiveKeyTwoEdit = findViewById(R.id.face_setting_active_key_two_edit);
        faceActiveKeyThreeEdit = findViewById(R.id.face_setting_active_key_three_edit);
        faceActiveKeyFourEdit = findViewById(R.id.face_setting_active_key_four_edit);
        faceRegisterModeView =  LayoutInflater.from(this).inflate(R.layout.dialog_face_register_mode_view, null);
        faceNameEdit = faceRegisterModeView.findViewById(R.id.dialog_face_register_mode_view_name_edit);
        faceIDNumberEdit = faceRegisterModeView.findViewById(R.id.dialog_face_register_mode_view_number_edit);
        faceImage = faceRegisterModeView.findViewById(R.id.dialog_face_register_mode_view_image);
        fileModeBtn = faceRegisterModeView.findViewById(R.id.dialog_face_register_mode_view_file_manager_btn);
        takePhotoModeBtn = faceRegisterModeView.findViewById(R.id.dialog_face_register_mode_view_take_photo_btn);
        registerOkBtn = faceRegisterModeView.findViewById(R.id.dialog_face_register_mode_view_ok_btn);
        registerCancelBtn = faceRegisterModeView.findViewById(R.id.dialog_face_register_mode_view_cancel_btn);
        genderSpinner = faceRegisterModeView.findViewById(R.id.dialog_face_register_mode_view_gender_spinner);
        idTypeSpinner = faceRegisterModeView.findViewById(R.id.dialog_face_register_mode_view_id_type_spinner);
    }

    /**
     * Fills the switches, spinners, IP, port and key fields from localFaceParam before any
     * listener is attached in initAction.
     */
    private void initData() {
        localFaceParam = FaceHelper.getLocalFaceParam();
        faceCheckSwitch.setChecked(localFaceParam.bFaceCheck);
        faceAutoModeSwitch.setChecked(localFaceParam.bFaceAutoMode);
        faceManualModeSwitch.setChecked(localFaceParam.bFaceManualMode);
        faceUploadSwitch.setChecked(localFaceParam.bFaceUpload);
        faceUploadAllSwitch.setChecked(localFaceParam.bFaceUploadAll);
        faceCompareSwitch.setChecked(localFaceParam.bFaceCompare);
        // These options are shared by every Glide load into faceImage: a 200x300 center crop at
        // high priority with the round transform added.
        options = new RequestOptions()
                .centerCrop()
                .override(200, 300)
                .priority(Priority.HIGH);
        options = options.transform(new GlideRoundTransform());
        // The list order fixes the meaning of genderCode, because onItemSelected stores the
        // spinner position itself: 0, 1 and 2 follow these three labels.
        genderList = Arrays.asList(new String[]{
                getString(R.string.BwUnknown),
                getString(R.string.BwMale),
                getString(R.string.BwFemale)
        });
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderList);
        genderSpinner.setAdapter(genderAdapter);
        // Position 1 matches genderCode's default of 1.
        genderSpinner.setSelection(1, true);
        //111|114|123|414
        IDTypeList = Arrays.asList(new String[]{
                getString(R.string.BwIdentityCard),
                getString(R.string.BwSoldierOfficerCertificate),
                getString(R.string.BwPoliceOfficerCertificate),
                getString(R.string.BwPassport)
        });
        // The label order must match getIDType: position 0 gives "111", 1 gives "114", 2 gives
        // "123" and 3 gives "414".
        ArrayAdapter<String> idTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, IDTypeList);
        idTypeSpinner.setAdapter(idTypeAdapter);
        idTypeSpinner.setSelection(0, true);

        faceUploadIPEdit.setText(localFaceParam.szUploadIP);
        faceUploadPortEdit.setText(localFaceParam.szUploadPort);

        String activeKey = localFaceParam.szActiveKey;
        // The key is split on "-" into four parts, one per edit, in order. finish() rebuilds it in
        // the same order.
        String[] activeKeyArray = activeKey.split("-");
        faceActiveKeyOneEdit.setText(activeKeyArray[0]);
        faceActiveKeyTwoEdit.setText(activeKeyArray[1]);
        faceActiveKeyThreeEdit.setText(activeKeyArray[2]);
        faceActiveKeyFourEdit.setText(activeKeyArray[3]);
    }

    /**
     * Every control reports to this activity. The port field also gets a watcher that keeps its
     * value within 1..65535.
     */
    private void initAction() {
        faceCheckSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceAutoModeSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceManualModeSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceUploadSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceUploadAllSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceCompareSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceRegisterBtn.setOnClickListener(this);
        faceDeleteAllBtn.setOnClickListener(this);
        faceDownloadServerFaceBtn.setOnClickListener(this);
        fileModeBtn.setOnClickListener(this);
        takePhotoModeBtn.setOnClickListener(this);
        registerOkBtn.setOnClickListener(this);
        registerCancelBtn.setOnClickListener(this);
        genderSpinner.setOnItemSelectedListener(this);
        idTypeSpinner.setOnItemSelectedListener(this);
        faceUploadPortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //光标的位置
                int selectionStart = faceUploadPortEdit.getSelectionStart();
                int selectionEnd = faceUploadPortEdit.getSelectionEnd();
                // An empty field is allowed while typing. Only a non-empty value is parsed and
                // checked.
                if (!TextUtils.isEmpty(s)) {
                    int port = Integer.parseInt(s.toString());
                    // Example: typing "6" after "6553" makes 65536. The cursor is at 5, so
                    // deleteStart is 4, and delete(4, 5) leaves "6553". Typing "0" into an empty
                    // field gives 0, which is below 1 and is removed the same way.
                    if (port > 65535 || port < 1) {
                        //删除超过设置范围的字符
                        int deleteStart = Math.max(selectionStart - 1, 0);
                        s.delete(deleteStart, Math.max(selectionEnd, deleteStart + 1));
                        // Setting the text calls this watcher again, now with a valid value, so
                        // the check does not repeat the deletion.
                        faceUploadPortEdit.setText(s);
                        //将光标重新定位到编辑位置
                        faceUploadPortEdit.setSelection(deleteStart);
                        // actionDetail is empty here, so this call has no effect unless a subclass
                        // overrides it.
                        actionDetail(ACTION_ENUM.PortOutOfRange);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        // The toolbar's up arrow goes through finish(), which saves the parameters and releases
        // the engine. The method always returns false.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The gender position is stored as the code itself (0, 1 or 2). The ID type position is
        // mapped to a string code by getIDType.
        if (adapterView.getId() == genderSpinner.getId()) {
            genderCode = position;
            Log.i(TAG, "genderCode:" + genderCode);
        } else if (adapterView.getId() == idTypeSpinner.getId()) {
            idTypeCode = getIDType(position);
            Log.i(TAG, "idTypeCode:" + idTypeCode);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == faceRegisterBtn.getId()) {
            // The dialog is built once and reused with the same inflated view, so field text and
            // the preview persist between openings.
            if (faceRegisterDialog == null) {
                faceRegisterDialog = new AlertDialog.Builder(this).create();
                faceRegisterDialog.setView(faceRegisterModeView);
            }
            // Reloads the preview from currentRegisterFilePath each time the dialog opens.
            Glide.with(this)
                    .asBitmap()
                    .load(currentRegisterFilePath)
                    .apply(options)
                    .thumbnail(0.1f)
                    .into(faceImage);
            faceRegisterDialog.show();
            faceDeleteAllTextView.setText("");
            //初始化引擎
            if (faceEngine == null) {
                faceEngine = new FaceEngine();
            }
            // Init runs only while the code is still -1, in image detect mode with all
            // orientations allowed. The result is logged and later decides whether finish() calls
            // unInit.
            if (faceEngineCode == -1) {
                faceEngineCode = faceEngine.init(this, DetectMode.ASF_DETECT_MODE_IMAGE,
                        DetectFaceOrientPriority.ASF_OP_ALL_OUT,
                        16, 5);
                Log.i(TAG, "init faceEngineCode:" + faceEngineCode);
            }
        } else if (v.getId() == fileModeBtn.getId()) {
            fromAlbum();
        } else if (v.getId() == takePhotoModeBtn.getId()) {
            takePhotoAction();
        } else if (v.getId() == registerOkBtn.getId()) {
            // OK requires a name, an ID number and a drawable in the preview. Otherwise
            // actionDetail receives InfoIsNull and the dialog stays open.
            if (!TextUtils.isEmpty(faceNameEdit.getText().toString()) &&
                    !TextUtils.isEmpty(faceIDNumberEdit.getText().toString()) &&
                    faceImage.getDrawable() != null) {
                faceRegisterDialog.dismiss();
                // The work runs on an io thread and its result arrives later on the main thread.
                // The buttons disabled just after this call are therefore re-enabled only by the
                // observer.
                observable.subscribe(observer);
                faceRegisterBtn.setEnabled(false);
                faceDeleteAllBtn.setEnabled(false);
                faceDownloadServerFaceBtn.setEnabled(false);
                faceRegisterProgressBar.setVisibility(View.VISIBLE);
                faceRegisterTextView.setText(getString(R.string.BwProcessing) + "...");
                faceRegisterTextView.setTextColor(Color.BLACK);
            } else {
                actionDetail(ACTION_ENUM.InfoIsNull);
            }

        } else if (v.getId() == registerCancelBtn.getId()) {
            faceRegisterDialog.dismiss();
        } else if (v.getId() == faceDeleteAllBtn.getId()) {
            faceDeleteAllTextView.setText(getString(R.string.BwProcessing)+"...");
            faceDeleteAllTextView.setTextColor(Color.BLACK);
            faceDeleteAllProgressBar.setVisibility(View.VISIBLE);
            FaceDBTools faceDBTools = new FaceDBTools(dbHelper);
            faceDBTools.deleteAll();
            faceDBTools.close();
            if (FaceServer.faceRegisterInfoList != null) {
                FaceServer.faceRegisterInfoList.clear();
            }
            faceDeleteAllTextView.setText(getString(R.string.BwDeleteSuccess));
            faceDeleteAllProgressBar.setVisibility(View.GONE);
            faceDeleteAllTextView.setTextColor(getResources().getColor(R.color.bv_face_color_main_button_bg));
            FaceWebSocketListener.getInstance(getApplicationContext()).initSyncData();
        } else if (v.getId() == faceDownloadServerFaceBtn.getId()) {
            // Starts a download from the resume point computed in the observable and locks the
            // other actions until the observer reports the end.
            downloadServerFaceObservable.subscribe(downloadServerFaceObserver);
            faceRegisterBtn.setEnabled(false);
            faceDeleteAllBtn.setEnabled(false);
            faceDownloadServerFaceBtn.setEnabled(false);
            faceDownloadServerFaceProgressBar.setVisibility(View.VISIBLE);
            faceDownloadServerFaceTextView.setText(getString(R.string.BwProcessing)+"...");
            faceDownloadServerFaceTextView.setTextColor(Color.BLACK);
        }
    }

    /**
     * An empty hook that receives ACTION_ENUM events from the dialog and port checks. It is
     * protected, so a subclass can override it to react to them.
     */
    protected void actionDetail(ACTION_ENUM actionEnum) {

    }

    protected final static int REQUEST_IMAGE_TAKE_PHOTO = 2;
    protected final static int REQUEST_IMAGE_FILE = 3;

    /**
     * The recorder is opened with "key.ban.record" set to true. onActivityResult reads the
     * captured picture's path from the "fileUrl" extra.
     */
    protected void takePhotoAction() {
        Intent intent = new Intent(this, VideoRecordActivity.class);
        intent.putExtra("key.ban.record", true);
        startActivityForResult(intent, REQUEST_IMAGE_TAKE_PHOTO);
    }

    @Override
    public void onSwitchItemCheckedChange(View switchView, boolean checked) {
        // The rules kept here: auto and manual mode exclude each other, turning check on with
        // neither mode set switches on auto, turning a mode on turns check on, and turning a mode
        // off turns check off. The fields are set directly as well as the switches.
        if (switchView.getId() == faceCheckSwitch.getId()) {
            localFaceParam.bFaceCheck = checked;
            if (checked) {
                if (!localFaceParam.bFaceAutoMode && !localFaceParam.bFaceManualMode) {
                    faceAutoModeSwitch.setChecked(true);
                    localFaceParam.bFaceAutoMode = true;
                }
            }
        } else if (switchView.getId() == faceAutoModeSwitch.getId()) {
            localFaceParam.bFaceAutoMode = checked;
            if (checked) {
                if (localFaceParam.bFaceManualMode) {
                    faceManualModeSwitch.setChecked(false);
                    localFaceParam.bFaceManualMode = false;
                }
                if (!localFaceParam.bFaceCheck) {
                    faceCheckSwitch.setChecked(true);
                    localFaceParam.bFaceCheck = true;
                }
            } else {
                if (localFaceParam.bFaceCheck) {
                    faceCheckSwitch.setChecked(false);
                    localFaceParam.bFaceCheck = false;
                }
            }
        } else if (switchView.getId() == faceManualModeSwitch.getId()) {
            // Example: with check and auto on, turning manual on sets manual to true and auto off,
            // and check stays true. Turning manual off afterwards also turns check off.
            localFaceParam.bFaceManualMode = checked;
            if (checked) {
                if (localFaceParam.bFaceAutoMode) {
                    faceAutoModeSwitch.setChecked(false);
                    localFaceParam.bFaceAutoMode = false;
                }
                if (!localFaceParam.bFaceCheck) {
                    faceCheckSwitch.setChecked(true);
                    localFaceParam.bFaceCheck = true;
                }
            } else {
                if (localFaceParam.bFaceCheck) {
                    faceCheckSwitch.setChecked(false);
                    localFaceParam.bFaceCheck = false;
                }
            }
        } else if (switchView.getId() == faceUploadSwitch.getId()) {
            localFaceParam.bFaceUpload = checked;
        } else if (switchView.getId() == faceCompareSwitch.getId()) {
            localFaceParam.bFaceCompare = checked;
        } else if (switchView.getId() == faceUploadAllSwitch.getId()) {
            localFaceParam.bFaceUploadAll = checked;
        }

    }

    /**
     * finish() saves settings for every exit path that calls it. An empty IP or port keeps the
     * previous value. Each empty key part becomes "0000", so parts "AB12", "", "CD34", "" give
     * "AB12-0000-CD34-0000".
     */
    @Override
    public void finish() {
        if (!TextUtils.isEmpty(faceUploadIPEdit.getText().toString())) {
            localFaceParam.szUploadIP = faceUploadIPEdit.getText().toString();
        }
        if (!TextUtils.isEmpty(faceUploadPortEdit.getText().toString())) {
            localFaceParam.szUploadPort = faceUploadPortEdit.getText().toString();
        }
        String activeKey = "";
        if (!TextUtils.isEmpty(faceActiveKeyOneEdit.getText().toString())) {
            activeKey += (faceActiveKeyOneEdit.getText().toString() + "-");
        } else {
            activeKey += "0000-";
        }
        if (!TextUtils.isEmpty(faceActiveKeyTwoEdit.getText().toString())) {
            activeKey += (faceActiveKeyTwoEdit.getText().toString() + "-");
        } else {
            activeKey += "0000-";
        }
        if (!TextUtils.isEmpty(faceActiveKeyThreeEdit.getText().toString())) {
            activeKey += (faceActiveKeyThreeEdit.getText().toString() + "-");
        } else {
            activeKey += "0000-";
        }
        if (!TextUtils.isEmpty(faceActiveKeyFourEdit.getText().toString())) {
            activeKey += faceActiveKeyFourEdit.getText().toString();
        } else {
            activeKey += "0000";
        }
        localFaceParam.szActiveKey = activeKey;

        // Saved before super.finish(). The engine is released only if init was attempted, and
        // unInit's return code replaces faceEngineCode.
        FaceConfig.getInstance().saveFaceParam(this);
        if (faceEngine != null) {
            if (faceEngineCode != -1) {
                faceEngineCode = faceEngine.unInit();
                Log.i(TAG, "unInitEngine: " + faceEngineCode);
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing drops any onNext still pending from an io thread, so neither observer updates
        // views of a destroyed activity.
        if (registerDisposable != null) {
            registerDisposable.dispose();
        }
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled pick leaves currentRegisterFilePath and the
        // preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                String path = "";
                try {
                    // If path resolution throws, the assignment below is skipped, so the previous
                    // path is kept and only a warning is logged.
                    path = GetPathFromUri4kitkat.getPath(this, data.getData());
                    currentRegisterFilePath = path;
                    Glide.with(this)
                            .asBitmap()
                            .load(currentRegisterFilePath)
                            .apply(options)
                            .thumbnail(0.1f)
                            .into(faceImage);
                } catch (Exception e) {
                    Log.w(TAG, "onActivityResult getPath error:" + e.toString());
                }
                Log.i(TAG, "path:" + path);
            } else if (requestCode == REQUEST_IMAGE_TAKE_PHOTO) {

                // When FaceConfig.iRegisterTakePhotoRotationAngle is not -1, the captured file is
                // decoded, rotated by that angle and overwritten as a quality-100 JPEG. If this
                // fails, the error is logged and the unrotated file is still used.
                String fileUrl = (String) data.getExtras().get("fileUrl");
                try {
                    if (FaceConfig.iRegisterTakePhotoRotationAngle != -1) {
                        File tempFile = new File(fileUrl);
                        Bitmap bmp = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                        bmp = ImageUtils.rotateBitmap(bmp, FaceConfig.iRegisterTakePhotoRotationAngle);
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        bmp.recycle();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "REQUEST_IMAGE_TAKE_PHOTO error:" + e.toString());
                    e.printStackTrace();
                }
                currentRegisterFilePath = fileUrl;
                Glide.with(this)
                        .asBitmap()
                        .load(currentRegisterFilePath)
                        .apply(options)
                        .thumbnail(0.1f)
                        .into(faceImage);
            } else if (requestCode == REQUEST_IMAGE_FILE) {
                // The resolved path is cut to begin at "/storage/emulated/0". For example,
                // "/x/storage/emulated/0/a.jpg" becomes "/storage/emulated/0/a.jpg".
                if (data.getData() != null) {
                    Uri mUri = data.getData();
                    try {
                        if (GetPathFromUri4kitkat.getPath(getApplicationContext(), mUri).contains("/storage/emulated/0")) {
                            final int index = GetPathFromUri4kitkat.getPath(getApplicationContext(), mUri).indexOf("/storage/emulated/0");
                            currentRegisterFilePath = GetPathFromUri4kitkat.getPath(getApplicationContext(), mUri).substring(index);
                        } else {
                            currentRegisterFilePath = GetPathFromUri4kitkat.getPath(getApplicationContext(), mUri);
                        }
                    } catch (Exception e) {
                        // If resolution throws, the raw URI path is used with the same trim. When
                        // it lacks that prefix, the first five characters are dropped, so
                        // "/abcd/sdcard/a.jpg" becomes "/sdcard/a.jpg".
                        if (mUri.getPath().contains("/storage/emulated/0")) {
                            final int index = mUri.getPath().indexOf("/storage/emulated/0");
                            currentRegisterFilePath = mUri.getPath().substring(index);
                        } else {
                            currentRegisterFilePath = mUri.getPath().substring(5);
                        }
                        Log.w(TAG, "get file path error : " + e.getMessage());
                    }
                    Log.i(TAG, "currentRegisterFilePath:" + currentRegisterFilePath);
                }
                // The preview reloads even when data.getData() is null, in which case it shows the
                // previous path.
                Glide.with(this)
                        .asBitmap()
                        .load(currentRegisterFilePath)
                        .apply(options)
                        .thumbnail(0.1f)
                        .into(faceImage);
            }
        }
        // Called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both branches open a chooser with an empty title and reply with REQUEST_IMAGE. When isMIUI()
     * is true, ACTION_PICK is used on the external MediaStore images; otherwise
     * ACTION_OPEN_DOCUMENT limited to openable images.
     */
    protected void fromAlbum() {
        if (isMIUI()) {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(Intent.createChooser(intent, ""), REQUEST_IMAGE);

        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, ""), REQUEST_IMAGE);
        }
    }

    /**
     * Compares Build.MANUFACTURER, ignoring case, with one fixed maker name.
     */
    private boolean isMIUI() {
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

    /**
     * Maps an ID-type spinner position to the code sent to the server and stored locally. Any
     * position outside 0..3 falls back to "111", the same as position 0.
     */
    private String getIDType(int position) {
        switch (position) {
            case 0:
                return "111";
            case 1:
                return "114";
            case 2:
                return "123";
            case 3:
                return "414";
            default:
                return "111";
        }
    }
}
