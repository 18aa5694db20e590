/*
 * Plays a video from the "url" intent extra in a full-window video view that has a media
 * controller and a back arrow in the toolbar. The progress bar stays visible until the player
 * reports it is prepared. If playback fails, a toast is shown and the screen closes one second
 * later.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.view.SSLVideoView;

/**
 * 工单打开视频界面
 */

public class OpenVideoActivity extends MainBaseActivity {
    private static final String TAG = "WorkOrderOpenVideo";
    private SSLVideoView videoView;
    private ProgressBar progressBar;
    private RelativeLayout layout;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_open_video);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        // 初始化toolbar
        toolbar = (Toolbar) findViewById(R.id.activity_open_video_toolbar);
        setSupportActionBar(toolbar);
        // 默认不使用title作为标题，设置自己的标题
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 给左上角图标的左边加上一个返回的图标
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
        initData();
    }

    private void initView() {
        videoView = (SSLVideoView) findViewById(R.id.activity_open_video_videoview);
        progressBar = (ProgressBar) findViewById(R.id.activity_open_video_progressbar);
        layout = (RelativeLayout) findViewById(R.id.activity_open_video_layout);
    }

    private void initData() {
        Intent data = getIntent();
        // If there is no intent or the url is empty, the screen closes before any player setup.
        if(data == null){
            finish();
            return;
        }
        String url = data.getStringExtra("url");
        if(TextUtils.isEmpty(url)){
            finish();
            return;
        }
        Log.d(TAG, "play video url: " + url);
        videoView.setVideoPath(url);
        videoView.requestFocus();
        // 创建一个MediaController对象
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // Preparation can finish after start() has been called; only then is the loading indicator
        // hidden.
        videoView.setOnPreparedListener(mediaPlayer -> {
            Log.i(TAG, "--------------视频准备完毕,可以进行播放.......");
            progressBar.setVisibility(View.GONE);
        });
        videoView.setOnCompletionListener(mediaPlayer -> Log.i(TAG, "------------------视频播放完毕.........."));
        // Shows the failure toast and, through postDelayed on the view, finishes one second later
        // so the toast has time to appear before the screen closes.
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            Log.i(TAG, "---------------------视频播放失败...........");
            // do something when error occured
            ToastUtils.showToast(OpenVideoActivity.this, getString(R.string.PlayVideoFailed));
            videoView.postDelayed(() -> {
                // finish after 1s
                finish();
            }, 1000);
            // Returning false marks the error as not handled by this listener, so the player's
            // default error handling still runs.
            return false;
        });
        // start() is called at once; the player begins once the path set above has been prepared.
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        // The home arrow finishes the screen, and the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
