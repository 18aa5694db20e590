/*
 * Backs a RecyclerView of conference participants with two lists. `list` holds every participant
 * in order. `filterList` holds its own copies of the same participants, minus the current speaker
 * while a speaker is set, and only `filterList` is displayed. Callers address rows by `list`
 * index; the update methods map that index to the matching `filterList` row and notify with a
 * string payload, so binding redraws only the audio icon, video area, surface size or item size.
 * Inserts and removals record the first fully visible row and its top offset and restore both
 * afterwards, so the visible rows do not jump. An `OnItemClickListener` receives attach, detach
 * and play-button events by adapter position.
 */
package com.mivibex.dispatch.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The RecyclerView passed in must use a `LinearLayoutManager` or a subclass of it, because each
 * insert and remove casts its layout manager in order to restore the scroll position.
 */
public class GroupStartInfoUserRecyclerAdapter extends RecyclerView.Adapter<GroupStartInfoUserRecyclerAdapter.ViewHolder> {
    private final String TAG = "GroupStartAdapter";
    /**
     * `list` is the caller's list, stored by reference and changed in place. `filterList` is
     * created here and is the only source for item count, item IDs and binding. Outside speaker
     * mode both hold the same participants in the same order. In speaker mode `filterList` lacks
     * the speaker's entry, so every index after the speaker is one lower there.
     */
    private ArrayList<UserEntity> list,filterList;
    private LayoutInflater mInflater;

    /**
     * Set by `setUserItemSize`. While either value is 0, `setItemSize` leaves the layout's own
     * sizes unchanged.
     */
    private int userWidth = 0, userHeight = 0;  //每个item的尺寸

    /**
     * May be null; every callback site checks it before calling.
     */
    private OnItemClickListener mListener;

    private Context context;
    /**
     * Used only to turn entities into JSON for log lines.
     */
    private Gson gson = new Gson();
    /**
     * Kept only to reach its layout manager when capturing and restoring the scroll position.
     */
    private RecyclerView recyclerView;
    /**
     * An empty value means no speaker mode. Otherwise it holds the speaker's identifier, which is
     * compared with an entry's `szUserName`, or with its `szID` when that entry has no user name.
     */
    private String speakerUserName = "";

    /**
     * Returns the live list rather than a copy, so changes made through it reach the adapter
     * without any notify call.
     */
    public ArrayList<UserEntity> getFilterList(){
        return filterList;
    }

    public GroupStartInfoUserRecyclerAdapter(ArrayList<UserEntity> list,
                                             Context context, RecyclerView recyclerView) {
        // With stable IDs on, RecyclerView keys each row by `getItemId`, that is by the
        // participant's `iApplierID`.
        setHasStableIds(true);
        this.list = list;
        // Starts empty, so no rows show until `updateList` or `addItem` fills it, even if the list
        // passed in already has entries.
        filterList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        View view = mInflater.inflate(R.layout.item_group_info_user_conf_start, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.i(TAG,"onBindViewHolder:" + position);
        // An empty payload list selects the full bind in the three-argument overload.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        Log.i(TAG,"onBindViewHolder:" + position + ",surface:" + holder.getVideoSurface());
        // An empty payload list means a full rebind. A non-empty one holds the string tags passed
        // to `notifyItemChanged`, and RecyclerView may merge several of them for one row, hence
        // the loop below.
        if (payloads.isEmpty()) {
            Log.i(TAG,"payloads.isEmpty");
            Utils.changeViewSize(holder.view,userWidth,userHeight);
            BVCU_Conf_Participator_Info pInfo = filterList.get(position).getpInfo();
            // Returns before any field is read when the entry has no participant info, leaving the
            // views as they were last bound.
            if (pInfo == null) {
                return;
            }
            // The displayed name is `szMemberName` when it is non-empty, otherwise `szUserName`.
            String text = pInfo.szUserName;
            if(!TextUtils.isEmpty(pInfo.szMemberName)){
                text = pInfo.szMemberName;
            }
            holder.userNameTV.setText(text);

            // Only an `iStatus` of exactly 3 shows the audio icon; every other value shows the
            // closed-mic icon.
            if (filterList.get(position).getpInfo().iStatus == 3){
                holder.micImageView.setImageDrawable(context.getDrawable(R.drawable.video_preview_audio));
            }else{
                holder.micImageView.setImageDrawable(context.getDrawable(R.drawable.meeting_mic_close));
            }

            if (TextUtils.isEmpty(filterList.get(position).getpInfo().szVideoID)) {
                holder.cameraImageView.setImageDrawable(context.getDrawable(R.drawable.meeting_video_close));
            }else{
                holder.cameraImageView.setImageDrawable(context.getDrawable(R.drawable.video_preview_video));
            }

            // There are three video states. With no `szVideoID`, the initial-letter head is shown
            // over `videoView` and the play button is hidden. With a video ID and `showVideo`
            // false, the head is hidden, `videoView` stays and the play button shows its play
            // icon. With `showVideo` true, `videoView` and the button are both hidden and the
            // button holds the pause icon, which a tap on the row can reveal.
            if (TextUtils.isEmpty(filterList.get(position).getpInfo().szVideoID)) {
                holder.headText.setText(getText_S(text));
                holder.headLayout.setVisibility(View.VISIBLE);
                holder.videoView.setVisibility(View.VISIBLE);
                holder.videoPlayerImageView.setVisibility(View.GONE);
            }
            else{
                holder.headLayout.setVisibility(View.GONE);
                if(!filterList.get(position).isShowVideo()){
                    holder.videoView.setVisibility(View.VISIBLE);
                    holder.videoPlayerImageView.setVisibility(View.VISIBLE);
                    holder.videoPlayerImageView.setImageDrawable(context.getDrawable(R.drawable.video_play_play));
                }
                else{
                    holder.videoView.setVisibility(View.GONE);
                    holder.videoPlayerImageView.setVisibility(View.GONE);
                    holder.videoPlayerImageView.setImageDrawable(context.getDrawable(R.drawable.video_play_pause));
                }
            }
            // Runs after the content is set, so the size rules in `setItemSize` apply to every
            // fully bound row.
            holder.setItemSize();

        } else {
            for (Object obj : payloads) {
                if ("UPDATE_ITEM_SIZE".equals(obj)){
                    Log.i(TAG,"UPDATE_ITEM_SIZE");
                    holder.setItemSize();
                }
                else if ("UPDATE_SURFACE_SIZE".equals(obj)){
                    Log.i(TAG,"UPDATE_SURFACE_SIZE");
                    // Uses the surface size stored on the `filterList` entry by
                    // `updateItemSurfaceSize`.
                    holder.setSurfaceSize(filterList.get(position));
                }
                else if ("UPDATE_VIDEO_VIEW".equals(obj)){
                    Log.i(TAG,"UPDATE_VIDEO_VIEW");
                    // Repeats the full bind's video-area logic and camera icon, so both paths must
                    // be changed together to keep partial and full binds identical.
                    if (TextUtils.isEmpty(filterList.get(position).getpInfo().szVideoID)) {
                        BVCU_Conf_Participator_Info pInfo = filterList.get(position).getpInfo();
                        String text = pInfo.szUserName;
                        if(!TextUtils.isEmpty(pInfo.szMemberName)){
                            text = pInfo.szMemberName;
                        }
                        holder.headText.setText(getText_S(text));
                        holder.headLayout.setVisibility(View.VISIBLE);
                        holder.videoView.setVisibility(View.VISIBLE);
                        holder.videoPlayerImageView.setVisibility(View.GONE);
                    }
                    else{
                        holder.headLayout.setVisibility(View.GONE);
                        if(!filterList.get(position).isShowVideo()){
                            holder.videoView.setVisibility(View.VISIBLE);
                            holder.videoPlayerImageView.setVisibility(View.VISIBLE);
                            holder.videoPlayerImageView.setImageDrawable(context.getDrawable(R.drawable.video_play_play));
                        }
                        else{
                            holder.videoView.setVisibility(View.GONE);
                            holder.videoPlayerImageView.setVisibility(View.GONE);
                            holder.videoPlayerImageView.setImageDrawable(context.getDrawable(R.drawable.video_play_pause));
                        }
                    }

                    if (TextUtils.isEmpty(filterList.get(position).getpInfo().szVideoID)) {
                        holder.cameraImageView.setImageDrawable(context.getDrawable(R.drawable.meeting_video_close));
                    }else{
                        holder.cameraImageView.setImageDrawable(context.getDrawable(R.drawable.video_preview_video));
                    }
                }
                else if ("UPDATE_AUDIO_VIEW".equals(obj)){
                    Log.i(TAG,"UPDATE_AUDIO_VIEW");
                    // Same `iStatus` rule as the full bind; this payload touches only the mic
                    // icon.
                    if (filterList.get(position).getpInfo().iStatus == 3){
                        holder.micImageView.setImageDrawable(context.getDrawable(R.drawable.video_preview_audio));
                    }else{
                        holder.micImageView.setImageDrawable(context.getDrawable(R.drawable.meeting_mic_close));
                    }
                }
                else {
                    // Any other payload object falls through to here and refreshes the name and
                    // mic icon; an entry without participant info is skipped.
                    BVCU_Conf_Participator_Info pInfo = filterList.get(position).getpInfo();
                    Log.i(TAG,"UPDATE_ITEM_INFO:" + gson.toJson(filterList.get(position)));
                    if (pInfo == null) {
                        continue;
                    }
                    String text = pInfo.szUserName;
                    if(!TextUtils.isEmpty(pInfo.szMemberName)){
                        text = pInfo.szMemberName;
                    }
                    holder.userNameTV.setText(text);

                    if (pInfo.iStatus == 3){
                        holder.micImageView.setImageDrawable(context.getDrawable(R.drawable.video_preview_audio));
                    }else{
                        holder.micImageView.setImageDrawable(context.getDrawable(R.drawable.meeting_mic_close));
                    }
                }
            }
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Used as the stable ID, so each displayed entry needs non-null participant info and an
        // `iApplierID` no other row shares.
        return filterList.get(position).getpInfo().iApplierID;
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (mListener != null) {
            // A holder whose row is being removed has no adapter position; the listener is not
            // called for it.
            int position = holder.getAdapterPosition();
            Log.i(TAG,"onViewAttachedToWindow=" + position + ", surface=" + holder.videoSurface);
            if (position != RecyclerView.NO_POSITION) {
                mListener.onViewAttachedToWindow(position, holder);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (mListener != null) {
            int position = holder.getAdapterPosition();
            Log.i(TAG,"onViewDetachedFromWindow=" + position + ", surface=" + holder.videoSurface);
            if (position != RecyclerView.NO_POSITION) {
                mListener.onViewDetachedFromWindow(position, holder);
            }
        }
    }

    /**
     * Does not notify. The new size applies on the next full bind or on an `UPDATE_ITEM_SIZE`
     * payload.
     */
    public void setUserItemSize(int width, int height) {
        userWidth = width;
        userHeight = height;
    }

    public void updateList(ArrayList<UserEntity> entities) {
        // Appends and does not replace. Each incoming entity gets two separate copies, one per
        // list, so later in-place edits to one list's entry do not leak into the other.
        for (UserEntity userEntity : entities) {
            UserEntity newUserEntity = copyUserEntity(userEntity);
            this.list.add(newUserEntity);
            UserEntity newUserEntity2 = copyUserEntity(userEntity);
            this.filterList.add(newUserEntity2);
        }
        notifyDataSetChanged();
    }

    /**
     * Only two transitions act. Going from no speaker to a non-empty name enters speaker mode;
     * going from a speaker to an empty name leaves it. Switching directly from one speaker to
     * another, or passing the same state again, does nothing. For example, with `list` [A,S,B] and
     * speaker S, entering leaves `filterList` [A,B], and leaving puts S back at index 1.
     */
    public void updateItemSpeaker(int position, String speakerName){
        Log.i(TAG,"updateItemSpeaker:"+position + ", speakerName=" + speakerName);
        if (TextUtils.isEmpty(speakerUserName) && !TextUtils.isEmpty(speakerName)) {
            Log.i(TAG,"进入主讲人模式");
            speakerUserName = speakerName;
            int removePos = -1;
            for (int i = 0; i < filterList.size(); i++) {
                UserEntity userEntity = filterList.get(i);
                // Identity rule used throughout the class: match on `szUserName` when the entry
                // has one, otherwise on `szID`.
                if ((!TextUtils.isEmpty(userEntity.getpInfo().szUserName) && userEntity.getpInfo().szUserName.equals(speakerUserName))
                        || (TextUtils.isEmpty(userEntity.getpInfo().szUserName) && userEntity.getpInfo().szID.equals(speakerUserName))) {
                    removePos = i;
                    break;
                }
            }
            // If no row matches, `speakerUserName` stays set anyway, so later calls still run in
            // speaker mode.
            if (removePos != -1) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Records the first fully visible row and its top edge before the change; if no
                // view is found for it, the offset stays 0.
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                View firstItemView = layoutManager.findViewByPosition(first);
                int top = 0;
                if (firstItemView != null) {
                    top = firstItemView.getTop();
                }

                // The row is removed from the data before `notifyItemRemoved`, so RecyclerView
                // sees the new count when it processes the removal.
                filterList.remove(removePos);
                notifyItemRemoved(removePos);

                // Restores the recorded row and offset so the surrounding rows keep their place on
                // screen.
                layoutManager.scrollToPositionWithOffset(first, top);
            }
        }
        else if (!TextUtils.isEmpty(speakerUserName) && TextUtils.isEmpty(speakerName)) {
            Log.i(TAG,"退出主讲人模式");
            int insertPos = -1;
            UserEntity entity = null;
            // The speaker is searched for in `list`. Its index there equals the insertion index in
            // `filterList`, because `filterList` is `list` without the speaker.
            for (int i = 0; i < list.size(); i++) {
                UserEntity userEntity = list.get(i);
                if ((!TextUtils.isEmpty(userEntity.getpInfo().szUserName) && userEntity.getpInfo().szUserName.equals(speakerUserName))
                        || (TextUtils.isEmpty(userEntity.getpInfo().szUserName) && userEntity.getpInfo().szID.equals(speakerUserName))) {
                    insertPos = i;
                    entity = copyUserEntity(list.get(i));
                    // `copyUserEntity` does not carry the show-video flag, so it is taken from the
                    // `list` entry here; the surface size is not carried over either.
                    entity.setShowVideo(list.get(i).isShowVideo());
                    break;
                }
            }
            // Cleared whether or not the speaker was found, which always ends speaker mode.
            speakerUserName = "";
            if (insertPos != -1) {
                filterList.add(insertPos, entity);
                Log.i(TAG,"inserted entity:" + gson.toJson(entity));
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                View firstItemView = layoutManager.findViewByPosition(first);
                int top = 0;
                if (firstItemView != null) {
                    top = firstItemView.getTop();
                }

                notifyItemInserted(insertPos);
                // The extra payload sends the new row through the partial video bind after its
                // insertion.
                notifyItemChanged(insertPos,"UPDATE_VIDEO_VIEW");

                layoutManager.scrollToPositionWithOffset(first, top);
            }
        }
    }

    //保持界面稳定更新item
    public boolean updateEntity(UserEntity entity) {
        // Looks up `entity` in `list` with the name-or-ID rule and copies its fields into the
        // existing object in place, so anything holding that object sees the new values. It then
        // hands the updated entry to `updateFilterEntity`. Returns false when nothing matches, and
        // in that case no row is notified. Both entities need non-null participant info and online
        // info.
        boolean updated = false;
        for (int i = 0; i < list.size(); i++) {
            UserEntity userEntity = list.get(i);
            if ((!TextUtils.isEmpty(userEntity.getpInfo().szUserName) && userEntity.getpInfo().szUserName.equals(entity.getpInfo().szUserName))
                    || (TextUtils.isEmpty(userEntity.getpInfo().szUserName) && userEntity.getpInfo().szID.equals(entity.getpInfo().szID))){
                Log.i(TAG,"save, update entity:" + gson.toJson(userEntity));
                Log.i(TAG,"new entity:" + gson.toJson(entity));
                updated = true;

                // Only the first match is updated, because of the break below.
                userEntity.setID(entity.getID());
                userEntity.setName(entity.getName());
                userEntity.setDisplayName(entity.getDisplayName());
                userEntity.setLevel(entity.getLevel());
                userEntity.setSelect(entity.isSelect());
                userEntity.setAdmin(entity.isAdmin());
                userEntity.setTalkState(entity.getTalkState());
                userEntity.setNode(entity.isNode());
                userEntity.setPendingResponse(entity.isPendingResponse());

                userEntity.getpInfo().szID = entity.getpInfo().szID;            //与会用户ID
                userEntity.getpInfo().szUserName = entity.getpInfo().szUserName;        //与会用户登录名
                userEntity.getpInfo().szAddr = entity.getpInfo().szAddr;           //与会用户地址
                userEntity.getpInfo().szMemberName = entity.getpInfo().szMemberName;       //与会用户会议名
                userEntity.getpInfo().szAliasName = entity.getpInfo().szAliasName;        //与会用户别名
                userEntity.getpInfo().iApplierID = entity.getpInfo().iApplierID;        //与会用户标识
                userEntity.getpInfo().iPID = entity.getpInfo().iPID;
                userEntity.getpInfo().iAllowedMediaDir = entity.getpInfo().iAllowedMediaDir;   //允许的媒体方向
                userEntity.getpInfo().iStatus = entity.getpInfo().iStatus;           //当前状态
                userEntity.getpInfo().iPower = entity.getpInfo().iPower;            //当前功放状态
                userEntity.getpInfo().iVolume = entity.getpInfo().iVolume;            //当前麦克风音量
                userEntity.getpInfo().iTag = entity.getpInfo().iTag;                //与会用户标签
                userEntity.getpInfo().iVideoChannel = entity.getpInfo().iVideoChannel;        //与会用户的视频通道
                userEntity.getpInfo().szVideoID = entity.getpInfo().szVideoID;         //与会用户视频标识

                userEntity.getUserOnline().sUserId = entity.getUserOnline().sUserId;           //用户ID
                userEntity.getUserOnline().szDevID = entity.getUserOnline().szDevID;          //设备ID
                userEntity.getUserOnline().szAddr = entity.getUserOnline().szAddr;
                userEntity.getUserOnline().iStatus = entity.getUserOnline().iStatus;           //用户状态
                userEntity.getUserOnline().iApplierID = entity.getUserOnline().iApplierID;      //用户标识
                userEntity.getUserOnline().iTargetIndex = entity.getUserOnline().iTargetIndex;    //与会index
                // The login time is copied only when the source has one; otherwise the old value
                // is kept. A missing target object is created first.
                if(entity.getUserOnline().stLoginTime != null){
                    if(userEntity.getUserOnline().stLoginTime == null){
                        userEntity.getUserOnline().stLoginTime = new BVCU_WallTime();
                    }
                    userEntity.getUserOnline().stLoginTime.iYear = entity.getUserOnline().stLoginTime.iYear;      //年
                    userEntity.getUserOnline().stLoginTime.iMonth = entity.getUserOnline().stLoginTime.iMonth;     //月
                    userEntity.getUserOnline().stLoginTime.iDay = entity.getUserOnline().stLoginTime.iDay;       //日
                    userEntity.getUserOnline().stLoginTime.iHour = entity.getUserOnline().stLoginTime.iHour;      //时
                    userEntity.getUserOnline().stLoginTime.iMinute = entity.getUserOnline().stLoginTime.iMinute;    //分
                    userEntity.getUserOnline().stLoginTime.iSecond = entity.getUserOnline().stLoginTime.iSecond;    //秒
                }

                // Passes the freshly updated `list` entry, so `updateFilterEntity` compares the
                // displayed copy against the new values.
                updateFilterEntity(userEntity);

                break;
            }
        }

        return updated;
    }

    /**
     * 保持界面稳定更新item
     */
    private void updateFilterEntity(UserEntity entity) {
        // Finds the displayed copy with the name-or-ID rule and picks payloads by comparing old
        // values with new ones. Only after that does it overwrite its fields, so the comparisons
        // must stay before the copy. No row matches while that participant is the hidden speaker.
        for (int i = 0; i < filterList.size(); i++) {
            UserEntity userEntity = filterList.get(i);
            if ((!TextUtils.isEmpty(userEntity.getpInfo().szUserName) && userEntity.getpInfo().szUserName.equals(entity.getpInfo().szUserName))
                    || (TextUtils.isEmpty(userEntity.getpInfo().szUserName) && userEntity.getpInfo().szID.equals(entity.getpInfo().szID))){
                Log.i(TAG,"save, update entity:" + gson.toJson(userEntity));
                Log.i(TAG,"new entity:" + gson.toJson(entity));
                // A change of `iStatus` redraws only the mic icon.
                if (entity.getpInfo().iStatus != userEntity.getpInfo().iStatus) {
                    filterList.get(i).getpInfo().iStatus = entity.getpInfo().iStatus;
                    notifyItemChanged(i, "UPDATE_AUDIO_VIEW");
                }
                // A video ID that appears or disappears sets the open-camera flag and redraws the
                // video area; a change from one non-empty ID to another sends nothing here.
                if(TextUtils.isEmpty(userEntity.getpInfo().szVideoID)
                        && !TextUtils.isEmpty(entity.getpInfo().szVideoID)) {
                    filterList.get(i).setOpenCamera(true);
                    notifyItemChanged(i, "UPDATE_VIDEO_VIEW");
                } else if(!TextUtils.isEmpty(userEntity.getpInfo().szVideoID)
                    && TextUtils.isEmpty(entity.getpInfo().szVideoID)){
                    filterList.get(i).setOpenCamera(false);
                    notifyItemChanged(i, "UPDATE_VIDEO_VIEW");
                }

                Log.i(TAG,"updateItemVideo:" + userEntity.isShowVideo());
                // Only a row already showing video is touched. If the new info still has a video
                // ID it stays on (the row is still redrawn); if the ID is gone, showing is
                // switched off.
                if (userEntity.isShowVideo() && !TextUtils.isEmpty(entity.getpInfo().szVideoID)) {
                    filterList.get(i).setShowVideo(true);
                    notifyItemChanged(i,"UPDATE_VIDEO_VIEW");
                } else if (userEntity.isShowVideo() && TextUtils.isEmpty(entity.getpInfo().szVideoID)) {
                    filterList.get(i).setShowVideo(false);
                    notifyItemChanged(i,"UPDATE_VIDEO_VIEW");
                }

                // The remaining fields are copied without a payload, so a name change alone shows
                // up only on the row's next full bind.
                userEntity.setID(entity.getID());
                userEntity.setName(entity.getName());
                userEntity.setDisplayName(entity.getDisplayName());
                userEntity.setLevel(entity.getLevel());
                userEntity.setSelect(entity.isSelect());
                userEntity.setAdmin(entity.isAdmin());
                userEntity.setTalkState(entity.getTalkState());
                userEntity.setNode(entity.isNode());
                userEntity.setPendingResponse(entity.isPendingResponse());

                userEntity.getpInfo().szID = entity.getpInfo().szID;            //与会用户ID
                userEntity.getpInfo().szUserName = entity.getpInfo().szUserName;        //与会用户登录名
                userEntity.getpInfo().szAddr = entity.getpInfo().szAddr;           //与会用户地址
                userEntity.getpInfo().szMemberName = entity.getpInfo().szMemberName;       //与会用户会议名
                userEntity.getpInfo().szAliasName = entity.getpInfo().szAliasName;        //与会用户别名
                userEntity.getpInfo().iApplierID = entity.getpInfo().iApplierID;        //与会用户标识
                userEntity.getpInfo().iPID = entity.getpInfo().iPID;
                userEntity.getpInfo().iAllowedMediaDir = entity.getpInfo().iAllowedMediaDir;   //允许的媒体方向
                userEntity.getpInfo().iStatus = entity.getpInfo().iStatus;           //当前状态
                userEntity.getpInfo().iPower = entity.getpInfo().iPower;            //当前功放状态
                userEntity.getpInfo().iVolume = entity.getpInfo().iVolume;            //当前麦克风音量
                userEntity.getpInfo().iTag = entity.getpInfo().iTag;                //与会用户标签
                userEntity.getpInfo().iVideoChannel = entity.getpInfo().iVideoChannel;        //与会用户的视频通道
                userEntity.getpInfo().szVideoID = entity.getpInfo().szVideoID;         //与会用户视频标识

                userEntity.getUserOnline().sUserId = entity.getUserOnline().sUserId;           //用户ID
                userEntity.getUserOnline().szDevID = entity.getUserOnline().szDevID;          //设备ID
                userEntity.getUserOnline().szAddr = entity.getUserOnline().szAddr;
                userEntity.getUserOnline().iStatus = entity.getUserOnline().iStatus;           //用户状态
                userEntity.getUserOnline().iApplierID = entity.getUserOnline().iApplierID;      //用户标识
                userEntity.getUserOnline().iTargetIndex = entity.getUserOnline().iTargetIndex;    //与会index
                if(entity.getUserOnline().stLoginTime != null){
                    if(userEntity.getUserOnline().stLoginTime == null){
                        userEntity.getUserOnline().stLoginTime = new BVCU_WallTime();
                    }
                    userEntity.getUserOnline().stLoginTime.iYear = entity.getUserOnline().stLoginTime.iYear;      //年
                    userEntity.getUserOnline().stLoginTime.iMonth = entity.getUserOnline().stLoginTime.iMonth;     //月
                    userEntity.getUserOnline().stLoginTime.iDay = entity.getUserOnline().stLoginTime.iDay;       //日
                    userEntity.getUserOnline().stLoginTime.iHour = entity.getUserOnline().stLoginTime.iHour;      //时
                    userEntity.getUserOnline().stLoginTime.iMinute = entity.getUserOnline().stLoginTime.iMinute;    //分
                    userEntity.getUserOnline().stLoginTime.iSecond = entity.getUserOnline().stLoginTime.iSecond;    //秒
                }
                break;
            }
        }
    }

    /**
     * `position` indexes `list`. The flag is stored on the `list` entry and on the matching
     * `filterList` entry, and then only that row's video area is redrawn.
     */
    public void updateItemVideoStatus(int position, boolean isShowVideo){
        Log.i(TAG,"updateItemVideoStatus,isShowVideo:" + isShowVideo +","+position);
        UserEntity entityTemp = list.get(position);
        entityTemp.setShowVideo(isShowVideo);
        Log.i(TAG,"updateItemVideoStatus,pInfo:" + gson.toJson(entityTemp));
        int realPos = -1;
        // In speaker mode, indexes after the speaker differ between the lists, so the row is
        // located by content. For example, with `list` [A,S,B] and `filterList` [A,B], position 2
        // (B) maps to row 1.
        if (!TextUtils.isEmpty(speakerUserName)) {
            for (int i = 0; i < filterList.size(); i++) {
                UserEntity userEntity = filterList.get(i);
                // This lookup requires both `szUserName` and `szID` to be equal, which is stricter
                // than the name-or-ID rule used elsewhere.
                if (userEntity.getpInfo().szUserName.equals(entityTemp.getpInfo().szUserName) &&
                        userEntity.getpInfo().szID.equals(entityTemp.getpInfo().szID)) {
                    realPos = i;
                    break;
                }
            }
        } else {
            realPos = position;
        }
        if (realPos == -1) {
            // No match happens for the speaker itself; its `list` entry has already been updated
            // and no row is notified.
            return;
        }
        filterList.get(realPos).setShowVideo(isShowVideo);
        notifyItemChanged(realPos,"UPDATE_VIDEO_VIEW");
    }

    /**
     * Same `list`-to-`filterList` mapping as `updateItemVideoStatus`. The size is stored on both
     * entries, and the `UPDATE_SURFACE_SIZE` payload applies it to the holder's surface.
     */
    public void updateItemSurfaceSize(int position, int surfaceViewWidth, int surfaceViewHeight){
        Log.i(TAG,"position=" + position + ", surfaceSize=" + surfaceViewWidth + "*" + surfaceViewHeight);
        UserEntity entityTemp = list.get(position);
        entityTemp.setSurfaceWidth(surfaceViewWidth);
        entityTemp.setSurfaceHeight(surfaceViewHeight);
        int realPos = -1;
        if (!TextUtils.isEmpty(speakerUserName)) {
            for (int i = 0; i < filterList.size(); i++) {
                UserEntity userEntity = filterList.get(i);
                if (userEntity.getpInfo().szUserName.equals(entityTemp.getpInfo().szUserName) &&
                        userEntity.getpInfo().szID.equals(entityTemp.getpInfo().szID)) {
                    realPos = i;
                    break;
                }
            }
        } else {
            realPos = position;
        }
        if (realPos == -1) {
            return;
        }
        filterList.get(realPos).setSurfaceWidth(surfaceViewWidth);
        filterList.get(realPos).setSurfaceHeight(surfaceViewHeight);
        notifyItemChanged(realPos, "UPDATE_SURFACE_SIZE");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Positions passed to these callbacks are adapter positions, which index `filterList`. The
     * update methods above take `list` indexes, and in speaker mode the two differ for rows after
     * the speaker.
     */
    public interface OnItemClickListener {
        void onViewAttachedToWindow(int position, ViewHolder holder);

        void onViewDetachedFromWindow(int position, ViewHolder holder);

        /**
         * Fired when the play/pause button on a row is tapped.
         */
        void onVideoOpen(int position);
    }

    /**
     * `position` indexes `list`. The displayed row is found with the same mapping as
     * `updateItemVideoStatus` and removed with the scroll position kept. Removing the speaker
     * itself finds no displayed row, so only `list` changes and speaker mode stays on.
     */
    public void removeItem(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        View firstItemView = layoutManager.findViewByPosition(first);
        int top = 0;
        if (firstItemView != null) {
            top = firstItemView.getTop();
        }

        UserEntity entityTemp = list.get(position);
        Log.i(TAG,"removeItem,position=" + position);
        int realPos = -1;
        if (!TextUtils.isEmpty(speakerUserName)) {
            for (int i = 0; i < filterList.size(); i++) {
                UserEntity userEntity = filterList.get(i);
                if (userEntity.getpInfo().szUserName.equals(entityTemp.getpInfo().szUserName) &&
                        userEntity.getpInfo().szID.equals(entityTemp.getpInfo().szID)) {
                    realPos = i;
                    break;
                }
            }
        } else {
            realPos = position;
        }
        if (realPos != -1) {
            filterList.remove(realPos);
            notifyItemRemoved(realPos);
        }
        // Runs after the lookup; the entity was captured beforehand, so the lookup never reads a
        // shifted list.
        list.remove(position);

        layoutManager.scrollToPositionWithOffset(first, top);
    }

    /**
     * `position` is the index in `list`. `list` stores the caller's object, while `filterList`
     * gets a copy, placed at the index that accounts for the hidden speaker.
     */
    public void addItem(int position,UserEntity entity) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        View firstItemView = layoutManager.findViewByPosition(first);
        int top = 0;
        if (firstItemView != null) {
            top = firstItemView.getTop();
        }

        Log.i(TAG,"removeItem,position=" + position + ", surfaceSize=");
        int realPos = -1;
        list.add(position, entity);
        if (!TextUtils.isEmpty(speakerUserName)) {
            // the speaker is hidden from filterList, so items after it shift by one
            for (int i = 0; i < list.size(); i++) {
                UserEntity userEntity = list.get(i);
                if ((!TextUtils.isEmpty(userEntity.getpInfo().szUserName) && userEntity.getpInfo().szUserName.equals(speakerUserName))
                        || (TextUtils.isEmpty(userEntity.getpInfo().szUserName) && userEntity.getpInfo().szID.equals(speakerUserName))) {
                    realPos = i;
                    break;
                }
            }
            if (realPos == -1) {
                // the speaker is no longer in list, so filterList matches list and the row keeps
                // its index
                realPos = position;
            }
            if (realPos != -1) {
                // Example: `list` [A,B,S,C] with speaker S and `filterList` [A,B,C]. `addItem(4,
                // D)` makes `list` [A,B,S,C,D] and `realPos` 2; since 4 > 2, D goes to
                // `filterList` index 3. `addItem(1, D)` finds S at 3, and since 1 ≤ 3, D goes to
                // index 1.
                if (position <= realPos) {
                    UserEntity userEntity = copyUserEntity(entity);
                    this.filterList.add(position, userEntity);
                    notifyItemInserted(position);
                } else {
                    UserEntity userEntity = copyUserEntity(entity);
                    this.filterList.add(position - 1, userEntity);
                    notifyItemInserted(position - 1);
                }
            }
        } else {
            UserEntity userEntity = copyUserEntity(entity);
            this.filterList.add(position, userEntity);
            notifyItemInserted(position);
        }

        layoutManager.scrollToPositionWithOffset(first, top);
    }

    /**
     * Returns the letter shown in the head placeholder. The text is trimmed; if it starts with one
     * of the listed opening brackets and has more than one character, the second character is
     * taken, otherwise the first. A lowercase ASCII letter is uppercased. For example, "(abc"
     * gives "A", " bob" gives "B" and "【" gives "【". Null or empty input throws inside the try and
     * yields "".
     */
    public String getText_S(String textShow) {
        String text_S = "";
        try {
            textShow = textShow.trim();

            if(textShow.length() > 1
                    && "(（【[{<".contains(String.valueOf(textShow.charAt(0)))){
                text_S = textShow.substring(1,2);
            }
            else {
                text_S = textShow.substring(0,1);
            }
            if (text_S.charAt(0) >= 'a' && text_S.charAt(0) <= 'z') {
                text_S = text_S.toUpperCase();
            }
        } catch (Exception e) {
            text_S = "";
        }
        return text_S;
    }

    /**
     * Builds a new entity with new participant-info and online-info objects and copies their
     * fields, so later in-place edits to either entity stay separate. The show-video, open-camera
     * and surface-size values are not copied.
     */
    public UserEntity copyUserEntity(UserEntity entity) {
        UserEntity userEntity = new UserEntity();
        userEntity.setID(entity.getID());
        userEntity.setName(entity.getName());
        userEntity.setDisplayName(entity.getDisplayName());
        userEntity.setLevel(entity.getLevel());
        userEntity.setSelect(entity.isSelect());
        userEntity.setAdmin(entity.isAdmin());
        userEntity.setTalkState(entity.getTalkState());
        userEntity.setNode(entity.isNode());
        userEntity.setPendingResponse(entity.isPendingResponse());

        userEntity.setpInfo(new BVCU_Conf_Participator_Info());
        userEntity.getpInfo().szID = entity.getpInfo().szID;            //与会用户ID
        userEntity.getpInfo().szUserName = entity.getpInfo().szUserName;        //与会用户登录名
        userEntity.getpInfo().szAddr = entity.getpInfo().szAddr;           //与会用户地址
        userEntity.getpInfo().szMemberName = entity.getpInfo().szMemberName;       //与会用户会议名
        userEntity.getpInfo().szAliasName = entity.getpInfo().szAliasName;        //与会用户别名
        userEntity.getpInfo().iApplierID = entity.getpInfo().iApplierID;        //与会用户标识
        userEntity.getpInfo().iPID = entity.getpInfo().iPID;
        userEntity.getpInfo().iAllowedMediaDir = entity.getpInfo().iAllowedMediaDir;   //允许的媒体方向
        userEntity.getpInfo().iStatus = entity.getpInfo().iStatus;           //当前状态
        userEntity.getpInfo().iPower = entity.getpInfo().iPower;            //当前功放状态
        userEntity.getpInfo().iVolume = entity.getpInfo().iVolume;            //当前麦克风音量
        userEntity.getpInfo().iTag = entity.getpInfo().iTag;                //与会用户标签
        userEntity.getpInfo().iVideoChannel = entity.getpInfo().iVideoChannel;        //与会用户的视频通道
        userEntity.getpInfo().szVideoID = entity.getpInfo().szVideoID;         //与会用户视频标识

        // Online info is created only when the source has it; otherwise the copy keeps the
        // `UserEntity` default.
        if (entity.getUserOnline() != null) {
            userEntity.setUserOnline(new BVCU_UCFG_User_Online());
            userEntity.getUserOnline().sUserId = entity.getUserOnline().sUserId;           //用户ID
            userEntity.getUserOnline().szDevID = entity.getUserOnline().szDevID;          //设备ID
            userEntity.getUserOnline().szAddr = entity.getUserOnline().szAddr;
            userEntity.getUserOnline().iStatus = entity.getUserOnline().iStatus;           //用户状态
            userEntity.getUserOnline().iApplierID = entity.getUserOnline().iApplierID;      //用户标识
            userEntity.getUserOnline().iTargetIndex = entity.getUserOnline().iTargetIndex;    //与会index
            if (entity.getUserOnline().stLoginTime != null) {
                if (userEntity.getUserOnline().stLoginTime == null) {
                    userEntity.getUserOnline().stLoginTime = new BVCU_WallTime();
                }
                userEntity.getUserOnline().stLoginTime.iYear = entity.getUserOnline().stLoginTime.iYear;      //年
                userEntity.getUserOnline().stLoginTime.iMonth = entity.getUserOnline().stLoginTime.iMonth;     //月
                userEntity.getUserOnline().stLoginTime.iDay = entity.getUserOnline().stLoginTime.iDay;       //日
                userEntity.getUserOnline().stLoginTime.iHour = entity.getUserOnline().stLoginTime.iHour;      //时
                userEntity.getUserOnline().stLoginTime.iMinute = entity.getUserOnline().stLoginTime.iMinute;    //分
                userEntity.getUserOnline().stLoginTime.iSecond = entity.getUserOnline().stLoginTime.iSecond;    //秒
            }
        }
        return userEntity;
    }

    /**
     * Looks up the item's child views once. It wires the play-button and row taps and applies the
     * size rules derived from the adapter's item size and from each entry's surface size.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SurfaceView videoSurface;
        private View videoView;
        private ImageView videoPlayerImageView;
        private RelativeLayout headLayout;
        private TextView headText;
        private ImageView micImageView, cameraImageView;
        private TextView userNameTV;
        private View view ;

        public SurfaceView getVideoSurface() {
            return videoSurface;
        }

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            videoSurface = view.findViewById(R.id.item_group_info_user_conf_start_video_surface);
            videoView = view.findViewById(R.id.item_group_info_user_conf_start_video_view);
            headLayout = view.findViewById(R.id.item_group_info_user_conf_start_head_layout);
            headText = view.findViewById(R.id.item_group_info_user_conf_start_head_text);
            videoPlayerImageView = view.findViewById(R.id.item_group_info_user_conf_start_video_control_image_view);
            userNameTV = view.findViewById(R.id.item_group_info_user_conf_start_username_textView);

            micImageView = view.findViewById(R.id.tem_group_info_user_conf_start_mic_image);
            cameraImageView = view.findViewById(R.id.tem_group_info_user_conf_start_video_image);
            // Reports the holder's current adapter position, so a row that has moved still reports
            // its up-to-date index.
            videoPlayerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onVideoOpen(position);
                        }
                    }
                }
            });
            // Toggles the play/pause button only on a row whose video is showing; on other rows
            // the tap does nothing here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && filterList.get(position).isShowVideo()) {
                        if (videoPlayerImageView.getVisibility() == View.GONE) {
                            videoPlayerImageView.setVisibility(View.VISIBLE);
                        } else {
                            videoPlayerImageView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        /**
         * Does nothing until `setUserItemSize` has set both dimensions. The head circle and play
         * button scale to a third of the row height plus 30 px. For example, a height of 90 gives
         * 30 for the head text and 60 for its layout and the button.
         */
        public void setItemSize() {
            Log.i(TAG,"userWidth=" + userWidth + ", userHeight=" + userHeight);
            if (userWidth != 0 && userHeight != 0) {
                Utils.changeViewSize(view, userHeight, userWidth);

                int newHeadIconSize = userHeight / 3;
                Log.i(TAG, "change headIcom size=" + newHeadIconSize);
                Utils.changeViewSize(headLayout, newHeadIconSize + 30, newHeadIconSize + 30);
                Utils.changeViewSize(headText, newHeadIconSize, newHeadIconSize);
                Utils.changeViewSize(videoPlayerImageView, newHeadIconSize + 30, newHeadIconSize + 30);

                // The mic and camera icons are shrunk only when a third of the height is below 20
                // dp, and are further capped at a third of the width. For example, if `dip2px`
                // gives 60 and the row is 60×90, the value becomes 30, then 20, so both icons
                // become 20×20.
                int mic_image_size = BVCommonUtils.dip2px(context, 20);
                int newMicImageSize = userHeight / 3;
                Log.i(TAG, "micImageSize=" + mic_image_size + ", newMicImageSize=" + newMicImageSize);
                if (newMicImageSize < mic_image_size) {
                    if (newMicImageSize > userWidth / 3) {
                        newMicImageSize = userWidth / 3;
                    }
                    Log.i(TAG, "change micImage size=" + newMicImageSize);
                    Utils.changeViewSize(micImageView, newMicImageSize, newMicImageSize);
                    Utils.changeViewSize(cameraImageView, newMicImageSize, newMicImageSize);
                }
            }
        }

        public void setSurfaceSize(UserEntity entity) {
            Log.i(TAG,"surfaceViewWidth=" + entity.getSurfaceWidth() + ", surfaceViewHeight=" + entity.getSurfaceHeight());
            // Applies the surface dimensions last stored on the entry by `updateItemSurfaceSize`.
            Utils.changeViewSize(videoSurface, entity.getSurfaceHeight(), entity.getSurfaceWidth());
        }
    }

}
