package com.mivibex.view.zbar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.R;
import com.mivibex.view.zbar.Qr.Image;
import com.mivibex.view.zbar.Qr.ImageScanner;
import com.mivibex.view.zbar.Qr.Symbol;

import java.io.InputStream;
import java.util.List;

/**
 * The code scanning screen QrManager opens: the back camera's picture under a scan frame, with a
 * title, a torch button and a button to pick a picture from the album instead. The text of the
 * first code found goes to QrManager's OnScanResultCallback and the screen closes.
 */
public class QRActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    private QrConfig options;
    private Camera2Manager camera2Manager;
    private SurfaceHolder surfaceHolder;
    private ImageButton lightBtn;
    private ImageButton albumBtn;
    private ImageButton backBtn;
    private ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (QrConfig) getIntent().getSerializableExtra(QrConfig.EXTRA_THIS_CONFIG);
        if (options == null) {
            options = new QrConfig.Builder().create();
        }
        // Camera2Manager reads these once, when its single instance is built.
        Symbol.scanType = options.getScanType();
        Symbol.scanFormat = options.getCustomBarcodeFormat();
        setContentView(R.layout.activity_qr);

        TextView titleText = (TextView) findViewById(R.id.qr_activity_title);
        TextView desText = (TextView) findViewById(R.id.qr_activity_des);
        backBtn = (ImageButton) findViewById(R.id.qr_activity_back);
        lightBtn = (ImageButton) findViewById(R.id.qr_activity_light);
        albumBtn = (ImageButton) findViewById(R.id.qr_activity_album);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.qr_activity_surface);

        titleText.setText(options.getTitleText());
        titleText.setTextColor(options.getTitleTextColor());
        titleText.setVisibility(options.isShowTitle() ? View.VISIBLE : View.GONE);
        desText.setText(options.getDesText());
        desText.setVisibility(options.isShowDes() ? View.VISIBLE : View.GONE);
        lightBtn.setVisibility(options.isShowLight() ? View.VISIBLE : View.GONE);
        albumBtn.setVisibility(options.isShowAlbum() ? View.VISIBLE : View.GONE);
        backBtn.setOnClickListener(this);
        lightBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);

        camera2Manager = Camera2Manager.getInstance(getApplicationContext());
        camera2Manager.setCallback(new ScanCallback() {
            @Override
            public void onScanResult(String result) {
                onScanSuccess(result);
            }
        });
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera2Manager.onStart();
    }

    @Override
    protected void onPause() {
        camera2Manager.onStop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        camera2Manager.setCallback(null);
        camera2Manager.releaseCamera();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        camera2Manager.releaseCamera();
    }

    private void openCamera() {
        camera2Manager.initParam();
        if (surfaceHolder == null || !camera2Manager.checkReady()) {
            return;
        }
        camera2Manager.setSurfaceHolder(surfaceHolder);
        camera2Manager.openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backBtn.getId()) {
            finish();
        } else if (v.getId() == lightBtn.getId()) {
            camera2Manager.setFlash();
        } else if (v.getId() == albumBtn.getId()) {
            Intent intent;
            if (DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_ZBAR_FROM_ALBUM_USE_ACTION_PICK, false)) {
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String result = decodePicture(data.getData());
        if (result != null) {
            onScanSuccess(result);
        } else {
            Toast.makeText(this, R.string.QRcode_format_incorrect, Toast.LENGTH_SHORT).show();
        }
    }

    /** The text of the code in the picture at uri, or null when none is found. */
    private String decodePicture(Uri uri) {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] grey = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (byte) ((((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000);
        }
        Image image = new Image(width, height, "Y800");
        image.setData(grey);
        ImageScanner scanner = new ImageScanner();
        if (scanner.scanImage(image) == 0) {
            return null;
        }
        List<Symbol> symbols = scanner.getResults();
        return symbols.get(symbols.size() - 1).getData();
    }

    private void onScanSuccess(String result) {
        if (options.isPlaySound()) {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        QrManager.OnScanResultCallback callback = QrManager.getInstance().getResultCallback();
        if (callback != null) {
            callback.onScanSuccess(result);
        }
        finish();
    }
}
