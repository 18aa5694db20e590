/*
 * Lists the chat conversations stored for the current server address and user name, deletes stored
 * group conversations that match no conference the user is in, and opens a message screen on tap
 * or a dialog on long press. initData reads the list from ChatListDBTools, deletes stale group
 * rows, and reads the list again before binding the adapter. Event bus messages registered in
 * onCreate keep it in sync afterwards: type 100 deletes one entry and type 101 reloads, and both
 * refill the same list object and notify the adapter. Each database use sits between openDatabase
 * and closeDatabase.
 */
package com.mivibex.view.specialGroupView;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.ConfObserver;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.adapter.ConversationAdapter;
import com.mivibex.dispatch.common.ChatListDialog;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpecialGroupConversationFragment extends SpecialGroupBaseFragment {
    /**
     * Rows shown in the list. The list is assigned in initData and afterwards only cleared and
     * refilled in place.
     */
    private ArrayList<GroupEntity> conversationList;
    private ListView conversationListView;
    private ConversationAdapter conversationAdapter;
    private MCUApplication mcu;

    public static SpecialGroupConversationFragment newInstance(){

        return new SpecialGroupConversationFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取全局变量
        mcu = (MCUApplication) getActivity().getApplicationContext();
        //注册事件总线
        EventBus.getDefault().register(this);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.special_group_conversation_view,null);
        conversationListView = (ListView) view.findViewById(R.id.special_group_conversation_view_listview);
        // initData must run first because it fills the list and sets the adapter that the click
        // handlers read by position.
        initData();
        initAction();
        return view;
    }


    private void initData() {
        ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
        chatListDBTools.openDatabase();
        conversationList = chatListDBTools.getAllChatList(mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName);
        // When the user belongs to at least one conference, a group conversation is kept only if
        // its ID matches one of them. Otherwise every conversation that is not a single chat is
        // deleted. Single chats are kept in both branches.
        if (ConfObserver.getBaseInfosWithinMe() != null&&ConfObserver.getBaseInfosWithinMe().size()>0) {
            // Deletes change only the database, so the in-memory list being iterated is not
            // modified during the loop.
            for (GroupEntity groupEntity : conversationList) {
                if (PrimaryActivity.isSingleChat(groupEntity.getID()) || confExist(groupEntity.getID()))
                    continue;
                chatListDBTools.delete(groupEntity.getID(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, groupEntity.getSourceUserName());
            }
        }else {
            for (GroupEntity groupEntity:conversationList){
                if (PrimaryActivity.isSingleChat(groupEntity.getID()))
                    continue;
                chatListDBTools.delete(groupEntity.getID(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, groupEntity.getSourceUserName());
            }
        }
        // Read again so the list reflects the deletions above.
        conversationList = chatListDBTools.getAllChatList(mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName);
        chatListDBTools.closeDatabase();
        conversationAdapter = new ConversationAdapter(getActivity(), conversationList);
        conversationListView.setAdapter(conversationAdapter);
    }

    private void initAction() {
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent();
                // Group conversations need loaded conference info. Without it the user sees a
                // notice and nothing opens.
                if (!PrimaryActivity.isSingleChat(conversationList.get(position).getID())) {
                    if (PrimaryActivity.getConfInfoForID(conversationList.get(position).getID()) == null) {
                        ToastUtils.showToast(getActivity(), getActivity().getString(R.string.Dispatch_getting_group_information));
                        return;
                    }
                    // Only group conversations carry the state extra.
                    mIntent.putExtra("state", "conversation");
                }
                mIntent.putExtra("titleName", conversationList.get(position).getName());
                mIntent.putExtra("confID", conversationList.get(position).getID());
                mIntent.putExtra("sourceUserName", conversationList.get(position).getSourceUserName());
                mIntent.setClass(getActivity(), NewMessageActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
            }
        });
        conversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                new ChatListDialog(getActivity(), conversationList.get(position), "chatList").show();
                return true;
            }
        });
    }

    /**
     * 接收通知类型
     *
     * @param event 通知内容
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        // Delivered on the main thread, so the list and adapter are changed on the UI thread.
        // Types other than 100 and 101 are ignored. Type 100 expects the GroupEntity to delete as
        // the first element of the object array.
        switch (event.getMessageType()) {
            case 100:
                deleteItem((GroupEntity) event.getObjectArray()[0]);
                break;
            case 101:
                updateList();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
    /**
     * Deletes the row matching the entity's ID, the current server address and user name, and the
     * source user name. It then reloads the whole list instead of removing one element.
     */
    private void deleteItem(GroupEntity info) {
        ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
        // 打开数据库
        chatListDBTools.openDatabase();
        // 删除聊天列表中选中数据
        chatListDBTools.delete(info.getID(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, info.getSourceUserName());
        conversationList.clear();
        conversationList.addAll(chatListDBTools.getAllChatList(mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName));
        // 关闭数据库
        chatListDBTools.closeDatabase();
        // 刷新列表数据
        conversationAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads every stored conversation for the current server and user without deleting any rows.
     */
    private void updateList() {
        ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
        chatListDBTools.openDatabase();
        conversationList.clear();
        conversationList.addAll(chatListDBTools.getAllChatList(mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName));
        chatListDBTools.closeDatabase();
        conversationAdapter.notifyDataSetChanged();
    }


    /**
     *
     * @param confID 被检测的id
     * @return
     */
    private boolean confExist(String confID) {
        //查看已经存在的集合是否存在该ID，存在返回true,否则返回false
        boolean isExist = false;
        // Linear scan that stops at the first conference whose ID equals confID. It is called only
        // from initData, after the list was checked to be non-null and non-empty.
        for (BVCU_Conf_BaseInfo obj : ConfObserver.getBaseInfosWithinMe()) {
            if (obj.szID.equals(confID)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
}
