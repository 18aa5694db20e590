/*
 * Settings screen for vehicle plate recognition: five switches edit a shared settings object that
 * finish() saves, one button wipes the locally registered vehicles, and another pulls vehicles
 * from the server. The store used depends on isUseNewFaceInterface on the MPU shared data. The
 * newer path keeps vehicles in a SQLite file managed by FaceDBAdapter. The older path uses tables
 * reached through CarLicensePlateDBTools. Both downloads are cold RxJava observables that do
 * network and database work on the io scheduler and report to observers on the main thread; those
 * observers show progress and re-enable the buttons when a run ends, and their subscriptions are
 * dropped in onDestroy.
 */
package com.mivibex.mcu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.carlicenseplate.CarRegisterInfo;
import com.mivibex.carlicenseplate.CarResultEntity;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.entity.LocalCarLicensePlateParam;
import com.mivibex.libbvface.FaceWebSocketListener;
import com.mivibex.libbvface.entity.PostFeaturesInfoEntity;
import com.mivibex.libbvface.entity.PostSqliteUpdateResultEntity;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.CarLicensePlateDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.view.SwitchItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener and the SwitchItem listener, so every widget routes into onClick
 * or onSwitchItemCheckedChange and is told apart there by view ID.
 */
public class CarLicensePlateSettingActivity extends MainBaseActivity implements View.OnClickListener, SwitchItem.OnSwitchItemCheckedChange {
    /**
     * 日志对象
     */
    private String TAG = getClass().getSimpleName();
    private Toolbar carSettingToolbar;
    private SwitchItem enableSwitch, autoModeSwitch, manualModeSwitch, uploadSwitch, uploadAllSwitch;
    private Button carDeleteAllBtn, carDownloadServerCarBtn;
    private TextView carDeleteAllTextView, carDownloadServerCarTextView;
    private ProgressBar carDeleteAllProgressBar, carDownloadServerCarProgressBar;

    /**
     * 返回按钮布局
     */
    private LinearLayout backLayout;
    /**
     * 全局数据对象
     */
    private MCUApplication mcu;
    private MPUApplication mpu;

    /**
     * The live settings object taken from MCU shared data in initData; the switch handlers write
     * straight into it, and finish() saves it.
     */
    private LocalCarLicensePlateParam localCarLicensePlateParam;
    /**
     * Handed to each short-lived CarLicensePlateDBTools instance, which is created per operation
     * and closed when that operation ends.
     */
    private MCUDBHelper dbHelper;
    private Gson gson;
    /**
     * Singleton adapter over the vehicle SQLite file, used on the newer interface path for
     * deleting, loading and incremental updates.
     */
    private FaceDBAdapter faceDBAdapter;
    /**
     * Running total of vehicles received across pages of the legacy download; the observer resets
     * it to zero when a run ends with completion or a coded failure.
     */
    private int downloadingCount;
    /**
     * Collects the disposables of both download observers so onDestroy can cut them off together.
     */
    private CompositeDisposable syncDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must follow initView because it sets the switches found there, and initAction
        // runs last, so the initial setChecked calls happen before this activity is registered as
        // their listener.
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_car_license_plate);

        carSettingToolbar = (Toolbar) findViewById(R.id.activity_car_setting_toolbar);
        setSupportActionBar(carSettingToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplicationContext();
        mpu = mcu.getMPUApplication();

        dbHelper = new MCUDBHelper(this);
        gson = new Gson();
        faceDBAdapter = FaceDBAdapter.getInstance(mcu);

        initView();
        initData();
        initAction();

        HttpApiManager.getInstance().checkToShowWarningDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops io-thread downloads from delivering results to the views of a
        // destroyed activity.
        syncDisposables.dispose();
        super.onDestroy();
    }

    /**
     * 初始化控件实例
     */
    private void initView() {
        enableSwitch = (SwitchItem) findViewById(R.id.car_license_plate_setting_enable_Switch);
        autoModeSwitch = (SwitchItem) findViewById(R.id.car_license_plate_setting_auto_mode_Switch);
        manualModeSwitch = (SwitchItem) findViewById(R.id.car_license_plate_setting_manual_mode_Switch);
        uploadSwitch = (SwitchItem) findViewById(R.id.car_license_plate_setting_upload_Switch);
        uploadAllSwitch = (SwitchItem) findViewById(R.id.car_license_plate_setting_upload_all_Switch);
        carDeleteAllBtn = (Button) findViewById(R.id.car_license_plate_setting_delete_all_btn);
        carDownloadServerCarBtn = (Button) findViewById(R.id.car_license_plate_setting_download_server_register_car_btn);
        carDeleteAllProgressBar = (ProgressBar) findViewById(R.id.car_license_plate_setting_delete_all_result_progress_bar);
        carDownloadServerCarProgressBar = (ProgressBar) findViewById(R.id.car_license_plate_setting_download_server_register_face_progress_bar);
        carDeleteAllTextView = (TextView) findViewById(R.id.car_license_plate_setting_delete_all_result_text);
        carDownloadServerCarTextView = (TextView) findViewById(R.id.car_license_plate_setting_download_server_register_face_result_text);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        localCarLicensePlateParam = mcu.getMcuShareDate().getLocalCarLicensePlateParam();
        enableSwitch.setChecked(localCarLicensePlateParam.bEnable);
        autoModeSwitch.setChecked(localCarLicensePlateParam.bAutoMode);
        manualModeSwitch.setChecked(localCarLicensePlateParam.bManualMode);
        uploadSwitch.setChecked(localCarLicensePlateParam.bUpload);
        uploadAllSwitch.setChecked(localCarLicensePlateParam.bUploadAll);
    }

    /**
     * 初始化控件事件相关的东西
     */
    private void initAction() {
        enableSwitch.setOnSwitchItemCheckedChangeListener(this);
        autoModeSwitch.setOnSwitchItemCheckedChangeListener(this);
        manualModeSwitch.setOnSwitchItemCheckedChangeListener(this);
        uploadSwitch.setOnSwitchItemCheckedChangeListener(this);
        uploadAllSwitch.setOnSwitchItemCheckedChangeListener(this);
        carDeleteAllBtn.setOnClickListener(this);
        carDownloadServerCarBtn.setOnClickListener(this);
    }

    //规定TooBar内容和程序的响应
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Home goes through finish(), which also saves the settings; the method returns false in
        // every case.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Delete runs synchronously on the main thread, and the result text and colour are set in
        // the same call.
        if (v.getId() == carDeleteAllBtn.getId()) {
            carDeleteAllTextView.setText(getString(R.string.BwProcessing) + "...");
            carDeleteAllTextView.setTextColor(Color.BLACK);
            carDeleteAllProgressBar.setVisibility(View.VISIBLE);

            boolean deleteResult = false;
            // On the newer interface the FaceDBAdapter result decides success, and the in-memory
            // V2 list on VideoPreviewFaceCarHelper is cleared so the cache matches the emptied
            // store.
            if (mpu.getMpuShareDate().isUseNewFaceInterface()) {
                deleteResult = faceDBAdapter.deleteAll();
                VideoPreviewFaceCarHelper.carRegisterInfoV2List.clear();
            } else {
                // The legacy path reports success unconditionally, because no result from
                // deleteAll is checked here.
                CarLicensePlateDBTools dbTools = new CarLicensePlateDBTools(dbHelper);
                dbTools.deleteAll();
                dbTools.close();
                VideoPreviewFaceCarHelper.carRegisterInfoList.clear();
                deleteResult = true;
            }

            if (deleteResult) {
                carDeleteAllTextView.setText(getString(R.string.BwDeleteSuccess) + "!");
            } else {
                carDeleteAllTextView.setText(getString(R.string.BwDeleteFail) + "!");
            }
            carDeleteAllProgressBar.setVisibility(View.GONE);
            carDeleteAllTextView.setTextColor(getResources().getColor(R.color.bv_face_color_main_button_bg));
            // initSyncData on the websocket listener is called after either kind of delete,
            // whatever its outcome.
            FaceWebSocketListener.getInstance(getApplicationContext()).initSyncData();
        } else if (v.getId() == carDownloadServerCarBtn.getId()) {
            // The newer path needs a logged-in session; without it a toast is shown and the method
            // returns before the buttons are disabled, so nothing stays locked.
            if (mpu.getMpuShareDate().isUseNewFaceInterface()) {
                if (mcu.getMcuShareDate().isLogin()) {
                    downloadServerVehicleObservable.subscribe(downloadServerVehicleObserver);
                } else {
                    ToastUtils.showToast(mcu, getString(R.string.Please_login_first));
                    return;
                }
            } else {
                downloadServerFaceObservable.subscribe(downloadServerFaceObserver);
            }
            // Both buttons stay disabled until the active observer sees a final result, so a
            // delete can't start while a download is writing and a second download can't be
            // subscribed.
            carDeleteAllBtn.setEnabled(false);
            carDownloadServerCarBtn.setEnabled(false);
            carDownloadServerCarProgressBar.setVisibility(View.VISIBLE);
            carDownloadServerCarTextView.setText(getString(R.string.BwProcessing) + "...");
            carDownloadServerCarTextView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean isChecked) {
        // Turning recognition on with neither mode set selects auto mode, so switching on from
        // here always leaves a mode chosen.
        if (view.getId() == enableSwitch.getId()) {
            localCarLicensePlateParam.bEnable = isChecked;
            if (isChecked && !localCarLicensePlateParam.bAutoMode && !localCarLicensePlateParam.bManualMode) {
                autoModeSwitch.setChecked(true);
                localCarLicensePlateParam.bAutoMode = true;
            }
            if (isChecked) {
                VideoPreviewFaceCarHelper.getInstance().changeCameraCountForCar(true);
                VideoPreviewFaceCarHelper.getInstance().initCar();
            } else {
                VideoPreviewFaceCarHelper.getInstance().changeCameraCountForCar(false);
            }
        } else if (view.getId() == autoModeSwitch.getId()) {
            // Auto and manual exclude each other: checking one unchecks the other and turns
            // recognition on, while unchecking it turns recognition off. Example: with manual on
            // and enable on, checking auto clears manual and enable stays on.
            localCarLicensePlateParam.bAutoMode = isChecked;
            if (isChecked) {
                if (localCarLicensePlateParam.bManualMode) {
                    manualModeSwitch.setChecked(false);
                    localCarLicensePlateParam.bManualMode = false;
                }
                if (!localCarLicensePlateParam.bEnable) {
                    enableSwitch.setChecked(true);
                    localCarLicensePlateParam.bEnable = true;
                }
            } else if (localCarLicensePlateParam.bEnable) {
                enableSwitch.setChecked(false);
                localCarLicensePlateParam.bEnable = false;
            }
        } else if (view.getId() == manualModeSwitch.getId()) {
            // Mirror of the auto branch with the two modes swapped.
            localCarLicensePlateParam.bManualMode = isChecked;
            if (isChecked) {
                if (localCarLicensePlateParam.bAutoMode) {
                    autoModeSwitch.setChecked(false);
                    localCarLicensePlateParam.bAutoMode = false;
                }
                if (!localCarLicensePlateParam.bEnable) {
                    enableSwitch.setChecked(true);
                    localCarLicensePlateParam.bEnable = true;
                }
            } else if (localCarLicensePlateParam.bEnable) {
                enableSwitch.setChecked(false);
                localCarLicensePlateParam.bEnable = false;
            }
        } else if (view.getId() == uploadSwitch.getId()) {
            // On the newer interface an upload switch can't be turned on without login: the switch
            // is flipped back and the parameter keeps its old value. Turning it off is allowed in
            // every state.
            if (mpu.getMpuShareDate().isUseNewFaceInterface() &&
                    !mcu.getMcuShareDate().isLogin() && isChecked) {
                ToastUtils.showToast(mcu, getString(R.string.Please_login_first));
                ((SwitchItem) view).setChecked(false);
                return;
            }
            localCarLicensePlateParam.bUpload = isChecked;
        } else if (view.getId() == uploadAllSwitch.getId()) {
            // Same login rule as the upload switch, applied to the upload-all flag.
            if (mpu.getMpuShareDate().isUseNewFaceInterface() &&
                    !mcu.getMcuShareDate().isLogin() && isChecked) {
                ToastUtils.showToast(mcu, getString(R.string.Please_login_first));
                ((SwitchItem) view).setChecked(false);
                return;
            }
            localCarLicensePlateParam.bUploadAll = isChecked;
        }
    }
    //退出界面保存车牌识别设置信息
    @Override
    public void finish() {
        // Settings are saved only here, so changes made with the switches persist once the screen
        // ends through finish().
        MCUSaveConfig.getInstance(this).saveCarLicensePlateParam();
        super.finish();
    }

    /**
     * Legacy download: fetches vehicles that the local table lacks, page by page, inserts each one
     * and emits each page's entity. Because it is built with Observable.create, the body reruns on
     * each subscribe, that is, on each button press, and it reads dbHelper and gson only then,
     * after onCreate has set them.
     */
    Observable<CarResultEntity> downloadServerFaceObservable = Observable.create(new ObservableOnSubscribe<CarResultEntity>() {

        @Override
        public void subscribe(ObservableEmitter<CarResultEntity> e) throws Exception {
            CarLicensePlateDBTools dbTools = new CarLicensePlateDBTools(dbHelper);
            try {
                boolean isHasMoreData = true;
                // The highest stored ServerIndex plus one becomes the server filter. Example:
                // local rows with ServerIndex 5, 9 and 12 give StartKeyID 13; an empty table
                // starts at 0.
                ArrayList<CarRegisterInfo> registerInfoListByCode = dbTools.getAllRegisterDataOrderBy("ServerIndex desc");
                int startKeyID = 0;
                if (registerInfoListByCode != null && registerInfoListByCode.size() > 0) {
                    startKeyID = registerInfoListByCode.get(0).getServerIndex() + 1;
                }
                int page = 0;
                // Only the page number advances; StartKeyID stays fixed for the whole run. The
                // loop stops at a response with no CarList, and that last entity is still emitted
                // so the observer can show completion.
                while (isHasMoreData) {
                    PostFeaturesInfoEntity postFeaturesInfoEntity = new PostFeaturesInfoEntity();
                    postFeaturesInfoEntity.Page = page;
                    postFeaturesInfoEntity.PageSize = 3000;
                    postFeaturesInfoEntity.Filter = postFeaturesInfoEntity.new PostFeaturesInfoFilter();
                    postFeaturesInfoEntity.Filter.StartKeyID = startKeyID;
                    String requestString = gson.toJson(postFeaturesInfoEntity);
                    Log.i(TAG, "request:" + requestString);
                    String result = FaceHttpUtils.postJson(FaceHttpUtils.POST_DOWNLOAD_SERVER_REGISTER_CAR_LIST_URL, requestString);
                    // An empty response becomes an exception, which the catch below turns into a
                    // code -1 entity; the observer treats any code other than 1024 as a failure.
                    if (TextUtils.isEmpty(result)) {
                        throw new Exception("No result " + FaceHttpUtils.getPostIp() + ":" + FaceHttpUtils.getPostPort());
                    } else {
                        Log.i(TAG, "result:" + result);
                    }
                    CarResultEntity carResultEntity = gson.fromJson(result, CarResultEntity.class);
                    if (carResultEntity.response.CarList != null) {
                        for (CarResultEntity.CarResultEntityResponseCarList response : carResultEntity.response.CarList) {
                            CarRegisterInfo registerInfo = new CarRegisterInfo();
                            registerInfo.setServerIndex(response.KeyID);
                            registerInfo.setCarID(response.CarID);
                            registerInfo.setPlateClass(response.PlateClass);
                            registerInfo.setPlateColor(response.PlateColor);
                            registerInfo.setPlateNo(response.PlateNo);
                            registerInfo.setPlateDescribe(response.PlateDescribe);
                            registerInfo.setVehicleClass(response.VehicleClass);
                            registerInfo.setVehicleBrand(response.VehicleBrand);
                            registerInfo.setVehicleModel(response.VehicleModel);
                            registerInfo.setVehicleLength(response.VehicleLength);
                            registerInfo.setVehicleWidth(response.VehicleWidth);
                            registerInfo.setVehicleHeight(response.VehicleHeight);
                            registerInfo.setVehicleColor(response.VehicleColor);
                            registerInfo.setVehicleColorDepth(response.VehicleColorDepth);
                            // Only label names are kept; an absent or empty label list stores an
                            // empty list.
                            ArrayList<String> labelNameList = new ArrayList<>();
                            if (response.CarLabelList != null && response.CarLabelList.size() > 0) {
                                for (int i = 0; i < response.CarLabelList.size(); i++) {
                                    labelNameList.add(response.CarLabelList.get(i).Name);
                                }
                            }
                            registerInfo.setLabelNameList(labelNameList);
                            dbTools.insert(registerInfo);
                        }
                    } else {
                        isHasMoreData = false;
                    }
                    page++;
                    e.onNext(carResultEntity);
                }
            } catch (Exception ex) {
                // Failures are delivered through onNext as a coded entity rather than onError, so
                // the observer's onNext path ends the run and unlocks the buttons.
                ex.printStackTrace();
                Log.e(TAG, "" + ex.toString());
                CarResultEntity carResultEntity = new CarResultEntity();
                carResultEntity.code = -1;
                carResultEntity.msg = "Exception=" + ex.toString();
                e.onNext(carResultEntity);
            } finally {
                // The tools instance is closed whatever the outcome; no onComplete is sent, so the
                // observer ends a run from onNext alone.
                dbTools.close();
            }
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    Observer<CarResultEntity> downloadServerFaceObserver = new Observer<CarResultEntity>() {

        @Override
        public void onSubscribe(Disposable d) {
            syncDisposables.add(d);
        }

        @Override
        public void onNext(CarResultEntity carResultEntity) {
            // A code of 1024 with a CarList is a progress page, and 1024 without one is the end. A
            // null entity or any other code is a failure, shown in red.
            boolean isEnd = false;
            if (carResultEntity == null) {
                carDownloadServerCarTextView.setText(getString(R.string.BwSyncFailure));
                carDownloadServerCarTextView.setTextColor(Color.RED);
                isEnd = true;
            } else {
                if (carResultEntity.code == 1024) {
                    if (carResultEntity.response.CarList != null) {
                        // Example: pages of 3000 and 1200 vehicles against a Count of 4200 show
                        // 3000/4200 and then 4200/4200.
                        downloadingCount += carResultEntity.response.CarList.size();
                        carDownloadServerCarTextView.setText(getString(R.string.BwSyncNumber) + ":" + downloadingCount + "/" + carResultEntity.response.Count);
                    } else {
                        // When vehicles have arrived, completion is appended to the last progress
                        // text so the final count stays visible.
                        if (downloadingCount == 0) {
                            carDownloadServerCarTextView.setText(getString(R.string.BwSyncCompletion) + "!");
                        } else {
                            carDownloadServerCarTextView.setText(carDownloadServerCarTextView.getText() + "  " + getString(R.string.BwSyncCompletion) + "!");
                        }
                        isEnd = true;
                        downloadingCount = 0;
                    }
                    carDownloadServerCarTextView.setTextColor(CarLicensePlateSettingActivity.this.getResources().getColor(R.color.bv_face_color_main_button_bg));
                } else {
                    carDownloadServerCarTextView.setText(getString(R.string.BwSyncFailure) + ":" + carResultEntity.msg);
                    carDownloadServerCarTextView.setTextColor(Color.RED);
                    isEnd = true;
                    downloadingCount = 0;
                }
            }

            // Only a final result unlocks the buttons that onClick disabled.
            if (isEnd) {
                carDeleteAllBtn.setEnabled(true);
                carDownloadServerCarBtn.setEnabled(true);
                carDownloadServerCarProgressBar.setVisibility(View.GONE);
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
     * 下载车辆数据库的被观察者
     */
    Observable<String> downloadServerVehicleObservable = Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public void subscribe(ObservableEmitter<String> e) {
            // Emits exactly one string per run: empty means success, and anything else is the
            // message the observer shows. The file lives at files/databases/sqlite.db. When it is
            // missing the whole file is downloaded and then brought up to date with
            // updateSqliteFile; otherwise only the incremental update runs.
            try {
                File dir = getFilesDir();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File dbDir = new File(dir, "databases/");
                if (!dbDir.exists()) {
                    dbDir.mkdirs();
                }
                File dbFile = new File(dbDir, "sqlite.db");

                File fileExist = dbFile;
                if (!fileExist.exists()) {
                    String errMsg = downloadSqliteFile(dbFile);
                    if (TextUtils.isEmpty(errMsg)) {
                        e.onNext(updateSqliteFile(dbFile));
                    } else {
                        e.onNext(errMsg);
                    }
                } else {
                    e.onNext(updateSqliteFile(dbFile));
                }
            } catch (Exception ex) {
                // Any exception is reported as its text through onNext, so the observer still
                // re-enables the buttons.
                Log.e(TAG, ex.toString());
                e.onNext(ex.toString());
            }
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * 下载车辆订阅者
     */
    Observer<String> downloadServerVehicleObserver = new Observer<String>() {

        @Override
        public void onSubscribe(Disposable d) {
            syncDisposables.add(d);
        }

        @Override
        public void onNext(String errMsg) {
            // An empty string is success; the buttons are re-enabled either way because each run
            // emits a single result.
            if (TextUtils.isEmpty(errMsg)) {
                carDownloadServerCarTextView.setTextColor(CarLicensePlateSettingActivity.this.getResources().getColor(R.color.bv_face_color_main_button_bg));
                carDownloadServerCarTextView.setText(getString(R.string.BwSyncCompletion));
            } else {
                carDownloadServerCarTextView.setText(getString(R.string.BwSyncFailure) + ":" + errMsg);
                carDownloadServerCarTextView.setTextColor(Color.RED);
            }
            carDeleteAllBtn.setEnabled(true);
            carDownloadServerCarBtn.setEnabled(true);
            carDownloadServerCarProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * 下载数据库文件
     *
     * @param dbFile
     */
    private String downloadSqliteFile(File dbFile) {
        try {
            // The download reports through callbacks, so a latch of one makes this io-thread call
            // wait until a callback fires. The one-element array carries the failure out of the
            // anonymous listener, whose captured locals must be effectively final.
            final CountDownLatch downloadCountDownLatch = new CountDownLatch(1);
            final Exception[] downloadException = new Exception[1];
            downloadException[0] = null;

            FaceHttpUtils.download(FaceHttpUtils.NEW_API_BVALG_SQLITE, null, dbFile, new FaceHttpUtils.DownloadListener() {
                @Override
                public void onSuccess(File destinationFile) {
                    downloadCountDownLatch.countDown();
                }

                @Override
                public void onFailure(Exception exception) {
                    downloadException[0] = exception;
                    downloadCountDownLatch.countDown();
                }
            });
            // Blocks with no timeout until one of the two callbacks counts down.
            downloadCountDownLatch.await();

            if (downloadException[0] != null) {
                return "Download failed: " + downloadException[0].getMessage();
            }

            // A non-empty string from loadSqliteDB is an error message; an empty one means the
            // file loaded.
            String loadResult = faceDBAdapter.loadSqliteDB();
            if (!TextUtils.isEmpty(loadResult)) {
                // After a load error the file is removed, so the next sync finds no file and takes
                // the full-download branch again. The method returns the load error here, so the
                // caller reports a failure.
                dbFile.delete();
                Log.e(TAG, "load error: " + loadResult);
                return "load error: " + loadResult;
            }

            // An empty string signals success, the same convention updateSqliteFile and the
            // vehicle observer use.
            return "";
        } catch (Exception e) {
            return "Download failed: " + e.getMessage();
        }
    }

    /**
     * 更新数据库文件
     *
     * @param dbFile
     */
    private String updateSqliteFile(File dbFile) {
        // Requests start one past the highest ID the adapter holds. Example: a last ID of 40 gives
        // start_id 41.
        int lastID = faceDBAdapter.getSqliteDBLastID() + 1;
        // Declared outside the try so a JSON parse failure can return the raw response as the
        // error text.
        String jsonString = "";

        try {
            int endID;
            // Example: start 41, server end_id 100, page size 20. Applying the page raises the
            // last ID to 60, so the next request uses 61, and the loop goes on while that stays at
            // or below 100.
            do {
                JSONObject requestObject = new JSONObject();
                requestObject.put("page_size", 20);
                requestObject.put("start_id", lastID);
                jsonString = FaceHttpUtils.postJson(FaceHttpUtils.NEW_API_BVALG_SQLITE, requestObject.toString());

                PostSqliteUpdateResultEntity postSqliteUpdateResultEntity = gson.fromJson(jsonString, PostSqliteUpdateResultEntity.class);
                // A missing code, end_id or data_version, or a code other than 0, stops the update
                // with a fixed error string.
                if (postSqliteUpdateResultEntity.code == null || postSqliteUpdateResultEntity.code.intValue() != 0 ||
                        postSqliteUpdateResultEntity.end_id == null ||
                        postSqliteUpdateResultEntity.data_version == null) {
                    return "result error";
                }
                // When the server's data version differs from the local file's, the update stops:
                // local data is deleted and a full download runs, whose result is returned
                // directly.
                if (postSqliteUpdateResultEntity.data_version.intValue() != faceDBAdapter.getSqliteDBVersion()) {
                    faceDBAdapter.deleteAll();
                    return downloadSqliteFile(dbFile);
                }
                faceDBAdapter.updateSqliteDB(postSqliteUpdateResultEntity.data_list);
                endID = postSqliteUpdateResultEntity.end_id;
                Log.d(TAG, "start id:" + lastID + ", did id:" + faceDBAdapter.getSqliteDBLastID() + ", end id:" + endID);

                // The next request starts one past the adapter's last ID after the page has been
                // applied, not from end_id. The loop ends once that ID reaches the server's
                // end_id, or when a page adds no row past the last ID.
                int nextID = faceDBAdapter.getSqliteDBLastID() + 1;
                if (nextID <= lastID) {
                    break;
                }
                lastID = nextID;
            } while (lastID <= endID);
        } catch (JsonSyntaxException e) {
            // A JsonSyntaxException means the body wasn't the expected JSON, so the body itself is
            // returned as the error; a JSONException returns its own text.
            return jsonString;
        } catch (JSONException e) {
            return e.toString();
        }

        return "";
    }
}
