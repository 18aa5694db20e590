/*
 * Lets the user search a connected Bluetooth device for record files and download one of them. A
 * button press sends a filtered search command through the shared BluetoothSocketComm. Results
 * come back as broadcasts carrying JSON, which the receiver parses with Gson. A search result
 * triggers a download-info request for its last listed file, and the file-info reply starts a
 * DownloadFile into external storage that only logs progress and result. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_FTP_FILTER_INDEX;
import com.mivibex.adapter.BVCU_FTP_RULE_SAMEFILENAME;
import com.mivibex.adapter.BVCU_FTP_RecordFileFilter;
import com.mivibex.adapter.BVPU_FTP_FileTransferInfo;
import com.mivibex.adapter.BVPU_FTP_FileTransferInfoResponse;
import com.mivibex.adapter.BVPU_RecordFileInfoAll;
import com.mivibex.adapter.LSCT_Command;
import com.mivibex.adapter.LSCT_MajorMethod;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bluetooth.BluetoothSocketComm;
import com.mivibex.bluetooth.DownloadFile;
import com.mivibex.service.MCUApplication;

public class BluetoothFileSearchActivity extends MainBaseActivity{

    private Toolbar bleFileSearchToolbar;

    private MCUApplication mcu;
    private BluetoothSocketComm comm;

    private ListView listView;
    private Button queryButton;

    /**
     * Holds the download started by the most recent file-info broadcast; each such broadcast
     * replaces it with a new instance.
     */
    private DownloadFile downloadFile;

    /**
     * Reused on every click; the click handler overwrites all the fields it sends before each
     * search.
     */
    private BVCU_FTP_RecordFileFilter fileFilter = new BVCU_FTP_RecordFileFilter();

    /**
     * Reused for every search result; the receiver overwrites its fields before each download-info
     * request.
     */
    private BVPU_FTP_FileTransferInfo transferInfo = new BVPU_FTP_FileTransferInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_file_search);

        bleFileSearchToolbar = (Toolbar) findViewById(R.id.bluetooth_file_search_layout1);
        setSupportActionBar(bleFileSearchToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication)getApplication();
        // The click handler and both send methods use this comm, so it must be set before
        // initAction attaches the listener.
        comm = mcu.getComm();

        // initView must run before initAction, because initAction attaches a listener to
        // queryButton, which initView looks up.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        listView = (ListView)findViewById(R.id.bluetooth_file_search_filelist);
        queryButton = (Button)findViewById(R.id.bluetooth_file_search_query_button);
    }

    private void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mcu.bluetooth.Recordfilter.result");
        filter.addAction("mcu.bluetooth.fileinfo.result");
        // These two action strings must stay identical to the literals the receiver compares
        // against, or matching broadcasts will be dropped.
        registerReceiver(receiver,filter);
    }

    private void initAction() {
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the begin-time index is marked valid. The window runs from 0 to the current
                // System.currentTimeMillis value.
                fileFilter.iValidIndex = BVCU_FTP_FILTER_INDEX.BVCU_FTP_FILTER_INDEX_TIMEBEGIN;
                fileFilter.iChannelIndex = -1;
                fileFilter.iTimeBegin = 0;
                fileFilter.iTimeEnd = System.currentTimeMillis();
                fileFilter.iFileType = 0;

                sendSearchFileWithFilterCmd(fileFilter);
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String info = intent.getStringExtra("data");

            // Broadcasts without a "data" string extra are ignored.
            if (info == null)
                return;

            Gson gson = new Gson();
            if ("mcu.bluetooth.Recordfilter.result".equals(action)) {
                BVPU_RecordFileInfoAll recordfilterresult = gson.fromJson(info, BVPU_RecordFileInfoAll.class);

                if (recordfilterresult == null)
                    return;

                Log.d("BTDownload","info counts " + recordfilterresult.iRecordFileInfoCounts);
                // Clamps the loop to the smaller of the array length and the reported count. For
                // example, a count of 5 with 3 entries gives 3, and a count of 2 with 3 entries
                // gives 2, so indexing never runs past the array.
                int fileCount = recordfilterresult.RecordFileInfo == null ? 0 : recordfilterresult.RecordFileInfo.length;
                if (recordfilterresult.iRecordFileInfoCounts < fileCount)
                    fileCount = recordfilterresult.iRecordFileInfoCounts;
                for (int i = 0; i < fileCount; i++) {
                    if (recordfilterresult.RecordFileInfo[i] != null)
                        Log.d("BTDownload","file name "+ recordfilterresult.RecordFileInfo[i].szFileName);
                }

                // An empty result or a null last entry ends handling here, and no download request
                // is sent.
                if (fileCount <= 0 || recordfilterresult.RecordFileInfo[fileCount - 1] == null)
                    return;

                // Prepare a download of the last file in the result
                transferInfo.iUpload = 0;
                // The local path and name are copied from the device's record entry, with iUpload
                // and iOffsetBytes set to 0 around them.
                transferInfo.szLocalFilePath = recordfilterresult.RecordFileInfo[fileCount - 1].szFilePath;
                transferInfo.szLocalFileName = recordfilterresult.RecordFileInfo[fileCount - 1].szFileName;
                transferInfo.iRuleSameFileName = BVCU_FTP_RULE_SAMEFILENAME.BVCU_FTP_RULE_SAMEFILENAME_OVERWRITE;
                transferInfo.iOffsetBytes = 0;
                sendQueryDownloadFileInfoCmd(transferInfo);

            } else if ("mcu.bluetooth.fileinfo.result".equals(action)) {
                BVPU_FTP_FileTransferInfoResponse fileinforesponse = gson.fromJson(info, BVPU_FTP_FileTransferInfoResponse.class);
                // Marks zero bytes as transferred before the response is passed to DownloadFile.
                fileinforesponse.iTranslatedBytes = 0;

                // Downloads go under the root of external storage.
                downloadFile = new DownloadFile(context, Environment.getExternalStorageDirectory().toString());
                downloadFile.buildSocketForDownload(mcu.getComm().getDeviceAddress(), fileinforesponse);
                // Both callbacks only log, so nothing on screen reflects the download.
                downloadFile.setOnDownloadChangeListener(new DownloadFile.OnDownloadChangeListener() {
                    @Override
                    public void onDownloadResult(int result, String filename, DownloadFile.DownLoadMode mode) {
                        Log.d("BTDownload","result "+result);
                        Log.d("BTDownload", "filename "+filename);
                    }

                    @Override
                    public void onDownloadProgress(int progress, DownloadFile.DownLoadMode mode) {
                        Log.d("BTDownload", "progress "+progress);
                    }
                });
            }
        }
    };



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections count as handled, though only home
        // closes the activity.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initData.
        unregisterReceiver(receiver);
    }

    /**
     * Wraps the filter in a QUERY/SEARCH_RECORD_FILTER command addressed from the local adapter to
     * the device. It packs the command through the application's connection and returns
     * sendMessage's result, which the click handler ignores.
     */
    private int sendSearchFileWithFilterCmd(BVCU_FTP_RecordFileFilter object) {
        LSCT_Command command = new LSCT_Command();
        command.destMac = comm.getDeviceAddress();
        command.srcMac = comm.getLocalAddress();
        command.iMethod = LSCT_MajorMethod.LSCT_METHOD_QUERY;
        command.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_SEARCH_RECORD_FILTER;
        command.object = object;

        return comm.sendMessage(mcu.getConnection().packageCmdData(command));
    }

    /**
     * Same shape as the search command, but sends CONTROL/DOWNLOAD_FILE with the transfer info.
     * The reply is expected as the file-info broadcast handled above.
     */
    private int sendQueryDownloadFileInfoCmd(BVPU_FTP_FileTransferInfo object) {
        LSCT_Command command = new LSCT_Command();
        command.destMac = comm.getDeviceAddress();
        command.srcMac = comm.getLocalAddress();
        command.iMethod = LSCT_MajorMethod.LSCT_METHOD_CONTROL;
        command.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_DOWNLOAD_FILE;
        command.object = object;

        return comm.sendMessage(mcu.getConnection().packageCmdData(command));
    }
}
