/*
 * Shows one conversation's chat history for a single day, paged 30 entries at a time, taken either
 * from the local chat table or from a server search. In local mode each page change re-reads the
 * day from ChatListDBTools and keeps the rows of the current page. Pressing the online button
 * switches for good to server mode: IMControl.queryHistoryMsg sends a search, and the result
 * arrives on EventBus as message 890 matched by token. Received messages are grouped, turned into
 * ChatMsgEntity objects tagged with a page number, and cached in historyOnlineMsgList. Attachment
 * downloads, file-transfer callbacks and reverse-geocoding callbacks then update those entities in
 * place.
 */
package com.mivibex.dispatch;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.jaeger.library.StatusBarUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_IM_Msgs;
import com.mivibex.adapter.BVCU_SearchInfo;
import com.mivibex.adapter.BVCU_Search_IMMsg;
import com.mivibex.adapter.BVCU_Search_IMMsgFilter;
import com.mivibex.adapter.BVCU_Search_Response;
import com.mivibex.baidumap.GlobalTool;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.adapter.ChatMsgViewAdapter;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sync.FileSync2;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 历史消息界面
 */
public class HistoryMsgActivity extends MainBaseActivity implements View.OnClickListener {

    private final String TAG = HistoryMsgActivity.class.getSimpleName();

    /* UI */
    private ListView mListView;
    private ImageButton leftDateBtn;
    private ImageButton rightDateBtn;
    private TextView dateTextView;
    private MaterialCalendarView calendarView;
    private ImageButton onlineMsgBtn;
    private ImageButton pageLeftBtn;
    private ImageButton pageRightBtn;
    private TextView pageText;

    /**
     * Holds the same list object as mDataArrays, which every refresh clears and refills in place
     * before notifyDataSetChanged, so mDataArrays must not be reassigned after initData builds the
     * adapter.
     */
    public ChatMsgViewAdapter mAdapter;
    /*历史数据*/
    public List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    private MCUApplication mcu;
    /*逻辑*/
    private MCUDBHelper helper;
    private String confID;
    private String sourceUserName;
    /**
     * Today as yyyyMMdd, set once in initData; the right-date button will not move currentShowTime
     * past it.
     */
    private String currentTime;
    /**
     * The day being shown, always in yyyyMMdd form; it is the key for every database read and the
     * source of the server search time window.
     */
    private String currentShowTime = "";

    /**
     * 1-based page being shown, or -1 while a server reload is pending; the 890 handler replaces
     * -1 with totalPage so a new day opens on its last page.
     */
    private int currentPage = 1;
    /**
     * Ceiling of the day's entry count over onePageCount, taken from the local row count or from
     * the server's iTotalCount; for 75 entries it is 3.
     */
    private int totalPage = 1;

    /* 动画 */
    private AlphaAnimation viewAppearAnimation;
    private AlphaAnimation viewDisappearAnimation;
    /*显示页面标志   0:history 1:onLine*/
    private int msgState;
    /**
     * Page size used for local paging, for the server search iCount, and for turning the server
     * result position into a page number.
     */
    private int onePageCount = 30;
    /**
     * Every entity fetched from the server for the current day, across all pages loaded so far,
     * each carrying its page number; it is cleared whenever the day changes.
     */
    private ArrayList<ChatMsgEntity> historyOnlineMsgList = new ArrayList<>();
    private FileSync2 fileSync2;
    /**
     * Token returned by the latest server query; responses and failures with any other token are
     * ignored, so results of an earlier query for another day are dropped.
     */
    private int queryHistoryMsgToken = -1;
    private ProgressDialog progressDialog;
    /**
     * Created on the first online-button click and reused afterwards; it is null until then, and
     * only paths guarded by msgState == 1, which is set in that same click, touch it.
     */
    private BVCU_SearchInfo searchInfo;
    /**
     * Built on the first online-button click and kept for later day and page changes, which only
     * reset its time window before re-sending it.
     */
    private BVCU_Search_IMMsgFilter imMsgFilter;
    private ChatHandler chatHandler;
    private Toolbar historyMsgToolbar;

    /**
     * Order matters: EventBus is registered and fileSync2 is fetched before initData and
     * initAction, since initAction registers the transfer listener on fileSync2 and server
     * responses arrive through EventBus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_msg);
        historyMsgToolbar = (Toolbar) findViewById(R.id.history_msg_activity_back_layout1);
        setSupportActionBar(historyMsgToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bw_main_title_bg), 0);
        mcu = (MCUApplication) getApplicationContext();
        EventBus.getDefault().register(this);

        fileSync2 = FileSync2.getInstance(HistoryMsgActivity.this);
        chatHandler = mcu.getChatHandler();
        helper = new MCUDBHelper(this);
        initView();
        initData();
        initAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

        }
        return false;
    }

    /**
     * Unregisters here so no EventBus event or file-transfer callback reaches the activity after
     * it starts closing; listener id 104 is the same id used in initAction and
     * historyDownloadFile.
     */
    @Override
    public void finish() {
        EventBus.getDefault().unregister(this);
        fileSync2.removeFileTransferListener(104);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // finish has usually unregistered already, so the check stops a second unregister for the
        // same subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Looks up the views; the date label is drawn underlined and anti-aliased to show that it can
     * be tapped to open the calendar.
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.history_msg_activity_listview);
        leftDateBtn = (ImageButton) findViewById(R.id.history_msg_activity_selector_left_btn);
        rightDateBtn = (ImageButton) findViewById(R.id.history_msg_activity_selector_right_btn);
        dateTextView = (TextView) findViewById(R.id.history_msg_activity_selector_time_text_view);
        calendarView = (MaterialCalendarView) findViewById(R.id.history_msg_activity_calendarView);
        onlineMsgBtn = (ImageButton) findViewById(R.id.history_msg_activity_online_msg_btn);
        pageLeftBtn = (ImageButton) findViewById(R.id.history_msg_activity_page_left_btn);
        pageRightBtn = (ImageButton) findViewById(R.id.history_msg_activity_page_right_btn);
        pageText = (TextView) findViewById(R.id.history_msg_activity_page_text_view);

        dateTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        dateTextView.getPaint().setAntiAlias(true);//抗锯齿
    }

    /**
     * The intent must carry a "confID" extra, since it is read without a null check. Ids without
     * "CONF_" count as a one-to-one chat and are kept as sourceUserName; for conference ids
     * sourceUserName stays null, and the database queries and the server filter both depend on
     * that.
     */
    private void initData() {

        confID = getIntent().getStringExtra("confID");
        if (!confID.contains("CONF_")) {
            //CU/UA to CU;
            sourceUserName = confID;
        }
        ChatListDBTools dbTools = ChatListDBTools.getInstance();
        dbTools.openDatabase();
        dbTools.createChatDetailTable();

        currentTime = BVTimeUtils.getCurrentTime("yyyyMMdd");
        currentShowTime = currentTime;
        dateTextView.setText(currentShowTime);

        if (mDataArrays == null) {
            mDataArrays = new ArrayList<>();
        }
        mDataArrays.clear();
        // Reads all of today's rows for this conversation, server and own user; the whole list is
        // needed only for its size and its split into pages.
        ArrayList<ChatMsgEntity> chatDetailList = dbTools.getChatMsgForDate(confID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, sourceUserName, currentShowTime);

        // Ceiling division over all rows of the day; the view opens on the last page, as for a
        // selected date.
        totalPage = chatDetailList.size() / onePageCount;
        if (chatDetailList.size() % onePageCount != 0) {
            totalPage += 1;
        }
        currentPage = totalPage;
        for (int i = 0; i < chatDetailList.size(); i++) {
            // Pages are blocks of onePageCount rows numbered as in updateListForDate: indexes
            // 0–29 are page totalPage. Only rows of the current page are kept.
            int msgPage = (i / onePageCount) + 1;
            // With 75 rows totalPage is 3: indexes 30–59 map to |2−3|+1 = 2 and 60–74 map to
            // |3−3|+1 = 1.
            msgPage = Math.abs(msgPage - totalPage) + 1;
            if (msgPage == currentPage) {
                mDataArrays.add(chatDetailList.get(i));
            }
        }
        dbTools.closeDatabase();

        // Sorting uses ChatMsgEntity's natural order, so the rows of a page are displayed in that
        // order and not in database order.
        Collections.sort(mDataArrays);
        mAdapter = new ChatMsgViewAdapter(this, mDataArrays, confID, mListView, 1);

        mListView.setAdapter(mAdapter);

        viewAppearAnimation = new AlphaAnimation(0f, 1f);
        viewAppearAnimation.setDuration(300);
        viewDisappearAnimation = new AlphaAnimation(1f, 0f);
        viewDisappearAnimation.setDuration(300);

        // Selects today in the calendar; clearing the maximum date lets the picker show days after
        // today, while the right-date button still refuses to go past currentTime.
        calendarView.setDateSelected(CalendarDay.today(), true);
        calendarView.state().edit().setMaximumDate((CalendarDay) null).commit();
    }

    /**
     * Wires the click handlers and the calendar selection listener; the transfer listener is
     * registered under id 104 so downloads tagged with that id in historyDownloadFile report back
     * here.
     */
    private void initAction() {
        fileSync2.addFileTransferListener(104, onFileTransferListener);
        leftDateBtn.setOnClickListener(this);
        rightDateBtn.setOnClickListener(this);
        dateTextView.setOnClickListener(this);

        onlineMsgBtn.setOnClickListener(this);
        pageLeftBtn.setOnClickListener(this);
        pageRightBtn.setOnClickListener(this);
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(MaterialCalendarView view, CalendarDay day, boolean selected) {

                calendarView.startAnimation(viewDisappearAnimation);
                calendarView.setVisibility(View.GONE);

                // Pads month and day to two digits, so month 3 becomes "03" and the rebuilt string
                // matches the yyyyMMdd form used everywhere else.
                String monthStr = day.getMonth() + "";
                if (day.getMonth() < 10) {
                    monthStr = "0" + day.getMonth();
                }

                String dayStr = day.getDay() + "";
                if (day.getDay() < 10) {
                    dayStr = "0" + day.getDay();
                }

                currentShowTime = day.getYear() + monthStr + dayStr;
                dateTextView.setText(currentShowTime);

                // Same reload steps as reloadDay: the cache is cleared and currentPage is marked
                // -1 before choosing the local or server path.
                currentPage = -1;
                historyOnlineMsgList.clear();
                if (msgState == 0) {
                    ChatListDBTools dbTools = ChatListDBTools.getInstance();

                    dbTools.openDatabase();
                    ArrayList<ChatMsgEntity> chatMsgForDate = dbTools.getChatMsgForDate(confID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, sourceUserName, currentShowTime);

                    totalPage = (chatMsgForDate.size() / onePageCount);
                    if (chatMsgForDate.size() % onePageCount != 0) {
                        totalPage += 1;
                    }
                    // Opens on the last page; showHistoryMsg then keeps the entities whose stored
                    // page equals that number.
                    currentPage = totalPage;
                    dbTools.closeDatabase();

                    showHistoryMsg(chatMsgForDate);
                } else if (msgState == 1) {
                    searchInfo.iPostition = 0;
                    // The window runs from 00:00:00 to 23:59:59 of the chosen day, converted from
                    // milliseconds to whole seconds.
                    imMsgFilter.iEndTime = BVTimeUtils.getMilliseconds(currentShowTime + "235959", "yyyyMMddHHmmss") / 1000;
                    imMsgFilter.iStartTime = BVTimeUtils.getMilliseconds(currentShowTime + "000000", "yyyyMMddHHmmss") / 1000;

                    setMsgFilterOption(imMsgFilter);
                    queryHistoryMsgToken = IMControl.queryHistoryMsg(imMsgFilter, searchInfo);
                    progressDialog = ProgressDialog.show(HistoryMsgActivity.this, "", getString(R.string.loading), false, true);
                }
            }
        });
    }

    /**
     * Dispatches on the clicked view: date steps, opening the calendar, switching to server mode,
     * and page steps.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == leftDateBtn.getId()) {
            currentShowTime = changeTimeDays(-1);
            dateTextView.setText(currentShowTime);

            reloadDay();
        } else if (v.getId() == rightDateBtn.getId()) {
            // yyyyMMdd strings are fixed-width, so comparing them as integers orders days
            // correctly; stepping forward stops at today, while stepping back has no lower limit.
            if (Integer.parseInt(currentShowTime) >= Integer.parseInt(currentTime)) {
                return;
            }
            currentShowTime = changeTimeDays(1);
            dateTextView.setText(currentShowTime);

            reloadDay();
        } else if (v.getId() == dateTextView.getId()) {
            calendarView.startAnimation(viewAppearAnimation);
            calendarView.setVisibility(View.VISIBLE);

            // Splits currentShowTime into year, month and day by position so the calendar opens
            // with the day being shown selected.
            int currentYear = Integer.parseInt(currentShowTime.substring(0, 4));
            int currentMonth = Integer.parseInt(currentShowTime.substring(4, 6));
            int currentDay = Integer.parseInt(currentShowTime.substring(6));
            calendarView.clearSelection();
            calendarView.setDateSelected(CalendarDay.from(currentYear, currentMonth, currentDay), true);
        } else if (v.getId() == onlineMsgBtn.getId()) {
            // msgState is set to 1 only here, and the button is hidden afterwards, so once server
            // mode is entered nothing in this class returns to local mode.
            if (currentShowTime.equals("")) {
                return;
            }

            calendarView.setVisibility(View.GONE);
            msgState = 1;
            onlineMsgBtn.setVisibility(View.INVISIBLE);

            currentPage = -1;
            imMsgFilter = new BVCU_Search_IMMsgFilter();
            // A null sourceUserName means a conference chat: the filter matches on szConfID with
            // an empty receiver. Otherwise it matches messages received by this user from the
            // partner, as a device sender when the partner id contains "CU_" or "UA_", else as a
            // user sender.
            if (sourceUserName == null) {
                //CU TO CU;
                imMsgFilter.szRecvUserID = "";
                imMsgFilter.szConfID = confID;
            } else {
                //CU/UA to CU
                imMsgFilter.szRecvUserID = mcu.getServerParam().szUserName;
                if (sourceUserName.contains("CU_") || sourceUserName.contains("UA_")) {
                    imMsgFilter.szSendDevID = sourceUserName;
                } else {
                    imMsgFilter.szSendUserID = sourceUserName;
                }
            }
            imMsgFilter.iHasBeenRecv = -1;
            imMsgFilter.iMsgType = 0;
            // iOption is set to 0 here but replaced by setMsgFilterOption before every query.
            imMsgFilter.iOption = 0;

            imMsgFilter.iEndTime = BVTimeUtils.getMilliseconds(currentShowTime + "235959", "yyyyMMddHHmmss") / 1000;
            imMsgFilter.iStartTime = BVTimeUtils.getMilliseconds(currentShowTime + "000000", "yyyyMMddHHmmss") / 1000;

            searchInfo = new BVCU_SearchInfo();
            searchInfo.iType = 9;
            searchInfo.iCount = onePageCount;
            searchInfo.iPostition = 0;

            setMsgFilterOption(imMsgFilter);
            queryHistoryMsgToken = IMControl.queryHistoryMsg(imMsgFilter, searchInfo);
            progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), false, true);
        } else if (v.getId() == pageLeftBtn.getId()) {

            if (currentPage > 1) {
                currentPage--;
                if (msgState == 0) {
                    updateListForDate(currentShowTime);
                } else if (msgState == 1) {
                    // Page p needs (totalPage−p+1)·30 cached entities, since pages are fetched
                    // from the last one downward. With totalPage 3, moving to page 2 needs 60;
                    // with fewer, the query starts at position (3−2)·30 = 30.
                    if (historyOnlineMsgList.size() >= (totalPage - currentPage + 1) * onePageCount) {
                        showHistoryMsg(historyOnlineMsgList);
                    } else {
                        searchInfo.iPostition = (totalPage - currentPage) * onePageCount;

                        setMsgFilterOption(imMsgFilter);
                        queryHistoryMsgToken = IMControl.queryHistoryMsg(imMsgFilter, searchInfo);

                        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), false, true);
                    }
                }
            }
        } else if (v.getId() == pageRightBtn.getId()) {

            // The view opens on the last page and fetches lower pages as it moves left, so every
            // higher page is already cached and right steps never query the server.
            if (currentPage < totalPage) {
                currentPage++;
                if (msgState == 0) {
                    updateListForDate(currentShowTime);
                } else if (msgState == 1) {
                    showHistoryMsg(historyOnlineMsgList);
                }
            }
        }
    }

    /**
     * Runs on the main thread. Message 890 carries a search response and its token, 899 a token
     * and an error id, and 893 latitude, longitude and address for updateLocationAddr.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {

        switch (message.getMessageType()) {
            case 890:
                BVCU_Search_Response response = (BVCU_Search_Response) message.getObjectArray()[0];
                int tokenID = (int) message.getObjectArray()[1];

                if (tokenID == queryHistoryMsgToken) {
                    ArrayList<BVCU_IM_Msg> imMsgs = new ArrayList<BVCU_IM_Msg>();

                    // Ceiling division of the server's total count; an iTotalCount of 75 gives 3
                    // pages.
                    totalPage = response.stSearchInfo.iTotalCount / onePageCount;
                    if (response.stSearchInfo.iTotalCount % onePageCount != 0) {
                        totalPage += 1;
                    }

                    BVCU_IM_Msgs msgs = null;
                    BVCU_Search_IMMsg msg = null;
                    // Entries whose iCombMsgOrder is neither 0 nor −1 pile up in imMsgs until an
                    // entry with 0 or −1 arrives or the list ends; that entry is added and the
                    // whole group becomes one BVCU_IM_Msgs, so several server entries can become a
                    // single chat entity.
                    for (int i = 0; i < response.pIMMsgList.length; i++) {
                        msg = response.pIMMsgList[i];
                        if (msg.iCombMsgOrder == 0) {
                            if (msgs == null) {
                                msgs = new BVCU_IM_Msgs();
                            }
                            imMsgs.add(msg.stMsg);
                        } else if (msg.iCombMsgOrder == -1) {
                            imMsgs.add(msg.stMsg);
                        } else {
                            if (msgs == null) {
                                msgs = new BVCU_IM_Msgs();
                            }
                            imMsgs.add(msg.stMsg);
                            if (i != response.pIMMsgList.length - 1) {
                                continue;
                            }
                        }

                        if (msgs == null) {
                            msgs = new BVCU_IM_Msgs();
                        }

                        msgs.im_Msg = new BVCU_IM_Msg[imMsgs.size()];
                        for (int j = 0; j < imMsgs.size(); j++) {
                            msgs.im_Msg[j] = imMsgs.get(j);
                            // Sender, source and target are copied from the entry that closed the
                            // group onto every part; a sender device id containing "PU_" is used
                            // as the source, otherwise the sender user id.
                            msgs.im_Msg[j].szJavaSourceName = msg.szSendUserID;
                            if (msg.szSendDevID.contains("PU_")) {
                                msgs.im_Msg[j].szSourceID = msg.szSendDevID;

                            } else {
                                msgs.im_Msg[j].szSourceID = msg.szSendUserID;
                            }
                            msgs.im_Msg[j].szTargetID = msg.szRecvUserID;
                        }
                        msgs.iCount = imMsgs.size();

                        // The page is the ceiling of the response position over 30, counted from
                        // the last page: position 0 gives 3−0 = 3 and position 30 gives 3−1 = 2
                        // when totalPage is 3.
                        int page = response.stSearchInfo.iPostition / onePageCount;
                        if (response.stSearchInfo.iPostition % onePageCount != 0) {
                            page += 1;
                        }
                        historyProcessConfMsg(msgs, totalPage - page);
                        imMsgs.clear();
                        msgs = null;
                    }

                    if (currentPage == -1) {
                        currentPage = totalPage;
                    }
                    // Shows the current page from the cache, closes the loading dialog, then asks
                    // for addresses of location entries on that page.
                    showHistoryMsg(historyOnlineMsgList);

                    reSetProgressDialog();
                    updateGpsMsgLocation();
                }
                break;
            case 899:
                tokenID = (int) message.getObjectArray()[0];
                int errorID = (int) message.getObjectArray()[1];

                // Only a failure for the pending query closes the dialog and shows a toast; the
                // error id is only logged.
                if (tokenID == queryHistoryMsgToken) {
                    reSetProgressDialog();
                    Log.w(TAG, "EVENTBUS_SEARCH_LIST_RESPONSE_FAIL : " + errorID);
                    ToastUtils.showToast(this, getString(R.string.obtainFail));
                }
                break;
            case 893:
                updateLocationAddr((double) message.getObjectArray()[0], (double) message.getObjectArray()[1], (String) message.getObjectArray()[2]);
                break;
            default:
                break;
        }
    }

    /**
     * 地址解析回调
     */
    private final BVAddressHelper.OnBVAddressCallback onBVAddressCallback = new BVAddressHelper.OnBVAddressCallback() {
        @Override
        public void onAddress(BVAddressHelper.AddressInfo addressInfo) {
            try {
                String address = addressInfo.address;
                double latitude = addressInfo.latitude;
                double longitude = addressInfo.longitude;
                // The coordinates go through the same GlobalTool.WGS84_to_GCJ02 conversion and
                // six-decimal US-locale formatting as in UnpackMsg, so the rebuilt "lat,lon"
                // string equals the filePath stored on the matching entity.
                double[] gcj02 = GlobalTool.WGS84_to_GCJ02(latitude, longitude);
                String gcj02la = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(gcj02[0]);
                String gcj02lon = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(gcj02[1]);
                double locationLatitude = Double.parseDouble(gcj02la);
                double locationLongitude = Double.parseDouble(gcj02lon);
                // An empty address still replaces the placeholder text, with a failure string, so
                // the entry does not stay on its loading text.
                if (!TextUtils.isEmpty(address)) {
                    updateLocationAddr(locationLatitude, locationLongitude, address);
                    Log.d(TAG, "HistoryMsgActivity 逆地理编码回调 获取到位置：" + address);
                } else {
                    updateLocationAddr(locationLatitude, locationLongitude, getString(R.string.Dispatch_failed_to_obtain_address));
                    ToastUtils.showToast(HistoryMsgActivity.this, getString(R.string.Dispatch_failed_to_obtain_address));
                    Log.d(TAG, "HistoryMsgActivity 逆地理编码回调 未获取到位置");
                }
            } catch (Exception e) {
                Log.e(TAG, "HistoryMsgActivity 逆地理编码回调失败", e);
            }
        }
    };

    /**
     * Matches entities only by their exact "lat,lon" filePath string and only among the rows on
     * screen; every matching entity gets the address, and the list is redrawn even when none
     * matched.
     */
    public void updateLocationAddr(double latitude, double longitude, String address) {
        for (ChatMsgEntity entity : mDataArrays) {
            if (entity.getFilePath().equals(latitude + "," + longitude)) {
                entity.setText(address);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a download of a server attachment to IMControl's local path for the remote name. A
     * positive token is tied to listener id 104 so onFileTransferListener hears about it; the
     * token is returned either way and stored on the entity.
     */
    private int historyDownloadFile(String remotePath, String szTargetId) {

        BVCU_File_TransferParam param = new BVCU_File_TransferParam();
        param.bUpload = 0;
        param.pRemoteFilePathName = remotePath;

        String localPath = IMControl.getLocalPath(remotePath);
        param.pLocalFilePathName = localPath;
        param.szTargetID = szTargetId;

        int token = fileSync2.startFileTransfer(param);
        if (token > 0) {
            fileSync2.addToken(token, 104);
        }
        return token;
    }

    /**
     * On state 0 it writes the local path into the first cached entity whose token matches and
     * redraws the list; other states are ignored.
     */
    FileSync2.OnFileTransferListener onFileTransferListener = new FileSync2.OnFileTransferListener() {

        @Override
        public void onFileTransfer(int state, int tokenID, String filePiece, BVCU_File_TransferInfos transferInfo) {
            int token = transferInfo.token;
            if (state == 0) {
                for (ChatMsgEntity entity : historyOnlineMsgList) {
                    if (entity.getToken() == token) {
                        entity.setFilePath(transferInfo.info.stParam.pLocalFilePathName);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns -1 for a null or empty group, otherwise 0. Each item of file type 4 to 8 starts a
     * download, but the entity is built only once, at the first non-null item, using the token set
     * up to that point: the first item's download token, or -1.
     */
    private int historyProcessConfMsg(BVCU_IM_Msgs im_Msgs, final int page) {
        int ret = -1;

        if (im_Msgs == null || im_Msgs.iCount <= 0) {
            return ret;
        }

        ChatListDBTools dbTools = ChatListDBTools.getInstance();
        dbTools.openDatabase();


        BVCU_IM_Msg imMsg = null;
        int token = -1;
        boolean unpackMsg = false;
        for (int i = 0; i < im_Msgs.iCount; i++) {
            imMsg = im_Msgs.im_Msg[i];

            if (imMsg != null) {
                switch (imMsg.iType) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        token = historyDownloadFile(imMsg.stFile.szFilePath, imMsg.stFile.szID);
                        break;
                    case 31:
                        break;
                    default:
                        break;
                }

                if (!unpackMsg) {
                    UnpackMsg(token, im_Msgs, page, dbTools);
                    unpackMsg = true;
                }
            }

        }
        dbTools.closeDatabase();
        return 0;
    }

    /**
     * Builds one entity from a group. The text joins every part, type 1 as is and type 2 as
     * "#[name.png]#" without the first character, so "/smile" gives "#[smile.png]#"; all other
     * fields come from the first part.
     */
    private void UnpackMsg(int token, BVCU_IM_Msgs imMsgs, int page, ChatListDBTools dbTools) {
        BVCU_IM_Msg imMsg = imMsgs.im_Msg[0];


        String text = "";
        BVCU_IM_Msg[] im_Msg = imMsgs.im_Msg;
        for (BVCU_IM_Msg msg : im_Msg) {
            if (msg.iType == 1) {
                text += msg.szTextMsg;
            } else if (msg.iType == 2) {
                text += "#[" + msg.szTextMsg.substring(1) + ".png]#";
            }
        }

        String data = ChatHandler.getMsgDataFromServer(imMsg.stSendTime);

        final ChatMsgEntity entity = new ChatMsgEntity();
        entity.setPage(page);
        entity.setDate(data);
        entity.setServerIp(mcu.getServerParam().szServerAddr);
        entity.setUserName(imMsg.szJavaSourceName);
        entity.setSourceUserName(imMsg.szJavaSourceName);
        // The display name is looked up through the chat handler only when it reports chat type 1
        // or 0 for the source id; for any other type the name stays unset.
        if (mcu.getChatHandler().getChatType(imMsg.szSourceID) == 1) {
            String namePU = mcu.getChatHandler().getNamePU(confID, imMsg.szSourceID, entity);
            entity.setName(namePU);
        } else if (mcu.getChatHandler().getChatType(imMsg.szSourceID) == 0) {
            entity.setName(mcu.getChatHandler().getNameCU(imMsg.szSourceID, confID, imMsg, entity));
        }

        entity.setMsgType(true);
        entity.setText(text);
        entity.setMsgID(imMsg.iMsgID);
        if (imMsg.stFile != null) {
            entity.setNruPath(imMsg.stFile.szFilePath);
            entity.setNruID(imMsg.stFile.szID);
        }


        if (imMsg.iType == 3) {

            BDLocation bdLocation = new BDLocation();
            // GPS values are integers scaled by 10^7, so 399000000 becomes 39.9. The converted and
            // formatted pair becomes filePath, the key updateLocationAddr matches on, while
            // latitude and longitude keep the unconverted values for the address lookup.
            bdLocation.setLatitude((double) imMsg.stGPSData.iLatitude / 10000000);
            bdLocation.setLongitude((double) imMsg.stGPSData.iLongitude / 10000000);

            BDLocation gcj02 = GlobalTool.WGS84_to_GCJ02(bdLocation);

            String gcj02la = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(gcj02.getLatitude());
            String gcj02lon = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(gcj02.getLongitude());

            entity.setFilePath(Double.parseDouble(gcj02la) + "," + Double.parseDouble(gcj02lon));
            entity.setFileType(3);
            entity.setText(getString(R.string.ObtainLocationInfo));
            entity.setLatitude((double) imMsg.stGPSData.iLatitude / 10000000);
            entity.setLongitude((double) imMsg.stGPSData.iLongitude / 10000000);
        } else if (imMsg.iType == 5) {
            entity.setText("[" + getString(R.string.ChatMsgPhoto) + "]");
            entity.setFileType(1);
        } else if (imMsg.iType == 6) {
            entity.setText("[" + getString(R.string.BwDispatch_sound_recording) + "]");
            entity.setFileType(2);
            entity.setFileTime(imMsg.stFile.iDuration / 1000);
        } else if (imMsg.iType == 7) {
            entity.setText("[" + getString(R.string.BwVideo) + "]");
            entity.setFileType(10);
        } else if (imMsg.iType == 8) {
            entity.setText("[" + getString(R.string.BwDispatch_sound_recording) + "]");
            entity.setFileType(4);
            entity.setFileTime(imMsg.stFile.iDuration / 1000);
        } else if (imMsg.iType == 4) {
            entity.setText("[" + getString(R.string.ChatMsgFile) + "]");
            entity.setFileType(9);
        } else if (imMsg.iType == 9) {
            entity.setFilePath(imMsg.stCall.szCallID);
            entity.setText("Audio Call");
            entity.setFileType(5);
            entity.setFileTime(imMsg.stCall.iDuration);
            entity.setAnswer(imMsg.stCall.iState);
        } else if (imMsg.iType == 10) {
            entity.setFilePath(imMsg.stCall.szCallID);
            entity.setText("Video Call");
            entity.setFileType(6);
            entity.setFileTime(imMsg.stCall.iDuration);
            entity.setAnswer(imMsg.stCall.iState);
        } else if (imMsg.iType == 11) {
            entity.setFileType(7);
        } else if (imMsg.iType == 12) {
            entity.setFileType(8);
            entity.setiOperate(imMsg.stCtrl.iOperate);

        } else {
            entity.setFilePath("");
            entity.setFileType(0);
        }
        // 设置消息所属用户
        entity.setBelongUser(mcu.getServerParam().szUserName);

        // The attachment types (photo, recording, video, file) need a local path and a download
        // state: 0 when a local file at least as large as iFileSize exists, 2 otherwise.
        if (entity.getFileType() == 1 || entity.getFileType() == 2
                || entity.getFileType() == 10 || entity.getFileType() == 4 || entity.getFileType() == 9) {
            // The sender is compared with the own user name; files from others map to the download
            // path, while the user's own sends first look for a path recorded for a successful
            // upload.
            if (msgComeToOthers(mcu.getServerParam().szServerAddr, imMsgs.im_Msg[0].szJavaSourceName)) {
                //不是自己发送的消息，使用本地下载路径
                entity.setFilePath(IMControl.getLocalPath(imMsg.stFile.szFilePath));

                File f = new File(IMControl.getLocalPath(imMsg.stFile.szFilePath));
                if (f.exists() && f.length() >= imMsg.stFile.iFileSize) {
                    entity.setDownloadState(0);
                } else {
                    //默认未下载
                    entity.setDownloadState(2);
                }

            } else {
                String filePath = dbTools.fileUploadMsgSuccessExist(confID, entity);
                if (TextUtils.isEmpty(filePath)) {
                    entity.setFilePath(IMControl.getLocalPath(imMsg.stFile.szFilePath));
                } else {
                    entity.setFilePath(filePath);
                }

                File f = new File(entity.getFilePath());
                if (f.exists() && f.length() >= imMsg.stFile.iFileSize) {
                    entity.setDownloadState(0);
                } else {
                    //默认未下载
                    entity.setDownloadState(2);
                }
            }
        }

        // The token links this entity to a transfer callback; state and read flag are reset before
        // the entity joins the cache.
        entity.setToken(token);
        entity.setState(0);
        entity.setRead(0);

        updateHistoryEntity(entity);
    }

    /**
     * An entity with the same msgID replaces the cached one in place, so re-fetching a page does
     * not duplicate rows; new ids are appended.
     */
    private void updateHistoryEntity(ChatMsgEntity e) {
        boolean msgExist = false;
        for (ListIterator<ChatMsgEntity> it = historyOnlineMsgList.listIterator(); it.hasNext(); ) {
            if (it.next().getMsgID() == e.getMsgID()) {
                it.set(e);
                msgExist = true;
                break;
            }
        }
        if (!msgExist) {
            historyOnlineMsgList.add(e);
        }
    }

    /**
     * Returns false only when both values are non-null and equal to the logged-in server address
     * and user name; a null sender counts as someone else.
     */
    private boolean msgComeToOthers(String serverAddr, String userName) {
        if (serverAddr != null && userName != null && serverAddr.equals(mcu.getServerParam().szServerAddr) && userName.equals(mcu.getServerParam().szUserName)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keeps only entities whose stored page equals currentPage, sorts them, redraws, and updates
     * the "current/total" label, for example "2/3".
     */
    private void showHistoryMsg(ArrayList<ChatMsgEntity> chatDetailList) {
        mDataArrays.clear();
        for (int i = 0; i < chatDetailList.size(); i++) {
            if (chatDetailList.get(i).getPage() == currentPage) {
                mDataArrays.add(chatDetailList.get(i));
            }
        }
        Collections.sort(mDataArrays);

        mAdapter.notifyDataSetChanged();

        pageText.setText(currentPage + "/" + totalPage);
    }

    /**
     * Chooses one of two option values by whether szConfID is empty; one-to-one filters never set
     * szConfID, so they always get 17.
     */
    private void setMsgFilterOption(BVCU_Search_IMMsgFilter imMsgFilter) {
        if (TextUtils.isEmpty(imMsgFilter.szConfID)) {
            imMsgFilter.iOption = 17;
        } else {
            imMsgFilter.iOption = 32;
        }

    }

    /**
     * Safe to call with no dialog open; clearing the field lets the next query open a fresh one.
     */
    private void reSetProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Used after a date step. Local mode counts the day's rows to set totalPage and opens on the
     * last page; server mode re-sends the kept filter from position 0 with the new day's window.
     */
    private void reloadDay() {
        currentPage = -1;
        historyOnlineMsgList.clear();
        if (msgState == 0) {
            ChatListDBTools dbTools = ChatListDBTools.getInstance();
            dbTools.openDatabase();
            int count = dbTools.getChatMsgForDate(confID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, sourceUserName, currentShowTime).size();
            dbTools.closeDatabase();
            totalPage = count / onePageCount;
            if (count % onePageCount != 0) {
                totalPage += 1;
            }
            currentPage = totalPage;
            updateListForDate(currentShowTime);
        } else if (msgState == 1) {
            searchInfo.iPostition = 0;
            imMsgFilter.iEndTime = BVTimeUtils.getMilliseconds(currentShowTime + "235959", "yyyyMMddHHmmss") / 1000;
            imMsgFilter.iStartTime = BVTimeUtils.getMilliseconds(currentShowTime + "000000", "yyyyMMddHHmmss") / 1000;
            setMsgFilterOption(imMsgFilter);
            queryHistoryMsgToken = IMControl.queryHistoryMsg(imMsgFilter, searchInfo);
            progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), false, true);
        }
    }

    /**
     * Re-reads the day on every page change and keeps rows whose reversed page index equals
     * currentPage; totalPage must already match this day's row count, as reloadDay and initData
     * ensure.
     */
    private void updateListForDate(String date) {
        mDataArrays.clear();

        ChatListDBTools dbTools = ChatListDBTools.getInstance();
        dbTools.openDatabase();
        ArrayList<ChatMsgEntity> chatMsgForDate = dbTools.getChatMsgForDate(confID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, sourceUserName, date);

        for (int i = 0; i < chatMsgForDate.size(); i++) {
            int msgPage = (i / onePageCount) + 1;
            msgPage = Math.abs(msgPage - totalPage) + 1;
            if (msgPage == currentPage) {
                mDataArrays.add(chatMsgForDate.get(i));
            }
        }
        dbTools.closeDatabase();
        Collections.sort(mDataArrays);

        mAdapter.notifyDataSetChanged();
        pageText.setText(currentPage + "/" + totalPage);
    }

    /**
     * Parses currentShowTime, adds the given number of days and formats it back to yyyyMMdd; if
     * any step throws, the day is returned unchanged.
     */
    private String changeTimeDays(int days) {
        String str = currentShowTime;
        try {
            str = BVTimeUtils.getFormatTime(BVTimeUtils.datePlus(BVTimeUtils.changeFormatTimeToDate(currentShowTime, "yyyyMMdd"), days), "yyyyMMdd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Back is consumed: with the calendar hidden it shows the calendar with the current day
     * selected, and only when the calendar is already visible does it close the activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (calendarView.getVisibility() == View.GONE) {
                    calendarView.startAnimation(viewAppearAnimation);
                    calendarView.setVisibility(View.VISIBLE);

                    int currentYear = Integer.parseInt(currentShowTime.substring(0, 4));
                    int currentMonth = Integer.parseInt(currentShowTime.substring(4, 6));
                    int currentDay = Integer.parseInt(currentShowTime.substring(6));
                    calendarView.clearSelection();
                    calendarView.setDateSelected(CalendarDay.from(currentYear, currentMonth, currentDay), true);
                } else {
                    this.finish();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 更新Gps类型消息的地址
     */
    private void updateGpsMsgLocation() {
        // Sends a reverse-geocoding request for each location entry (file type 3) on the current
        // page; results come back through onBVAddressCallback.
        if (mDataArrays == null || mDataArrays.isEmpty()) {
            return;
        }
        for (ChatMsgEntity entity : mDataArrays) {
            if (entity.getFileType() == 3) {
                BVAddressHelper.getInstance().getAddress(entity.getLongitude(), entity.getLatitude(), onBVAddressCallback);
            }
        }
    }
}
