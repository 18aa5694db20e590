/*
 * Shows and edits the local face-recognition settings, and runs upkeep on the local face database:
 * registering people, adding their photos, reporting local changes, wiping the data and syncing
 * from the server. Switch changes are written straight into the shared LocalFaceParam. finish()
 * joins the four key fields back into it, saves it through FaceConfig and releases the face
 * engine. The two dialogs report back through IFaceDialogCallback, and their photo requests return
 * through onActivityResult by request code. Server sync runs on the io scheduler: a full SQLite
 * download if no file exists, then paged updates, then queued sub-image downloads; the main thread
 * gets one result string, empty meaning success.
 */
package com.mivibex.libbvface;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.view.SwitchItem;
import com.mivibex.bigwheel.ui.view.videorecord.VideoRecordActivity;
import com.mivibex.libbvface.common.FaceDataManager;
import com.mivibex.libbvface.common.FaceManager;
import com.mivibex.libbvface.dialog.AddPersonImageDialog;
import com.mivibex.libbvface.dialog.FaceRegisterDialog;
import com.mivibex.libbvface.dialog.IFaceDialogCallback;
import com.mivibex.libbvface.entity.FaceRegisterInfoV2;
import com.mivibex.libbvface.entity.FaceUploadResult;
import com.mivibex.libbvface.entity.LocalFaceParam;
import com.mivibex.libbvface.entity.PostSqliteUpdateResultEntity;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.libbvface.util.GetPathFromUri4kitkat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸检测V2设置界面
 */
public class FaceSettingV2Activity extends AppCompatActivity implements View.OnClickListener, SwitchItem.OnSwitchItemCheckedChange, IFaceDialogCallback {

    private final String TAG = "FaceSettingV2TAG";
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to decide
     * whether a picked or captured photo goes to the register dialog or to the add-image dialog,
     * so each dialog/source pair needs its own value.
     */
    protected static final int REQUEST_IMAGE_TAKE_PHOTO = 2;
    protected static final int REQUEST_IMAGE_FILE = 3;
    protected static final int REQUEST_ADD_IMAGE_TAKE_PHOTO = 4;
    protected static final int REQUEST_ADD_IMAGE_FILE = 5;
    private static final int REQUEST_IMAGE = 1;

    // UI Part
    protected LinearLayout rootLayout;
    protected TextView titleText;

    /**
     * Each switch mirrors one boolean of localFaceParam. initData copies the stored values in, and
     * onSwitchItemCheckedChange writes user changes back.
     */
    protected SwitchItem faceCheckSwitch;
    protected SwitchItem faceAutoModeSwitch;
    protected SwitchItem faceManualModeSwitch;
    protected SwitchItem faceUploadSwitch;
    protected SwitchItem faceUploadAllSwitch;
    protected SwitchItem faceShowAlarmSwitch;
    protected SwitchItem localFaceAlarmSwitch;
    protected ImageView scanImageView;

    /**
     * The four parts of localFaceParam.szActiveKey. initData fills them by splitting on "-", and
     * finish() joins them again.
     */
    protected EditText faceActiveKeyOneEdit;
    protected EditText faceActiveKeyTwoEdit;
    protected EditText faceActiveKeyThreeEdit;
    protected EditText faceActiveKeyFourEdit;

    protected SwitchItem faceCompareSwitch;   // 人脸对比

    protected Button faceRegisterBtn;   // 本地人脸注册
    protected Button faceAddImageBtn;     // 本地人员增加照片
    protected Button faceUploadInfoBtn;      // 上报本地注册信息
    protected Button faceDeleteAllBtn;     // 清理本地注册信息
    protected Button faceDownloadServerFaceBtn; // 同步服务器的人脸图片到手机上

    /**
     * Each action button has a result text and progress bar pair. The text turns the main-button
     * colour on success and red700 on failure.
     */
    private TextView faceRegisterTextView;
    private ProgressBar faceRegisterProgressBar;

    private TextView faceAddImageTextView;
    private ProgressBar faceAddImageProgressBar;

    private TextView faceUploadInfoTextView;
    private ProgressBar faceUploadInfoProgressBar;

    private TextView faceDeleteAllTextView;
    private ProgressBar faceDeleteAllProgressBar;

    private TextView faceDownloadServerFaceTextView;
    private ProgressBar faceDownloadServerFaceProgressBar;

    /**
     * These references exist so the dialog callbacks and onActivityResult can tell which dialog is
     * active by reference equality. Each click on the matching button replaces the reference with
     * a new dialog.
     */
    private FaceRegisterDialog faceRegisterDialog;
    private AddPersonImageDialog addPersonImageDialog;

    private FaceEngine faceEngine;
    /**
     * -1 means init has not been called yet. checkInitFaceEngine stores init's return code here,
     * and finish() calls unInit only when the value is not -1.
     */
    private int faceEngineCode = -1;

    // Data Part
    private LocalFaceParam localFaceParam;
    /**
     * Shared adapter over the local face SQLite data, used by every button action and by the sync
     * code.
     */
    private FaceDBAdapter faceDBAdapter;
    private Gson gson;

    /**
     * A cold Observable: every subscribe runs this body again on an io thread and delivers the
     * result on the main thread. The body calls onNext exactly once, with an empty string on
     * success or a message on failure. Errors are caught and sent as text, so the observer's
     * onError and onComplete are never reached from here.
     */
    Observable<String> downloadServerFaceObservable = Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
            try {
                // The files directory and its databases subfolder must exist before the download
                // writes sqlite.db into it.
                File localDir = getFilesDir();
                if (!localDir.exists()) {
                    localDir.mkdirs();
                }
                localDir = new File(localDir, "databases/");
                if (!localDir.exists()) {
                    localDir.mkdirs();
                }
                File sqliteFile = new File(localDir, "sqlite.db");

                // An empty result means nothing has failed so far. A full download runs only when
                // the file is missing. The paged update then runs only if the download succeeded,
                // so right after a fresh download the update still pulls rows newer than the
                // snapshot.
                String result = "";
                if (!sqliteFile.exists()) {
                    result = downloadSqliteFile(sqliteFile);
                }

                if (TextUtils.isEmpty(result)) {
                    result = updateSqliteFile(sqliteFile);
                }

                Log.d(TAG, result);

                // updateSqliteFile returns the raw response body when it cannot be parsed as JSON.
                // A body containing this phrase is swapped for a localized message saying the
                // server lacks the newer face API.
                if (result.contains("404 page not found")) {
                    result = getString(R.string.BwServerNotSupportNewFace);
                }

                // Queued even when the sync above failed, using whatever sub-image rows the local
                // database holds at this point. The queued downloads are not awaited, so the
                // emitted result says nothing about image downloads.
                startDownloadSubImage();

                emitter.onNext(result);

            } catch (Exception e) {
                Log.e(TAG, "download sqlite error: " + e.toString());

                emitter.onNext(e.toString());
            }

        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Set in onSubscribe and disposed in onDestroy, so a sync still running when the activity is
     * destroyed does not deliver onNext to views that are gone.
     */
    private Disposable downloadDisposable;

    /**
     * Gets the single sync result on the main thread. In both branches it re-enables the four
     * buttons that the download click disabled and hides the progress bar.
     */
    Observer<String> downloadServerFaceObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {
            downloadDisposable = d;
        }

        @Override
        public void onNext(String result) {
            // Empty means the whole chain succeeded. Otherwise the text, which may be a localized
            // message, an exception string or a raw server body, is appended after the failure
            // label.
            if (TextUtils.isEmpty(result)) {
                ToastUtils.showToast(FaceSettingV2Activity.this, getString(R.string.BwSyncCompletion));
                faceDownloadServerFaceTextView.setText(getString(R.string.BwSyncCompletion));
                faceDownloadServerFaceTextView.setTextColor(getResources().getColor(R.color.bv_face_color_main_button_bg));

            } else {
                ToastUtils.showToast(FaceSettingV2Activity.this, getString(R.string.BwSyncFailure) + ":" + result);
                faceDownloadServerFaceTextView.setText(getString(R.string.BwSyncFailure) + ":" + result);

                faceDownloadServerFaceTextView.setTextColor(getResources().getColor(R.color.bv_face_color_red700));
            }

            faceRegisterBtn.setEnabled(true);
            faceAddImageBtn.setEnabled(true);
            faceDeleteAllBtn.setEnabled(true);
            faceDownloadServerFaceBtn.setEnabled(true);
            faceDownloadServerFaceProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter and Gson are created before initView/initData. Listeners are attached in
        // initAction only after initData has set every switch, so those first setChecked calls
        // cannot reach onSwitchItemCheckedChange.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bv_face_setting_v2);
        Toolbar toolbar = findViewById(R.id.face_setting_v2_relative_layout);
        setSupportActionBar(toolbar);

        // The toolbar's own title is hidden and the up arrow is shown; onOptionsItemSelected
        // handles that arrow as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        faceDBAdapter = FaceDBAdapter.getInstance(this);
        gson = new Gson();

        initView();
        initData();
        initAction();
    }

    private void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.face_setting_root_layout);
        titleText = (TextView) findViewById(R.id.face_setting_v2_title);

        faceCheckSwitch = (SwitchItem) findViewById(R.id.face_setting_v2_face_check_Switch);
        faceAutoModeSwitch = (SwitchItem) findViewById(R.id.face_setting_v2_face_auto_mode_Switch);
        faceManualModeSwitch = (SwitchItem) findViewById(R.id.face_setting_v2_face_manual_mode_Switch);
        faceCompareSwitch = (SwitchItem) findViewById(R.id.face_setting_v2_face_compare_Switch);
        faceUploadSwitch = (SwitchItem) findViewById(R.id.face_setting_v2_face_upload_Switch);
        faceUploadAllSwitch = (SwitchItem) findViewById(R.id.face_setting_v2_face_upload_all_Switch);
        faceShowAlarmSwitch = (SwitchItem) findViewById(R.id.face_setting_v2_show_alarm_Switch);
        localFaceAlarmSwitch = (SwitchItem) findViewById(R.id.face_setting_v2_show_local_alarm_Switch);

        faceRegisterBtn = (Button) findViewById(R.id.face_setting_v2_register_btn);
        faceRegisterTextView = (TextView) findViewById(R.id.face_setting_v2_register_result_text);
        faceRegisterProgressBar = (ProgressBar) findViewById(R.id.face_setting_v2_register_result_progress_bar);

        faceAddImageBtn = (Button) findViewById(R.id.face_setting_v2_add_image_btn);
        faceAddImageTextView = (TextView) findViewById(R.id.face_setting_v2_add_image_text);
        faceAddImageProgressBar = (ProgressBar) findViewById(R.id.face_setting_v2_add_image_progress_bar);

        faceUploadInfoBtn = (Button) findViewById(R.id.face_setting_v2_upload_info_btn);
        faceUploadInfoTextView = (TextView) findViewById(R.id.face_setting_v2_upload_info_text);
        faceUploadInfoProgressBar = (ProgressBar) findViewById(R.id.face_setting_v2_upload_info_progress_bar);

        faceDeleteAllBtn = (Button) findViewById(R.id.face_setting_v2_delete_all_btn);
        faceDeleteAllTextView = (TextView) findViewById(R.id.face_setting_v2_delete_all_result_text);
        faceDeleteAllProgressBar = (ProgressBar) findViewById(R.id.face_setting_v2_delete_all_result_progress_bar);

        faceDownloadServerFaceBtn = (Button) findViewById(R.id.face_setting_v2_download_server_register_face_btn);
        faceDownloadServerFaceTextView = (TextView) findViewById(R.id.face_setting_v2_download_server_register_face_result_text);
        faceDownloadServerFaceProgressBar = (ProgressBar) findViewById(R.id.face_setting_v2_download_server_register_face_progress_bar);

        scanImageView = (ImageView) findViewById(R.id.face_setting_v2_title_scan_image_view);
        faceActiveKeyOneEdit = (EditText) findViewById(R.id.face_setting_v2_active_key_one_edit);
        faceActiveKeyTwoEdit = (EditText) findViewById(R.id.face_setting_v2_active_key_two_edit);
        faceActiveKeyThreeEdit = (EditText) findViewById(R.id.face_setting_v2_active_key_three_edit);
        faceActiveKeyFourEdit = (EditText) findViewById(R.id.face_setting_v2_active_key_four_edit);
    }

    /**
     * Loads the shared LocalFaceParam and copies its flags into the switches. The split expects at
     * least four dash-separated parts; for example "a-b-c-d" fills the four fields in order.
     * finish() always writes four parts back, using "0000" for any blank field.
     */
    private void initData() {
        localFaceParam = FaceHelper.getLocalFaceParam();

        faceCheckSwitch.setChecked(localFaceParam.bFaceCheck);
        faceAutoModeSwitch.setChecked(localFaceParam.bFaceAutoMode);
        faceManualModeSwitch.setChecked(localFaceParam.bFaceManualMode);
        faceCompareSwitch.setChecked(localFaceParam.bFaceCompare);
        faceUploadSwitch.setChecked(localFaceParam.bFaceUpload);
        faceUploadAllSwitch.setChecked(localFaceParam.bFaceUploadAll);
        faceShowAlarmSwitch.setChecked(localFaceParam.bFaceShowAlarm);
        localFaceAlarmSwitch.setChecked(localFaceParam.bLocalFaceAlarm);

        String[] szActiveKey = localFaceParam.szActiveKey.split("-");
        faceActiveKeyOneEdit.setText(szActiveKey[0]);
        faceActiveKeyTwoEdit.setText(szActiveKey[1]);
        faceActiveKeyThreeEdit.setText(szActiveKey[2]);
        faceActiveKeyFourEdit.setText(szActiveKey[3]);

        // Sets the enabled state of the local-alarm switch from the three switches just loaded.
        checkUpdateLocalFaceAlarmEnabled();
    }

    private void initAction() {
        faceCheckSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceAutoModeSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceManualModeSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceCompareSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceUploadSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceUploadAllSwitch.setOnSwitchItemCheckedChangeListener(this);
        faceShowAlarmSwitch.setOnSwitchItemCheckedChangeListener(this);
        localFaceAlarmSwitch.setOnSwitchItemCheckedChangeListener(this);

        faceRegisterBtn.setOnClickListener(this);
        faceAddImageBtn.setOnClickListener(this);
        faceUploadInfoBtn.setOnClickListener(this);
        faceDeleteAllBtn.setOnClickListener(this);
        faceDownloadServerFaceBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through finish(), so the key fields and settings are saved the same
        // way as in any other finish() call. The method returns false even after handling the
        // arrow.
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Each branch is chosen by comparing the clicked view's id with a button's id. The
        // register, add-image and upload branches refuse to start when the account lacks
        // face-admin group permission, but that check only applies when isLogin() is true.
        if (view.getId() == faceRegisterBtn.getId()) {
            // Registering needs an existing local face database.
            if (!faceDBAdapter.hasLocalDB()) {
                ToastUtils.showToast(this, getString(R.string.BwNoLocalFaceDB));
                return;
            }

            if (isLogin() && FaceManager.getInstance(this).isNoGroupPermission()) {
                ToastUtils.showToast(this, getString(R.string.BwCurrentAccountNoFaceAdminPermission));
                return;
            }

            faceDeleteAllTextView.setText("");

            // The dialog receives the engine at construction, so the engine must be created and
            // initialised first. Later clicks reuse the same instance.
            checkInitFaceEngine();

            faceRegisterDialog = new FaceRegisterDialog(this, faceEngine, this);
            faceRegisterDialog.show();

            faceRegisterTextView.setText("");

        } else if (view.getId() == faceAddImageBtn.getId()) {
            // Adding a photo needs both the database and at least one registered person in it.
            if (!faceDBAdapter.hasLocalDB()) {
                ToastUtils.showToast(this, getString(R.string.BwNoLocalFaceDB));
                return;
            }

            if (!faceDBAdapter.hasLocalPersonData()) {
                ToastUtils.showToast(this, getString(R.string.BwNoLocalFaceData));
                return;
            }

            if (isLogin() && FaceManager.getInstance(this).isNoGroupPermission()) {
                ToastUtils.showToast(this, getString(R.string.BwCurrentAccountNoFaceAdminPermission));
                return;
            }

            checkInitFaceEngine();

            addPersonImageDialog = new AddPersonImageDialog(this, faceEngine, this);
            addPersonImageDialog.show();

            faceAddImageTextView.setText("");
        } else if (view.getId() == faceUploadInfoBtn.getId()) {
            if (isLogin() && FaceManager.getInstance(this).isNoGroupPermission()) {
                ToastUtils.showToast(this, getString(R.string.BwCurrentAccountNoFaceAdminPermission));
                return;
            }

            // The button stays disabled until the UI-thread part of uploadLocalInfo enables it
            // again, so a second upload cannot start while one is running.
            faceUploadInfoTextView.setText(getString(R.string.BwProcessing) + "...");
            faceUploadInfoTextView.setTextColor(Color.BLACK);
            faceUploadInfoBtn.setEnabled(false);
            faceUploadInfoProgressBar.setVisibility(View.VISIBLE);

            uploadLocalInfo();

        } else if (view.getId() == faceDeleteAllBtn.getId()) {
            if (!faceDBAdapter.hasLocalDB()) {
                ToastUtils.showToast(this, getString(R.string.BwNoLocalFaceDB));
                return;
            }

            // The four buttons that change the local data are disabled while deleteAll runs, then
            // re-enabled at the end of this same click handler.
            faceRegisterBtn.setEnabled(false);
            faceAddImageBtn.setEnabled(false);
            faceDeleteAllBtn.setEnabled(false);
            faceDownloadServerFaceBtn.setEnabled(false);

            faceDeleteAllTextView.setText(getString(R.string.BwProcessing) + "...");
            faceDeleteAllTextView.setTextColor(Color.BLACK);
            faceDeleteAllProgressBar.setVisibility(View.VISIBLE);

            boolean result = faceDBAdapter.deleteAll();
            if (result) {
                ToastUtils.showToast(this, getString(R.string.BwDeleteSuccess));
                faceDeleteAllTextView.setText(getString(R.string.BwDeleteSuccess));
                faceDeleteAllProgressBar.setVisibility(View.GONE);
                faceDeleteAllTextView.setTextColor(getResources().getColor(R.color.bv_face_color_main_button_bg));
            } else {
                ToastUtils.showToast(this, getString(R.string.BwDeleteFail));
                faceDeleteAllTextView.setText(getString(R.string.BwDeleteFail));
                faceDeleteAllProgressBar.setVisibility(View.GONE);
                faceDeleteAllTextView.setTextColor(getResources().getColor(R.color.bv_face_color_red700));
            }
            // Called whether or not the delete succeeded, so the websocket listener rebuilds its
            // sync state from the database as it now stands.
            FaceWebSocketListener.getInstance(getApplicationContext()).initSyncData();

            faceRegisterBtn.setEnabled(true);
            faceAddImageBtn.setEnabled(true);
            faceDeleteAllBtn.setEnabled(true);
            faceDownloadServerFaceBtn.setEnabled(true);
        } else if (view.getId() == faceDownloadServerFaceBtn.getId()) {
            faceRegisterBtn.setEnabled(false);
            faceAddImageBtn.setEnabled(false);
            faceDeleteAllBtn.setEnabled(false);
            faceDownloadServerFaceBtn.setEnabled(false);

            // The work starts on an io thread. observeOn(mainThread) posts onNext to the main
            // looper, so the progress and "processing" lines below always run before the observer
            // re-enables the buttons.
            downloadServerFaceObservable.subscribe(downloadServerFaceObserver);

            faceDownloadServerFaceProgressBar.setVisibility(View.VISIBLE);
            faceDownloadServerFaceTextView.setText(getString(R.string.BwProcessing) + "...");
            faceDownloadServerFaceTextView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean isChecked) {
        if (view.getId() == faceCheckSwitch.getId()) {
            localFaceParam.bFaceCheck = isChecked;
            if (isChecked && !localFaceParam.bFaceAutoMode && !localFaceParam.bFaceManualMode) {
                faceAutoModeSwitch.setChecked(true);
                localFaceParam.bFaceAutoMode = true;
            }
        } else if (view.getId() == faceAutoModeSwitch.getId()) {
            localFaceParam.bFaceAutoMode = isChecked;
            if (isChecked) {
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
        } else if (view.getId() == faceManualModeSwitch.getId()) {
            localFaceParam.bFaceManualMode = isChecked;
            if (isChecked) {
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
        } else if (view.getId() == faceUploadSwitch.getId()) {
            localFaceParam.bFaceUpload = isChecked;
            checkUpdateLocalFaceAlarmEnabled();
        } else if (view.getId() == faceCompareSwitch.getId()) {
            localFaceParam.bFaceCompare = isChecked;
        } else if (view.getId() == faceUploadAllSwitch.getId()) {
            localFaceParam.bFaceUploadAll = isChecked;
            checkUpdateLocalFaceAlarmEnabled();
        } else if (view.getId() == faceShowAlarmSwitch.getId()) {
            localFaceParam.bFaceShowAlarm = isChecked;
            checkUpdateLocalFaceAlarmEnabled();
        } else if (view.getId() == localFaceAlarmSwitch.getId()) {
            localFaceParam.bLocalFaceAlarm = isChecked;
        }
    }

    @Override
    public void onSelectImage(Dialog dialog) {
        if (dialog == faceRegisterDialog) {
            fromAlbum(REQUEST_IMAGE);
        } else if (dialog == addPersonImageDialog) {
            fromAlbum(REQUEST_ADD_IMAGE_FILE);
        }
    }

    @Override
    public void onTakePhoto(Dialog dialog) {
        if (dialog == faceRegisterDialog) {
            takePhotoAction(REQUEST_IMAGE_TAKE_PHOTO);
        } else if (dialog == addPersonImageDialog) {
            takePhotoAction(REQUEST_ADD_IMAGE_TAKE_PHOTO);
        }
    }

    @Override
    public void onDialogActionSuccess(Dialog dialog, String message) {
        if (dialog == faceRegisterDialog) {
            faceRegisterTextView.setText(message);
            faceRegisterTextView.setTextColor(getResources().getColor(R.color.bv_face_color_main_button_bg));
            faceRegisterProgressBar.setVisibility(View.GONE);
        } else if (dialog == addPersonImageDialog) {
            faceAddImageTextView.setText(message);
            faceAddImageTextView.setTextColor(getResources().getColor(R.color.bv_face_color_main_button_bg));
            faceAddImageProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogActionFailed(Dialog dialog, String message) {
        if (dialog == faceRegisterDialog) {
            faceRegisterTextView.setText(message);
            faceRegisterTextView.setTextColor(getResources().getColor(R.color.bv_face_color_red700));
            faceRegisterProgressBar.setVisibility(View.GONE);
        } else if (dialog == addPersonImageDialog) {
            faceAddImageTextView.setText(message);
            faceAddImageTextView.setTextColor(getResources().getColor(R.color.bv_face_color_red700));
            faceAddImageProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Rebuilds the key from the four fields, with "0000" for any blank field. Example: "AB",
        // "", "CD", "" gives "AB-0000-CD-0000". The result always has four parts, which initData's
        // split depends on.
        String activeKey = "";
        if (!TextUtils.isEmpty(faceActiveKeyOneEdit.getText().toString())) {
            activeKey += faceActiveKeyOneEdit.getText().toString() + "-";
        } else {
            activeKey += "0000-";
        }

        if (!TextUtils.isEmpty(faceActiveKeyTwoEdit.getText().toString())) {
            activeKey += faceActiveKeyTwoEdit.getText().toString() + "-";
        } else {
            activeKey += "0000-";
        }

        if (!TextUtils.isEmpty(faceActiveKeyThreeEdit.getText().toString())) {
            activeKey += faceActiveKeyThreeEdit.getText().toString() + "-";
        } else {
            activeKey += "0000-";
        }

        if (!TextUtils.isEmpty(faceActiveKeyFourEdit.getText().toString())) {
            activeKey += faceActiveKeyFourEdit.getText().toString();
        } else {
            activeKey += "0000";
        }
        localFaceParam.szActiveKey = activeKey;

        // Saves the settings before the activity ends, so switch changes and the rebuilt key are
        // saved by this call.
        FaceConfig.getInstance().saveFaceParam(this);

        // The engine is released only if init was attempted. The unInit return code replaces the
        // stored value.
        if (faceEngine != null && faceEngineCode != -1) {
            faceEngineCode = faceEngine.unInit();
            Log.i(TAG, "unInitEngine: " + faceEngineCode);
        }

        super.finish();
    }

    protected void checkUpdateLocalFaceAlarmEnabled() {
        // Example: upload off, upload-all off, show-alarm on gives an enabled switch; turning
        // upload-all on then disables it. Only the enabled state changes; the switch's checked
        // value and bLocalFaceAlarm are left as they are.
        localFaceAlarmSwitch.setEnable(!faceUploadSwitch.isChecked() && !faceUploadAllSwitch.isChecked()
                && faceShowAlarmSwitch.isChecked());
    }

    private void checkInitFaceEngine() {
        // The engine is created at most once per activity instance and shared by both dialogs.
        if (faceEngine == null) {
            faceEngine = new FaceEngine();
        }

        // Whatever code init returns is stored, error codes included, so later calls skip init
        // unless the value is still -1. The engine is set up for still images and all face
        // orientations.
        if (faceEngineCode == -1) {
            faceEngineCode = faceEngine.init(this,
                    DetectMode.ASF_DETECT_MODE_IMAGE,
                    DetectFaceOrientPriority.ASF_OP_ALL_OUT,
                    16, 5);

            Log.i(TAG, "init faceEngineCode:" + faceEngineCode);
        }
    }

    private void uploadLocalInfo() {
        // Both checks run one after the other on a plain background thread, because they may take
        // a while. Their result lists are then read on the UI thread to build the summary.
        FaceManager faceManager = FaceManager.getInstance(this);
        new Thread(() -> {
            List<FaceUploadResult> faceRegisterResultList = faceManager.checkFaceRegisterInfo();
            List<FaceUploadResult> faceAddPersonImageResultList = faceManager.checkAddPersonImageInfo();

            runOnUiThread(() -> {
                StringBuilder resultSb = new StringBuilder();
                String diffMsg = "";

                int registerSuccess = 0;
                // Counts successes per list; failures are the list size minus successes. Example:
                // 3 register results with 2 successes show 2 succeeded and 1 failed.
                for (FaceUploadResult result : faceRegisterResultList) {
                    if (result.isSuccess()) {
                        registerSuccess++;
                    }
                }

                int addPersonImageSuccess = 0;
                for (FaceUploadResult result : faceAddPersonImageResultList) {
                    if (result.isSuccess()) {
                        addPersonImageSuccess++;
                    }
                }

                // The text is shown in the success colour if at least one item of either kind
                // succeeded, or if there was nothing to report.
                boolean isSuccess = (registerSuccess > 0 || addPersonImageSuccess > 0);

                // The message template depends on which lists are non-empty: both, only
                // registrations, only added photos, or neither. Only the neither case also shows a
                // toast.
                if (!faceRegisterResultList.isEmpty() && !faceAddPersonImageResultList.isEmpty()) {
                    resultSb.append(getString(R.string.BwComprehensiveRegisterAndAddCount,
                            registerSuccess, faceRegisterResultList.size() - registerSuccess,
                            addPersonImageSuccess, faceAddPersonImageResultList.size() - addPersonImageSuccess));
                } else if (!faceRegisterResultList.isEmpty()) {
                    resultSb.append(getString(R.string.BwFaceRegisterSuccessAndFailCount,
                            registerSuccess, faceRegisterResultList.size() - registerSuccess));
                } else if (!faceAddPersonImageResultList.isEmpty()) {
                    resultSb.append(getString(R.string.BwPersonImageAddSuccessAndFailCount,
                            addPersonImageSuccess, faceAddPersonImageResultList.size() - addPersonImageSuccess));
                } else {
                    diffMsg = getString(R.string.BwNoInfoNeedsToBeReported);
                    resultSb.append(getString(R.string.BwNoInfoNeedsToBeReported));
                    isSuccess = true;
                }

                if (isSuccess) {
                    faceUploadInfoTextView.setTextColor(getResources().getColor(R.color.bv_face_color_main_button_bg));
                } else {
                    faceUploadInfoTextView.setTextColor(getResources().getColor(R.color.bv_face_color_red700));
                }
                faceUploadInfoTextView.setText(resultSb.toString());

                if (!TextUtils.isEmpty(diffMsg)) {
                    ToastUtils.showToast(this, diffMsg);
                }

                // Puts the upload row back in its idle state whatever the outcome.
                faceUploadInfoBtn.setEnabled(true);
                faceUploadInfoProgressBar.setVisibility(View.GONE);
            });
        }).start();
    }

    private String downloadSqliteFile(File sqliteFile) {
        try {
            // 调用下载文件接口，获取数据库文件
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // A one-element array lets the anonymous listener pass the failure back, since it can
            // only capture effectively final locals.
            Exception[] exception = new Exception[]{null};
            FaceHttpUtils.download(FaceHttpUtils.NEW_API_BVALG_SQLITE, null, sqliteFile, new FaceHttpUtils.DownloadListener() {
                @Override
                public void onSuccess(File file) {
                    countDownLatch.countDown();
                }

                @Override
                public void onFailure(Exception e) {
                    exception[0] = e;
                    countDownLatch.countDown();
                }
            });
            // No timeout: if neither callback fires, this thread keeps waiting.
            countDownLatch.await();

            if (exception[0] != null) {
                return "Download failed: " + exception[0].getMessage();
            }

            // 加载数据库文件
            String errorMsg = faceDBAdapter.loadSqliteDB();
            // A file that fails to load is deleted, so the next sync finds no file and starts with
            // a full download again. The load error is logged and returned.
            if (!TextUtils.isEmpty(errorMsg)) {
                sqliteFile.delete();
                Log.e(TAG, "load error: " + errorMsg);
                return "Load failed: " + errorMsg;
            }
        } catch (Exception e) {
            return "Download failed: " + e.getMessage();
        }

        // Empty means the file was downloaded and loaded; every failure path above returns text
        // that starts with "Download failed" or "Load failed".
        return "";
    }

    /**
     * Pulls rows in pages of 20, starting after the last stored id, until the stored last id
     * reaches the server's end_id. For example, with last id 40 the first request sends start_id
     * 41. If end_id is 100 and the page leaves the last id at 60, the next request sends start_id
     * 61. The loop also stops when a page adds no row past the stored last id.
     */
    private String updateSqliteFile(File sqliteFile) {
        // Resumes after the newest row already stored. For an empty database this depends on what
        // getSqliteDBLastID returns.
        int startId = faceDBAdapter.getSqliteDBLastID() + 1;

        String responseBody = "";

        try {
            int endId;
            do {
                JSONObject params = new JSONObject();
                params.put("page_size", 20);
                params.put("start_id", startId);

                responseBody = FaceHttpUtils.postJson(FaceHttpUtils.NEW_API_BVALG_SQLITE, params.toString());

                PostSqliteUpdateResultEntity result = gson.fromJson(responseBody, PostSqliteUpdateResultEntity.class);

                // A reply missing code, end_id or data_version, or with a non-zero code, stops the
                // sync with this fixed message; rows from earlier pages stay applied.
                if (result.code == null || result.code != 0 || result.end_id == null || result.data_version == null) {
                    return "result error";
                }

                // A different data version means the local rows cannot be patched. Everything is
                // deleted and the whole file is downloaded again before this page's rows are
                // applied.
                if (result.data_version != faceDBAdapter.getSqliteDBVersion()) {
                    faceDBAdapter.deleteAll();
                    String error = downloadSqliteFile(sqliteFile);
                    if (!TextUtils.isEmpty(error)) {
                        return error;
                    }
                }

                // Applies this page's rows; the database's last id moves forward as a result, and
                // the loop reads it below.
                faceDBAdapter.updateSqliteDB(result.data_list);

                endId = result.end_id;
                Log.d(TAG, "start id:" + startId + ", did id:" + faceDBAdapter.getSqliteDBLastID() + ", end id:" + endId);

                int lastId = faceDBAdapter.getSqliteDBLastID();
                // Stops if the page moved the last stored id no further than the requested start,
                // which also prevents an endless loop on an empty page.
                if (lastId < startId) {
                    break;
                }
                startId = lastId + 1;

            } while (startId <= endId);
        } catch (JsonSyntaxException jsonException) {
            return responseBody;
        } catch (JSONException e) {
            return e.toString();
        }

        return "";
    }

    @Override
    protected void onDestroy() {
        // Null until the first sync click, since only onSubscribe sets it.
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * 处理选择照片和拍照的返回结果。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers are ignored, but super is called in every case. Each photo
        // is delivered only if its dialog still exists and is showing.
        if (resultCode == RESULT_OK) {
            String path = "";
            switch (requestCode) {
                case REQUEST_IMAGE:
                    try {
                        // The resolved file path is only logged; the dialog gets the content URI
                        // itself. A failure to resolve the path also skips the hand-off, because
                        // both sit in the same try block.
                        path = GetPathFromUri4kitkat.getPath(this, data.getData());
                        if (faceRegisterDialog != null && faceRegisterDialog.isShowing()
                                && data.getData() != null) {
                            faceRegisterDialog.setFaceImagePath(data.getData());
                        }

                    } catch (Exception e) {
                        Log.w(TAG, "onActivityResult getPath error:" + e);
                    }
                    Log.i(TAG, "path:" + path + ", uri: " + data.getData());
                    break;
                case REQUEST_ADD_IMAGE_FILE:
                    try {
                        path = GetPathFromUri4kitkat.getPath(this, data.getData());
                        if (addPersonImageDialog != null && addPersonImageDialog.isShowing()
                                && data.getData() != null) {
                            Log.i(TAG, "add path:" + data.getData());
                            addPersonImageDialog.addPhoto(data.getData());
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "onActivityResult getPath error:" + e.toString());
                    }
                    Log.i(TAG, "path:" + path);
                    break;
                case REQUEST_IMAGE_TAKE_PHOTO:
                    String faceImagePath = "";
                    // VideoRecordActivity returns the captured file's path in the "fileUrl" extra;
                    // it is turned into a file URI so the dialog receives a Uri as it does for
                    // album picks.
                    if (data.getExtras() != null) {
                        faceImagePath = data.getExtras().getString("fileUrl");
                    }

                    if (faceRegisterDialog != null && faceRegisterDialog.isShowing()
                            && !TextUtils.isEmpty(faceImagePath)) {
                        Uri faceImageUri = Uri.fromFile(new File(faceImagePath));
                        faceRegisterDialog.setFaceImagePath(faceImageUri);
                    }

                    break;
                case REQUEST_ADD_IMAGE_TAKE_PHOTO:
                    // Reuses the variable declared in the case above, since all cases share one
                    // switch scope.
                    faceImagePath = "";
                    if (data.getExtras() != null) {
                        faceImagePath = data.getExtras().getString("fileUrl");
                    }

                    if (addPersonImageDialog != null && addPersonImageDialog.isShowing()
                            && !TextUtils.isEmpty(faceImagePath)) {
                        Uri faceImageUri = Uri.fromFile(new File(faceImagePath));
                        addPersonImageDialog.addPhoto(faceImageUri);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 通过拍照界面获取照片。
     */
    protected void takePhotoAction(int requestCode) {
        // The captured photo's path comes back as the "fileUrl" extra, which the two camera cases
        // of onActivityResult read.
        Intent takePhotoIntent = new Intent(this, VideoRecordActivity.class);
        takePhotoIntent.putExtra("key.ban.record", true);
        startActivityForResult(takePhotoIntent, requestCode);
    }

    /**
     * 通过系统相册获取照片。
     */
    protected void fromAlbum(int requestCode) {
        // When isMIUI() is true, ACTION_PICK on external images is used; other devices get
        // ACTION_OPEN_DOCUMENT limited to openable images. Both are wrapped in a chooser with an
        // empty title, and the result comes back under the given request code.
        if (isMIUI()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(Intent.createChooser(intent, ""), requestCode);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, ""), requestCode);
        }
    }

    /**
     * 是否为小米设备
     */
    private boolean isMIUI() {
        // Only Build.MANUFACTURER is compared, ignoring case; the system software itself is not
        // checked.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

    private void startDownloadSubImage() {
        // Reads every sub-image row from the local database after the sync, and queues only those
        // whose file is not yet at FaceDataManager's local path.
        List<FaceRegisterInfoV2.SubImageInfo> subImageInfoList = faceDBAdapter.getAllSubImageInfo();
        if (subImageInfoList.isEmpty()) {
            return;
        }

        FaceDataManager faceDataManager = FaceDataManager.getInstance(this);
        for (FaceRegisterInfoV2.SubImageInfo subImageInfo : subImageInfoList) {
            File localFile = new File(faceDataManager.getImageFilePath(subImageInfo.getSubImageUid()));
            // A file already on disk is skipped, so running the sync again does not download the
            // same images again.
            if (localFile.exists()) {
                continue;
            }

            String subImageUid = subImageInfo.getSubImageUid();
            Log.d(TAG, "download sub image: " + subImageInfo.getSubImageUid());
            // The download runs through FaceDataManager's task queue; its result is only logged
            // and does not affect the sync result shown to the user.
            FaceDataManager.getInstance(this).addDownloadImageFileTask(subImageInfo.getSubImageUid(), (result) -> {
                Log.d(TAG, "download sub image: " + subImageUid + " result: " + result);
            });
        }
    }
}
