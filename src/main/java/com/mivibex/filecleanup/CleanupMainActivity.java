/*
 * Lists the files in two temp folders under each storage root that FileUtils.getAllStorage
 * returns, and lets the user sort, select and delete them. onCreate builds the views and fills the
 * sort spinner, then either requests write-storage permission or scans right away. Scans and sorts
 * run on worker threads and hand their result to the main looper in a posted runnable. They then
 * send UPDATE_FILE_LIST so the handler refreshes the adapter and hides the progress bar. The
 * adapter shares fileList, while totalSize and hasSelectedSize track the bytes shown on the delete
 * button, and setEditState switches between browsing and select-and-delete modes.
 */
package com.mivibex.filecleanup;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jaeger.library.StatusBarUtil;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.ui.MyLinearLayoutManager;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.filecleanup.adapter.FileCleanupListViewAdapter;
import com.mivibex.filecleanup.entity.FileDeleteEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@Route(path = "/filecleanup/cleanup_activity")
public class CleanupMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both suffixes are joined straight onto each storage root string in getChatFiles, and both
     * folders are scanned for every root.
     */
    public static String CHAT_PATH_COMMON = "/Android/data/com.mivibex.mcu/temp/";
    public static String CHAT_PATH_ROOT = "/MCP/temp/";

    private static final String TAG = "CleanupMainActivity";
    /**
     * The only message code the handler reacts to: it refreshes the list and hides the progress
     * bar.
     */
    private static final int UPDATE_FILE_LIST = 1001;

    private Toolbar cleanUpToolbar;
    private TextView titleText;
    private TextView editText, allSelectText;
    public Button deleteBtn;
    private AppCompatSpinner spinner;
    private RecyclerView chatFileListView;
    private FileCleanupListViewAdapter fileCleanupListViewAdapter;

    /**
     * The same instance is given to the adapter, so it is only cleared and refilled in place, on
     * the main thread, never reassigned.
     */
    private List<FileDeleteEntity> fileList = new ArrayList<>();
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Bytes currently selected, shown in the delete button label: set to totalSize on select-all,
     * reset to zero on select-none or leaving edit mode, and set to the failed bytes after a
     * partial delete.
     */
    public long hasSelectedSize;
    /**
     * Sum of file lengths over fileList, replaced by each scan and reduced by each successful
     * delete.
     */
    private long totalSize;

    private ProgressBar loadingIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clean_main);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);

        cleanUpToolbar = (Toolbar) findViewById(R.id.title_id);
        // The up arrow enabled here reports its clicks as android.R.id.home in
        // onOptionsItemSelected.
        setSupportActionBar(cleanUpToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initView must run first because initData and initAction use the views it looks up.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        this.titleText = (TextView) this.findViewById(R.id.video_replay_title);
        this.chatFileListView = (RecyclerView) this.findViewById(R.id.chat_file_list);

        editText = (TextView) this.findViewById(R.id.edit_text_id);
        allSelectText = (TextView) this.findViewById(R.id.select_id);
        deleteBtn = (Button) this.findViewById(R.id.delete_btn_id);
        spinner = (AppCompatSpinner) this.findViewById(R.id.sort_spinner_id);

        // Label pattern reused throughout: delete text, then the "selected" text, then a printed
        // byte size, starting at zero.
        deleteBtn.setText(getString(R.string.BwDelete) + "(" + getString(R.string.Selected) + "0B)");

        loadingIndicatorView = (ProgressBar) findViewById(R.id.loading_id);
        // Only the handler hides this, once a scan, sort or denied permission posts
        // UPDATE_FILE_LIST.
        loadingIndicatorView.setVisibility(View.VISIBLE);

        // On these three device models the title and the two header actions get fixed smaller text
        // sizes, in sp.
        if (Build.MODEL.equals("D01M") || Build.MODEL.equals("BC310D") || Build.MODEL.equals("BC310D01")) {
            titleText.setTextSize(17);
            editText.setTextSize(15);
            allSelectText.setTextSize(15);
        }
    }

    private void initData() {

        // The order of these entries fixes the positions reSortFile gets: 0 is ascending time, 1
        // descending time, 2 ascending size, 3 descending size.
        List<String> sortList = new ArrayList<>();
        sortList.add(getString(R.string.AscTime));
        sortList.add(getString(R.string.DesTime));
        sortList.add(getString(R.string.AscSize));
        sortList.add(getString(R.string.DesSize));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sortList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner.setAdapter(arrayAdapter);
        // The selection is set before initAction attaches the item listener.
        spinner.setSelection(0, true);

        setLayoutManager(chatFileListView);
        // The adapter keeps this same list instance, so changes made to it show once
        // notifyDataSetChanged runs.
        fileCleanupListViewAdapter = new FileCleanupListViewAdapter(this, fileList);
        chatFileListView.setAdapter(fileCleanupListViewAdapter);

        // 请求存储权限
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // Request code 11 is matched in onRequestPermissionsResult, which starts the scan or
            // just hides the progress bar.
            ActivityCompat.requestPermissions(this, permissions, 11);
        } else {
            getFileList();
        }
    }

    /**
     * Scans off the main thread, then replaces fileList and totalSize on the main looper before
     * the UI refresh.
     */
    private void getFileList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The new list and total are built locally and replace the old ones, so a repeat
                // scan does not double-count.
                final List<FileDeleteEntity> newList = new ArrayList<>();
                long size = 0;
                // Storage is read here on the worker thread, not on the UI thread.
                List<File> chatFiles = getChatFiles();
                if (chatFiles.size() > 0) {
                    for (File file : chatFiles) {
                        size += file.length();
                        newList.add(new FileDeleteEntity(file));
                    }
                }
                final long newTotalSize = size;
                // This runnable and the message below go to the same main-looper queue in order,
                // so the list swap always runs before handleMessage calls notifyDataSetChanged.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileList.clear();
                        fileList.addAll(newList);
                        totalSize = newTotalSize;
                    }
                });

                Message message = new Message();
                message.what = UPDATE_FILE_LIST;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Bound to the main looper, so work sent from the scan and sort threads touches views and
     * fileList on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_FILE_LIST) {
                fileCleanupListViewAdapter.notifyDataSetChanged();

                if (loadingIndicatorView != null) {
                    loadingIndicatorView.setVisibility(View.GONE);
                }
            }
        }
    };

    private void initAction() {
        editText.setOnClickListener(this);
        allSelectText.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        // Each spinner pick re-sorts the current list by the chosen position.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reSortFile(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Collects files from both temp folders under every storage root, then orders them with
     * FileUtils.sortFile; an empty storage list returns an empty list at once.
     */
    public List<File> getChatFiles() {
        List<String> storageList = FileUtils.getAllStorage(CleanupMainActivity.this);
        // This local list shadows the field of the same name, so the scan never touches the list
        // the adapter is showing.
        List<File> fileList = new ArrayList<>();
        if (storageList.size() == 0) {
            return fileList;
        }

        for (int i = 0; i < storageList.size(); i++) {
            FileUtils.addFiles(storageList.get(i) + CHAT_PATH_COMMON, fileList);
            FileUtils.addFiles(storageList.get(i) + CHAT_PATH_ROOT, fileList);
        }
        FileUtils.sortFile(fileList);

        return fileList;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 11 is the request code used in initData.
        if (requestCode == 11) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getFileList();
            } else {
                // On denial or a cancelled request, the message is still sent so the progress bar
                // goes away and the empty list stays.
                handler.sendEmptyMessage(UPDATE_FILE_LIST);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns false even after finishing for the up arrow.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == editText.getId()) {
            allSelectText.setText(getString(R.string.BwSelectAll));
            // The edit label doubles as the mode flag: if it reads the Edit string, edit mode is
            // entered; otherwise it is left.
            setEditState(getString(R.string.BwEdit).equals(editText.getText().toString()));
            fileCleanupListViewAdapter.notifyDataSetChanged();
        } else if (v.getId() == allSelectText.getId()) {
            boolean allSelect;
            // Select-all state is read from the label text, not from a field.
            if (getString(R.string.BwSelectAll).equals(allSelectText.getText().toString())) {
                allSelectText.setText(getString(R.string.BwUnSelectAll));
                allSelect = true;
                // Select-all takes the whole total; for example, files of 1000, 2000 and 500 bytes
                // give 3500, printed by getPrintSize2.
                hasSelectedSize = totalSize;
                deleteBtn.setText(getString(R.string.BwDelete) + "(" + getString(R.string.Selected) +
                        FileUtils.getPrintSize2(hasSelectedSize) + ")");
            } else {
                allSelectText.setText(getString(R.string.BwSelectAll));
                allSelect = false;
                hasSelectedSize = 0;
                deleteBtn.setText(getString(R.string.BwDelete) + "(" + getString(R.string.Selected) + "0B)");
            }
            // Every entity gets the same flag, so no earlier per-item choice survives.
            for (int i = 0; i < fileList.size(); i++) {
                FileDeleteEntity fileDeleteEntity = fileList.get(i);
                fileDeleteEntity.setSelect(allSelect);
            }
            fileCleanupListViewAdapter.notifyDataSetChanged();
        } else if (v.getId() == deleteBtn.getId()) {
            // hasDeleted counts selected entities that were tried, whether or not their delete
            // succeeded.
            int hasDeleted = 0;
            int deleteFail = 0;
            long failSize = 0;
            // The iterator is used so successful deletes can be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<FileDeleteEntity> iterator = fileList.iterator();
            while (iterator.hasNext()) {
                FileDeleteEntity entity = iterator.next();
                if (entity.isSelect()) {
                    hasDeleted++;
                    // The length is read before deleteFile, because File.length returns 0 once the
                    // file is gone.
                    totalSize -= entity.getFile().length();
                    boolean delete = FileUtils.deleteFile(entity.getFile().getAbsolutePath());
                    if (delete) {
                        iterator.remove();
                    } else {
                        // A failed file still exists, so its length is added back to the total and
                        // counted into failSize.
                        totalSize += entity.getFile().length();
                        failSize += entity.getFile().length();
                        deleteFail++;
                    }
                }
            }
            // With nothing selected, nothing changes and the user is asked to pick at least one
            // file.
            if (hasDeleted == 0) {
                ToastUtils.showToastInCenter(this, getString(R.string.BwSelectOneAtLeast));
            } else {
                if (deleteFail > 0) {
                    ToastUtils.showToastInCenter(this, getString(R.string.BwDeleteFail) + " : " + deleteFail);
                    // Failed files stay listed and selected, and the label shows only their bytes.
                    // For example, if one 700-byte file fails out of three, the toast shows 1 and
                    // the label shows 700 bytes.
                    hasSelectedSize = failSize;
                    deleteBtn.setText(getString(R.string.BwDelete) + "(" + getString(R.string.Selected) +
                            FileUtils.getPrintSize2(hasSelectedSize) + ")");
                    fileCleanupListViewAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastInCenter(this, getString(R.string.BwDeleteSuccess));
                    // When every delete succeeds, leaving edit mode also clears the selection and
                    // the size, and refreshes the adapter.
                    setEditState(false);
                }
            }
        }
    }

    public TextView getAllSelectText() {
        return allSelectText;
    }

    /**
     * Vertical list with divider lines; the size is not fixed because scans, sorts and deletes
     * change the item count.
     */
    private void setLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(false);
    }

    /**
     * True shows the select-all and delete controls and hides the spinner and title; false
     * reverses that and clears every selection and the selected size.
     */
    public void setEditState(boolean hasEdit) {
        if (hasEdit) {
            editText.setText(getString(R.string.BwCancel));
            fileCleanupListViewAdapter.setEditState(true);
            allSelectText.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            editText.setText(getString(R.string.BwEdit));
            fileCleanupListViewAdapter.setEditState(false);
            allSelectText.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            hasSelectedSize = 0;
            deleteBtn.setText(getString(R.string.BwDelete) + "(" + getString(R.string.Selected) + "0B)");
            for (int i = 0; i < fileList.size(); i++) {
                FileDeleteEntity fileDeleteEntity = fileList.get(i);
                fileDeleteEntity.setSelect(false);
            }
        }
        fileCleanupListViewAdapter.notifyDataSetChanged();
    }

    private void reSortFile(final int position) {

        // An empty list returns before the progress bar is shown, so nothing is left spinning.
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        loadingIndicatorView.setVisibility(View.VISIBLE);

        // The copy is taken on the main thread, so the worker sorts a list that nothing else
        // changes.
        final List<FileDeleteEntity> sortList = new ArrayList<>(fileList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sorts a copy on a worker thread; the shared list takes the new order on the main
                // looper and the adapter is refreshed when the message posts.
                Collections.sort(sortList, new Comparator<FileDeleteEntity>() {
                    @Override
                    public int compare(FileDeleteEntity oneFile, FileDeleteEntity secondFile) {
                        long oneSize;
                        long secondSize;
                        // Positions 0 and 1 compare last-modified times, and 2 and 3 compare file
                        // lengths.
                        if (position == 0 || position == 1) {
                            oneSize = oneFile.getFile().lastModified();
                            secondSize = secondFile.getFile().lastModified();
                        } else {
                            oneSize = oneFile.getFile().length();
                            secondSize = secondFile.getFile().length();
                        }
                        // The long difference is mapped to -1, 0 or 1 instead of being cast to
                        // int, which could overflow. For example, at position 3, lengths 500 and
                        // 2000 give -1500, which returns 1, so the 2000-byte file comes first.
                        long compare = oneSize - secondSize;
                        if (position == 0 || position == 2) {
                            if (compare < 0) {
                                return -1;
                            } else if (compare == 0) {
                                return 0;
                            } else {
                                return 1;
                            }
                        } else {
                            if (compare > 0) {
                                return -1;
                            } else if (compare == 0) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // retainAll (by equals) drops any entity fileList no longer holds, such as
                        // one deleted while the sort ran, before the new order replaces the
                        // contents.
                        sortList.retainAll(fileList);
                        fileList.clear();
                        fileList.addAll(sortList);
                    }
                });

                // Queued after the post, so the adapter refresh sees the new order and the
                // progress bar is hidden.
                Message message = new Message();
                message.what = UPDATE_FILE_LIST;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On this one model the screen is forced to landscape on every resume.
        if (Build.MODEL.equals("P302")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back only leaves edit mode; otherwise it closes the activity.
        if (fileCleanupListViewAdapter.getEditState()) {
            setEditState(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs before onCreate. On API 24 and up it wraps the base context in one whose configuration
     * carries the locale picked from the saved preference, so resources load in that language;
     * below 24 the base context is used unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //读取保存的语言的位置
            SharedPreferences sharedPreferences = newBase.getSharedPreferences(newBase.getString(R.string.MCUShareXML), MODE_PRIVATE);

            Locale locale;
            String language = newBase.getString(R.string.KeyLanguage);

            // With no saved value, "-1" falls to the default branch, simplified Chinese, except on
            // model BVMZ_002, where "2" selects Locale.US.
            String defLang = "-1";
            if (Build.MODEL.equals("BVMZ_002")) {
                defLang = "2";
            }

            String keyLang = sharedPreferences.getString(language, defLang);
            // parseInt throws NumberFormatException if the stored text is not a whole number.
            // Codes outside 0 to 13 use simplified Chinese; for example, a saved "3" gives ru_RU.
            switch (Integer.parseInt(keyLang)) {
                case 0:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case 1:
                    locale = Locale.TAIWAN;
                    break;
                case 2:
                    locale = Locale.US;
                    break;
                case 3:
                    locale = new Locale("ru", "RU");
                    break;
                case 4:
                    locale = new Locale("ka", "KA");
                    break;
                case 5:
                    locale = new Locale("pt", "PT");
                    break;
                case 6:
                    locale = new Locale("iw", "IL");
                    break;
                case 7:
                    locale = new Locale("ar", "EG");
                    break;
                case 8:
                    locale = new Locale("in", "ID");
                    break;
                case 9:
                    locale = new Locale("es", "ES");
                    break;
                case 10:
                    locale = new Locale("vi", "VN");
                    break;
                case 11:
                    locale = new Locale("sr", "RS");
                    break;
                case 12:
                    locale = Locale.FRANCE;
                    break;
                case 13:
                    locale = Locale.JAPANESE;
                    break;
                default:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
            }

            // setLocale and setLocales both get the same single locale, and
            // createConfigurationContext returns a new context built from that configuration.
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            configuration.setLocales(localeList);
            Context context = newBase.createConfigurationContext(configuration);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
