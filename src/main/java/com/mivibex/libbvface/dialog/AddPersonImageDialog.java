/*
 * A dialog for adding face images to a person who is already registered locally. initData fills
 * the name spinner from FaceDBAdapter records and keeps a map from spinner position to person uid;
 * choosing a name fills the locked attribute fields and shows that person's stored images. New
 * photos come in through the public addPhoto method, which checks file size and runs ArcSoft face
 * detection on a worker thread before adding the photo to the view. Pressing OK base64-encodes the
 * flagged images and PUTs them to the server when the network is up and the user is logged in;
 * otherwise it queues the request in a local table. Worker threads send every UI update and
 * callback through a main-looper handler.
 */
package com.mivibex.libbvface.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.libbvface.R;
import com.mivibex.libbvface.common.FaceDataManager;
import com.mivibex.libbvface.entity.FaceRegisterInfoV2;
import com.mivibex.libbvface.entity.LabelInfo;
import com.mivibex.libbvface.entity.LocalAddPersonImageInfo;
import com.mivibex.libbvface.entity.PostResultV2Entity;
import com.mivibex.libbvface.sqlite.FaceDBAdapter;
import com.mivibex.libbvface.sqlite.FaceDBHelper;
import com.mivibex.libbvface.sqlite.LocalAddPersonImageInfoDBTools;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.libbvface.util.GetPathFromUri4kitkat;
import com.mivibex.libbvface.view.SelectImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 添加图片对话框
 */
public class AddPersonImageDialog extends AlertDialog implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private static final String TAG = "AddPersonImageDialog";

    /**
     * Used only by addPhoto, to check that a chosen photo holds exactly one face.
     */
    private final FaceEngine faceEngine;
    /**
     * Picks the image source in addImage, answers the login check before upload, and receives the
     * success or failure result.
     */
    private final IFaceDialogCallback callback;
    private final FaceDBAdapter faceAdapter;

    private static final int DOWNLOAD_FINISH = 1;
    /**
     * Bound to the main looper, so worker threads and download callbacks can post view changes and
     * toasts back to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Spinner nameSpinner;
    private Spinner labelSpinner;
    private EditText phoneEdit;
    private EditText householdEdit;
    private Spinner certTypeSpinner;
    private EditText certNumEdit;
    private EditText infoEdit;
    private SelectImageView selectImageView;
    private TextView resultTextView;
    private ProgressBar addImageProgressBar;
    private RelativeLayout okBtn;
    private Button cancelBtn;

    private ArrayAdapter<String> idTypeAdapter;
    /**
     * names and uids are filled in the same pass, so spinner position i shows names.get(i) and
     * belongs to uids.get(i); a position with no entry yields null.
     */
    private List<String> names;
    private Map<Integer, String> uids;

    public AddPersonImageDialog(Context context, FaceEngine faceEngine, IFaceDialogCallback callback) {
        super(context);
        this.callback = callback;
        this.faceEngine = faceEngine;
        faceAdapter = FaceDBAdapter.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_person_image);

        // initView must run first, because the later steps use the views it finds. initAction
        // registers the name listener before initData selects entry 0, so that selection fills the
        // fields.
        initView();

        initAction();

        initData();
    }

    private void initView() {
        nameSpinner = findViewById(R.id.name_spinner);
        labelSpinner = findViewById(R.id.label_spinner);
        phoneEdit = findViewById(R.id.phone_edit);
        householdEdit = findViewById(R.id.household_registration_edit);
        certTypeSpinner = findViewById(R.id.id_type_spinner);
        certNumEdit = findViewById(R.id.id_number_edit);
        infoEdit = findViewById(R.id.info_edit);
        selectImageView = findViewById(R.id.select_image_view);
        resultTextView = findViewById(R.id.result_text_view);
        addImageProgressBar = findViewById(R.id.add_image_progress_bar);
        okBtn = findViewById(R.id.ok_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
    }

    private void initAction() {
        nameSpinner.setOnItemSelectedListener(this);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        selectImageView.setOnAddClickListener(v -> {
            addImage();
        });
    }

    private void initData() {
        Context context = getContext();
        names = new ArrayList<>();
        uids = new HashMap<>();
        // A one-element array acts as a counter the anonymous class can change, since captured
        // locals must be effectively final.
        final int[] index = {0};
        // Records are loaded into the adapter before its map is walked to build the lists.
        faceAdapter.loadFaceRegisterInfos(false);
        faceAdapter.onInfoMapForeach(new FaceDBAdapter.Foreach<FaceRegisterInfoV2>() {
            @Override
            public boolean foreach(FaceRegisterInfoV2 info) {
                names.add(info.getName());
                uids.put(index[0]++, info.getPersonUid());
                return false;
            }
        });
        ArrayAdapter<String> nameAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        nameSpinner.setAdapter(nameAdapter);
        nameSpinner.setSelection(0, true);

        List<String> idTypes = Arrays.asList(context.getString(R.string.BwIdentityCard),
                context.getString(R.string.BwSoldierOfficerCertificate),
                context.getString(R.string.BwPoliceOfficerCertificate),
                context.getString(R.string.BwPassport));
        // Kept for setAttr, whose getIDIndex results are positions in this list, in this order.
        idTypeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, idTypes);
    }

    /**
     * Fills the form from one record and locks the label and certificate type spinners. The label
     * adapter is only replaced when the record has labels, so a record with none keeps whatever
     * the spinner already showed. Each image with a non-empty uid adds its local mini-file path
     * and queues a download. The paths go to the view before the downloads finish, and update()
     * redraws the view on the main thread when a download reports 0.
     */
    private void setAttr(FaceRegisterInfoV2 info) {
        if (info == null) {
            return;
        }

        if (!info.getLabelInfos().isEmpty()) {
            List<String> labels = new ArrayList<>();
            for (LabelInfo labelInfo : info.getLabelInfos()) {
                labels.add(labelInfo.getName());
            }
            ArrayAdapter<String> labelAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, labels);
            labelSpinner.setAdapter(labelAdapter);
            labelSpinner.setSelection(0);
            labelSpinner.setEnabled(false);
        }
        phoneEdit.setText(info.getPhoneNumber());
        householdEdit.setText(info.getHouseholdRegistration());
        certTypeSpinner.setAdapter(idTypeAdapter);
        certTypeSpinner.setSelection(getIDIndex(info.getIDType()));
        certTypeSpinner.setEnabled(false);
        certNumEdit.setText(info.getIDNumber());
        infoEdit.setText(info.getInfo());

        FaceDataManager dm = FaceDataManager.getInstance(getContext());
        List<String> filePaths = new ArrayList<>();
        for (FaceRegisterInfoV2.ImageInfo imageInfo : info.getImageInfos()) {
            if (!TextUtils.isEmpty(imageInfo.getImageUid())) {
                String fileNid = imageInfo.getImageUid();
                String filePath = dm.getMiniFilePath(fileNid);
                filePaths.add(filePath);
                dm.addDownloadMiniImageFileTask(fileNid, i -> {
                    if (i == 0) {
                        handler.post(() -> selectImageView.update());
                    }
                });
                Log.d(TAG, "file path: " + filePath);
            }
        }
        selectImageView.setDefaultPhotos(filePaths);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A position with no uid, or a uid with no record, means the list is out of date. The
        // dialog shows a toast and closes instead of filling the fields.
        String uid = uids.get(position);
        if (TextUtils.isEmpty(uid)) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.BwDataUpdatedPleaseReselect));
            dismiss();
        } else {
            FaceRegisterInfoV2 info = faceAdapter.getFaceRegisterInfo(uid);
            if (info == null) {
                ToastUtils.showToast(getContext(), getContext().getString(R.string.BwDataUpdatedPleaseReselect));
                dismiss();
            } else {
                setAttr(info);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows a single-choice dialog, with entry 0 selected by default. The AtomicInteger is a
     * mutable holder both listeners can share. On OK, entry 0 goes to callback.onSelectImage and
     * any other entry goes to onTakePhoto; Cancel only closes the chooser.
     */
    private void addImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AtomicInteger selectIndex = new AtomicInteger(0);
        String[] items = {getContext().getString(R.string.BwSelectPictures), getContext().getString(R.string.BwTakePhoto)};
        builder.setTitle(R.string.BwFaceAddImage);
        builder.setSingleChoiceItems(items, selectIndex.get(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectIndex.set(which);
            }
        });
        builder.setNegativeButton(R.string.BwCancel, null);
        builder.setPositiveButton(R.string.BW_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectIndex.get() == 0) {
                    if (callback != null) {
                        callback.onSelectImage(AddPersonImageDialog.this);
                    }
                } else {
                    if (callback != null) {
                        callback.onTakePhoto(AddPersonImageDialog.this);
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * Maps a certificate type code to its position in idTypeAdapter. For example "123" returns 2,
     * the third entry; any code not listed falls back to 0.
     */
    private int getIDIndex(String idType) {
        switch (idType) {
            case "111":
                return 0;
            case "114":
                return 1;
            case "123":
                return 2;
            case "414":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Runs on a new thread after a 500 ms pause. Files larger than 10485760 bytes (10 × 1024 ×
     * 1024) are rejected, so a 12 MB photo only produces a toast. The bitmap is converted to BGR24
     * because detectFaces is told to expect CP_PAF_BGR24. The photo is added only when detection
     * returns MOK with exactly one face.
     */
    public void addPhoto(final Uri uri) {
        new Thread(() -> {
            SystemClock.sleep(500);

            Context context = getContext();
            long size = FileUtils.getFileSize(context, uri);
            Log.d(TAG, "uri file size: " + size);
            // 10 MB
            if (size > 10485760L) {
                handler.post(() -> ToastUtils.showToast(context, context.getString(R.string.BwPhotoTooLargeWarn, 10)));
                return;
            }

            Bitmap bitmap = GetPathFromUri4kitkat.uriToBitmap(context, uri);
            byte[] bgrData = null;
            if (bitmap != null) {
                bgrData = GetPathFromUri4kitkat.bitmapToBgr24(bitmap);
            }
            if (bitmap == null || bgrData == null) {
                handler.post(() -> ToastUtils.showToast(context, context.getString(R.string.BwReadFailed)));
                return;
            }
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final List<FaceInfo> faceInfos = new ArrayList<>();

            int detectFacesCode;
            try {
                // Any exception from the engine is turned into -1, so it is reported as a failed
                // detection and not as an error that ends the thread.
                detectFacesCode = faceEngine.detectFaces(bgrData, width, height, FaceEngine.CP_PAF_BGR24, faceInfos);
            } catch (Exception e) {
                Log.e(TAG, "detect faces failed: " + e.getMessage());
                detectFacesCode = -1;
            }

            // Copied into a final local so the posted lambda can capture it.
            final int resultCode = detectFacesCode;
            // Toasts and view changes are posted to the main thread, because this code runs on the
            // worker thread.
            handler.post(() -> {
                if (resultCode != ErrorInfo.MOK) {
                    // 检测失败
                    ToastUtils.showToast(context, context.getString(R.string.BwFaceRecognitionFailed));
                } else {
                    // 检测成功
                    if (faceInfos.isEmpty()) {
                        ToastUtils.showToast(context, context.getString(R.string.BwNoFaceDetected));
                        return;
                    }
                    if (faceInfos.size() > 1) {
                        ToastUtils.showToast(context, context.getString(R.string.BwMultipleFacesDetected));
                        return;
                    }
                    List<Uri> photos = new ArrayList<>();
                    photos.add(uri);
                    selectImageView.addPhoto(photos, true);
                }
            });
        }).start();
    }

    /**
     * OK uploads only the items whose isEdit() is true, for the person selected in the spinner.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == okBtn.getId()) {
            List<SelectImageView.ImageItem> list = selectImageView.getImageList();
            List<Uri> uriList = new ArrayList<>();
            for (SelectImageView.ImageItem item : list) {
                if (item.isEdit()) {
                    uriList.add(item.getUri());
                }
            }
            // A null uid or an empty list makes uploadPersonImage return without feedback.
            uploadPersonImage(uids.get(nameSpinner.getSelectedItemPosition()), uriList);
        } else if (v.getId() == cancelBtn.getId()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        FileUtils.deleteFile(getContext().getCacheDir().getAbsolutePath() + "/faceTemp/");
    }

    /**
     * Shows progress and disables OK until onAddImageFailed or onAddImageSuccess runs, which
     * blocks a second submit. Unreadable URIs are skipped, so the array can be empty even when
     * uriList is not. The body looks like {"image_list_add":["<base64>",…]}, sent to the base URL
     * plus the uid. A reply code of 0 counts as success, and any other code reports the server's
     * msg.
     */
    private void uploadPersonImage(String uid, List<Uri> uriList) {
        if (TextUtils.isEmpty(uid) || uriList.isEmpty()) {
            return;
        }

        addImageProgressBar.setVisibility(View.VISIBLE);

        okBtn.setEnabled(false);

        new Thread(() -> {
            JsonArray imgArray = new JsonArray();
            for (Uri uri : uriList) {
                byte[] imgData = GetPathFromUri4kitkat.readDataFromUri(getContext(), uri);
                if (imgData == null) {
                    continue;
                }
                String base64 = Base64.encodeToString(imgData, Base64.NO_WRAP);
                imgArray.add(base64);
            }
            JsonObject jo = new JsonObject();
            jo.add("image_list_add", imgArray);

            String url = FaceHttpUtils.NEW_API_BVALG_PUT_PERSON_IMAGE + uid;
            if (FaceHttpUtils.isNetworkAvailable(getContext()) && callback.isLogin()) {
                try {
                    PostResultV2Entity postResult = FaceHttpUtils.put(url, jo.toString(), PostResultV2Entity.class);
                    if (postResult.code == 0) {
                        onAddImageSuccess(getContext().getString(R.string.BwAddSuccessfully));
                    } else {
                        onAddImageFailed(postResult.msg);
                    }
                    Log.d(TAG, "put body: " + jo);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    onAddImageFailed(e.getMessage());
                }
            } else {
                // Offline path: the same URL and JSON are stored under a random uid, and the
                // dialog reports a local save.
                LocalAddPersonImageInfoDBTools tools = new LocalAddPersonImageInfoDBTools(FaceDBHelper.getInstance(getContext()));
                LocalAddPersonImageInfo info = new LocalAddPersonImageInfo();
                info.setUid(UUID.randomUUID().toString());
                info.setUrl(url);
                info.setParamJson(jo.toString());
                long rowId = tools.insert(getContext(), info);
                // The tools are closed before rowId is checked; a negative rowId counts as
                // failure.
                tools.close();
                if (rowId >= 0) {
                    onAddImageSuccess(getContext().getString(R.string.BwSavedOfflineLocally));
                } else {
                    onAddImageFailed(getContext().getString(R.string.BwUnableSaveData));
                }
            }
        }).start();
    }

    /**
     * Builds "<failure text>:<detail>"; a null detail is appended as "null". It re-enables OK and
     * shows the message in the view, and the dialog stays open so the user can retry.
     */
    private void onAddImageFailed(String messageDetail) {
        handler.post(() -> {
            String message = getContext().getString(R.string.BwAddFailure) + ":" + messageDetail;
            addImageProgressBar.setVisibility(View.GONE);
            okBtn.setEnabled(true);
            resultTextView.setText(message);
            resultTextView.setVisibility(View.VISIBLE);
            ToastUtils.showToast(getContext(), message);
            callback.onDialogActionFailed(AddPersonImageDialog.this, message);
        });
    }

    /**
     * Hides any earlier error text, reports success, then dismisses the dialog, which also clears
     * the temp cache.
     */
    private void onAddImageSuccess(String message) {
        handler.post(() -> {
            addImageProgressBar.setVisibility(View.GONE);
            okBtn.setEnabled(true);
            resultTextView.setVisibility(View.GONE);
            ToastUtils.showToast(getContext(), message);
            callback.onDialogActionSuccess(AddPersonImageDialog.this, message);
            dismiss();
        });
    }
}
