/*
 * Shows a video conference screen made of a large speaker area and a sideways-scrolling grid of
 * participant tiles. The speaker area alternates between two SurfaceViews, and the tiles are fed
 * by GroupStartInfoUserRecyclerAdapter. Every request to open or close a participant's video goes
 * through a main-looper Handler as OPEN_DIALOG, CLOSE_DIALOG or OPEN_DIALOG_DELAY messages. The
 * handler looks the user up by szUserName (or szID when that is empty), picks the tile or speaker
 * surface, and then starts the local camera or opens, re-points or stops a remote render through
 * the connection's video preview manager. All these paths share the participant list, the map of
 * attached tile surfaces, the speaker copy and the preview manager's shown-video map.
 * setMessageActivity and setScreenSize must run before videos are opened or sized, because the
 * handler calls into the activity and speaker sizing uses the layout size set there.
 */
package com.mivibex.dispatch.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_Display_Param;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.VideoMeetingCameraHelper;
import com.mivibex.dispatch.adapter.GroupStartInfoUserRecyclerAdapter;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfStartView extends LinearLayout {
    private final String TAG = "ConfStartView";
    private MCUApplication mcu;
    private RelativeLayout speakerLayout;
    private SurfaceView speakerSurfaceView1;
    private SurfaceView speakerSurfaceView2;
    private View videoView;
    private RelativeLayout speakerHeadLayout;
    private TextView speakerHeadText;
    private ImageView videoPlayerImageView;
    private ImageView speakerMicImage;
    private ImageView speakerCameraImage;
    private TextView speakerUsernameTextView;
    /**
     * Set through setMessageActivity. The handler reads its confID and calls openInvite,
     * releaseWakeLock and getDrawable on it, so it must be set before any open or close message is
     * handled.
     */
    private NewMessageActivity messageActivity;
    private RecyclerView recyclerView;
    private int verticalSpace = 5; // 垂直间距
    private int horizontalSpace = 10; // 水平间距
    /**
     * Tile size as last pushed to the adapter by updateItemSize. It starts at 0 and is compared
     * with each newly computed size, so the span count, relayout and surface resizing only run on
     * a real change. updateSurfaceSize also fits non-speaker video inside this box.
     */
    private int userWidth;
    private int userHeight;
    /**
     * Speaker area size computed in setScreenSize. Until that runs both stay 0, so speaker
     * surfaces sized by updateSurfaceSize would come out 0 wide and 0 high.
     */
    private int speakerLayoutWidth;
    private int speakerLayoutHeight;
    private GridLayoutManager gridLayoutManager;
    private GroupStartInfoUserRecyclerAdapter adapter;
    private Gson gson = new Gson();
    /**
     * Chooses which of the two speaker surfaces OPEN_DIALOG renders onto. A speaker CLOSE_DIALOG
     * and settingSpeaker both flip it and swap the two surfaces' visibility, so the next speaker
     * stream goes to the surface the previous one was not using.
     */
    private boolean isUseSpeakerSurface1 = true;
    /**
     * Last measured RecyclerView size, recorded by the global layout listener; updateItemSize does
     * nothing while either value is 0.
     */
    private int recyclerViewWidth = 0;
    private int recyclerViewHeight = 0;
    /**
     * Tile SurfaceViews currently attached to the window, keyed by szUserName, or by szID when the
     * name is empty. OPEN_DIALOG only renders a non-speaker user whose key is present here. The
     * adapter's attach and detach callbacks add and remove the entries.
     */
    private HashMap<String,SurfaceView> attachedSurfaceViewMap = new HashMap<>();

    /**
     * Set from the value openCamera returns. A value of 90 or 270 makes updateSurfaceSize fit the
     * local preview to the available height instead of the width.
     */
    private int meRotation = 0; //我自己的渲染角度

    // 当前被选中的主讲人位置
    private int speakerIndex = -1;
    /**
     * Key (szUserName, or szID when that is empty) of the current speaker. An empty string means
     * no speaker is set, and every speaker check in this class compares against it.
     */
    public String speakerUserName = "";
    /**
     * Separate copy of the speaker's list entry, made with copyUserEntity in settingSpeaker, so
     * its show flag and sizes are tracked apart from the tile. When the target is the speaker,
     * OPEN_DIALOG and CLOSE_DIALOG act on this copy, not on the list item.
     */
    private UserEntity speakerEntity = null;
    /**
     * Handed to the adapter in the constructor. The adapter's add, remove and update calls are
     * expected to change this same list, which the handler and the sizing code search by user key.
     */
    private ArrayList<UserEntity> list = new ArrayList<>();

    /**
     * Message codes for the handler below. Each message carries the user key in obj; CLOSE_DIALOG
     * also reads arg1, where 1 keeps the preview manager's entry so the video can be reopened
     * later.
     */
    public final int OPEN_DIALOG = 0;
    public final int CLOSE_DIALOG = 1;
    public final int OPEN_DIALOG_DELAY = 2;
    /**
     * Bound to the main looper, so all opening, closing and view updates run on the UI thread in
     * posting order, whichever thread sends the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted one second after a tile attaches, and the tile may have scrolled away
                // again by then. The open is forwarded only if a surface is still attached for the
                // key or the key is the speaker.
                case OPEN_DIALOG_DELAY:{
                    String delayOpenTargetUserName = (String) msg.obj;
                    Log.i(TAG,"delayOpenTargetUserName="+delayOpenTargetUserName+", speakerUserName="+speakerUserName);
                    if (attachedSurfaceViewMap.containsKey(delayOpenTargetUserName) || delayOpenTargetUserName.equals(speakerUserName)) {
                        BVHandlerUtils.sendMessage(handler, OPEN_DIALOG, delayOpenTargetUserName);
                    } else {
                        Log.i(TAG,"窗口不存在，无需开启");
                    }
                    break;
                }
                case OPEN_DIALOG: {
                    String userName = (String) msg.obj;
                    Log.i(TAG, "open video:" + userName);
                    // 先找到对应的targetEntity
                    UserEntity targetEntity = null;
                    // Finds the list entry whose key matches. The key is szUserName, falling back
                    // to szID when the name is empty, the same rule used throughout this class.
                    for (UserEntity entity : list) {
                        String tempUserName = "";
                        if (!TextUtils.isEmpty(entity.getpInfo().szUserName)) {
                            tempUserName = entity.getpInfo().szUserName;
                        } else {
                            tempUserName = entity.getpInfo().szID;
                        }
                        Log.i(TAG, "list userName:" + tempUserName);
                        if (userName.equals(tempUserName)) {
                            targetEntity = entity;
                            break;
                        }
                    }

                    // 根据userName找到目标Surface
                    SurfaceView targetSurface = null;
                    // A tile surface is only looked for when the user is in the list. A user
                    // without an attached tile keeps targetSurface null and is skipped unless they
                    // are the speaker.
                    if (targetEntity != null) {
                        for (String tempUserName : attachedSurfaceViewMap.keySet()) {
                            Log.i(TAG, "tempUserName=" + tempUserName);
                            if (userName.equals(tempUserName)) {
                                // 匹配上了
                                targetSurface = attachedSurfaceViewMap.get(tempUserName);
                                break;
                            }
                        }
                    }

                    // 再判断是不是主讲人
                    boolean isSpeaker = false;
                    // The speaker check runs last and overrides both lookups. The speaker copy and
                    // whichever speaker surface is current replace any tile match, so this call
                    // renders only into the speaker area.
                    if (!TextUtils.isEmpty(speakerUserName) && speakerUserName.equals(userName)) {
                        // 是主讲人，操作主讲人surface
                        Log.i(TAG, "打开主讲人的视频:"+isUseSpeakerSurface1);
                        isSpeaker = true;
                        targetEntity = speakerEntity;
                        if (isUseSpeakerSurface1) {
                            targetSurface = speakerSurfaceView1;
                        } else {
                            targetSurface = speakerSurfaceView2;
                        }
                    }

                    if (targetEntity != null && targetSurface != null) {
                        boolean needOpen = false;

                        // A participant without a video ID has no camera to open. The stale
                        // preview entry is dropped, a toast is shown, and the wake lock is
                        // released once no preview entries remain. Returning here also skips the
                        // speaker overlay update below.
                        if (TextUtils.isEmpty(targetEntity.getpInfo().szVideoID)) {
                            // 如果没有摄像头，直接return，并且弹窗提示
                            mcu.getConnection().getVideoPreviewManager().removeVideoInfo(userName);
                            Toast.makeText(mcu, R.string.DeviceNotOpenCamera, Toast.LENGTH_SHORT).show();
                            Log.i(TAG,"设备未开启摄像头");
                            if (mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().size() == 0) {
                                // 没有视频需要开启，释放锁
                                messageActivity.releaseWakeLock();
                            }
                            return;
                        }

                        // The local user is rendered by opening the camera straight onto the
                        // surface instead of sending an invite. The returned rotation is kept in
                        // meRotation. updateSurfaceSize is then called with token -1, which skips
                        // the token lookup and sizes the surface from the camera parameters.
                        if (IMControl.isMe(targetEntity.getpInfo())) {
                            // 渲染我自己
                            Log.i(TAG, "渲染我自己");
                            targetEntity.setShowVideo(true);
                            // A preview entry holding only the conference ID is stored for the
                            // local user, so isExistUser and the shown-video map count it like a
                            // remote stream.
                            VideoPreviewEntity entity = new VideoPreviewEntity();
                            entity.setConfId(messageActivity.confID);
                            mcu.getConnection().getVideoPreviewManager().putVideoInfo(userName, entity);
                            //打开我自己的摄像头
                            meRotation = VideoMeetingCameraHelper.getInstance(mcu).openCamera(targetSurface.getHolder(), messageActivity);
                            updateSurfaceSize(-1,userName,0,0,false);
                            needOpen = false;
                        } else {
                            Log.i(TAG, "渲染别人:" + gson.toJson(targetEntity));
                            // An already open stream is moved rather than reopened. A render
                            // control with a null window detaches it, the surface is resized, and
                            // a second control points it at the new surface. That second control
                            // uses zoom 1 and the inverse of the stored angle: an angle of 90
                            // gives (360-90)%360 = 270, and 0 stays 0.
                            if (mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().containsKey(userName)
                                    && targetEntity.isShowVideo()) {
                                // 数据更新
                                VideoPreviewEntity entity = mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().get(userName);
                                Log.i(TAG,"更新渲染:"+entity.getTokenVideo());
                                BVCU_DialogControlParam render = new BVCU_DialogControlParam();
                                render.stRender = new BVCU_DialogControlParam_Render();
                                render.stRender.hWnd = null;
                                mcu.getConnection().control(entity.getTokenVideo(), render);
                                updateSurfaceSize(entity.getTokenVideo(),userName,targetEntity.getVideoWidth(),targetEntity.getVideoHeight(),false);
                                BVCU_DialogControlParam param = new BVCU_DialogControlParam();
                                param.stRender = new BVCU_DialogControlParam_Render();
                                param.stRender.hWnd = targetSurface.getHolder().getSurface();

                                BVCU_Display_Param display = new BVCU_Display_Param();
                                display.fMulZoom = 1;
                                display.iAngle = (360-entity.getVideoAngle())%360;
                                param.stRender.stDisplayParam = display;
                                mcu.getConnection().control(entity.getTokenVideo(), param);

                                targetEntity.setShowVideo(true);
                            } else if (!targetEntity.isShowVideo()) {
                                // 视频未显示时才开启
                                needOpen = true;
                            }
                        }

                        // needOpen is set only for a remote user whose video is not shown. That
                        // includes a user who still has a preview entry but whose show flag was
                        // cleared by a detach. A user flagged as shown but with no preview entry
                        // is left as is.
                        if (needOpen) {
                            VideoPreviewEntity entity = new VideoPreviewEntity();
                            Log.i(TAG, "Open Invite:" + gson.toJson(targetEntity.getpInfo()));
                            Log.i(TAG, "渲染："+targetEntity.getpInfo().szVideoID);
                            // The new preview entity is passed to openInvite and then stored under
                            // the user key. Later opens, closes, resizes and openVideoFailed use
                            // that entry to find the stream by name or by token.
                            messageActivity.openInvite(targetEntity.getpInfo().szVideoID, targetEntity.getpInfo().iVideoChannel, 2, false, entity, targetSurface.getHolder());
                            entity.setConfId(messageActivity.confID);
                            entity.setVideoAngle(0);
                            Log.i(TAG, "token=" + entity.getTokenVideo());
                            mcu.getConnection().getVideoPreviewManager().putVideoInfo(userName, entity);
                            targetEntity.setShowVideo(true);
                        }

                        // Refreshes the speaker overlay. With no video ID the initial-letter head
                        // is shown; otherwise the play button is shown while video is off, and
                        // both the cover view and the button are hidden once it plays. The same
                        // three-way choice is repeated in CLOSE_DIALOG, updateSpeakerInfo and
                        // updateListData.
                        if (isSpeaker) {
                            // 更新主讲人的渲染状态
                            if (TextUtils.isEmpty(speakerEntity.getpInfo().szVideoID)) {
                                // 更新Head
                                String displayName = "";
                                if (!TextUtils.isEmpty(speakerEntity.getpInfo().szUserName)) {
                                    displayName = speakerEntity.getpInfo().szUserName;
                                } else {
                                    displayName = speakerEntity.getpInfo().szID;
                                }
                                speakerHeadText.setText(getText_S(displayName));
                                speakerHeadLayout.setVisibility(VISIBLE);
                                videoView.setVisibility(VISIBLE);
                                videoPlayerImageView.setVisibility(GONE);
                            } else {
                                speakerHeadLayout.setVisibility(GONE);
                                if (!speakerEntity.isShowVideo()) {
                                    videoView.setVisibility(VISIBLE);
                                    // 更新播放按钮
                                    videoPlayerImageView.setVisibility(VISIBLE);
                                    videoPlayerImageView.setImageDrawable(messageActivity.getDrawable(R.drawable.video_play_play));
                                } else {
                                    videoView.setVisibility(GONE);
                                    // 更新播放按钮
                                    videoPlayerImageView.setVisibility(GONE);
                                    videoPlayerImageView.setImageDrawable(messageActivity.getDrawable(R.drawable.video_play_pause));
                                }
                            }
                        }
                    } else {
                        Log.i(TAG, "找不到目标");
                    }

                    break;
                }
                case CLOSE_DIALOG: {
                    String userName = (String) msg.obj;
                    // arg1 of 1 is sent on tile detach, speaker change, exit from speaker mode and
                    // closeAllVideo. It stops rendering but keeps the preview entry, so a later
                    // attach or speaker refresh can reopen the stream; any other value also
                    // removes the entry.
                    int isResetShowVideo = msg.arg1;
                    Log.i(TAG, "close video:" + userName+", isResetShowVideo="+isResetShowVideo);
                    // 先找到userName对应的entity
                    UserEntity targetEntity = null;
                    boolean isSpeaker = false;
                    int position = -1;
                    // position is the list index used below to reset the tile's video icon. It
                    // stays -1 when only the speaker copy matches.
                    for (UserEntity entity : list) {
                        if (userName.equals(!TextUtils.isEmpty(entity.getpInfo().szUserName) ? entity.getpInfo().szUserName : entity.getpInfo().szID)) {
                            targetEntity = entity;
                            position = list.indexOf(targetEntity);
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(speakerUserName) && speakerUserName.equals(userName)) {
                        isSpeaker = true;
                        targetEntity = speakerEntity;
                    }

                    if (targetEntity == null) {
                        Log.i(TAG, "找不到目标");
                        return;
                    }

                    // Nothing is stopped when the preview manager has no entry for the key, so a
                    // close arriving after the entry was removed returns here.
                    if (!mcu.getConnection().getVideoPreviewManager().isExistUser(userName)) {
                        Log.i(TAG,"设备未开启视频，无需关闭");
                        return;
                    }

                    // The local camera is closed directly. For remote users the render is detached
                    // (null window) before bye ends the stream, and both steps are skipped when
                    // there is no preview entity or its invite is already InviteClose.
                    if (IMControl.isMe(targetEntity.getpInfo())) {
                        // 停止渲染我自己
                        Log.i(TAG, "停止渲染我自己");
                        VideoMeetingCameraHelper.getInstance(mcu).closeCamera();
                    } else {
                        VideoPreviewEntity mVideoEntity = mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().get(userName);
                        if (mVideoEntity != null && mVideoEntity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {
                            // 停止渲染
                            BVCU_DialogControlParam render = new BVCU_DialogControlParam();
                            render.stRender = new BVCU_DialogControlParam_Render();
                            render.stRender.hWnd = null;
                            mcu.getConnection().control(mVideoEntity.getTokenVideo(), render);
                            Log.i(TAG,"停止渲染："+userName);
                            mcu.getConnection().bye(mVideoEntity.getTokenVideo());
                        }
                    }
                    targetEntity.setShowVideo(false);
                    if (isResetShowVideo!=1) {
                        mcu.getConnection().getVideoPreviewManager().removeVideoInfo(userName);
                    }
                    // The wake lock is released only when no preview entries remain. With arg1 1
                    // the entry survives, so the lock is kept.
                    if (mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().size() == 0) {
                        // 没有视频需要开启，释放锁
                        messageActivity.releaseWakeLock();
                    }

                    if (position!=-1) {
                        // 更新item
                        adapter.updateItemVideoStatus(position,false);
                    }

                    if (isSpeaker) {
                        // 更新主讲人的渲染状态
                        if (TextUtils.isEmpty(speakerEntity.getpInfo().szVideoID)) {
                            // 更新Head
                            String displayName = "";
                            if (!TextUtils.isEmpty(speakerEntity.getpInfo().szUserName)) {
                                displayName = speakerEntity.getpInfo().szUserName;
                            } else {
                                displayName = speakerEntity.getpInfo().szID;
                            }
                            speakerHeadText.setText(getText_S(displayName));
                            speakerHeadLayout.setVisibility(VISIBLE);
                            videoView.setVisibility(VISIBLE);
                            videoPlayerImageView.setVisibility(GONE);
                        } else {
                            speakerHeadLayout.setVisibility(GONE);
                            if (!speakerEntity.isShowVideo()) {
                                videoView.setVisibility(VISIBLE);
                                // 更新播放按钮
                                videoPlayerImageView.setVisibility(VISIBLE);
                                videoPlayerImageView.setImageDrawable(messageActivity.getDrawable(R.drawable.video_play_play));
                            } else {
                                videoView.setVisibility(GONE);
                                // 更新播放按钮
                                videoPlayerImageView.setVisibility(GONE);
                                videoPlayerImageView.setImageDrawable(messageActivity.getDrawable(R.drawable.video_play_pause));
                            }
                        }
                        // Switches to the other speaker surface after the speaker's stream stops,
                        // so the next speaker OPEN_DIALOG renders onto a surface this stream was
                        // not using.
                        if (isUseSpeakerSurface1) {
                            isUseSpeakerSurface1 = false;
                            speakerSurfaceView1.setVisibility(View.GONE);
                            speakerSurfaceView2.setVisibility(View.VISIBLE);
                        } else {
                            isUseSpeakerSurface1 = true;
                            speakerSurfaceView1.setVisibility(View.VISIBLE);
                            speakerSurfaceView2.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        }
    };

    public ConfStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application object gives access to the connection, its video preview manager, the
        // camera parameters and the shared speaker-mode flag used throughout this class.
        mcu = (MCUApplication) context.getApplicationContext();

        Log.i(TAG,"ConfStartView");

        LayoutInflater.from(context).inflate(R.layout.layout_meeting, this, true);
        speakerLayout = findViewById(R.id.meeting_speaker_layout);
        speakerSurfaceView1 = findViewById(R.id.meeting_speaker_video_surface);
        speakerSurfaceView2 = findViewById(R.id.meeting_speaker_video_surface_2);
        videoView = findViewById(R.id.meeting_speaker_video_view);
        speakerHeadLayout = findViewById(R.id.meeting_speaker_head_layout);
        speakerHeadText = findViewById(R.id.meeting_speaker_head_text);
        videoPlayerImageView = findViewById(R.id.meeting_speaker_video_control_image_view);
        speakerMicImage = findViewById(R.id.meeting_speaker_mic_image);
        speakerCameraImage = findViewById(R.id.meeting_speaker_video_image);
        speakerUsernameTextView = findViewById(R.id.meeting_speaker_username_textView);
        // Tapping the speaker video toggles the play/pause button. It does nothing when no speaker
        // is set or the speaker's video is off; the second surface behaves the same way.
        speakerSurfaceView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speakerEntity != null && speakerEntity.isShowVideo()) {
                    if (videoPlayerImageView.getVisibility() == GONE) {
                        videoPlayerImageView.setVisibility(View.VISIBLE);
                    } else {
                        videoPlayerImageView.setVisibility(View.GONE);
                    }
                }
            }
        });
        speakerSurfaceView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speakerEntity != null && speakerEntity.isShowVideo()) {
                    if (videoPlayerImageView.getVisibility() == GONE) {
                        videoPlayerImageView.setVisibility(View.VISIBLE);
                    } else {
                        videoPlayerImageView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The play button does not open or close video itself. It posts a close or open request
        // carrying the speaker's participant info to the activity's chat handler. speakerEntity is
        // read without a null check here.
        videoPlayerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"control video:"+gson.toJson(speakerEntity));
                if (speakerEntity.isShowVideo()) {
                    BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_CLOSE_VIDEO, speakerEntity.getpInfo());
                } else {
                    BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_OPEN_VIDEO, speakerEntity.getpInfo());
                }
            }
        });
        recyclerView = findViewById(R.id.meeting_user_recycler);
        adapter = new GroupStartInfoUserRecyclerAdapter(list, mcu, recyclerView);
        // One span in HORIZONTAL orientation, so the span count later set by updateItemSize is the
        // number of rows, and any further tiles scroll sideways.
        gridLayoutManager = new GridLayoutManager(mcu, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(false);
        // Gives each grid tile half of horizontalSpace on each side, 5 px left and 5 px right with
        // the default 10, so neighbouring tiles end up 10 px apart. Each grid tile also gets
        // verticalSpace above it. With any other layout manager, only tiles after the first get
        // the top gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // getChildAdapterPosition returns NO_POSITION when the view has no adapter
                // position, for example while it is being removed; such views get no offsets.
                int position = parent.getChildAdapterPosition(view);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                    int spanCount = gridManager.getSpanCount();
                    int column = position % spanCount; // 列号（从0开始）

                    if (horizontalSpace > 0) {
                        outRect.left = (int) (horizontalSpace / 2.0f);
                        outRect.right = (int) (horizontalSpace / 2.0f);
                    }

                    outRect.top = verticalSpace;
                } else {
                    if (position > 0) {
                        outRect.top = verticalSpace;
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GroupStartInfoUserRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onViewAttachedToWindow(int position, GroupStartInfoUserRecyclerAdapter.ViewHolder holder) {
                Log.i(TAG, "onViewAttachedToWindow:" + position + ", SurfaceView=" + holder.getVideoSurface() + ", holder=" + holder.getVideoSurface().getHolder());
                // Positions come from the adapter's filtered list, so the key is read from there,
                // not from list. The surface is recorded before anything is scheduled, so the
                // OPEN_DIALOG_DELAY check can find it. The open is scheduled only when a preview
                // entry already exists, and it is delayed by one second with the attach rechecked
                // when it fires.
                UserEntity entity = adapter.getFilterList().get(position);
                String userName = "";
                if (!TextUtils.isEmpty(entity.getpInfo().szUserName)) {
                    userName = entity.getpInfo().szUserName;
                } else {
                    userName = entity.getpInfo().szID;
                }
                Log.i(TAG, "onViewAttachedToWindow:" + userName + ", surface=" + holder.getVideoSurface());
                attachedSurfaceViewMap.put(userName, holder.getVideoSurface());
                Log.i(TAG, "Attached entity=" + entity.isShowVideo());

                // 开启
                if (mcu.getConnection().getVideoPreviewManager().isExistUser(userName)) {
                    Log.i(TAG,"OPEN_DIALOG_DELAY");
                    BVHandlerUtils.sendMessageDelayed(handler, OPEN_DIALOG_DELAY, userName, 1000L);
                }
            }

            @Override
            public void onViewDetachedFromWindow(int position, GroupStartInfoUserRecyclerAdapter.ViewHolder holder) {
                Log.i(TAG, "onViewDetachedFromWindow:" + position);
                // The surface is forgotten at once so no open targets it. A playing non-speaker
                // tile is closed with arg1 1, which keeps its preview entry so the attach callback
                // reopens it when it comes back into view. The speaker is excluded because it
                // renders in the speaker area.
                UserEntity entity = adapter.getFilterList().get(position);
                String userName = "";
                if (!TextUtils.isEmpty(entity.getpInfo().szUserName)) {
                    userName = entity.getpInfo().szUserName;
                } else {
                    userName = entity.getpInfo().szID;
                }
                Log.i(TAG, "onViewDetachedFromWindow:" + userName);
                attachedSurfaceViewMap.remove(userName);

                // 只有正在播放的，才需要暂停播放
                if (entity.isShowVideo() && !userName.equals(speakerUserName)) {
                    BVHandlerUtils.sendMessage(handler, CLOSE_DIALOG, userName,1);
                }
            }

            @Override
            public void onVideoOpen(int position) {
                // The tile's video button toggles: a shown video posts a close request and any
                // other state posts an open request, both to the activity's chat handler with the
                // participant info.
                UserEntity entity = adapter.getFilterList().get(position);
                Log.i(TAG,"control video:"+gson.toJson(entity));
                if (entity.isShowVideo()) {
                    BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_CLOSE_VIDEO, entity.getpInfo());
                } else {
                    BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_USER_LIST_OPEN_VIDEO, entity.getpInfo());
                }
            }
        });

        // A global layout callback fires on every layout pass. Comparing with the stored size
        // limits tile sizing to real changes of the RecyclerView size, including the first
        // non-zero measure.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = recyclerView.getWidth();
                int height = recyclerView.getHeight();
                if (recyclerViewWidth==width && recyclerViewHeight==height) {
                    return;
                }
                Log.d(TAG, "RecyclerView 宽高：" + width + " x " + height);
                recyclerViewWidth = width;
                recyclerViewHeight = height;
                updateItemSize(list);
            }
        });
    }

    public void setMessageActivity(NewMessageActivity messageActivity) {
        this.messageActivity = messageActivity;
    }

    public void setScreenSize(int width, int height) {
        Log.i(TAG,"screenSize="+width+"*"+height);
        // A zero width or height is ignored and leaves every size unchanged.
        if (width==0 || height==0) {
            return;
        }
        Utils.changeViewSize(recyclerView, -1, width);
        speakerLayoutWidth = width;
        // The speaker area takes the full width and two thirds of the height left after 150 dp and
        // the status bar. For example, a 2000 px screen with 150 dp = 450 px and a 75 px status
        // bar gives (2000 - 450 - 75) * 2 / 3 = 983 px.
        speakerLayoutHeight = (int) ((height - BVCommonUtils.dip2px(mcu, 150) - Utils.getStatusBarHeight(mcu)) * 2.0f / 3.0f);
        Utils.changeViewSize(speakerLayout, speakerLayoutHeight, speakerLayoutWidth);
        //这个Layout的尺寸调整了，里面的控件也要跟着调整
        int newSpeakerHeadIconSize = speakerLayoutHeight / 3;
        Log.i(TAG, "change speakerHeadIcon size=" + newSpeakerHeadIconSize);
        Utils.changeViewSize(speakerHeadLayout, newSpeakerHeadIconSize + 30, newSpeakerHeadIconSize + 30);
        Utils.changeViewSize(speakerHeadText, newSpeakerHeadIconSize, newSpeakerHeadIconSize);
        Utils.changeViewSize(videoPlayerImageView, newSpeakerHeadIconSize, newSpeakerHeadIconSize);

        // The mic and camera icons are only ever shrunk, and only when a third of the speaker
        // height is below 25 dp. For example, 240 / 3 = 80 px against 75 px at 3x density leaves
        // them alone. The width cap applies only inside that branch.
        int speakerMicImageSize = BVCommonUtils.dip2px(mcu, 25);
        int newSpeakerMicImageSize = (speakerLayoutHeight) / 3;
        Log.i(TAG, "speakerMicImageSize=" + speakerMicImageSize + ", newSpeakerMicImageSize=" + newSpeakerMicImageSize);
        if (newSpeakerMicImageSize < speakerMicImageSize) {
            if (newSpeakerMicImageSize > speakerLayoutWidth / 3) {
                newSpeakerMicImageSize = speakerLayoutWidth / 3;
            }
            Log.i(TAG, "change speaker micImage size=" + newSpeakerMicImageSize);
            Utils.changeViewSize(speakerMicImage, newSpeakerMicImageSize, newSpeakerMicImageSize);
            Utils.changeViewSize(speakerCameraImage, newSpeakerMicImageSize, newSpeakerMicImageSize);
        }
    }

    private void updateItemSize(ArrayList<UserEntity> list) {
        // Needs a measured RecyclerView. Before the first layout both sizes are 0 and this
        // returns; the global layout listener calls it again once real sizes arrive.
        if (recyclerViewWidth==0 || recyclerViewHeight==0) {
            Log.i(TAG,"recyclerViewSize is error");
            return;
        }
        Log.i(TAG,"updateItemSize="+list.size());
        //Recycler显示的主讲人或者图片分布类型
        int newUserWidth;
        int newUserHeight;
        int tempCount;
        // Tile size and row count depend on speaker mode and headcount, with 6 px taken off each
        // half. For a 1000 x 600 RecyclerView: speaker mode gives one row of 494 x 600 tiles, and
        // one user fills 1000 x 600. Two users stack in two rows of 1000 x 294, and three or more
        // give two rows of 494 x 294 tiles that scroll sideways.
        if (mcu.getMcuShareDate().isSpeakerMode()) {
            // 主人说模式，改为两个的
            Log.i(TAG,"updateItemSize, isSpeakerMode=true");
            newUserWidth = recyclerViewWidth / 2 - 6;
            newUserHeight = recyclerViewHeight;
            tempCount = 1;
        } else {
            if (list.size() < 2) {
                // 1个
                newUserWidth = recyclerViewWidth;
                newUserHeight = recyclerViewHeight;
                tempCount = 1;
            } else if (list.size() < 3) {
                // 2个
                newUserWidth = recyclerViewWidth;
                newUserHeight = recyclerViewHeight / 2 - 6;
                tempCount = 2;
            } else {
                // 三个或以上
                newUserWidth = recyclerViewWidth / 2 - 6;
                newUserHeight = recyclerViewHeight / 2 - 6;
                tempCount = 2;
            }
        }

        // Only a real size change reapplies the layout. The adapter gets the new tile size, the
        // span count changes, and every item is rebound with the UPDATE_ITEM_SIZE payload. Every
        // user with a preview entry then has its surface resized with refresh true, which
        // reschedules its render.
        if (userWidth != newUserWidth || userHeight != newUserHeight) {
            Log.i(TAG,"newUserWidth="+newUserWidth+", newUserHeight="+newUserHeight+", tempCount="+tempCount);
            userWidth = newUserWidth;
            userHeight = newUserHeight;
            adapter.setUserItemSize(userWidth, userHeight);
            gridLayoutManager.setSpanCount(tempCount);

            recyclerView.requestLayout();

            if (adapter.getItemCount() > 0) {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "UPDATE_ITEM_SIZE");
                // 更新所有surface的size，根据不同的来源更新，需要检查视频宽高，且不要挤压
                for (UserEntity entity : this.list) {
                    String userName = "";
                    if (!TextUtils.isEmpty(entity.getpInfo().szUserName)) {
                        userName = entity.getpInfo().szUserName;
                    } else {
                        userName = entity.getpInfo().szID;
                    }
                    if (mcu.getConnection().getVideoPreviewManager().isExistUser(userName)) {
                        VideoPreviewEntity mVideoPreviewEntity = mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().get(userName);
                        updateSurfaceSize(mVideoPreviewEntity.getTokenVideo(), userName, entity.getVideoWidth(),entity.getVideoHeight(),true);
                    }
                }
            }
        }
    }

    /**
     * Records a user's video size on their list entry and fits their tile surface inside the
     * available box, keeping the aspect ratio; the speaker surfaces are fitted too when the user
     * is the speaker. A token of -1 means the name is used as given. Any other token is looked up
     * in the preview map, where the last entry with that token wins. refresh true also reschedules
     * a render onto the resized surface.
     */
    public void updateSurfaceSize(int token, String userName, int videoWidth, int videoHeight, boolean refresh) {
        //表示是主讲人的视频
        boolean isSpeaker = false;
        //表示是自己
        boolean isMe = false;
        Log.i(TAG,"updateSurfaceSize:"+token+",name="+userName+",width="+videoWidth+", height="+videoHeight);
        if (token!=-1) {
            // 根据token查找对应的用户名
            String realUserName = userName;
            for (String tempUserName : mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().keySet()) {
                VideoPreviewEntity entity = mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().get(tempUserName);
                if (entity != null && entity.getTokenVideo() == token) {
                    realUserName = tempUserName;
                }
            }
            // realUserName starts as the passed name, so this return only happens when no entry
            // matches and the passed name is empty.
            if (TextUtils.isEmpty(realUserName)) {
                Log.i(TAG, "未找到目标");
                return;
            }
            userName = realUserName;
        }
        // The local user's size always comes from the camera parameters and overrides the
        // arguments.
        if (IMControl.isMe(userName)) {
            // 如果是自己的视频，使用摄像头参数的宽高
            videoWidth = mcu.getCameraParam().width;
            videoHeight = mcu.getCameraParam().height;
        }
        int position = -1;
        UserEntity entity = null;
        for (int i = 0; i < list.size(); i++) {
            entity = list.get(i);
            // 找到name对应的item
            if ((!TextUtils.isEmpty(entity.getpInfo().szUserName) && userName.equals(entity.getpInfo().szUserName))
                    || (TextUtils.isEmpty(entity.getpInfo().szUserName) && userName.equals(entity.getpInfo().szID))) {
                entity.setVideoWidth(videoWidth);
                entity.setVideoHeight(videoHeight);
                position = i;
                break;
            }
        }
        // A user who is not in the list is not sized at all, and the speaker surfaces are left as
        // they are.
        if (position == -1) {
            return;
        }
        Log.i(TAG,"userWidth="+userWidth+", userHeight="+userHeight);
        int itemSurfaceWidth;
        int itemSurfaceHeight;
        if (userName.equals(speakerUserName)) {
            // 主讲人，更新主讲人Layout的Surface
            isSpeaker = true;
            if (IMControl.isMe(userName)) {
                // 自己的视频，按摄像头参数和旋转角度计算
                isMe = true;
                int transWidth = mcu.getCameraParam().width;
                int transHeight = mcu.getCameraParam().height;
                Log.i(TAG,"transSize="+transWidth+"*"+transHeight);
                Log.i(TAG,"speakerLayoutSize="+speakerLayoutWidth+"*"+speakerLayoutHeight);
                Log.i(TAG,"meRotation="+meRotation);
                // 按比例缩放
                float ratio = transWidth * 1.0f / transHeight;
                // At 90 or 270 degrees the surface fills the area height and its width is height /
                // ratio. For example, a 1280 x 720 camera (ratio 1.78) in a 983 px high area gives
                // a width of 552 px. At other angles the surface fills the width and falls back to
                // the full height if it comes out too tall.
                if (meRotation==90 || meRotation==270) {
                    // 适应传入高度
                    itemSurfaceHeight = speakerLayoutHeight;
                    itemSurfaceWidth = (int) (itemSurfaceHeight / ratio);
                } else {
                    // 适应传入宽度
                    itemSurfaceWidth = speakerLayoutWidth;
                    itemSurfaceHeight = (int) (itemSurfaceWidth / ratio);

                    if (itemSurfaceHeight > speakerLayoutHeight) {
                        // 超出区域了，按区域尺寸调整
                        itemSurfaceHeight = speakerLayoutHeight;
                        itemSurfaceWidth = (int) (itemSurfaceHeight * ratio);
                    }
                }
            } else {
                // 适配范围
                if (videoWidth==0 || videoHeight==0) {
                    itemSurfaceWidth = speakerLayoutWidth;
                    itemSurfaceHeight = speakerLayoutHeight;
                } else {
                    // Reached only when both sizes are non-zero; a zero in either fills the whole
                    // area. A portrait size is swapped first, so remote video is always fitted as
                    // landscape: fit the width, then clamp by height. For example, 480 x 640
                    // becomes 640 x 480 (ratio 1.33), a 1080 wide area gives 810 high, and a 600
                    // high area clamps that to 800 x 600. The speaker copy then stores this
                    // swapped size, unlike the list entry, which kept the size as passed.
                    if (videoWidth < videoHeight) {
                        // 先转成横屏
                        int temp = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = temp;
                    }
                    // 按比例缩放
                    float ratio = videoWidth * 1.0f / videoHeight;
                    // 适应传入宽度
                    itemSurfaceWidth = speakerLayoutWidth;
                    itemSurfaceHeight = (int) (itemSurfaceWidth / ratio);

                    if (itemSurfaceHeight > speakerLayoutHeight) {
                        // 超出区域了，按区域尺寸调整
                        itemSurfaceHeight = speakerLayoutHeight;
                        itemSurfaceWidth = (int) (itemSurfaceHeight * ratio);
                    }
                }
                // 更新到主讲人的对象里面
                speakerEntity.setVideoWidth(videoWidth);
                speakerEntity.setVideoHeight(videoHeight);
            }
        } else {
            if (IMControl.isMe(userName)) {
                // 自己的视频，按摄像头参数和旋转角度计算
                isMe = true;
                int transWidth = mcu.getCameraParam().width;
                int transHeight = mcu.getCameraParam().height;
                Log.i(TAG,"transSize="+transWidth+"*"+transHeight);

                Log.i(TAG,"meRotation="+meRotation);
                // 按比例缩放
                float ratio = transWidth * 1.0f / transHeight;
                // Same fitting inside a tile, with both axes clamped to userWidth x userHeight.
                // For example, a 1280 x 720 camera at 90 degrees in a 494 x 294 tile gives 294
                // high and 165 wide.
                if (meRotation==90 || meRotation==270) {
                    // 适应传入高度
                    itemSurfaceHeight = userHeight;
                    itemSurfaceWidth = (int) (itemSurfaceHeight / ratio);
                    if (itemSurfaceWidth > userWidth) {
                        itemSurfaceWidth = userWidth;
                        itemSurfaceHeight = (int) (itemSurfaceWidth * ratio);
                    }
                } else {
                    // 适应传入宽度
                    itemSurfaceWidth = userWidth;
                    itemSurfaceHeight = (int) (itemSurfaceWidth / ratio);

                    if (itemSurfaceHeight > userHeight) {
                        // 超出区域了，按区域尺寸调整
                        itemSurfaceHeight = userHeight;
                        itemSurfaceWidth = (int) (itemSurfaceHeight * ratio);
                    }
                }
            } else {
                // 适配范围
                if (videoWidth==0 || videoHeight==0) {
                    itemSurfaceWidth = userWidth;
                    itemSurfaceHeight = userHeight;
                } else {
                    // For example, 1280 x 720 in a 494 x 294 tile: a width of 494 gives a height
                    // of 277, which fits, so no clamping is needed.
                    if (videoWidth < videoHeight) {
                        // 先转成横屏
                        int temp = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = temp;
                    }
                    // 按比例缩放
                    float ratio = videoWidth * 1.0f / videoHeight;
                    // 适应传入宽度
                    itemSurfaceWidth = userWidth;
                    itemSurfaceHeight = (int) (itemSurfaceWidth / ratio);

                    if (itemSurfaceHeight > userHeight) {
                        // 超出区域了，按区域尺寸调整
                        itemSurfaceHeight = userHeight;
                        itemSurfaceWidth = (int) (itemSurfaceHeight * ratio);
                    }
                }
            }
        }
        Log.i(TAG,"itemSurfaceSize="+itemSurfaceWidth+"*"+itemSurfaceHeight);
        Log.i(TAG,"targetEntity SurfaceSize="+entity.getSurfaceWidth()+"*"+entity.getSurfaceHeight());
        // The tile is marked as playing only when a preview entry exists and the entry's show flag
        // is set.
        if (mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().containsKey(userName) && entity.isShowVideo()) {
            // 更新显示状态
            adapter.updateItemVideoStatus(position,true);
        }

        entity.setSurfaceWidth(itemSurfaceWidth);
        entity.setSurfaceHeight(itemSurfaceHeight);
        // 更新Surface的尺寸
        adapter.updateItemSurfaceSize(position,itemSurfaceWidth,itemSurfaceHeight);
        if (isSpeaker) {
            // 如果是主讲人，直接更新
            Log.i(TAG,"speakerSurfaceSize="+itemSurfaceWidth+"*"+itemSurfaceHeight);
            // Both speaker surfaces get the new size, so the one switched to next already matches.
            Utils.changeViewSize(speakerSurfaceView1, itemSurfaceHeight, itemSurfaceWidth);
            Utils.changeViewSize(speakerSurfaceView2, itemSurfaceHeight, itemSurfaceWidth);
        }

        // 自己的视频不需要重新开启
        if (!isMe && refresh) {
            // 判断是否需要重新打开
            if (mcu.getConnection().getVideoPreviewManager().isExistUser(userName)) {
                // The local camera is never reopened here. Other users are reopened one second
                // later only when refresh is set, a preview entry still exists, and they are the
                // speaker or have an attached tile.
                if (isSpeaker || attachedSurfaceViewMap.containsKey(userName)) {
                    // 主讲人窗口或已附着的窗口才重新打开
                    Log.i(TAG,"OPEN_DIALOG");
                    BVHandlerUtils.sendMessageDelayed(handler, OPEN_DIALOG, userName, 1000L);
                }
            }
        }
    }

    public void openVideoFailed(int token) {
        Log.i(TAG,"openVideoFailed="+token);
        // 如果token找不到，直接返回
        String userName = "";
        // Maps the failed token back to a user key through the preview map, and an unknown token
        // changes nothing. The matching tile is then marked as not playing and the preview entry
        // is removed. If the user was the speaker, the overlay shows the play button. The wake
        // lock is released when no entries remain.
        for (String tempUserName : mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().keySet()) {
            VideoPreviewEntity entity = mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().get(tempUserName);
            if (entity != null && entity.getTokenVideo() == token) {
                userName = tempUserName;
            }
        }
        if (TextUtils.isEmpty(userName)) {
            Log.i(TAG,"未找到目标");
            return;
        }
        for (int i=0;i<list.size();i++) {
            UserEntity entity = list.get(i);
            if ((!TextUtils.isEmpty(entity.getpInfo().szUserName) && entity.getpInfo().szUserName.equals(userName))
                    || (TextUtils.isEmpty(entity.getpInfo().szUserName) && entity.getpInfo().szID.equals(userName))) {
                entity.setShowVideo(false);
                // 更新显示状态
                adapter.updateItemVideoStatus(i,false);
                break;
            }
        }
        mcu.getConnection().getVideoPreviewManager().removeVideoInfo(userName);

        // 如果是主讲人，还需要更新主讲人的状态
        if (userName.equals(speakerUserName)) {
            speakerEntity.setShowVideo(false);
            videoView.setVisibility(VISIBLE);
            videoPlayerImageView.setVisibility(VISIBLE);
            videoPlayerImageView.setImageDrawable(messageActivity.getDrawable(R.drawable.video_play_play));
        }
        if (mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().size() == 0) {
            // 没有视频需要开启，释放锁
            messageActivity.releaseWakeLock();
        }
    }

    /**
     * Returns the letter shown in a user's head circle: the first character of the trimmed name,
     * or the second when the name starts with an opening bracket from the list. A letter from a to
     * z is upper-cased. For example, "(bob)" gives "B" and "alice" gives "A". An empty or null
     * name throws inside the try and yields an empty string.
     */
    public String getText_S(String strSource) {
        String strDest = "";
        try {
            strDest = strSource.trim();
            if (strDest.length() > 1 && "(（【[{<".contains(String.valueOf(strDest.charAt(0)))) {
                strDest = strDest.substring(1, 2);
            } else {
                strDest = strDest.substring(0, 1);
            }
            if (strDest.charAt(0) >= 'a' && strDest.charAt(0) <= 'z') {
                strDest = strDest.toUpperCase();
            }
        } catch (Exception e) {
            strDest = "";
        }
        return strDest;
    }

    /**
     * 控制设备视频的打开或关闭
     */
    public void controlDeviceVideo(String userName, boolean isOpen) {
        Log.i(TAG,"controlDeviceVideo:"+userName+","+isOpen);
        // Only posts the request; the lookup and the decision whether anything can be opened or
        // closed happen later in the handler on the main thread.
        if (isOpen) {
            BVHandlerUtils.sendMessage(handler, OPEN_DIALOG, userName);
        } else {
            BVHandlerUtils.sendMessage(handler, CLOSE_DIALOG, userName);
        }
    }

    public void closeAllVideo() {
        // The closes are posted rather than handled inline, so they run after this loop over the
        // shown-video keys. arg1 1 keeps each entry, so later attaches or list updates can reopen
        // the streams.
        for (String userName : mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().keySet()) {
            Log.i(TAG,"closeAllVideo:"+userName);
            Message msg = Message.obtain();
            msg.what = CLOSE_DIALOG;
            msg.obj = userName;
            msg.arg1 = 1; // 只撤销渲染，不删除视频信息
            handler.sendMessage(msg);
        }
    }

    /**
     * Makes the user with the given key the speaker, or the local user when the key is empty;
     * naming the current speaker again does nothing. A previous speaker is cleared from its tile,
     * the speaker surfaces are swapped, and that speaker's video is closed with arg1 1. The new
     * speaker's entry is then copied into speakerEntity, speaker mode is switched on and the
     * speaker area is refreshed. If no entry matches, no new speaker is set.
     */
    public void settingSpeaker(String userName) {
        // 如果两个名字一样，直接返回
        Log.i(TAG,"settingSpeaker="+userName+", speakerUserName="+speakerUserName);
        if (!TextUtils.isEmpty(speakerUserName) && speakerUserName.equals(userName)) {
            Log.i(TAG, "已经是主讲人了:" + userName);
            return;
        }

        if (!TextUtils.isEmpty(speakerUserName)) {
            // 把已有的主讲人 给取消了
            String oldSpeaker = speakerUserName;
            int index = -1;
            for (int i=0;i<list.size();i++) {
                UserEntity entity2 = list.get(i);
                if ((!TextUtils.isEmpty(entity2.getpInfo().szUserName) && oldSpeaker.equals(entity2.getpInfo().szUserName))
                        || (TextUtils.isEmpty(entity2.getpInfo().szUserName) && oldSpeaker.equals(entity2.getpInfo().szID))) {
                    index = i;
                    break;
                }
            }
            // The old speaker copy is handed back to the adapter before the tile's speaker mark is
            // cleared with an empty name. index stays -1 if the old speaker has left the list.
            adapter.updateEntity(speakerEntity);
            adapter.updateItemSpeaker(index, "");
            speakerUserName = "";
            speakerIndex = -1;
            Log.i(TAG,"移除旧主讲人");
            if (isUseSpeakerSurface1) {
                isUseSpeakerSurface1 = false;
                speakerSurfaceView1.setVisibility(View.GONE);
                speakerSurfaceView2.setVisibility(View.VISIBLE);
            } else {
                isUseSpeakerSurface1 = true;
                speakerSurfaceView1.setVisibility(View.VISIBLE);
                speakerSurfaceView2.setVisibility(View.GONE);
            }
            // speakerEntity is cleared before the close is posted. When the close runs,
            // speakerUserName already names the new speaker or is empty, so the old user is
            // handled as an ordinary participant and the speaker overlay is left alone.
            if (speakerEntity.isShowVideo()) {
                speakerEntity = null;
                Log.i(TAG,"旧主讲人已开启视频，准备关闭视频，等待有效的surface");
                BVHandlerUtils.sendMessage(handler, CLOSE_DIALOG, oldSpeaker, 1);
            } else {
                speakerEntity = null;
            }
        }

        boolean needSetWatch = false;
        if (TextUtils.isEmpty(userName)) {
            Log.i(TAG,"把我自己设置为主讲人");
            needSetWatch = true;
        }

        // 设置新的主讲人
        int index = -1;
        for (int i=0;i<list.size();i++) {
            UserEntity entity2 = list.get(i);
            // Matching accepts a key equal to either szUserName or szID, and an empty key matches
            // the local user through IMControl.isMe.
            if ((needSetWatch && IMControl.isMe(entity2.getpInfo()))
                || (!needSetWatch && (userName.equals(entity2.getpInfo().szUserName) || userName.equals(entity2.getpInfo().szID)))) {
                //操作这个
                index = i;
                break;
            }
        }
        if (index!=-1) {
            // 设置主人说模式
            mcu.getMcuShareDate().setSpeakerMode(true);
            Log.i(TAG,"设置新的主讲人");
            if (!TextUtils.isEmpty(list.get(index).getpInfo().szUserName)) {
                speakerUserName = list.get(index).getpInfo().szUserName;
            } else {
                speakerUserName = list.get(index).getpInfo().szID;
            }
            speakerIndex = index;
            // copyUserEntity does not carry the show flag, the video size or the surface size, so
            // these are copied here one by one.
            speakerEntity = copyUserEntity(list.get(speakerIndex));
            speakerEntity.setShowVideo(list.get(speakerIndex).isShowVideo());
            speakerEntity.setVideoWidth(list.get(speakerIndex).getVideoWidth());
            speakerEntity.setVideoHeight(list.get(speakerIndex).getVideoHeight());
            speakerEntity.setSurfaceWidth(list.get(speakerIndex).getSurfaceWidth());
            speakerEntity.setSurfaceHeight(list.get(speakerIndex).getSurfaceHeight());
            adapter.updateItemSpeaker(speakerIndex, speakerUserName);
            updateSpeakerInfo();
        }
    }

    private void updateSpeakerInfo() {
        Log.i(TAG, "updateSpeakerInfo:" + gson.toJson(speakerEntity));
        // Runs only with speaker mode on and a speaker copy present. Otherwise the speaker area is
        // hidden and all speaker fields are reset. Either way the activity is told about the
        // change, provided it has been set.
        if (mcu.getMcuShareDate().isSpeakerMode() && speakerEntity != null) {
            speakerLayout.setVisibility(VISIBLE);

            String userName = "";
            if (!TextUtils.isEmpty(speakerEntity.getpInfo().szUserName)) {
                userName = speakerEntity.getpInfo().szUserName;
            } else {
                userName = speakerEntity.getpInfo().szID;
            }
            // The label prefers szMemberName, then szUserName, then szID. The head letter here is
            // taken from this label, unlike the other overlay updates, which use szUserName or
            // szID.
            if (!TextUtils.isEmpty(speakerEntity.getpInfo().szMemberName)) {
                userName = speakerEntity.getpInfo().szMemberName;
            }
            speakerUsernameTextView.setText(userName);

            if (TextUtils.isEmpty(speakerEntity.getpInfo().szVideoID)) {
                // 更新Head
                Log.i(TAG, "speakerHeadText:"+userName);
                speakerHeadText.setText(getText_S(userName));
                speakerHeadLayout.setVisibility(VISIBLE);
                videoView.setVisibility(VISIBLE);
                videoPlayerImageView.setVisibility(GONE);
            } else {
                speakerHeadLayout.setVisibility(GONE);
                Log.i(TAG, "isShowVideo=" + speakerEntity.isShowVideo());
                if (!speakerEntity.isShowVideo()) {
                    videoView.setVisibility(VISIBLE);
                    // 更新播放按钮
                    videoPlayerImageView.setVisibility(VISIBLE);
                    videoPlayerImageView.setImageDrawable(messageActivity.getDrawable(R.drawable.video_play_play));
                } else {
                    videoView.setVisibility(GONE);
                    // 更新播放按钮
                    videoPlayerImageView.setVisibility(GONE);
                    videoPlayerImageView.setImageDrawable(messageActivity.getDrawable(R.drawable.video_play_pause));
                }
            }
            // 根据具体的值改变状态
            if (speakerEntity.getpInfo().iStatus == 3) {
                // An iStatus of 3 selects the audio icon; any other value selects the closed-mic
                // icon.
                speakerMicImage.setImageDrawable(mcu.getDrawable(R.drawable.video_preview_audio));
            } else {
                speakerMicImage.setImageDrawable(mcu.getDrawable(R.drawable.meeting_mic_close));
            }
            if (!TextUtils.isEmpty(speakerEntity.getpInfo().szVideoID)) {
                speakerCameraImage.setImageDrawable(mcu.getDrawable(R.drawable.video_preview_video));
            } else {
                speakerCameraImage.setImageDrawable(mcu.getDrawable(R.drawable.meeting_video_close));
            }

            // 如果源已经在渲染了，更新渲染
            if (speakerEntity.isShowVideo() || mcu.getConnection().getVideoPreviewManager().isExistUser(speakerUserName)) {
                // 延迟打开主讲人的渲染
                Log.i(TAG,"打开主讲人的渲染");
                // A speaker whose video is already shown, or who has a preview entry, is reopened
                // onto the current speaker surface after one second.
                BVHandlerUtils.sendMessageDelayed(handler, OPEN_DIALOG, speakerUserName, 1000L);
            }
        } else {
            speakerLayout.setVisibility(GONE);
            speakerUserName = "";
            speakerIndex = -1;
            speakerEntity = null;
        }

        if (messageActivity != null) {
            messageActivity.changeSpeakerInfo();
        }
    }

    public void exitSpeakerMode() {
        Log.i(TAG,"exitSpeakerMode");
        // Speaker mode is turned off first so that updateSpeakerInfo takes its reset branch. The
        // show flag and the key are read before that, because the reset clears speakerEntity and
        // speakerUserName. This must only run while a speaker is set, since speakerEntity is read
        // at once.
        mcu.getMcuShareDate().setSpeakerMode(false);
        boolean isClose = speakerEntity.isShowVideo();
        // 把已有的主讲人 给取消了
        String oldSpeaker = speakerUserName;
        int index = -1;
        for (int i=0;i<list.size();i++) {
            UserEntity entity2 = list.get(i);
            if ((!TextUtils.isEmpty(entity2.getpInfo().szUserName) && oldSpeaker.equals(entity2.getpInfo().szUserName))
                    || (TextUtils.isEmpty(entity2.getpInfo().szUserName) && oldSpeaker.equals(entity2.getpInfo().szID))) {
                index = i;
                break;
            }
        }
        // Clears the speaker mark on the old speaker's tile; index is -1 if they have left the
        // list.
        adapter.updateItemSpeaker(index, "");

        updateSpeakerInfo();
        // Tile sizes are recomputed for the non-speaker layout, and the old speaker's video is
        // then closed with arg1 1. Because speakerUserName is empty by then, the close acts on
        // their list entry and leaves the speaker surfaces as they are.
        updateItemSize(list);

        if (isClose) {
            Log.i(TAG, "旧主讲人已开启视频，准备关闭视频，等待有效的surface");
            BVHandlerUtils.sendMessage(handler, CLOSE_DIALOG, oldSpeaker, 1);
        }
    }

    /**
     * Merges a fresh participant list into the one shown, and ignores a null list. Tile sizes are
     * recomputed from the new count before anything else.
     */
    public void updateListData(ArrayList<UserEntity> newList) {
        if (newList == null) {
            return;
        }
        updateItemSize(newList);

        // With tiles already present, entries are updated or inserted and the speaker copy is
        // refreshed field by field. Users missing from the new list are closed and removed, a lost
        // speaker is replaced by the local user, and streams of users who lost their video ID are
        // closed. On the first load the adapter takes the new list whole instead.
        if (list.size() != 0) {
            for (UserEntity entity : newList) {
                Log.i(TAG, "newList=" + gson.toJson(entity));
            }
            for (UserEntity entity : list) {
                Log.i(TAG, "List before=" + gson.toJson(entity));
            }
            for (int i = 0; i < newList.size(); i++) {
                UserEntity entity = newList.get(i);
                Log.i(TAG, "check entity:" + gson.toJson(entity));
                // updateEntity returns false when the adapter has no matching entry. A copy is
                // then inserted at the same index, or appended when the index is past the end, so
                // the order follows the new list as far as it can.
                boolean ok = adapter.updateEntity(entity);
                if (!ok) {
                    // 控制在界面范围内
                    Log.i(TAG, "not save, add entity:" + gson.toJson(entity));
                    UserEntity addEntity = copyUserEntity(entity);
                    if (i < list.size()) {
                        Log.i(TAG,"addItem333");
                        adapter.addItem(i, addEntity);
                    } else {
                        Log.i(TAG, "addItem444");
                        adapter.addItem(list.size(), addEntity);
                    }
                }

                // Keeps the speaker overlay in step with the incoming entry for the speaker. The
                // mic icon changes only when the status differs, while the camera icon and the
                // head or play state are set every time. Every field is then copied into the
                // existing speaker copy in place, which keeps its show flag and sizes.
                if ((!TextUtils.isEmpty(speakerUserName) && !TextUtils.isEmpty(entity.getpInfo().szUserName)
                        && speakerUserName.equals(entity.getpInfo().szUserName))
                        || (TextUtils.isEmpty(entity.getpInfo().szUserName) && speakerUserName.equals(entity.getpInfo().szID))) {
                    // 更新主讲人
                    if (entity.getpInfo().iStatus!= speakerEntity.getpInfo().iStatus) {
                        if (entity.getpInfo().iStatus == 3) {
                            speakerMicImage.setImageDrawable(mcu.getDrawable(R.drawable.video_preview_audio));
                        } else {
                            speakerMicImage.setImageDrawable(mcu.getDrawable(R.drawable.meeting_mic_close));
                        }
                    }
                    if (!TextUtils.isEmpty(entity.getpInfo().szVideoID)) {
                        speakerCameraImage.setImageDrawable(mcu.getDrawable(R.drawable.video_preview_video));
                    } else {
                        speakerCameraImage.setImageDrawable(mcu.getDrawable(R.drawable.meeting_video_close));
                    }

                    Log.i(TAG, "update speaker ItemVideo:" + speakerEntity.isShowVideo() + ",szVideoID=" + entity.getpInfo().szVideoID);
                    if (TextUtils.isEmpty(entity.getpInfo().szVideoID)) {
                        // 更新Head
                        String displayName = "";
                        if (!TextUtils.isEmpty(speakerEntity.getpInfo().szUserName)) {
                            displayName = speakerEntity.getpInfo().szUserName;
                        } else {
                            displayName = speakerEntity.getpInfo().szID;
                        }
                        speakerHeadText.setText(getText_S(displayName));
                        speakerHeadLayout.setVisibility(VISIBLE);
                        videoView.setVisibility(VISIBLE);
                        videoPlayerImageView.setVisibility(GONE);
                    } else {
                        speakerHeadLayout.setVisibility(GONE);
                        if (!speakerEntity.isShowVideo()) {
                            videoView.setVisibility(VISIBLE);
                            // 更新播放按钮
                            videoPlayerImageView.setVisibility(VISIBLE);
                            videoPlayerImageView.setImageDrawable(messageActivity.getDrawable(R.drawable.video_play_play));
                        } else {
                            videoView.setVisibility(GONE);
                            // 更新播放按钮
                            videoPlayerImageView.setVisibility(GONE);
                            videoPlayerImageView.setImageDrawable(messageActivity.getDrawable(R.drawable.video_play_pause));
                        }
                    }


                    speakerEntity.setID(entity.getID());
                    speakerEntity.setName(entity.getName());
                    speakerEntity.setDisplayName(entity.getDisplayName());
                    speakerEntity.setLevel(entity.getLevel());
                    speakerEntity.setSelect(entity.isSelect());
                    speakerEntity.setAdmin(entity.isAdmin());
                    speakerEntity.setTalkState(entity.getTalkState());
                    speakerEntity.setNode(entity.isNode());
                    speakerEntity.setPendingResponse(entity.isPendingResponse());
                    // 复制到pInfo
                    speakerEntity.getpInfo().szID = entity.getpInfo().szID;
                    speakerEntity.getpInfo().szUserName = entity.getpInfo().szUserName;
                    speakerEntity.getpInfo().szAddr = entity.getpInfo().szAddr;
                    speakerEntity.getpInfo().szMemberName = entity.getpInfo().szMemberName;
                    speakerEntity.getpInfo().szAliasName = entity.getpInfo().szAliasName;
                    speakerEntity.getpInfo().iApplierID = entity.getpInfo().iApplierID;
                    speakerEntity.getpInfo().iPID = entity.getpInfo().iPID;
                    speakerEntity.getpInfo().iAllowedMediaDir = entity.getpInfo().iAllowedMediaDir;
                    speakerEntity.getpInfo().iStatus = entity.getpInfo().iStatus;
                    speakerEntity.getpInfo().iPower = entity.getpInfo().iPower;
                    speakerEntity.getpInfo().iVolume = entity.getpInfo().iVolume;
                    speakerEntity.getpInfo().iTag = entity.getpInfo().iTag;
                    speakerEntity.getpInfo().iVideoChannel = entity.getpInfo().iVideoChannel;
                    speakerEntity.getpInfo().szVideoID = entity.getpInfo().szVideoID;
                    // 复制到UserOnline
                    speakerEntity.getUserOnline().sUserId = entity.getUserOnline().sUserId;
                    speakerEntity.getUserOnline().szDevID = entity.getUserOnline().szDevID;
                    speakerEntity.getUserOnline().szAddr = entity.getUserOnline().szAddr;
                    speakerEntity.getUserOnline().iStatus = entity.getUserOnline().iStatus;
                    speakerEntity.getUserOnline().iApplierID = entity.getUserOnline().iApplierID;
                    speakerEntity.getUserOnline().iTargetIndex = entity.getUserOnline().iTargetIndex;
                    // The login time is copied only when the source has one, and the target's time
                    // object is created on first use.
                    if (entity.getUserOnline().stLoginTime != null) {
                        if (speakerEntity.getUserOnline().stLoginTime == null) {
                            speakerEntity.getUserOnline().stLoginTime = new BVCU_WallTime();
                        }
                        speakerEntity.getUserOnline().stLoginTime.iYear = entity.getUserOnline().stLoginTime.iYear;
                        speakerEntity.getUserOnline().stLoginTime.iMonth = entity.getUserOnline().stLoginTime.iMonth;
                        speakerEntity.getUserOnline().stLoginTime.iDay = entity.getUserOnline().stLoginTime.iDay;
                        speakerEntity.getUserOnline().stLoginTime.iHour = entity.getUserOnline().stLoginTime.iHour;
                        speakerEntity.getUserOnline().stLoginTime.iMinute = entity.getUserOnline().stLoginTime.iMinute;
                        speakerEntity.getUserOnline().stLoginTime.iSecond = entity.getUserOnline().stLoginTime.iSecond;
                    }
                }

            }

            // Users missing from the new list are closed at once by calling handleMessage
            // directly, before their item is removed. Message.obtain leaves arg1 at 0, so their
            // preview entry is removed too. The i-- keeps the loop on the entry that moves into
            // slot i, on the premise that removeItem drops it from this same list.
            for (int i = 0; i < list.size(); i++) {
                UserEntity entity = list.get(i);
                boolean haveFound = false;
                for (int j=0;j<newList.size();j++) {
                    UserEntity entity2 = newList.get(j);
                    if ((!TextUtils.isEmpty(entity.getpInfo().szUserName) && entity.getpInfo().szUserName.equals(entity2.getpInfo().szUserName))
                            || (TextUtils.isEmpty(entity.getpInfo().szUserName) && entity.getpInfo().szID.equals(entity2.getpInfo().szID))) {
                        haveFound = true;
                        break;
                    }
                }
                if (!haveFound) {
                    Log.i(TAG, "not save, remove entity:" + gson.toJson(entity));
                    String removeKey = !TextUtils.isEmpty(entity.getpInfo().szUserName) ? entity.getpInfo().szUserName : entity.getpInfo().szID;
                    handler.handleMessage(Message.obtain(handler, CLOSE_DIALOG, removeKey));
                    adapter.removeItem(i);
                    i--;
                }
            }

            // If neither szUserName nor szID of any new entry equals the speaker key, the local
            // user becomes speaker.
            if (!TextUtils.isEmpty(speakerUserName)) {
                // 主讲人也要进行判断，当主讲人已经被移除后，自动取消主讲人
                boolean haveFoundSpeaker = false;
                for (int i=0;i<newList.size();i++) {
                    if (newList.get(i).getpInfo().szUserName.equals(speakerUserName) || newList.get(i).getpInfo().szID.equals(speakerUserName)) {
                        haveFoundSpeaker = true;
                    }
                }
                if (!haveFoundSpeaker) {
                    // 把我自己设置为主讲人
                    Log.i(TAG,"主讲人被移除，把我自己设置为主讲人");
                    settingSpeaker("");
                }
            }

            // 判断已经渲染的条目是否需要关闭
            for (String userName : mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().keySet()) {
                // A user still in the list but without a video ID has their stream closed, and so
                // does the speaker when the speaker copy has no video ID. The close is posted, so
                // it runs after this loop over the key set.
                Log.i(TAG,"alreadyShowVideo:"+userName);
                String targetName = "";
                int index = 0;
                for (UserEntity entity : list) {
                    String tempName;
                    if (!TextUtils.isEmpty(entity.getpInfo().szUserName)) {
                        tempName = entity.getpInfo().szUserName;
                    } else {
                        tempName = entity.getpInfo().szID;
                    }
                    if (tempName.equals(userName) && TextUtils.isEmpty(entity.getpInfo().szVideoID)) {
                        // 这个人存在，但是 需要关闭
                        targetName = tempName;
                        index = list.indexOf(entity);
                        break;
                    }
                }
                if (speakerUserName.equals(userName) && TextUtils.isEmpty(speakerEntity.getpInfo().szVideoID)) {
                    // 这个人是主讲人，但是也要关闭
                    targetName = speakerUserName;
                    Log.i(TAG,"关闭主讲人的视频");
                }
                if (!TextUtils.isEmpty(targetName)) {
                    Log.i(TAG,"need close dialog:"+targetName);
                    BVHandlerUtils.sendMessage(handler, CLOSE_DIALOG, targetName);
                    adapter.updateItemVideoStatus(index,false);
                }
            }


            for (UserEntity entity : list) {
                Log.i(TAG, "List after=" + gson.toJson(entity));
            }
        } else {
            // 直接覆盖
            adapter.updateList(newList);
            // In speaker mode the local user is made speaker.
            if (mcu.getMcuShareDate().isSpeakerMode()) {
                // 把我自己设置为主讲人
                settingSpeaker("");
            }
            // 第一次更新列表数据时，所有新用户都需要找到open一次
            for (UserEntity entity : list) {
                String userName = "";
                if (!TextUtils.isEmpty(entity.getpInfo().szUserName)) {
                    userName = entity.getpInfo().szUserName;
                } else {
                    userName = entity.getpInfo().szID;
                }
                Log.i(TAG, "first, userName=" + userName);
                // Each user with a preview entry and an attached tile is reopened if they still
                // have a video ID. Otherwise the entry is dropped, and the wake lock is released
                // when no entries remain.
                if (mcu.getConnection().getVideoPreviewManager().isExistUser(userName) && attachedSurfaceViewMap.containsKey(userName)) {
                    if (!TextUtils.isEmpty(entity.getpInfo().szVideoID)) {
                        Log.i(TAG,"之前被手动打开过了，恢复渲染");
                        BVHandlerUtils.sendMessage(handler, OPEN_DIALOG, userName);
                    } else {
                        // 视频信息还存在，但是视频ID没了，移除视频信息
                        mcu.getConnection().getVideoPreviewManager().removeVideoInfo(userName);
                        Log.i(TAG,"被手动打开过，但是videoDI为空");
                        if (mcu.getConnection().getVideoPreviewManager().getAlreadyShowVideoMap().size() == 0) {
                            // 没有视频需要开启，释放锁
                            messageActivity.releaseWakeLock();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new UserEntity with fresh participant-info, online-user and login-time objects, so
     * field writes to the copy do not reach the source's nested objects. setUserOnline is called
     * only when the source has online-user data. The show flag, video size and surface size are
     * not copied.
     */
    public UserEntity copyUserEntity(UserEntity from) {
        UserEntity res = new UserEntity();
        res.setID(from.getID());
        res.setName(from.getName());
        res.setDisplayName(from.getDisplayName());
        res.setLevel(from.getLevel());
        res.setSelect(from.isSelect());
        res.setAdmin(from.isAdmin());
        res.setTalkState(from.getTalkState());
        res.setNode(from.isNode());
        res.setPendingResponse(from.isPendingResponse());
        res.setpInfo(new BVCU_Conf_Participator_Info());
        res.getpInfo().szID = from.getpInfo().szID;
        res.getpInfo().szUserName = from.getpInfo().szUserName;
        res.getpInfo().szAddr = from.getpInfo().szAddr;
        res.getpInfo().szMemberName = from.getpInfo().szMemberName;
        res.getpInfo().szAliasName = from.getpInfo().szAliasName;
        res.getpInfo().iApplierID = from.getpInfo().iApplierID;
        res.getpInfo().iPID = from.getpInfo().iPID;
        res.getpInfo().iAllowedMediaDir = from.getpInfo().iAllowedMediaDir;
        res.getpInfo().iStatus = from.getpInfo().iStatus;
        res.getpInfo().iPower = from.getpInfo().iPower;
        res.getpInfo().iVolume = from.getpInfo().iVolume;
        res.getpInfo().iTag = from.getpInfo().iTag;
        res.getpInfo().iVideoChannel = from.getpInfo().iVideoChannel;
        res.getpInfo().szVideoID = from.getpInfo().szVideoID;
        if (from.getUserOnline() != null) {
            res.setUserOnline(new BVCU_UCFG_User_Online());
            res.getUserOnline().sUserId = from.getUserOnline().sUserId;
            res.getUserOnline().szDevID = from.getUserOnline().szDevID;
            res.getUserOnline().szAddr = from.getUserOnline().szAddr;
            res.getUserOnline().iStatus = from.getUserOnline().iStatus;
            res.getUserOnline().iApplierID = from.getUserOnline().iApplierID;
            res.getUserOnline().iTargetIndex = from.getUserOnline().iTargetIndex;
            if (from.getUserOnline().stLoginTime != null) {
                if (res.getUserOnline().stLoginTime == null) {
                    res.getUserOnline().stLoginTime = new BVCU_WallTime();
                }
                res.getUserOnline().stLoginTime.iYear = from.getUserOnline().stLoginTime.iYear;
                res.getUserOnline().stLoginTime.iMonth = from.getUserOnline().stLoginTime.iMonth;
                res.getUserOnline().stLoginTime.iDay = from.getUserOnline().stLoginTime.iDay;
                res.getUserOnline().stLoginTime.iHour = from.getUserOnline().stLoginTime.iHour;
                res.getUserOnline().stLoginTime.iMinute = from.getUserOnline().stLoginTime.iMinute;
                res.getUserOnline().stLoginTime.iSecond = from.getUserOnline().stLoginTime.iSecond;
            }
        }
        return res;
    }
}
