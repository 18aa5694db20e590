/*
 * Lists saved login servers and lets the user pick one, or long-press an entry to delete or rename
 * it. The list of LoginInfoEntity objects is turned into adapter rows, keyed by "IP:port" when the
 * platform index is 1 and by server name when it is 0. Deleting removes the entry from the
 * database, from the adapter rows and from the caller's list. Renaming opens
 * ModifyHistoryServerNameDialog, and alias changes come back as EventBus messages of type 405. The
 * dialog subscribes in onCreate and unsubscribes in dismiss.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.adapter.LoginHistoryAdapter;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.LoginInfoEntity;
import com.mivibex.entity.LoginHistoryAdapterEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.HistoryDBTools;
import com.mivibex.sqlite.MCUDBHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also receives choices from the long-press popup menu through
 * PopupMenuDialog.OnItemClickListener.
 */
public class LoginHistoryDialog extends Dialog implements View.OnClickListener, PopupMenuDialog.OnItemClickListener {
    public interface OnItemClickListener {
        void onItemClick(LoginHistoryDialog dialog, int position);
    }

    private MCUApplication mcu;
    private Context context;
    private TextView titleText;
    private Button cancelBtn;
    private ListView listView;
    private LoginHistoryAdapter mAdapter;

    private ArrayList<LoginHistoryAdapterEntity> mList = new ArrayList<>();
    /**
     * The caller's list; deletions here remove items from it directly.
     */
    private ArrayList<LoginInfoEntity> loginInfoList = null;
    /**
     * Index of the row shown as selected when the list is built.
     */
    private int initialPosition = 0;
    private OnItemClickListener onItemClickListener;
    private MCUDBHelper dbHelper;
    /**
     * Screen coordinates of the last touch-down on the list, where the long-press popup is placed.
     */
    private int x, y;

    public LoginHistoryDialog(Context context, ArrayList<LoginInfoEntity> loginInfoList, String selectServerName) {
        super(context, R.style.bw_dialog);
        this.context = context;
        this.loginInfoList = loginInfoList;
        this.mcu = (MCUApplication) context.getApplicationContext();
        // With no server name, the first row is selected; getPosition also falls back to 0 when
        // nothing matches.
        if (selectServerName != null && !selectServerName.equals("")) {
            initialPosition = getPosition(loginInfoList, selectServerName);
        } else {
            initialPosition = 0;
        }

        this.dbHelper = new MCUDBHelper(this.context);
    }

    /**
     * Returns the first index that matches. An entry matches by its alias if it has one; otherwise
     * entries named "28181History" compare "IP:port" and all others compare server name. For
     * example, an entry named "28181History" whose IP and port join to the given text matches.
     * With no match, or an empty list, the result is 0.
     */
    private int getPosition(ArrayList<LoginInfoEntity> loginInfoList, String selectServerAlias) {
        for (int i = 0; i < loginInfoList.size(); i++) {
            //如果设置了别名 优先匹配别名
            LoginInfoEntity loginInfoEntity = loginInfoList.get(i);
            String serverAlias = loginInfoEntity.getServerAlias();
            if (!TextUtils.isEmpty(serverAlias) && serverAlias.equals(selectServerAlias)) {
                return i;
            }

            if ("28181History".equals(loginInfoEntity.getServerName())) {
                String textVaule = loginInfoEntity.getServerIP() + ":" + loginInfoEntity.getServerPort();
                if (textVaule.equals(selectServerAlias)) {
                    return i;
                }
            } else {
                if (loginInfoEntity.getServerName().equals(selectServerAlias)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_history_dialog);
        // Registration is paired with unregister in dismiss.
        EventBus.getDefault().register(this);

        titleText = findViewById(R.id.login_history_dialog_title_text);

        cancelBtn = findViewById(R.id.dialog_login_history_btn_cancel);
        cancelBtn.setOnClickListener(this);

        listView = findViewById(R.id.dialog_login_history_list_view);

        initData();
        initAction();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancelBtn.getId()) {
            this.dismiss();
        }
    }

    @Override
    public void onItemClick(String content, int position, Object object) {
        // Menu item 0 deletes and item 1 renames; item 2 (cancel) is not handled.
        if (position == 0) {//删除
            HistoryDBTools dbtool = new HistoryDBTools(dbHelper);
            // object is used as the row index of the long-pressed item in both mList and
            // loginInfoList.
            String dbKey = mList.get((int) object).getText();
            // For 28181 history the database row is removed by server IP; otherwise by server
            // name, which is also the row text.
            if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                dbtool.delete28181History(loginInfoList.get((int) object).getServerIP());
            } else {
                dbtool.deleteForServerName(dbKey);
            }
            dbtool.close();

            // Only the first row with matching text is removed. The break stops the loop right
            // after the removal, so it never iterates a list that has just been changed.
            for (LoginHistoryAdapterEntity historyAdapterEntity : mList) {
                if (historyAdapterEntity.getText().equals(dbKey)) {
                    mList.remove(historyAdapterEntity);
                    break;
                }
            }
            // The key is rebuilt the same way initData builds row text, so the matching
            // LoginInfoEntity is found and removed.
            for (LoginInfoEntity loginInfoEntity : loginInfoList) {
                String entityKey = mcu.getMcuShareDate().getPlatformIndex() == 1
                        ? loginInfoEntity.getServerIP() + ":" + loginInfoEntity.getServerPort()
                        : loginInfoEntity.getServerName();
                if (entityKey.equals(dbKey)) {
                    loginInfoList.remove(loginInfoEntity);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (position == 1) {//修改名称
            int pos = (int) object;
            LoginHistoryAdapterEntity entity = mList.get(pos);
            new ModifyHistoryServerNameDialog(context, entity, loginInfoList).show();
        }
    }

    private void initData() {
        // Rows follow loginInfoList's order, which keeps row indexes and list indexes aligned.
        for (int i = 0; i < loginInfoList.size(); i++) {
            LoginHistoryAdapterEntity loginHistoryAdapterEntity = new LoginHistoryAdapterEntity();
            // For a platform index other than 0 or 1, rows get no text or alias.
            if (mcu.getMcuShareDate().getPlatformIndex() == 1) {
                loginHistoryAdapterEntity.setText(loginInfoList.get(i).getServerIP() + ":" + loginInfoList.get(i).getServerPort());
                loginHistoryAdapterEntity.setServerAlias(loginInfoList.get(i).getServerAlias());
            } else if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
                loginHistoryAdapterEntity.setText(loginInfoList.get(i).getServerName());
                loginHistoryAdapterEntity.setServerAlias(loginInfoList.get(i).getServerAlias());
            }
            if (i == initialPosition) {
                loginHistoryAdapterEntity.setSelected(true);
            }
            mList.add(loginHistoryAdapterEntity);
        }
        mAdapter = new LoginHistoryAdapter(context, mList);
        listView.setAdapter(mAdapter);
    }

    private void initAction() {
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(LoginHistoryDialog.this, position);
                }
            }
        });
        // Returning true consumes the long press, so the normal item click does not also fire.
        listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The three menu entries map to positions 0, 1 and 2 in onItemClick; the
                // long-pressed row index goes along with them.
                PopupMenuDialog popupMenuDialog = new PopupMenuDialog(context, new String[]{
                        context.getString(R.string.delete),
                        context.getString(R.string.ModifyName),
                        context.getString(R.string.soft_update_cancel)
                }, x, y, position);
                popupMenuDialog.showDialog();
                popupMenuDialog.setOnItemClickListener(LoginHistoryDialog.this);
                return true;
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                }
                // Returning false lets the list go on handling the touch, so clicks and long
                // presses still arrive; the listener only records where the touch came down.
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        switch (message.getMessageType()) {
            // A 405 message carries a row entity whose text identifies which rows get its alias.
            case 405:
                LoginHistoryAdapterEntity loginHistoryAdapterEntity = (LoginHistoryAdapterEntity) message.getObjectArray()[0];

                for (LoginHistoryAdapterEntity entity : mList) {
                    if (loginHistoryAdapterEntity.getText().equals(entity.getText())) {
                        entity.setServerAlias(loginHistoryAdapterEntity.getServerAlias());
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters after the window closes, ending the subscription made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
