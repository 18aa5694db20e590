/*
 * Presents a menu of six playback categories and opens a screen for the category the user taps.
 * onCreate sets up the toolbar and then builds the list. It does so at once, or 800 ms later
 * through a main-thread Handler when the device UI feature asks for delayed init. finish clears
 * that Handler, so a pending init does not run after the screen closes. Taps open PlaybackActivity
 * for types that disallow upload and PlaybackAndSyncActivity for the rest.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mivibex.adapter.PlaybackMenuAdapter;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.Utils;
import com.mivibex.entity.PlaybackMenuItemType;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;

import java.util.ArrayList;
import java.util.List;

public class PlaybackMenuActivity extends MainBaseActivity implements PlaybackMenuAdapter.OnItemClickListener {
    /**
     * Bound to the main looper, so a delayed init still runs on the UI thread, where it may touch
     * views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_menu);

        ColorUtils.setStatusBarColor(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The feature lookup defaults to false, so devices without this key build the menu
        // immediately.
        if (DeviceManager.getUIGlobalFeature(IUIFeature.KEY_NEED_DELAY_INIT_UI, false)) {
            mHandler.postDelayed(this::init, 800);
        } else {
            init();
        }
    }

    private void init() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        final List<PlaybackMenuItemType> types = new ArrayList<>();
        {
            types.add(PlaybackMenuItemType.Video);
            types.add(PlaybackMenuItemType.Audio);
            types.add(PlaybackMenuItemType.Photo);
            types.add(PlaybackMenuItemType.Text);
            types.add(PlaybackMenuItemType.GPS);
            types.add(PlaybackMenuItemType.PreviewRecord);
        }

        // Name-badge devices get one horizontal row; others get a two-column grid, where the six
        // items fill three rows.
        if (Utils.isNameBadgeDevice()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }
        PlaybackMenuAdapter adapter = new PlaybackMenuAdapter(types);
        recyclerView.setAdapter(adapter);
        // The listener is set after setAdapter, but before any user tap can arrive, so no click is
        // missed.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position, PlaybackMenuItemType type) {
        Intent intent;
        if (type.isNotAllowUpload()) {
            intent = new Intent(PlaybackMenuActivity.this, PlaybackActivity.class);
        } else {
            intent = new Intent(PlaybackMenuActivity.this, PlaybackAndSyncActivity.class);
        }
        // The chosen type travels as the "type" extra, and both target screens receive it under
        // that key.
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        if (mHandler != null) {
            // Passing null removes every pending callback and message, including the delayed init
            // if it has not yet run.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
