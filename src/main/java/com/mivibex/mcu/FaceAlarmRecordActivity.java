/*
 * Shows the locally stored face-alarm records in a landscape, full-screen table that supports
 * pull-to-refresh. onCreate sets up the window and toolbar, then calls initView, initData and
 * initAction in that order. Each load runs on a worker thread: it deletes records older than 30
 * days, reads the rest, and then returns to the UI thread. There it stops the spinner, hands the
 * list to the adapter, and shows either the table or the empty text.
 */
package com.mivibex.mcu;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evrencoskun.tableview.TableView;
import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.FaceAlarmRecordAdapter;
import com.mivibex.libbvface.sqlite.FaceAlarmRecordDBTools;
import com.mivibex.libbvface.sqlite.FaceDBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FaceAlarmRecordActivity extends MainBaseActivity {
    private static final String TAG = "FaceAlarmRecordActivity";

    private SwipeRefreshLayout refreshLayout;
    private TableView tableView;
    private TextView emptyTv;

    private FaceAlarmRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_face_alarm_record);

        // 全屏沉浸模式
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // initView must run first, because initData and initAction use the view fields it fills.
        initView();

        initData();

        initAction();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        tableView = findViewById(R.id.table_view);
        emptyTv = findViewById(R.id.empty_text);
    }

    private void initData() {
        adapter = new FaceAlarmRecordAdapter(this);

        tableView.setAdapter(adapter);

        loadData();
    }

    private void initAction() {
        // Every pull-to-refresh runs the same loadData that initData calls when the screen opens.
        refreshLayout.setOnRefreshListener(this::loadData);
    }

    private void loadData() {
        // The spinner turns on before the thread starts and turns off only in the UI callback, so
        // one load covers the whole database round trip.
        refreshLayout.setRefreshing(true);

        new Thread(() -> {
            // The list is filled on the worker thread and read only in the runOnUiThread callback.
            // If the database call throws, the list stays empty and the empty text is shown.
            List infos = new ArrayList<>();
            // try-with-resources closes the tools object even when the delete or read fails.
            try (FaceAlarmRecordDBTools tools = new FaceAlarmRecordDBTools(FaceDBHelper.getInstance(FaceAlarmRecordActivity.this))) {
                // 本地只保存30天的记录
                tools.deleteBeforeTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));

                infos.addAll(tools.getAll());
            } catch (Exception e) {
                Log.e(TAG, "get record list failed: " + e.getMessage());
            }

            runOnUiThread(() -> {
                refreshLayout.setRefreshing(false);
                // Pull-to-refresh stays available once a load completes.
                refreshLayout.setEnabled(true);

                // The table is hidden when either the raw list is empty or the adapter reports a
                // count of zero.
                int count = adapter.setData(infos);
                if (infos.isEmpty() || count == 0) {
                    emptyTv.setVisibility(View.VISIBLE);
                    tableView.setVisibility(View.GONE);
                } else {
                    emptyTv.setVisibility(View.GONE);
                    tableView.setVisibility(View.VISIBLE);
                }
            });
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen. super is still called for every item.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
