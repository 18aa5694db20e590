/*
 * Shows the launchable apps installed on the device in a grid, leaving out this app and, unless a
 * menu toggle is on, system apps. refreshAppsList runs getAppsList on a background thread and then
 * replaces the contents of localApps on the UI thread; the adapter reads from that same list. A
 * tap starts the chosen launcher activity. A long press opens the system uninstall dialog, and on
 * return checkAndUpdateAppsList removes entries whose package no longer has a launcher activity.
 */
package com.mivibex.mcu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.AppsAdapter;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理应用页面<br/>
 */
public class AppsActivity extends MainBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "AppsTAG";
    private MCUApplication mcu;
    private GridView appsListGridView;
    private AppsAdapter appsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView noAppsTextView;
    private MenuItem showSystemAppsItem;

    /**
     * The same list instance is handed to AppsAdapter, so it is only changed in place (clear,
     * addAll, removeAll) on the UI thread and never reassigned.
     */
    private final List<AppInfoItem> localApps = new ArrayList<>();
    /**
     * While false, getAppsList keeps only packages returned by getUserApps.
     */
    private boolean showSystemAppsFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_apps_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplication();

        initView();

        initData();

        initAction();
    }

    /**
     * 初始化布局组件
     */
    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_apps_swipe_refresh_layout);
        appsListGridView = (GridView) findViewById(R.id.activity_apps_list);
        noAppsTextView = (TextView) findViewById(R.id.activity_apps_no_apps_text);
    }

    /**
     * 初始化其它组件， adapter, listener...
     */
    private void initData() {
        // Pull-to-refresh reloads the list the same way as the first load.
        refreshLayout.setOnRefreshListener(() -> refreshAppsList());
        refreshLayout.setRefreshing(true);
        // The load starts before the adapter exists, but its UI update is posted to the UI thread
        // and cannot run until onCreate returns, so appsAdapter is set by then.
        refreshAppsList();
        appsAdapter = new AppsAdapter(this, localApps);
        appsListGridView.setAdapter(appsAdapter);
        // Converted to dp so the column count is (width in dp / 110), capped at 3: a 360dp screen
        // gives 3 columns, a 320dp screen gives 2.
        int screenWidth = BVCommonUtils.px2dip(this, this.getResources().getDisplayMetrics().widthPixels);
        Log.d(TAG, "screen width: " + screenWidth);
        appsListGridView.setNumColumns(Math.min(screenWidth / 110, 3));
    }

    private void initAction() {
        appsListGridView.setOnItemClickListener(this);
        appsListGridView.setOnItemLongClickListener(this);
    }

    /**
     * 刷新本地应用列表数据<br/>
     */
    private void refreshAppsList() {
        // Package queries and icon loading stay off the UI thread; only the list and view changes
        // are posted back with runOnUiThread.
        new Thread(() -> {
            List<AppInfoItem> appInfoItems = getAppsList();
            runOnUiThread(() -> {
                refreshLayout.setRefreshing(false);
                localApps.clear();
                localApps.addAll(appInfoItems);
                // An empty result shows the "no apps" text in place of the grid; the adapter is
                // notified only when there is something to show.
                if (localApps.isEmpty()) {
                    noAppsTextView.setVisibility(View.VISIBLE);
                    appsListGridView.setVisibility(View.GONE);
                } else {
                    noAppsTextView.setVisibility(View.GONE);
                    appsListGridView.setVisibility(View.VISIBLE);
                    appsAdapter.notifyDataSetChanged();
                }
            });
        }).start();
    }

    /**
     * 获取本地可启动的应用<br/>
     *
     * @return 返回应用列表
     */
    private List<AppInfoItem> getAppsList() {
        // ACTION_MAIN with CATEGORY_LAUNCHER yields one entry per launcher activity, so an app
        // with two launcher activities appears twice.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(mainIntent, 0);
        // The iterator's remove lets entries belonging to this app's own package be dropped while
        // traversing the list.
        for (Iterator<ResolveInfo> iterator = resolveInfoList.iterator(); iterator.hasNext(); ) {
            ResolveInfo item = iterator.next();
            if (mcu.getPackageName().equals(item.activityInfo.packageName)) {
                iterator.remove();
            }
        }

        // Keeps only entries whose package is in the user-app list; the outer loop keeps the
        // launcher query's order.
        if (!showSystemAppsFlag) {
            List<String> userApps = getUserApps();
            List<ResolveInfo> tempList = new ArrayList<>();
            for (ResolveInfo item : resolveInfoList) {
                for (String packageName : userApps) {
                    if (item.activityInfo.packageName.equals(packageName)) {
                        tempList.add(item);
                    }
                }
            }
            resolveInfoList = tempList;
        }
        List<AppInfoItem> appInfoItems = new ArrayList<>();
        for (ResolveInfo item : resolveInfoList) {
            AppInfoItem infoItem = new AppInfoItem();
            infoItem.packageName = item.activityInfo.packageName;
            // This is the activity class name, which onItemClick pairs with the package name to
            // build the ComponentName to start.
            infoItem.name = item.activityInfo.name;
            infoItem.label = item.activityInfo.loadLabel(getPackageManager());
            infoItem.icon = item.activityInfo.loadIcon(getPackageManager());
            appInfoItems.add(infoItem);
        }
        return appInfoItems;
    }

    private void checkAndUpdateAppsList() {
        // The snapshot is copied on the UI thread so the background thread never reads localApps
        // while the UI may be changing it.
        final List<AppInfoItem> currentApps = new ArrayList<>(localApps);
        new Thread(() -> {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(mainIntent, 0);
            List<AppInfoItem> appInfoItems = new ArrayList<>();
            // Collects entries whose package no longer has any launcher activity, e.g. after an
            // uninstall, every entry of that package.
            for (AppInfoItem infoItem : currentApps) {
                boolean exist = false;
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    if (resolveInfo.activityInfo.packageName.equals(infoItem.packageName)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    appInfoItems.add(infoItem);
                }
            }

            // Nothing is posted when every entry still exists, e.g. when the uninstall dialog was
            // cancelled.
            if (!appInfoItems.isEmpty()) {
                runOnUiThread(() -> {
                    // AppInfoItem defines no equals, so removeAll matches by identity; this works
                    // because the items came from the snapshot of localApps.
                    localApps.removeAll(appInfoItems);
                    appsAdapter.notifyDataSetChanged();
                });
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps_menu, menu);
        // Kept so onOptionsItemSelected can compare ids and change the title.
        showSystemAppsItem = menu.findItem(R.id.show_system_apps_switch);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The toggle flips the filter and reloads; the new title names what the next tap will do.
        if (item.getItemId() == showSystemAppsItem.getItemId()) {
            showSystemAppsFlag = !showSystemAppsFlag;
            refreshLayout.setRefreshing(true);
            refreshAppsList();
            appsAdapter.notifyDataSetChanged();
            if (showSystemAppsFlag) {
                showSystemAppsItem.setTitle(R.string.HideSystemApps);
            } else {
                showSystemAppsItem.setTitle(R.string.ShowSystemApps);
            }
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any failure to start the app, e.g. ActivityNotFoundException for an app removed since
        // the list was loaded, is logged and the tap is ignored.
        try {
            AppInfoItem item = localApps.get(position);
            ComponentName componentName = new ComponentName(item.packageName, item.name);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // NEW_TASK runs the app in its own task, and RESET_TASK_IF_NEEDED brings an existing
            // task of that app to the front as a launcher would.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 展示删除确认框
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            final String packageName = localApps.get(position).packageName;
            // A "package:" URI with ACTION_DELETE asks the system to confirm uninstalling; request
            // code 101 is matched in onActivityResult. Returning true consumes the long press, so
            // no click follows it.
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            startActivityForResult(deleteIntent, 101);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return true;
    }

    /**
     * 区分系统应用与非系统应用<br/>
     * 根据android平台上，系统应用的flag判断：非系统应用FLAG_SYSTEM和FLAG_UPDATED_SYSTEM_APP都不存在<br/>
     *
     * @return 返回非系统应用列表
     */
    private ArrayList<String> getUserApps() {
        ArrayList<String> userApps = new ArrayList<>();
        PackageManager pm = getPackageManager();
        // On N and above, system status comes from isSystemApp. Below N, the flags are tested
        // directly and package names starting with "com.android." are also excluded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            for (PackageInfo app : apps) {
                if (!isSystemApp(app)) {
                    userApps.add(app.packageName);
                }
            }
        } else {
            List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo app : apps) {
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                        (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 &&
                        !app.packageName.startsWith("com.android.")) {
                    userApps.add(app.packageName);
                }
            }
        }
        return userApps;
    }

    private boolean isSystemApp(PackageInfo packageInfo) {
        // An app counts as a system app if the FLAG_SYSTEM bit is set or it is an updated system
        // app.
        boolean isSysApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
        boolean isSysUpd = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return isSysApp || isSysUpd;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "request code: " + requestCode + ", result code: " + resultCode);
        // The result code is not used: checkAndUpdateAppsList asks the package manager whether the
        // package is actually gone.
        if (requestCode == 101) {
            checkAndUpdateAppsList();
        }
    }

    /**
     * Row data for the grid; the outer class fills the private fields directly, and the adapter
     * reads label and icon through the getters.
     */
    public static class AppInfoItem {
        private String packageName;
        private String name;
        private CharSequence label;
        private Drawable icon;

        public CharSequence getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return icon;
        }
    }
}
