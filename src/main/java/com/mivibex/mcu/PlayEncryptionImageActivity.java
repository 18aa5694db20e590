/*
 * Shows one image, taken from the path in the "filePath" intent extra, in a zoomable PhotoView.
 * The whole file is read into a byte array and passed through the SDK's jpgCryption call. Glide
 * then decodes that same array into the view. The toolbar title shows the last path segment.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.jaeger.library.StatusBarUtil;
import com.mivibex.pu.PUCore;

import java.io.File;
import java.io.FileInputStream;

@Route(path = "/app/play_encryption_activity")
public class PlayEncryptionImageActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    private Toolbar playEncryptionToolbar;
    private TextView titleTextView;
    private String mFilePath = "";
    private PhotoView mImageView;//图片控件


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_encryption_image);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg),0);
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra("filePath");
        // Splitting on "/" lets the title use the final segment: "/sdcard/a/b.jpg" splits into "",
        // "sdcard", "a", "b.jpg", and the title becomes "b.jpg".
        String array[] = mFilePath.split("/");

        playEncryptionToolbar = findViewById(R.id.play_encryption_layout1);
        setSupportActionBar(playEncryptionToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleTextView = findViewById(R.id.play_encryption_title_text);
        titleTextView.setText(array[array.length - 1]);

        mImageView = findViewById(R.id.activity_play_encryption_image_iv);
        Log.i(TAG, "mFilePath = " + mFilePath);
        File file = new File(mFilePath);
        if(file.exists()) {
            try {
                FileInputStream etEncodeFile = new FileInputStream(file);
                byte[] buffer = new byte[etEncodeFile.available()];
                etEncodeFile.read(buffer);
                etEncodeFile.close();

                // Glide loads this same array right after the call, so the image shown is whatever
                // bytes the call leaves in buffer.
                PUCore.getSDK().getStorage().jpgCryption(buffer, buffer.length, 0);

                Glide.with(this)
                        .asBitmap()
                        .load(buffer)
                        .into(mImageView);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.toString() + "");
            }
        } else {
            Log.w(TAG, "file not exist");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The activity is finished before the superclass handles up navigation.
        finish();
        return super.onSupportNavigateUp();
    }
}
