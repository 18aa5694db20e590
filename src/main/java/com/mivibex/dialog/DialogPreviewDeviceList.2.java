package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.adapter.BVCU_Search_UAInfo;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.DisplayChannelManagerVertical;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.entity.SetTopInfo;
import com.mivibex.framework.bvcu.BVCU_QueryCmdEvent;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the device and channel tree with search, a grouping menu and a talk volume meter.
 * It also handles list item clicks and volume callbacks.
 */
public class DialogPreviewDeviceList extends Dialog implements AudioHelper.OnVolumeChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {
    private String TAG = "DialogPreview";
    protected MCUApplication mcu;
    protected DeviceAdapter deviceAdapter;
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<>();
    protected ArrayList<DeviceElementEntity> mDeviceElements = new ArrayList<>();
    protected List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;
    private List<SetTopInfo> setTopInfos = null;
    private boolean bShowAll = false;
    private boolean bRefresh = true;
    private int UiIndex = 1;
    private RelativeLayout retractionListBtn;
    private ImageButton searchBtn;
    private ImageButton refreshBtn;
    private ImageView talkVolumeImageView;
    private Activity context;
    private EditText searchEdit;
    private ArrayList<DeviceElementEntity> deviceEntities = new ArrayList<>();
    private int iLevel;
    private boolean bRecord;
    private Handler handler;
    private Receiver mReceiver;
    private DeviceElementEntity DeviceElement1;
    private int position;
    private ImageView cancel_search_image_btn;
    private boolean isSearching;
    private RelativeLayout search_layout;
    private DisplayChannelManagerVertical channelManagerVertical;
    private DialogDeviceListCallBack dialogDeviceListCallBack;

    private void initListener() {
        retractionListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new popup is built on each click, and DeviceManager may add its own entries
                // after the fixed ones.
                PopupMenu popup = new PopupMenu(context, v);
                Menu menu = popup.getMenu();
                menu.add(Menu.NONE, 1, 0, context.getString(R.string.RefreshList));
                menu.add(Menu.NONE, 2, 0, context.getString(R.string.LocalGroup));
                menu.add(Menu.NONE, 3, 0, context.getString(R.string.RemoteGroup));
                menu.add(Menu.NONE, 4, 0, context.getString(R.string.PeopleList));

                menu.add(Menu.NONE, 6, Menu.NONE, context.getString(R.string.CommonEquipment));
                DeviceManager.specialDialogPreviewDeviceMenu(menu);
                popup.setOnMenuItemClickListener(DialogPreviewDeviceList.this);
                popup.show();

            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        // A one-element array lets the anonymous listener update the timestamp.
        final long[] searchEditClickTime = {System.currentTimeMillis()};
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
//        防止重复点击
                if (System.currentTimeMillis() - searchEditClickTime[0] < 1000) {
                    return false;
                }
                searchEditClickTime[0] = System.currentTimeMillis();
                // 3 is EditorInfo.IME_ACTION_SEARCH. Other actions only refresh the debounce time.
                if (actionId == 3) {

                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                    // The list always holds the service root, so a size of 1 means there is
                    // nothing to search. Matching is a case-sensitive substring test on the title
                    // or the deviceID.
                    if (getAllDeviceCount().size() > 1 && !TextUtils.isEmpty(searchEdit.getText().toString())) {

                        deviceEntities.clear();

                        for (int i = 0; i < getAllDeviceCount().size(); i++) {

                            // Rows with an empty title, an empty id, or id "0" are skipped.
                            // Channel rows carry their channel index as deviceID, so channel 0
                            // never matches, while other channel rows can match a numeric search
                            // term.
                            if (!TextUtils.isEmpty(getAllDeviceCount().get(i).getOutlineTitle()) && !TextUtils.isEmpty(getAllDeviceCount().get(i).getdeviceID())
                                    && !"0".equals(getAllDeviceCount().get(i).getdeviceID())) {
                                if (getAllDeviceCount().get(i).getOutlineTitle().contains(searchEdit.getText().toString())
                                        || getAllDeviceCount().get(i).getdeviceID().contains(searchEdit.getText().toString())) {
                                    // Results are new entities rather than the listed ones. When
                                    // the UA map holds the id, the user id is appended in
                                    // parentheses to the title.
                                    BVCU_Search_UAInfo bvcu_search_uaInfo = BVCU_QueryCmdEvent.getUaInfoMap().get(getAllDeviceCount().get(i).getdeviceID());
                                    DeviceElementEntity deviceElementEntity = new DeviceElementEntity();
                                    deviceElementEntity.setOutlineTitle(getAllDeviceCount().get(i).getOutlineTitle());
                                    deviceElementEntity.setdeviceID(getAllDeviceCount().get(i).getdeviceID());
                                    if (bvcu_search_uaInfo != null) {
                                        deviceElementEntity.setOutlineTitle(deviceElementEntity.getOutlineTitle() + "(" + bvcu_search_uaInfo.szUserID + ")");
                                    } else {
                                        deviceElementEntity.setOutlineTitle(deviceElementEntity.getOutlineTitle());
                                    }
                                    deviceEntities.add(deviceElementEntity);
                                }
                            }

                        }

                        if (deviceEntities.size() > 0) {

                            showTargetDevice();
                        } else {
                            Toast.makeText(context, context.getString(R.string.no_search_result), Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(context, context.getString(R.string.no_search_result), Toast.LENGTH_SHORT).show();
                    }

                }

                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        searchEdit.clearFocus();

                        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The window token of the decor view is used, so the keyboard is hidden
                        // whatever view holds it.
                        imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);

                        // Every back key event, both down and up, is consumed here while the
                        // search field listens. It therefore does not reach the dialog's own back
                        // handling.
                        result = true;
                        break;
                }
                return result;
            }
        });

        searchEdit.addTextChangedListener(new EditChangedListener());
        cancel_search_image_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                cancel_search_image_btn.setVisibility(View.GONE);

                // Clearing the text in the remote-group view reloads that grouping so the full
                // list comes back.
                if (UiIndex == 2)
                    remoteGroupingAction(2);


            }
        });
    }

    public void setShowCurrentUserAccount(String account) {

        // dialogDeviceListCallBack must be set before this is called.
        dialogDeviceListCallBack.showUserAccount(account);

    }

    /**
     * Toggles the search bar. Closing it restores the plain search icon and, in the remote-group
     * view, reloads that grouping.
     */
    private void showSearchDialog() {
        if (search_layout.getVisibility() == View.VISIBLE) {
            search_layout.setVisibility(View.GONE);
            isSearching = false;
            searchBtn.setImageDrawable(context.getDrawable(R.drawable.bw_ic_search_dialog_search_image_white));
            if (UiIndex == 2)
                remoteGroupingAction(2);
        } else {
            isSearching = true;
            search_layout.setVisibility(View.VISIBLE);
            searchBtn.setImageDrawable(context.getDrawable(R.drawable.bw_pick_search_image));
        }
    }

    public DisplayChannelManagerVertical getChannelManagerVertical() {
        return channelManagerVertical;
    }

    public DeviceElementEntity getVisibleDeviceCountEntity() {

        // position must be a valid index into mDeviceElementCount, which setDeviceDate leaves
        // holding only the root.
        return mDeviceElementCount.get(position);
    }

    public List<DeviceElementEntity> getVisibleDeviceCount() {

        return mDeviceElementCount;
    }

    public List<DeviceElementEntity> getAllDeviceCount() {

        return mDeviceElements;
    }

    /**
     * The receiver is registered on the activity, so it must be unregistered against that same
     * activity.
     */
    private void registerAReceiver() {

        this.mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mivibex.deviceList");
        intentFilter.addAction("PPTstate");
        intentFilter.addAction("videoPreviewChanged");

        intentFilter.addAction("mcu.event.source.invite.show");
        intentFilter.addAction("mcu.event.source.invite.hide");
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Starts a polling loop that pushes iLevel to the volume image every 100 ms. The drawable is
     * touched only through the handler's thread.
     */
    private void startImageTalk() {

        bRecord = true;
        iLevel = 0;
        talkVolumeImageView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop ends on the first pass after stopImageTalk clears bRecord, so one more
                // post can still arrive after the image is hidden.
                while (bRecord) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final int finalLevel = iLevel;
                    handler.post(new Runnable() {
                        public void run() {
                            talkVolumeImageView.getDrawable().setLevel(finalLevel);
                        }
                    });
                }
            }
        }).start();
    }

    private void stopImageTalk() {

        // Clearing the flag is the only way the polling thread ends.
        bRecord = false;
        talkVolumeImageView.setVisibility(View.GONE);
    }

    @Override
    public void onVolumeChange(double volume) {
        double minDb = 12;
        double step = 20;
        volume = volume < minDb ? minDb : volume;
        // Maps the reported volume onto the drawable level range 0 to 10000. Values below 12 are
        // clamped to 12, and each 20 above that spans the full range. For example, 22 gives (22 -
        // 12) / 20 * 10000 = 5000, and anything from 32 up is capped at 10000.
        int newLevel = (int) ((volume - minDb) / step * 10000);
        iLevel = newLevel > 10000 ? 10000 : newLevel;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // These ids must match the ones added to the popup in initListener. UiIndex is assigned
        // only after remoteGroupingAction returns, so during that call it still holds the previous
        // view.
        switch (item.getItemId()) {
            case 1:
                refreshDeviceList();
                break;
            case 2:

                remoteGroupingAction(1);
                UiIndex = 1;
                break;

            case 3:
                remoteGroupingAction(2);
                UiIndex = 2;
                break;
            case 4:
                remoteGroupingAction(3);
                UiIndex = 3;
                break;
            case 6:
                remoteGroupingAction(4);
                UiIndex = 4;
                break;

        }
        // Returning false reports the click as unhandled to the popup menu.
        return false;
    }

    private synchronized void refreshDeviceList() {

        Log.i(TAG, "-------refresh list view");
        if (!bRefresh) {
            return;
        }

        // Only one query runs per window. Later calls return without querying until the background
        // thread sets bRefresh back after 3000 ms. The method is synchronized so the check and the
        // set cannot interleave.
        bRefresh = false;

        mcu.getmCmdManager().QueryPUListByParam(1, 0, 0, mcu.getConnection().getIQueryResponse());
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(5000 - 2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bRefresh = true;
            }
        }).start();
    }

    private void initRadioGroup() {
        DeviceElementEntity entity = mDeviceElementCount.get(position);

        for (DeviceElementEntity e : mDeviceElementCount) {
            if (e.getId() == entity.getParent()) {
                VideoPreviewEntity preEntity = mcu.getConnection().getVideoPreviewManager().getDisplay(e.getdeviceID(), Integer.parseInt(entity.getdeviceID()));
                if (preEntity != null) {
                    if (preEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVoiceVideo) {
                    }
                    if (preEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVideo) {
                    }
                    if (preEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVoice) {
                    }
                    if (preEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferGPS) {
                    }
                }
            }
        }
    }


    public void setDeviceDate(List<BVCU_PUChannelInfo> bvcu_puChannelInfoList) {
        mDeviceElementCount.clear();
        mDeviceElements.clear();

        // The service root has id 1, parent 0 and level 0. Device rows use parent 1 and level 1,
        // and channel rows use level 2.
        DeviceElement1 = new DeviceElementEntity(1, getServiceString(), false, true, 0, 0, false);
        this.mDeviceElementCount.add(DeviceElement1);
        this.mDeviceElements.add(DeviceElement1);

        // With an empty list, only the root remains before the adapter is notified.
        if (bvcu_puChannelInfoList.size() > 0) {
            for (int i = 0; i < bvcu_puChannelInfoList.size(); i++) {

                BVCU_PUChannelInfo info = bvcu_puChannelInfoList.get(i);

                if (info.pChannel.size() > 0) {
                    // The first pass lists every status except 0. Rows with status 0 are only
                    // added by the bShowAll pass further down.
                    if (info.iOnlineStatus == 0) {
                        continue;
                    }

                    DeviceElementEntity puElement = new DeviceElementEntity(
                            this.mDeviceElements.size() + 1,
                            getDeviceElemenTitle(info),
                            true, true, 1, 1, false);
                    puElement.setiOnlineStatus(info.iOnlineStatus);
                    puElement.setdeviceID(info.szPUID);
                    // Elements are prepended, so the finished list runs in reverse insertion order
                    // and the service root stays last. Each id is taken as size + 1 before the
                    // insert, so ids stay unique and grow by one per element.
                    this.mDeviceElements.add(0, puElement);
                    // After the insert, size equals the id just given to puElement. The channel
                    // rows below use it as their parent id.
                    int PUIndex = this.mDeviceElements.size();

                    int iOnlineStatus = info.iOnlineStatus;

                    for (BVCU_PUOneChannelInfo channelInfo : info.pChannel) {

                        // A channel is listed only if at least one of the low four bits of
                        // iMediaDir is set. Higher bits are ignored.
                        if ((channelInfo.iMediaDir & 0xf) == 0)
                            continue;

                        DeviceElementEntity avElement = new DeviceElementEntity(
                                this.mDeviceElements.size() + 1,
                                getChannelElemenTitle(channelInfo),
                                true, false, PUIndex, 2, false);
                        // a&v channel device has a counter
                        puElement.avChannelCounter();

                        avElement.setiOnlineStatus(iOnlineStatus);
                        avElement.setdeviceID(channelInfo.iChannelIndex + "");

                        avElement.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(info.szPUID, channelInfo.iChannelIndex));
                        avElement.setAVStreamDir(channelInfo.iMediaDir);
                        avElement.setChannelIndex(channelInfo.iChannelIndex);

                        this.mDeviceElements.add(0, avElement);
                    }
                } else {
                    if (info.iOnlineStatus == 0) {
                        continue;
                    }

                    DeviceElementEntity puElement = new DeviceElementEntity(
                            this.mDeviceElements.size() + 1, info.szPUID,
                            true, false, 1, 1, false);
                    puElement.setiOnlineStatus(info.iOnlineStatus);
                    puElement.setdeviceID(info.szPUID);
                    this.mDeviceElements.add(0, puElement);
                }
            }

            if (bShowAll) {
                // 显示离线设备
                for (BVCU_PUChannelInfo info : bvcu_puChannelInfoList) {
                    if (info.pChannel.size() > 0) {

                        // This pass adds every entry whose status is not 1, after all the rows
                        // from the first pass.
                        if (info.iOnlineStatus == 1)
                            continue;

                        DeviceElementEntity puElement = new DeviceElementEntity(
                                this.mDeviceElements.size() + 1,
                                getDeviceElemenTitle(info),
                                true, true, 1, 1, false);
                        puElement.setiOnlineStatus(info.iOnlineStatus);
                        puElement.setdeviceID(info.szPUID);
                        this.mDeviceElements.add(0, puElement);
                        int PUIndex = this.mDeviceElements.size();

                        int iOnlineStatus = info.iOnlineStatus;

                        for (BVCU_PUOneChannelInfo channelInfo : info.pChannel) {

                            if ((channelInfo.iMediaDir & 0xf) == 0)
                                continue;

                            DeviceElementEntity avElement = new DeviceElementEntity(
                                    this.mDeviceElements.size() + 1,
                                    getChannelElemenTitle(channelInfo),
                                    true, false, PUIndex, 2, false);

                            avElement.setiOnlineStatus(iOnlineStatus);
                            avElement.setdeviceID(channelInfo.iChannelIndex + "");
                            avElement.setChannelIndex(channelInfo.iChannelIndex);
                            this.mDeviceElements.add(0, avElement);
                        }
                    } else {
                        if (info.iOnlineStatus == 1)
                            continue;

                        DeviceElementEntity puElement = new DeviceElementEntity(
                                this.mDeviceElements.size() + 1, info.szPUID,
                                true, false, 1, 1, false);
                        puElement.setiOnlineStatus(info.iOnlineStatus);
                        puElement.setdeviceID(info.szPUID);
                        this.mDeviceElements.add(0, puElement);
                    }
                }
            }
        }

        deviceAdapter.notifyDataSetChanged();
    }

    private void setCommonEquipmentData() {
        mDeviceElementCount.clear();
        // Both lists are reset and rebuilt in full, so nothing from the previous view carries
        // over.
        mDeviceElements.clear();

        DeviceElement1 = new DeviceElementEntity(1, getServiceString(), false, true, 0, 0, false);
        mDeviceElementCount.add(DeviceElement1);
        mDeviceElements.add(DeviceElement1);

        // Only devices whose szPUID equals a SetTopInfo contactid are listed, in setTopInfos
        // order. No online filter is applied. Repeated ids produce repeated rows. If either list
        // is empty, only the root is shown.
        if (!setTopInfos.isEmpty() && !bvcu_PUChannelInfos.isEmpty()) {
            for (SetTopInfo setTopinfo : setTopInfos) {
                for (BVCU_PUChannelInfo info : bvcu_PUChannelInfos) {
                    if (!setTopinfo.contactid.equals(info.szPUID)) {
                        continue;
                    }

                    if (!info.pChannel.isEmpty()) {
                        DeviceElementEntity puElement = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(info), true, true, 1, 1, false);
                        puElement.setiOnlineStatus(info.iOnlineStatus);
                        puElement.setdeviceID(info.szPUID);
                        mDeviceElements.add(0, puElement);
                        int PUIndex = mDeviceElements.size();
                        int iOnlineStatus = info.iOnlineStatus;
                        for (BVCU_PUOneChannelInfo channelInfo : info.pChannel) {
                            if ((channelInfo.iMediaDir & 0xf) == 0)
                                continue;

                            DeviceElementEntity avElement = new DeviceElementEntity(mDeviceElements.size() + 1, getChannelElemenTitle(channelInfo), true, false, PUIndex, 2, false);
                            // a&v channel device has a counter
                            puElement.avChannelCounter();

                            avElement.setiOnlineStatus(iOnlineStatus);
                            avElement.setdeviceID(channelInfo.iChannelIndex + "");

                            avElement.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(info.szPUID, channelInfo.iChannelIndex));
                            avElement.setAVStreamDir(channelInfo.iMediaDir);
                            avElement.setChannelIndex(channelInfo.iChannelIndex);
                            mDeviceElements.add(0, avElement);
                        }
                    } else {
                        DeviceElementEntity puElement = new DeviceElementEntity(mDeviceElements.size() + 1, info.szPUID, true, false, 1, 1, false);
                        puElement.setiOnlineStatus(info.iOnlineStatus);
                        puElement.setdeviceID(info.szPUID);
                        mDeviceElements.add(0, puElement);
                    }

                }
            }
        }

        deviceAdapter.notifyDataSetChanged();
    }

    protected String getDeviceElemenTitle(BVCU_PUChannelInfo info) {
        String cTitle = info.szPUName;

        // A null or blank name falls back to szPUID.
        return ((cTitle == null) || cTitle.trim().isEmpty()) ? info.szPUID
                : cTitle;
    }

    protected String getChannelElemenTitle(BVCU_PUOneChannelInfo info) {

        // A null or blank channel name falls back to the index as text, so channel 3 shows as "3".
        return ((info.szName == null) || info.szName.trim().isEmpty()) ? ""
                + info.iChannelIndex : info.szName;
    }



    class EditChangedListener implements TextWatcher {
        private CharSequence temp;//监听前的文本

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }


        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text shows the clear button. Empty text in the remote-group view rebuilds
            // the list from the session's channel infos.
            if (temp.length() > 0) {
                cancel_search_image_btn.setVisibility(View.VISIBLE);
            } else if (temp.length() == 0) {
                if (UiIndex == 2) {
                    setDeviceDate(mcu.getSession().getPuChannelInfos());
                }
            }

        }
    }


}
