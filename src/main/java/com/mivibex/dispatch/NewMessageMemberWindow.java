/*
 * Builds a conference member panel for the chat screen: a single-column RecyclerView of UserEntity
 * rows, a select-all box, and invite and remove buttons. updateList replaces the shown members and
 * reapplies the selection kept in selectList. It matches members by key, which is szUserName, or
 * szID when the name is empty. It then moves a speaker to the top and shows the admin controls
 * only when the local member's low power bit is set. Row check clicks from the adapter keep
 * selectList in step, and the buttons pass copies of the selection and list to one shared
 * background thread that invites or removes members one at a time.
 */
package com.mivibex.dispatch;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.adapter.VideoMeetingMemberAdapter;
import com.mivibex.dispatch.common.ChatListDialog;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserPermission;
import com.mivibex.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewMessageMemberWindow implements VideoMeetingMemberAdapter.OnItemClickListener {

    private final String TAG = "NewMessageMemberWindow";

    private Context context;

    private NewMessageActivity newMessageActivity;

    private View rootView;

    private CheckBox selectAll;

    private Button muteButton;

    private Button outButton;

    private Button inviteJoinButton;

    private RecyclerView recyclerView;

    private LinearLayout memberInviteLayout;

    private ArrayList<UserEntity> list;

    private VideoMeetingMemberAdapter adapter;

    private GridLayoutManager gridLayoutManager;

    /**
     * Static single-thread executor shared by every window instance, so invite and remove batches
     * run off the UI thread, one after another in submission order, never at the same time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Gson gson = new Gson();

    /**
     * Keys of checked members (szUserName, or szID when the name is empty); it outlives updateList
     * calls, so checks survive list refreshes.
     */
    private ArrayList<String> selectList;

    public ImageView closeWindowsImage;

    private MCUApplication mcu;

    /**
     * Set in updateList to the entry IMControl.isMe matches; if no entry matches it stays null and
     * the admin controls keep their previous visibility.
     */
    private UserEntity meEntity;

    public NewMessageMemberWindow(final Context context, final NewMessageActivity newMessageActivity){
        this.context = context;
        this.newMessageActivity = newMessageActivity;
        mcu = (MCUApplication)context.getApplicationContext();

        // Inflated without a parent; the owner reaches the view through getRootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.window_new_message_member, null);
        closeWindowsImage = (ImageView) rootView.findViewById(R.id.window_new_message_member_title_image);
        selectAll = (CheckBox) rootView.findViewById(R.id.window_new_message_member_select_all);
        inviteJoinButton = (Button)rootView.findViewById(R.id.window_new_message_member_invite_join);
        muteButton = (Button)rootView.findViewById(R.id.window_new_message_member_mute);
        outButton = (Button) rootView.findViewById(R.id.window_new_message_member_out);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.window_new_message_member_recyclerView);
        memberInviteLayout = (LinearLayout)rootView.findViewById(R.id.window_new_message_member_invite_layout);
        selectList = new ArrayList();
        list = new ArrayList<>();
        adapter = new VideoMeetingMemberAdapter(context, list, this, recyclerView);
        // A span count of 1 makes the grid a plain single-column list.
        gridLayoutManager = new GridLayoutManager(mcu, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10, 10));
        recyclerView.setAdapter(adapter);

        closeWindowsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only dismisses the popup the activity holds; the null check covers a
                // click before that field is assigned.
                if (newMessageActivity.newMessageMemberPopupWindow != null) {
                    newMessageActivity.newMessageMemberPopupWindow.dismiss();
                }
            }
        });
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.selectAll(isChecked);
            }
        });

        inviteJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the activity reports the conference as started, and an
                // empty selection also does nothing.
                if(!newMessageActivity.isConfStart()){
                    return;
                }

                if(selectList.size() > 0){
                    // Snapshots are taken on the UI thread so the worker walks a fixed copy even
                    // if updateList or check clicks change the fields while it runs.
                    final ArrayList<String> selectedIds = new ArrayList<>(selectList);
                    final ArrayList<UserEntity> members = new ArrayList<>(list);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (String id : selectedIds) {
                                Log.i(TAG, "selectList:"+id);
                                UserEntity user = null;
                                for (UserEntity userEntity:members) {
                                    // Same key rule as onCheckClick; for example, a member with an
                                    // empty szUserName and szID "42" has key "42". Keys with no
                                    // matching member are skipped just below.
                                    String userID = !TextUtils.isEmpty(userEntity.getpInfo().szUserName) ? userEntity.getpInfo().szUserName : userEntity.getpInfo().szID;
                                    if (id.equals(userID)){
                                        user = userEntity;
                                        break;
                                    }
                                }
                                if (user == null)
                                    continue;
                                // Only members that are not the local user, are not awaiting a
                                // response and have iStatus exactly 1 are invited.
                                if(!IMControl.isMe(id) && !user.isPendingResponse() && user.getpInfo().iStatus == 1){
                                    if (user.getpInfo().iStatus == 2 || user.getpInfo().iStatus == 3){
                                        Log.i(TAG,"在会议中无法邀请："+user.getpInfo().szUserName);
                                        continue;
                                    }
                                    newMessageActivity.inviteJoin(user.getpInfo());
                                    Log.d(TAG, "邀请 ："+user.getpInfo().szUserName);

                                    try {
                                        // The 200 ms pause spaces successive invites; it blocks
                                        // only the executor thread, but any queued remove batch
                                        // waits behind it.
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        outButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!newMessageActivity.isConfStart()){
                    return;
                }

                if(selectList.size() > 0){
                    final ArrayList<String> selectedIds = new ArrayList<>(selectList);
                    final ArrayList<UserEntity> members = new ArrayList<>(list);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (String id : selectedIds) {
                                // gson.toJson on a String just logs it in quoted form.
                                Log.i(TAG, "selectList:"+gson.toJson(id));
                                // The local user is skipped before any lookup, so it never gets
                                // the not-joined toast.
                                if(IMControl.isMe(id)){
                                    Log.i(TAG, "不能踢出自己："+id);
                                    continue;
                                }
                                UserEntity user = null;
                                for (UserEntity userEntity:members) {
                                    String userID = !TextUtils.isEmpty(userEntity.getpInfo().szUserName) ? userEntity.getpInfo().szUserName : userEntity.getpInfo().szID;
                                    if (id.equals(userID)){
                                        user = userEntity;
                                        break;
                                    }
                                }
                                // A key with no member, or a member whose iStatus is neither 2 nor
                                // 3, gets one NotJoinedMeeting toast each and is skipped. The
                                // toast is posted through chatMsgHandler because this loop runs on
                                // the worker thread.
                                if(user == null || (user.getpInfo().iStatus != 2 && user.getpInfo().iStatus != 3)){
                                    newMessageActivity.chatMsgHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mcu, mcu.getString(R.string.NotJoinedMeeting), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    if (user != null)
                                        Log.i(TAG, "不在会议中无法踢出："+user.getpInfo().szUserName);
                                    continue;
                                }
                                // The removal is refused only when the target has the low power
                                // bit set and UserPermission does not rank the local user ABOVE
                                // the target. Targets without that bit skip the permission
                                // comparison.
                                if((Utils.lowOrder(user.getpInfo().iPower) & 1) == 1
                                        && new UserPermission(UserObserver.getUserInfoTree()).compareUserPermission(mcu.getServerParam().szUserName, user.getpInfo().szUserName) != UserPermission.Permission.ABOVE) {
                                    Log.i(TAG,"无操作权限："+user.getpInfo().szUserName);
                                    newMessageActivity.chatMsgHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mcu, mcu.getString(R.string.Dispatch_have_no_right_to_limit_this_operation), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    continue;
                                }

                                // The result is only logged; a failed removal does not stop the
                                // loop over the remaining keys.
                                int result = IMControl.confParticipatorRemove(newMessageActivity.confID, user.getpInfo());

                                Log.d(TAG, "踢出 ："+user.getpInfo().szUserName+", result="+result);
                                try {
                                    // A 100 ms gap separates successive removal requests on the
                                    // shared executor thread.
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public View getRootView(){
        return rootView;
    }

    /**
     * 点击监听
     * @param position item点击位置
     */
    @Override
    public void onCheckClick(int position) {
        // Position comes from the adapter; an index at or past list.size() is ignored.
        Log.i(TAG, "onCheckClick="+position);
        if (position < list.size()){
            UserEntity userEntity = list.get(position);
            Log.i(TAG, "onCheckClick="+gson.toJson(userEntity));
            // Reads the flag the adapter has already toggled: when selected, the key is added,
            // otherwise one occurrence of it is removed.
            if(userEntity.isSelectVideoMeeting()){
                selectList.add(!TextUtils.isEmpty(userEntity.getpInfo().szUserName) ? userEntity.getpInfo().szUserName : userEntity.getpInfo().szID);
            }else{
                selectList.remove(!TextUtils.isEmpty(userEntity.getpInfo().szUserName) ? userEntity.getpInfo().szUserName : userEntity.getpInfo().szID);
            }
        }
    }

    @Override
    public void onSetClick(int position) {
        Log.i(TAG, "onSetClick="+position);

        if (position < list.size()){
            UserEntity userEntity = list.get(position);
            Log.i(TAG, "onSetClick="+gson.toJson(userEntity));

            // No dialog opens while the special group item is visible or while the member is
            // awaiting a response.
            if(mcu.getMcuShareDate().isSpecialGroupItemVisible()) {
                return;
            }

            if(userEntity.isPendingResponse()) {
                return;
            }

            // Member info is requested first, then a ChatListDialog is opened for this member with
            // the "confStartUserList" source tag.
            newMessageActivity.queryUserInfo(userEntity);
            ChatListDialog chatListDialog = new ChatListDialog(newMessageActivity, userEntity, "confStartUserList");
            chatListDialog.show();
        }
    }

    public void updateList(ArrayList<UserEntity> userEntities){
        Log.i(TAG, "updateList:"+userEntities.size());

        // The adapter holds this same list instance, so it is refilled in place rather than
        // reassigned.
        list.clear();
        list.addAll(userEntities);

        // Reset so a refresh without the local user does not keep a stale entry.
        meEntity = null;
        int speakerIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            UserEntity userEntity = list.get(i);
            if(IMControl.isMe(userEntity.getpInfo())){
                meEntity = userEntity;
            }
            // Reapplies earlier checks. Any entity whose key is in selectList is marked selected.
            // Nothing is unmarked here, so other entities keep the flag they arrived with.
            for(String id:selectList){
                if(TextUtils.isEmpty(userEntity.getpInfo().szUserName)) {
                    if(userEntity.getpInfo().szID.equals(id))
                        userEntity.setSelectVideoMeeting(true);
                } else {
                    if(userEntity.getpInfo().szUserName.equals(id))
                        userEntity.setSelectVideoMeeting(true);
                }
            }

            // Member info is requested for every member on each update.
            newMessageActivity.queryUserInfo(userEntity);

            // If several members are speakers, the last index wins and only that one is moved.
            if(userEntity.isSpeaker())
                speakerIndex = i;
        }

        // Example: [A, B, C, S] with S as speaker at index 3 becomes [S, A, B, C]; the others keep
        // their order.
        if(speakerIndex != -1) {
            UserEntity userEntity = list.get(speakerIndex);
            list.remove(userEntity);
            list.add(0, userEntity);
        }

        if(meEntity != null){
            // The low bit of Utils.lowOrder(iPower) decides whether the invite/remove bar and
            // select-all are shown and whether the adapter runs in admin mode.
            if((Utils.lowOrder(meEntity.getpInfo().iPower) & 1) == 1){
                memberInviteLayout.setVisibility(View.VISIBLE);
                selectAll.setVisibility(View.VISIBLE);
                adapter.setAdmin(true);
            } else {
                memberInviteLayout.setVisibility(View.GONE);
                selectAll.setVisibility(View.GONE);
                adapter.setAdmin(false);
            }
        }

        // One full refresh after the refill, reselection and reordering, so the adapter never
        // shows a half-updated list.
        adapter.notifyDataSetChanged();
    }
}
