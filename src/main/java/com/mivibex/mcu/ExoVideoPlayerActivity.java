/*
 * Plays a local video file with ExoPlayer and lets the user step through the other videos in the
 * same folder. onCreate builds the views, then initData starts playback of the file named by the
 * "path" extra at once and scans its folder on a background thread, posting the sorted list, the
 * current index and the button states back on the UI thread. Prev/next taps, the end-of-playback
 * handler and the options menu move currentIndex and call prepareMedia, which rebuilds the media
 * source and refreshes the title and buttons. The player is released by finish or onDestroy,
 * whichever runs first, and the field is nulled so the other one skips it.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 使用ExoPlayer播放器
 *
 */
public class ExoVideoPlayerActivity extends MainBaseActivity {

    private static final String TAG = "ExoPlayerTAG";

    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ImageButton prevBtn;
    private ImageButton nextBtn;
    private TextView titleText;

    /**
     * Videos of the file's folder, newest first; filled once by the scan in initData and read by
     * every navigation path. Until the scan finishes it is empty, so prev, next and "open with" do
     * nothing.
     */
    private final List<File> fileList = new ArrayList<>();

    /**
     * Speed multiplier given to the player when it is built; changed by the speed menu items
     * through setSpeed.
     */
    private float playbackSpeed = 1.0f;
    /**
     * Seconds jumped by the player view's rewind and fast-forward buttons; 8 gives an 8000 ms
     * step.
     */
    private int fastForwardRate = 8;
    /**
     * Position of the playing file in fileList; stays 0 until the folder scan sets it.
     */
    private int currentIndex = 0;

    /**
     * Static, so the auto-play choice is shared by every instance of this activity and kept for as
     * long as the process lives; onCreateOptionsMenu reads it to restore the check mark.
     */
    private static boolean isAutoPlayNext = false;

    private MenuItem landscapeItem;
    private MenuItem portraitItem;

    /**
     * True means the screen is treated as portrait and the landscape item is the one shown; set
     * from the real configuration when the menu is built and flipped by toggleScreenOrientation.
     */
    private boolean portraitFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and fullscreen flags must be requested before setContentView, since
        // a window feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exo_player);

        // initView must run first because initData and initAction use the views it finds.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        playerView = findViewById(R.id.play_view);
        // The buttons, title and toolbar are searched for under the player view rather than the
        // activity root.
        prevBtn = playerView.findViewById(R.id.exo_prev_btn);
        nextBtn = playerView.findViewById(R.id.exo_next_btn);
        titleText = playerView.findViewById(R.id.title_text);
        Toolbar toolbar = playerView.findViewById(R.id.toolbar);

        // The toolbar becomes the action bar so the options menu and the up arrow appear on it;
        // its title is hidden because titleText shows the file name.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        // A missing extra or a nonexistent file closes the activity before any player is created,
        // so player stays null for finish and onDestroy.
        if (path == null) {
            finish();
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            finish();
            return;
        }

        titleText.setSelected(true);
        titleText.setText(file.getName());

        initPlayer();
        // Both buttons stay disabled until the folder scan reports where the file sits in the
        // list.
        prevBtn.setEnabled(false);
        nextBtn.setEnabled(false);

        // 创建媒体源
        Uri uri = Uri.fromFile(file);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                this, Util.getUserAgent(this, "MCP"));

        MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);

        // The directory listing and sort run off the UI thread; fileList and currentIndex are
        // written only inside runOnUiThread, so UI-thread readers never see a half-built list.
        new Thread(() -> {
            List<File> mediaFiles = getFileList(path);

            // A folder that cannot be listed or holds no matching videos still yields a one-entry
            // list holding the playing file.
            if (mediaFiles.isEmpty()) {
                mediaFiles.add(file);
            }

            // indexOf compares File paths, so a path spelled differently from the listed entry
            // gives -1, which is clamped to 0. For example the third-newest video gives index 2,
            // enabling both buttons when at least four videos exist.
            int cIndex = Math.max(0, mediaFiles.indexOf(file));

            runOnUiThread(() -> {
                fileList.clear();
                fileList.addAll(mediaFiles);
                currentIndex = cIndex;

                prevBtn.setEnabled(currentIndex != 0);
                // With a single video, 0 < 0 is false and next stays disabled.
                nextBtn.setEnabled(currentIndex < mediaFiles.size() - 1);
            });
        }).start();
    }

    private void initAction() {
        prevBtn.setOnClickListener(view -> {
            // Bounds are checked before moving, so a tap at either end of the list changes
            // nothing.
            if (currentIndex > 0) {
                currentIndex--;
                prepareMedia(currentIndex);
            }
        });

        nextBtn.setOnClickListener(view -> {
            if (currentIndex < fileList.size() - 1) {
                currentIndex++;
                prepareMedia(currentIndex);
            }
        });
    }

    /**
     * Returns the folder's .mp4, .mkv and .mov entries sorted newest first, since f2 is compared
     * before f1; a path without a parent or a folder that cannot be listed gives an empty list.
     */
    private List<File> getFileList(String path) {
        List<File> videoFiles = new ArrayList<>();
        File currentFile = new File(path);
        File dir = currentFile.getParentFile();

        Log.d(TAG, "path: " + path + ", name: " + currentFile.getName());

        if (dir == null) {
            return videoFiles;
        }

        File[] files = dir.listFiles();
        if (files != null) {
            // 筛选媒体文件
            for (File file : files) {
                // Lowercasing first makes a name such as "CLIP.MP4" match ".mp4".
                String fileName = file.getName().toLowerCase();
                if (fileName.endsWith(".mp4") || fileName.endsWith(".mkv") || fileName.endsWith(".mov")) {
                    videoFiles.add(file);
                }
            }

            // 按修改时间排序
            Collections.sort(videoFiles, (f1, f2) ->
                Long.compare(f2.lastModified(), f1.lastModified()));
        }
        return videoFiles;
    }

    private void initPlayer() {
        TrackSelector trackSelector = new DefaultTrackSelector();
        // A new player is built once per activity; playbackSpeed and fastForwardRate carry the
        // current settings into it.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));

        playerView.setPlayer(player);
        // The view's increments are in milliseconds, so the rate in seconds is multiplied by 1000.
        playerView.setRewindIncrementMs(fastForwardRate * 1000);
        playerView.setFastForwardIncrementMs(fastForwardRate * 1000);

        player.addListener(new Player.EventListener() {
            @Override
            public void onPositionDiscontinuity(int reason) {
                // Callbacks can still arrive after finish has released and nulled the player; they
                // are then ignored.
                if (player == null) {
                    return;
                }

                // With auto-play on, a position jump rewrites the title from fileList at
                // currentIndex; with it off the event is ignored.
                if (isAutoPlayNext) {
                    int index = currentIndex;
                    // The current index is used as a fileList index only when it lies within the
                    // list.
                    if (index >= 0 && index < fileList.size()) {
                        titleText.setText(fileList.get(index).getName());
                        currentIndex = index;
                    }
                    Log.d(TAG, "onPositionDiscontinuity index: " + index);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only the ended state is acted on; every other state change is ignored.
                if (playbackState == Player.STATE_ENDED) {
                    handlePlaybackEnded();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // landscapeItem and portraitItem are kept so toggleScreenOrientation can switch their
        // visibility later.
        getMenuInflater().inflate(R.menu.exo_player_menu, menu);
        landscapeItem = menu.findItem(R.id.landscape);
        portraitItem = menu.findItem(R.id.portrait);

        // Restores the check mark from the static flag, since the menu is rebuilt for each new
        // activity.
        menu.findItem(R.id.auto_play_next).setChecked(isAutoPlayNext);

        int currentOrientation = getResources().getConfiguration().orientation;

        // Only the item leading to the other orientation is shown, and portraitFlag is synced with
        // the actual configuration.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeItem.setVisible(true);
            portraitItem.setVisible(false);
            portraitFlag = true;
        } else {
            landscapeItem.setVisible(false);
            portraitItem.setVisible(true);
            portraitFlag = false;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float width = dm.widthPixels;
        float height = dm.heightPixels;
        // The orientation items are offered only when the short side over the long side is at
        // most 0.9. A 1080x1920 screen gives 0.56 in either orientation and shows the toggle.
        if (Math.min(width, height) * 1.0f / Math.max(width, height) > 0.9f) {
            landscapeItem.setVisible(false);
            portraitItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both orientation items call the same toggle, which picks the direction from portraitFlag
        // rather than from which item was tapped.
        if (id == R.id.landscape || item.getItemId() == R.id.portrait) {
            toggleScreenOrientation();
            return true;
        }

        if (id == R.id.auto_play_next) {
            // The check state is flipped here because Android does not toggle checkable items by
            // itself; the new state becomes the shared auto-play flag.
            item.setChecked(!item.isChecked());
            isAutoPlayNext = item.isChecked();
            return true;
        }

        // Each speed item applies its multiplier and checks itself; 0.25 plays at a quarter of
        // normal speed, 3.0 at three times.
        if (id == R.id.speed_0_25x) {
            setSpeed(0.25f);
            item.setChecked(true);
            return true;
        }

        if (id == R.id.speed_0_5x) {
            setSpeed(0.5f);
            item.setChecked(true);
            return true;
        }

        if (id == R.id.speed_1x) {
            setSpeed(1.0f);
            item.setChecked(true);
            return true;
        }

        if (id == R.id.speed_2x) {
            setSpeed(2.0f);
            item.setChecked(true);
            return true;
        }

        if (id == R.id.speed_3x) {
            setSpeed(3.0f);
            item.setChecked(true);
            return true;
        }

        // The fast-forward items set the seek step to 4, 8, 16 or 32 seconds, that is 4000 to
        // 32000 ms per press.
        if (id == R.id.fast_forward_4x) {
            setFastForwardRate(4);
            item.setChecked(true);
            return true;
        }

        if (id == R.id.fast_forward_8x) {
            setFastForwardRate(8);
            item.setChecked(true);
            return true;
        }

        if (id == R.id.fast_forward_16x) {
            setFastForwardRate(16);
            item.setChecked(true);
            return true;
        }

        if (id == R.id.fast_forward_32x) {
            setFastForwardRate(32);
            item.setChecked(true);
            return true;
        }

        if (id == R.id.open_with_third_party_app) {
            // Opening externally needs a live player and a valid index, so nothing happens before
            // the folder scan fills fileList.
            if (player != null && currentIndex >= 0 && fileList.size() > currentIndex) {
                String path = fileList.get(currentIndex).getAbsolutePath();
                openWithThirdPartyApp(path);
            }
            return true;
        }

        // The toolbar's up arrow closes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Releasing here frees the player's resources as soon as the user leaves, and nulling the
        // field keeps onDestroy from releasing it twice.
        super.finish();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * The speed is stored even without a player, so initPlayer applies it to a later instance.
     */
    private void setSpeed(float speed) {
        playbackSpeed = speed;
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    /**
     * The step is applied to the view only while a player exists; otherwise it is kept for
     * initPlayer.
     */
    private void setFastForwardRate(int rate) {
        fastForwardRate = rate;
        if (player != null) {
            playerView.setFastForwardIncrementMs(rate * 1000);
            playerView.setRewindIncrementMs(rate * 1000);
        }
    }

    /**
     * Requests the opposite of what portraitFlag records and swaps the menu items to match; the
     * reported orientation is only logged.
     */
    private void toggleScreenOrientation() {
        final int orientation = getResources().getConfiguration().orientation;

        Log.d(TAG, "当前方向：" + orientation);

        if (portraitFlag) {
            landscapeItem.setVisible(false);
            portraitItem.setVisible(true);
            portraitFlag = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            landscapeItem.setVisible(true);
            portraitItem.setVisible(false);
            portraitFlag = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Builds a fresh source for the file at index, starts it, and refreshes the title and buttons;
     * an index outside fileList is ignored.
     */
    private void prepareMedia(int index) {
        if (index >= 0 && index < fileList.size()) {
            Uri uri = Uri.fromFile(fileList.get(index));
            DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, "MCP"));

            MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);

            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
            titleText.setText(fileList.get(index).getName());
            prevBtn.setEnabled(index != 0);
            nextBtn.setEnabled(index < fileList.size() - 1);
        }
    }

    /**
     * With auto-play on, the next and older video starts unless this was the last one, in which
     * case playback stays ended; with it off the player pauses and rewinds to the start.
     */
    private void handlePlaybackEnded() {
        if (isAutoPlayNext) {
            if (currentIndex < fileList.size() - 1) {
                currentIndex++;
                prepareMedia(currentIndex);
                prevBtn.setEnabled(currentIndex != 0);
                nextBtn.setEnabled(currentIndex < fileList.size() - 1);
            }
        } else {
            player.setPlayWhenReady(false);
            player.seekTo(0);
        }
    }

    private void openWithThirdPartyApp(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);

        Uri uri = FileOpenUtils.getUri(this, intent, new File(path));
        intent.setDataAndType(uri, "video/*");

        // 指定优先调用某个播放器播放视频
        if (BVCommonUtils.isAppInstalled("com.besovideo.myvideoplayer", this)
            && this.toString().contains("PlaybackAndSyncActivity")) {
            intent.setAction("com.besovideo.myvideoplayer.PlayerActivity");
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            try {
                intent.setDataAndType(Uri.parse(path), "video/*");
                startActivity(intent);
            } catch (Exception e1) {
                ToastUtils.showToast(this, getString(R.string.BwNoAppToOpen));
                Log.d(TAG, e.getMessage());
            }
        }
    }

}
