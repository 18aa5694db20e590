/*
 * Shows the stored chat list for the current server and user in a pull-to-refresh RecyclerView. A
 * tap opens a conversation and a long press opens a chat-list dialog. updateGroup reads the
 * matching entries from the shared chat-list database, sorts them and passes them to the adapter.
 * The two deleteAndUpdateGroup overloads each remove one entry and then call updateGroup so the
 * list is redrawn. mcu is assigned in onCreateView, and the public methods return early while it
 * is still null.
 */
package com.mivibex.dispatch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.adapter.ConversationRecyclerViewAdapter;
import com.mivibex.dispatch.common.ChatListDialog;
import com.mivibex.dispatch.entity.GroupEntity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.ChatListDBTools;

import java.util.ArrayList;
import java.util.Collections;

public class DispatchConversationFragment extends Fragment implements ConversationRecyclerViewAdapter.OnEventListener {

    private final static String TAG = "DispatchConversation";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ConversationRecyclerViewAdapter adapter;
    private MCUApplication mcu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application object holds the server parameters whose address and user name select
        // which database rows belong to this list.
        mcu = (MCUApplication)requireContext().getApplicationContext();
        View view = inflater.inflate(R.layout.dispatch_conversation_view, container, false);
        initView(view);
        initData();
        initAction();
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.bw_main_button_bg));
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, a row that updates in place on refresh is redrawn without a
        // crossfade.
        if (null != animator) {
            animator.setSupportsChangeAnimations(false);
        }
    }

    private void initData() {
        adapter = new ConversationRecyclerViewAdapter(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The spinner is shown before the first load, and updateGroup always clears it, even when
        // no server parameters exist yet.
        refreshLayout.setRefreshing(true);
        updateGroup();
    }

    private void initAction() {
        adapter.setOnEventListener(this);
        // Pulling down reloads the entire list from the database.
        refreshLayout.setOnRefreshListener(this::updateGroup);
    }

    @Override
    public void onItemClick(int position, GroupEntity groupEntity) {
        // A group conversation whose conference info has not arrived yet cannot be opened, so only
        // a toast is shown; single chats skip this check.
        if(!PrimaryActivity.isSingleChat(groupEntity.getID()) && PrimaryActivity.getConfInfoForID(groupEntity.getID()) == null){
            ToastUtils.showToast(mcu, getString(R.string.Dispatch_getting_group_information));
            return;
        }
        Intent intent = new Intent();
        // NewMessageActivity receives the title, the conference ID, the state "conversation" and
        // the entry's source user name.
        intent.putExtra("titleName", groupEntity.getName());
        intent.putExtra("confID", groupEntity.getID());
        intent.putExtra("state", "conversation");
        intent.putExtra("sourceUserName", groupEntity.getSourceUserName());
        intent.setClass(mcu, NewMessageActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, GroupEntity groupEntity) {
        ChatListDialog dialog = new ChatListDialog(requireContext(), groupEntity, "chatList");
        dialog.show();
    }

    /**
     * 获取组列表
     */
    public void updateGroup() {
        // Before onCreateView both mcu and the views are unset, so nothing is loaded and the
        // spinner is left as it is.
        if (mcu == null) return;
        // Without server parameters the adapter keeps its current data, but the refresh spinner
        // still stops below.
        if (mcu.getServerParam() != null) {
            ChatListDBTools chatListDBTools = ChatListDBTools.getInstance();
            chatListDBTools.openDatabase();
            // Rows are filtered by server address and login name, so each account on each server
            // sees only its own conversations.
            ArrayList<GroupEntity> groupEntities = chatListDBTools.getAllChatList(mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName);
            chatListDBTools.closeDatabase();
            // The order comes from GroupEntity's own compareTo.
            Collections.sort(groupEntities);
            adapter.updateData(groupEntities);
        }

        refreshLayout.setRefreshing(false);
    }

    public void deleteAndUpdateGroup(GroupEntity entity) {
        if (mcu == null) return;
        ChatListDBTools dbTools = ChatListDBTools.getInstance();
        dbTools.openDatabase();
        // This overload passes the entry's source user name along with its ID, while the ID-only
        // overload below passes null.
        dbTools.delete(entity.getID(), mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, entity.getSourceUserName());
        dbTools.closeDatabase();
        updateGroup();
    }

    public void deleteAndUpdateGroup(String deleteConfID) {
        if (mcu == null) return;
        Log.i(TAG, "deleteConfID:" + deleteConfID);
        ChatListDBTools dbTools = ChatListDBTools.getInstance();
        dbTools.openDatabase();
        dbTools.delete(deleteConfID, mcu.getServerParam().szServerAddr, mcu.getServerParam().szUserName, null);
        dbTools.closeDatabase();
        updateGroup();
    }
}
