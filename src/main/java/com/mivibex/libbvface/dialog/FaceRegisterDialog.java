/*
 * Presents a dialog form that registers a person's face: it collects personal details, gender, ID
 * type, an optional label and group, and a face image. The face engine turns that image into a
 * feature on a worker thread. setFaceImagePath checks the picked image (file size, decoding,
 * exactly one face, feature extraction) and only then stores the URI and feature that registerFace
 * requires. registerFace validates the form, then on a worker thread base64-encodes the image and
 * either posts the person as JSON over OkHttp (network up and host logged in) or saves it with the
 * feature to a local SQLite table. Outcomes reach IFaceDialogCallback through main-thread handler
 * posts, and registerCall is guarded by the dialog's monitor so dismissing cancels or prevents the
 * upload.
 */
package com.mivibex.libbvface.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.enums.ExtractType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.libbvface.R;
import com.mivibex.libbvface.common.FaceManager;
import com.mivibex.libbvface.entity.FaceGroupEntity;
import com.mivibex.libbvface.entity.LabelInfo;
import com.mivibex.libbvface.entity.LocalFaceRegisterInfo;
import com.mivibex.libbvface.entity.PostFacePersonEntity;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.sqlite.FaceDBHelper;
import com.mivibex.libbvface.sqlite.LocalFaceRegisterInfoDBTools;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.libbvface.util.GetPathFromUri4kitkat;
import com.mivibex.libbvface.view.GlideRoundTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The host supplies an already initialised face engine and a callback, and must call
 * setFaceImagePath with the picked or captured image URI. registerFace stays blocked until that
 * image has passed detection.
 */
public class FaceRegisterDialog extends AlertDialog implements View.OnClickListener {
    protected static final String TAG = "FaceRegisterDialog";

    protected final Gson gson = new Gson();
    /**
     * Bound to the main looper so that worker threads and OkHttp callbacks can post every view
     * update and callback notification back to the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Used from background threads in setFaceImagePath for detection and extraction, so the engine
     * must be usable off the main thread.
     */
    protected final FaceEngine faceEngine;
    protected final FaceDBAdapter faceDBAdapter;

    /**
     * Rounded-corner transform at high priority, applied to the face preview loaded through Glide.
     */
    protected final RequestOptions options;

    /**
     * Used without a null check in registerFace, onRegisterFailed, onRegisterSuccess and
     * getGroupItemList, so in practice it must be non-null, although onClick does check it.
     */
    protected final IFaceDialogCallback callback;

    protected EditText nameEdit;
    protected EditText phoneEdit;
    protected EditText qqEdit;
    protected EditText emailEdit;
    protected EditText addressEdit;
    protected EditText houseRegisterEdit;
    protected EditText idNumberEdit;
    protected EditText infoEdit;

    protected RelativeLayout selectGroupLayout;
    protected TextView selectGroupBtn;

    protected AppCompatSpinner genderSpinner;
    protected AppCompatSpinner idTypeSpinner;
    protected AppCompatSpinner labelSpinner;

    protected ImageView faceImageView;
    protected ProgressBar imageProgressBar;

    protected ProgressBar registerProgressBar;
    protected TextView resultTextView;

    protected Button selectImageBtn;
    protected Button takePhotoBtn;

    protected RelativeLayout okBtn;
    protected Button cancelBtn;

    /**
     * Set only together with faceFeature, after a successful extraction whose request is still
     * current; cleared at the start of each new setFaceImagePath call.
     */
    private Uri faceImageUri;
    private FaceFeature faceFeature;
    /**
     * Incremented on every setFaceImagePath call; a finished worker applies its result only if its
     * captured id still equals this value, so a slower earlier image cannot overwrite a newer one.
     */
    private int imageRequestId;
    /**
     * Built once in initData; when it is empty the group row is hidden and registerFace does not
     * require a group.
     */
    private List<GroupItem> groupItemList;
    /**
     * Parallel to the label spinner's adapter, so a spinner position indexes directly into this
     * list.
     */
    private List<LabelInfo> labelInfoList;

    /**
     * Stays null until the user picks an entry in the group chooser opened by onSelectGroup.
     */
    private GroupItem currentGroup;

    /**
     * Volatile so that stopRequest can do an unlocked null check first; every write and the cancel
     * happen while holding the dialog's monitor.
     */
    volatile Call registerCall;

    public FaceRegisterDialog(Context context, FaceEngine faceEngine, IFaceDialogCallback callback) {
        super(context);
        this.faceEngine = faceEngine;
        this.callback = callback;
        faceDBAdapter = FaceDBAdapter.getInstance(context);
        options = new RequestOptions()
                .priority(Priority.HIGH)
                .transform(new GlideRoundTransform());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be inflated before initView looks them up; initData and initAction then rely
        // on those references, so this order must be kept.
        setContentView(R.layout.dialog_face_register);

        Window window = getWindow();
        if (window != null) {
            //允许对话框中的输入框弹出软键盘，并默认显示软键盘
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditTexts receive the soft
            // keyboard, which an AlertDialog otherwise keeps from appearing.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        initView();
        initData();
        initAction();
    }

    private void initView() {
        nameEdit = findViewById(R.id.name_edit);
        phoneEdit = findViewById(R.id.phone_edit);
        qqEdit = findViewById(R.id.qq_edit);
        emailEdit = findViewById(R.id.email_edit);
        addressEdit = findViewById(R.id.address_edit);
        houseRegisterEdit = findViewById(R.id.household_registration_edit);
        idNumberEdit = findViewById(R.id.id_number_edit);
        infoEdit = findViewById(R.id.info_edit);
        selectGroupLayout = findViewById(R.id.select_group_layout);
        selectGroupBtn = findViewById(R.id.select_group_btn);
        genderSpinner = findViewById(R.id.gender_spinner);
        idTypeSpinner = findViewById(R.id.id_type_spinner);
        labelSpinner = findViewById(R.id.label_spinner);
        faceImageView = findViewById(R.id.face_image_view);
        imageProgressBar = findViewById(R.id.image_progress_bar);
        registerProgressBar = findViewById(R.id.register_progress_bar);
        resultTextView = findViewById(R.id.result_text_view);
        selectImageBtn = findViewById(R.id.select_picture_btn);
        takePhotoBtn = findViewById(R.id.take_photo_btn);
        okBtn = findViewById(R.id.ok_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
    }

    private void initData() {
        final Context context = getContext();
        List<String> genderList = Arrays.asList(
                context.getString(R.string.BwUnknown),
                context.getString(R.string.BwMale),
                context.getString(R.string.BwFemale),
                context.getString(R.string.BwUnspecified)
        );
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, genderList);
        genderSpinner.setAdapter(genderAdapter);
        // Position 1 is selected by default; getGenderCode maps it to code 1.
        genderSpinner.setSelection(1, true);

        List<String> idTypeList = Arrays.asList(
                context.getString(R.string.BwIdentityCard),
                context.getString(R.string.BwSoldierOfficerCertificate),
                context.getString(R.string.BwPoliceOfficerCertificate),
                context.getString(R.string.BwPassport)
        );

        ArrayAdapter<String> idTypeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, idTypeList);
        idTypeSpinner.setAdapter(idTypeAdapter);
        idTypeSpinner.setSelection(0, true);

        final FaceDBAdapter faceDBAdapter = FaceDBAdapter.getInstance(context);
        // Copied into a new ArrayList so that later changes in the adapter's returned collection
        // cannot shift the positions used by registerFace.
        labelInfoList = new ArrayList<>(faceDBAdapter.getAllLabels());

        List<String> labelList = new ArrayList<>();
        for (LabelInfo labelInfo : labelInfoList) {
            labelList.add(labelInfo.getName());
        }

        ArrayAdapter<String> labelAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labelList);
        labelSpinner.setAdapter(labelAdapter);
        // With no labels the spinner keeps no selection, its position is -1, and registerFace
        // sends no label list.
        if (!labelInfoList.isEmpty()) {
            labelSpinner.setSelection(0, true);
        }

        // Group paths are computed once per dialog creation; groups that change while the dialog
        // is open are not reflected.
        groupItemList = getGroupItemList();
        if (groupItemList.isEmpty()) {
            selectGroupLayout.setVisibility(View.GONE);
        } else {
            selectGroupLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initAction() {
        selectGroupBtn.setOnClickListener(this);
        selectImageBtn.setOnClickListener(this);
        takePhotoBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        //限制信息输入不超过100字节
        infoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is what gets measured, so pure leading or trailing whitespace
                // never triggers a rewrite. When truncation does happen, the rewritten text is the
                // trimmed and cut value.
                String value = s.toString().trim();
                if (!TextUtils.isEmpty(value)) {
                    String validValue = getLimitInput(value, 100);
                    // setText fires afterTextChanged again, but the new value already fits within
                    // 100 bytes and equals its own limit, so the recursion stops after one pass.
                    if (!TextUtils.isEmpty(validValue) && !validValue.equals(value)) {
                        infoEdit.setText(validValue);
                        infoEdit.setSelection(validValue.length());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == selectGroupBtn.getId()) {
            onSelectGroup();
        } else if (v.getId() == selectImageBtn.getId()) {
            // The dialog passes itself so the host can reach back into it once an image is
            // available.
            if (callback != null) {
                callback.onSelectImage(this);
            }
        } else if (v.getId() == takePhotoBtn.getId()) {
            if (callback != null) {
                callback.onTakePhoto(this);
            }
        } else if (v.getId() == okBtn.getId()) {
            // Validation and the upload or local save all happen inside registerFace; the ok
            // button is disabled until an outcome is posted.
            registerFace();
        } else if (v.getId() == cancelBtn.getId()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first so that isShowing is already false when the registration worker
        // checks it under the same lock. Either the request is never started, or it was stored
        // before and stopRequest cancels it.
        super.dismiss();
        stopRequest();
    }

    private void stopRequest() {
        if (registerCall != null) {
            // The re-check under the lock covers the OkHttp callback clearing registerCall between
            // the unlocked check and the cancel.
            synchronized (this) {
                if (registerCall != null) {
                    registerCall.cancel();
                }
            }
        }
    }

    /**
     * 设置人脸图像路径
     * @param uri 图像Uri
     */
    public void setFaceImagePath(Uri uri) {
        Log.d(TAG, "setFaceImagePath: " + uri);
        faceImageView.setVisibility(View.GONE);
        faceImageUri = null;
        faceFeature = null;
        imageProgressBar.setVisibility(View.VISIBLE);
        // Pre-increment on the caller's thread gives this request a fresh id; the first call gets
        // 1.
        final int requestId = ++imageRequestId;
        new Thread(() -> {
            // Waits 500 ms on the worker before touching the file, so the progress bar shows for
            // at least that long.
            SystemClock.sleep(500);
            long fileSize = FileUtils.getFileSize(getContext(), uri);
            Log.d(TAG, "uri file size: " + fileSize);
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes; an 11 MB photo is rejected here
            // before any decoding, and the toast's argument 10 matches the megabyte limit.
            if (fileSize > 10 * 1024 * 1024) {
                handler.post(() -> {
                    imageProgressBar.setVisibility(View.GONE);
                    faceImageView.setVisibility(View.GONE);
                    ToastUtils.showToast(getContext(), getContext().getString(R.string.BwPhotoTooLargeWarn, 10));
                });
                return;
            }

            Bitmap bitmap = GetPathFromUri4kitkat.uriToBitmap(getContext(), uri);
            // The engine is fed raw BGR24 bytes with the bitmap's width and height, so the
            // conversion must succeed before detection.
            final byte[] BGR24 = bitmap != null ? GetPathFromUri4kitkat.bitmapToBgr24(bitmap) : null;
            if (bitmap == null || BGR24 == null) {
                handler.post(() -> {
                    imageProgressBar.setVisibility(View.GONE);
                    faceImageView.setVisibility(View.GONE);
                    ToastUtils.showToast(getContext(), getContext().getString(R.string.BwReadFailed));
                });
                return;
            }

            List<FaceInfo> faceInfoList = new ArrayList<>();
            // Starts at -1 so that an exception from detectFaces leaves a non-OK result and ends
            // in the face recognition failure branch.
            int detectResult = -1;
            try {
                detectResult = faceEngine.detectFaces(BGR24, bitmap.getWidth(), bitmap.getHeight(), FaceEngine.CP_PAF_BGR24, faceInfoList);
            } catch (Exception e) {
                Log.e(TAG, "detect faces failed: " + e.getMessage());
            }
            // Only exactly one detected face is accepted; zero or several faces fall through to
            // the else branch, which picks a toast for each case.
            if (detectResult == ErrorInfo.MOK && faceInfoList.size() == 1) {
                // A one-element array acts as an effectively final holder so that the feature
                // extracted in the loop can be read inside the posted lambda.
                final FaceFeature[] extracted = new FaceFeature[1];
                for (int i = 0; i < faceInfoList.size(); i++) {
                    FaceFeature faceFeature = new FaceFeature();
                    FaceInfo faceInfo = faceInfoList.get(i);
                    int extractResult = faceEngine.extractFaceFeature(BGR24, bitmap.getWidth(), bitmap.getHeight(), FaceEngine.CP_PAF_BGR24, faceInfo, ExtractType.RECOGNIZE, 0, faceFeature);
                    if (extractResult == ErrorInfo.MOK) {
                        // The feature and faceImageUri are set together in the posted block
                        // below, so registerFace's check passes only after the image has been
                        // shown.
                        extracted[0] = faceFeature;
                    } else {
                        // This failure path hides the views and returns without comparing
                        // requestId.
                        handler.post(() -> {
                            imageProgressBar.setVisibility(View.GONE);
                            faceImageView.setVisibility(View.GONE);
                            ToastUtils.showToast(getContext(), getContext().getString(R.string.BwExtractFaceFeatureFailed));
                        });
                        return;
                    }
                }

                Log.d(TAG, "get face feature: " + extracted[0]);
                handler.post(() -> {
                    // Stale result check: if setFaceImagePath was called again meanwhile,
                    // imageRequestId has moved on and this image is dropped, leaving the newer
                    // request's progress bar in place.
                    if (requestId != imageRequestId) {
                        return;
                    }
                    faceImageView.setVisibility(View.VISIBLE);
                    imageProgressBar.setVisibility(View.GONE);
                    this.faceFeature = extracted[0];
                    faceImageUri = uri;
                    RequestBuilder<Bitmap> builder = Glide.with(getContext())
                            .asBitmap()
                            .load(uri)
                            .apply(options)
                            .thumbnail(0.1f);
                    // Glide loads asynchronously, so the ImageView's drawable may still be null
                    // for a short time after faceImageUri is set; registerFace also checks for it.
                    builder.into(faceImageView);
                });
            } else {
                // Copied into a final local so that the posted lambda can read the value captured
                // after the try block.
                final int finalDetectResult = detectResult;
                handler.post(() -> {
                    // The three branches cover every way to get here: a non-OK detection code, an
                    // OK result with no faces, or an OK result with more than one face.
                    if (finalDetectResult != ErrorInfo.MOK) {
                        imageProgressBar.setVisibility(View.GONE);
                        faceImageView.setVisibility(View.GONE);
                        ToastUtils.showToast(getContext(), getContext().getString(R.string.BwFaceRecognitionFailed));
                    } else if (faceInfoList.isEmpty()) {
                        imageProgressBar.setVisibility(View.GONE);
                        faceImageView.setVisibility(View.GONE);
                        ToastUtils.showToast(getContext(), getContext().getString(R.string.BwNoFaceDetected));
                    } else if (faceInfoList.size() > 1) {
                        imageProgressBar.setVisibility(View.GONE);
                        faceImageView.setVisibility(View.GONE);
                        ToastUtils.showToast(getContext(), getContext().getString(R.string.BwMultipleFacesDetected));
                    }
                });
            }
        }).start();
    }

    private void registerFace() {
        final int genderCode = getGenderCode(genderSpinner.getSelectedItemPosition());
        final String idType = getIDType(idTypeSpinner.getSelectedItemPosition());
        final int labelPosition = labelSpinner.getSelectedItemPosition();
        // An empty label spinner reports position -1, which fails the range check and yields a
        // null labelUID instead of an index error.
        final String labelUID = labelPosition >= 0 && labelPosition < labelInfoList.size()
                ? labelInfoList.get(labelPosition).getLabelUID() : null;

        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.BwNameNotEmpty));
            return;
        }

        if (TextUtils.isEmpty(idNumberEdit.getText().toString())) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.BwIdCardNotEmpty));
            return;
        }

        // All three must be present: the URI and feature are set together by a successful
        // setFaceImagePath, and the drawable shows that Glide has rendered the preview.
        if (faceImageView.getDrawable() == null || faceImageUri == null || faceFeature == null) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.BwFaceImageNotSelected));
            return;
        }

        // A duplicate is detected by the pair of ID type code and ID number as entered. For
        // example, the same number under a different ID type is not counted as a duplicate by this
        // call.
        if (faceDBAdapter.isExist(idType, idNumberEdit.getText().toString())) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.BwPersonAlreadyExists));
            return;
        }

        // A group is required only when the chooser actually offered groups; with an empty list,
        // entity.group_id stays unset.
        if (!groupItemList.isEmpty() && currentGroup == null) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.BwGroupNotSelected));
            return;
        }

        final PostFacePersonEntity entity = new PostFacePersonEntity();
        entity.address = addressEdit.getText().toString();
        entity.email = emailEdit.getText().toString();
        entity.gender_code = genderCode;
        entity.household_register_address = houseRegisterEdit.getText().toString();
        entity.id_number = idNumberEdit.getText().toString();
        entity.id_type = idType;
        entity.info = infoEdit.getText().toString();
        // label_uid_list is left unset, not empty, when no label exists, so gson omits it from the
        // JSON because Gson skips null fields by default.
        if (!TextUtils.isEmpty(labelUID)) {
            entity.label_uid_list = new ArrayList<>();
            entity.label_uid_list.add(labelUID);
        }
        entity.name = nameEdit.getText().toString();
        entity.phone = phoneEdit.getText().toString();
        entity.qq = qqEdit.getText().toString();

        if (currentGroup != null) {
            //设置组织
            entity.group_id = currentGroup.getGroupId();
        }

        // The button is disabled so that a second tap cannot start a parallel registration;
        // onRegisterFailed and onRegisterSuccess enable it again.
        registerProgressBar.setVisibility(View.VISIBLE);
        okBtn.setEnabled(false);
        new Thread(() -> {
            // Reads the original file bytes from the URI, not the decoded bitmap, so the upload
            // carries the image as it was picked.
            byte[] bytes = GetPathFromUri4kitkat.readDataFromUri(getContext(), faceImageUri);
            if (bytes == null || bytes.length == 0) {
                onRegisterFailed(getContext().getString(R.string.BwReadFailed));
                return;
            }

            boolean created = false;
            entity.image_list = new ArrayList<>();
            // NO_WRAP keeps the base64 string on a single line with no line breaks, as needed for
            // a JSON string value.
            entity.image_list.add(Base64.encodeToString(bytes, Base64.NO_WRAP));
            // The online path needs both a network and a logged-in host; otherwise control falls
            // through to the local offline save below.
            if (FaceHttpUtils.isNetworkAvailable(getContext()) && callback.isLogin()) {
                Callback cb = new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        synchronized (FaceRegisterDialog.this) {
                            registerCall = null;
                        }
                        Log.d(TAG, "register failed: ", e);
                        // A cancel from stopRequest arrives here as a failure, and this check
                        // drops it silently instead of reporting an error for a dismissed dialog.
                        if (call.isCanceled()) {
                            return;
                        }
                        onRegisterFailed(e.getMessage());
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        synchronized (FaceRegisterDialog.this) {
                            registerCall = null;
                        }

                        try {
                            Log.d(TAG, "register param: " + gson.toJson(entity));
                            // A missing body throws here, and a body that is not a JSON object
                            // throws at the parse; both are caught below and reported as failures
                            // with the exception's message.
                            final String result = Objects.requireNonNull(response.body()).string();
                            Log.d(TAG, "register result: " + result + ", code: " + response.code());
                            final JsonObject jsonObject = JsonParser.parseString(result).getAsJsonObject();
                            // The server signals success with a code of 0; any other code is
                            // treated as failure, and its msg field becomes the reported reason.
                            if (jsonObject.get("code").getAsInt() != 0) {
                                JsonElement msgEl = jsonObject.get("msg");
                                String msg = msgEl.getAsString();
                                onRegisterFailed(msg);
                            } else {
                                onRegisterSuccess(getContext().getString(R.string.BwRegisterSuccessfully));
                            }
                        } catch (Exception e) {
                            onRegisterFailed(e.getMessage());
                        }
                    }
                };
                // Holding the same lock as stopRequest means the isShowing check and the storing
                // of registerCall happen as one step relative to dismiss.
                synchronized (this) {
                    // Returning here leaves created false but exits the whole lambda, so a
                    // dismissed dialog neither uploads nor saves offline.
                    if (!isShowing()) {
                        return;
                    }
                    registerCall = FaceHttpUtils.asyncPostJson(FaceHttpUtils.NEW_API_BVALG_PERSON, gson.toJson(entity), cb);
                }

                created = true;
            }

            // Reached only when the online condition failed; the saved record keeps the API URL
            // and full entity, including the base64 image, with the extracted feature bytes.
            if (!created) {
                LocalFaceRegisterInfoDBTools localFaceRegisterInfoDBTools = new LocalFaceRegisterInfoDBTools(FaceDBHelper.getInstance(getContext()));
                LocalFaceRegisterInfo info = new LocalFaceRegisterInfo();
                // A random UUID gives each offline record its own key, independent of the person's
                // ID fields.
                info.setUid(UUID.randomUUID().toString());
                info.setUrl(FaceHttpUtils.NEW_API_BVALG_PERSON);
                info.setEntity(entity);
                info.setFaceFeature(faceFeature.getFeatureData());

                // The helper is closed right after the insert, whether or not the insert
                // succeeded.
                long insertId = localFaceRegisterInfoDBTools.insert(getContext(), info);
                localFaceRegisterInfoDBTools.close();
                // A negative id means the insert failed. On success the adapter reloads its local
                // register info so the new record is visible in memory before the success message.
                if (insertId >= 0) {
                    FaceDBAdapter.getInstance(getContext()).loadLocalRegisterInfo();
                    onRegisterSuccess(getContext().getString(R.string.BwSavedOfflineLocally));
                } else {
                    onRegisterFailed(getContext().getString(R.string.BwUnableSaveData));
                }
            }
        }).start();
    }

    final void onRegisterFailed(String msg) {
        // Called from the registration worker and OkHttp threads, so every view change and the
        // callback run inside a main-thread post. The message is the failure text plus ":" plus
        // the reason, which may be null and then shows as "null".
        handler.post(() -> {
            String failedMsg = getContext().getString(R.string.BwRegisterFailure) + ":" + msg;
            resultTextView.setVisibility(View.VISIBLE);
            resultTextView.setText(failedMsg);
            registerProgressBar.setVisibility(View.GONE);
            okBtn.setEnabled(true);
            ToastUtils.showToast(getContext(), failedMsg);
            callback.onDialogActionFailed(this, failedMsg);
        });
    }

    final void onRegisterSuccess(String msg) {
        handler.post(() -> {
            resultTextView.setVisibility(View.GONE);
            registerProgressBar.setVisibility(View.GONE);
            okBtn.setEnabled(true);
            ToastUtils.showToast(getContext(), msg);
            callback.onDialogActionSuccess(this, msg);
            // The dialog closes after notifying the callback; dismiss also runs stopRequest, which
            // has nothing to cancel because the response handler has already cleared registerCall.
            dismiss();
        });
    }

    private void onSelectGroup() {
        if (groupItemList != null && !groupItemList.isEmpty()) {
            Context context = getContext();
            List<String> groupNameList = new ArrayList<>();
            for (GroupItem item : groupItemList) {
                groupNameList.add(item.getShowName());
            }

            new AlertDialog.Builder(context)
                    .setTitle(getContext().getString(R.string.BwSelectGroup))
                    .setItems(groupNameList.toArray(new String[0]), (dialog, which) -> {
                        // Guards against the list changing between showing the chooser and the
                        // tap, so `which` always indexes a valid item.
                        if (groupItemList != null && groupItemList.size() > which) {
                            currentGroup = groupItemList.get(which);
                            selectGroupBtn.setText(currentGroup.getShowName());
                            selectGroupBtn.setGravity(Gravity.CENTER_VERTICAL);
                        }
                    })
                    .show();
        }
    }

    /**
     * Builds display paths for groups by walking parent links. For example, A with no parent, B
     * under A and C under B give "/A", "/A/B" and "/A/B/C".
     */
    private List<GroupItem> getGroupItemList() {
        List<FaceGroupEntity> tmpGroupInfoList = FaceManager.getInstance(getContext()).getFaceGroupList();
        List<GroupItem> groupItemList = new ArrayList<>();
        // With no groups an empty list is returned, and initData then hides the group row.
        if (tmpGroupInfoList.isEmpty()) {
            return groupItemList;
        }

        // Indexes groups by id for the parent walk; entries with a null id cannot be found as
        // parents.
        Map<String, FaceGroupEntity> groupMap = new HashMap<>();
        for (FaceGroupEntity groupEntity : tmpGroupInfoList) {
            if (groupEntity != null && groupEntity.group_id != null) {
                groupMap.put(groupEntity.group_id, groupEntity);
            }
        }

        for (FaceGroupEntity element : tmpGroupInfoList) {
            String groupShowName;
            if (!TextUtils.isEmpty(element.parent_group_id)) {
                // A group whose parent id is not among the known groups is left out entirely,
                // along with its path.
                if (!groupMap.containsKey(element.parent_group_id)) {
                    continue;
                }

                StringBuilder groupNameBuilder = new StringBuilder("/" + element.name);
                FaceGroupEntity preEntity = element;

                // Each pass prepends the parent's name and climbs one level. The walk ends at a
                // root with an empty parent id, at a parent missing from the map, or at a group
                // that names itself as its own parent.
                while (true) {
                    FaceGroupEntity groupEntity = groupMap.get(preEntity.parent_group_id);
                    if (groupEntity == null || groupEntity == preEntity) {
                        break;
                    }

                    groupNameBuilder.insert(0, "/" + groupEntity.name);
                    if (!TextUtils.isEmpty(groupEntity.parent_group_id)) {
                        preEntity = groupEntity;
                    } else {
                        break;
                    }
                }

                groupShowName = groupNameBuilder.toString();
            } else {
                groupShowName = "/" + element.name;
            }

            // The permission check applies only when logged in; when not logged in, every group
            // that has a resolvable path is listed.
            if (callback.isLogin() && (element.permission & 0x2) == 0) {
                //没有0x2权限位的分组不显示
                Log.d(TAG, "group has no permission: " + groupShowName);
                continue;
            }

            groupItemList.add(new GroupItem(groupShowName, element.group_id));
        }

        // Sorted by the full path string, so a child follows its parent: "/A" sorts before "/A/B"
        // because it is a prefix of it.
        Collections.sort(groupItemList);
        return groupItemList;
    }

    /**
     * Returns the longest prefix of input whose encoding under the default charset fits in
     * maxByteLength bytes. With UTF-8 and 40 three-byte characters, 33 characters take 99 bytes
     * and the 34th would make 102, so the first 33 are returned.
     */
    private static String getLimitInput(String input, int maxByteLength) {
        final int len = input.length();
        for (int i = 0; i < len; i++) {
            // Re-encodes each growing prefix, so the cost grows with the square of the length; at
            // a 100-byte limit the input stays short.
            if (input.substring(0, i + 1).getBytes().length > maxByteLength) {
                return input.substring(0, i);
            }
        }
        return input;
    }

    /**
     * Spinner positions 0 to 2 pass through as codes 0 to 2, position 3 becomes code 9, and any
     * other value, such as -1 when nothing is selected, gives 0.
     */
    private static int getGenderCode(int position) {
        switch (position) {
            case 0:
            case 1:
            case 2:
                return position;
            case 3:
                return 9;
            default:
                return 0;
        }
    }

    /**
     * 根据证件类型下拉框的位置返回证件类型代码
     *
     * @param value 下拉框位置
     * @return 证件类型代码
     */
    private static String getIDType(int value) {
        // Positions 1, 2 and 3 map to the literal codes "114", "123" and "414"; position 0 and any
        // out-of-range position, including -1, fall to "111".
        switch (value) {
            case 2:
                return "123";
            case 3:
                return "414";
            case 1:
                return "114";
            default:
                return "111";
        }
    }

    /**
     * Pairs a group's computed display path with its id; the chooser shows the path, and
     * registerFace sends the id.
     */
    private static class GroupItem implements Comparable<GroupItem> {
        private final String showName;
        private final String groupId;

        public GroupItem(String showName, String groupId) {
            this.showName = showName;
            this.groupId = groupId;
        }

        public String getShowName() {
            return showName;
        }

        public String getGroupId() {
            return groupId;
        }

        @NonNull
        @Override
        public String toString() {
            return getShowName();
        }

        /**
         * Compares only the display paths, so two groups with the same path compare as equal even
         * if their ids differ.
         */
        @Override
        public int compareTo(GroupItem o) {
            return showName.compareTo(o.showName);
        }
    }
}
