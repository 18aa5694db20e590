/*
 * Renders a chat conversation into a ListView, one row per ChatMsgEntity. Each row gets a left or
 * right layout by comparing the message's server address and user name with the logged-in account.
 * getView switches on the entity's file type and shows one of: text with animated emoticons, call
 * records with expandable recording lists, images, voice clips with a frame-stepped animation and
 * speech-to-text, map locations, files, or reminder notices. It then adds download, upload or
 * resend controls. Callbacks for call-recording queries, transfer progress and the speech-to-text
 * stream change entities in the shared list and repaint single visible rows through
 * notifyDataSetChanged(ListView, int).
 */
package com.mivibex.dispatch.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.mivibex.adapter.BVCU_File_TransferParam;
import com.mivibex.adapter.BVCU_IM_File;
import com.mivibex.adapter.BVCU_IM_Msg;
import com.mivibex.adapter.BVCU_Search_FileFilter;
import com.mivibex.adapter.BVCU_Search_FileInfo;
import com.mivibex.baidumap.MapTileUtils;
import com.mivibex.bigwheel.file.FileOpenUtils;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.CmdManager;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.RollingMMKVCache;
import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.LocationMsgV2Activity;
import com.mivibex.dispatch.common.ChatHandler;
import com.mivibex.dispatch.common.ChatListDialog;
import com.mivibex.dispatch.common.ChatMsgResendDialog;
import com.mivibex.dispatch.emoticon.AnimatedGifDrawable;
import com.mivibex.dispatch.emoticon.AnimatedImageSpan;
import com.mivibex.libbvface.view.GlideRoundTransform;
import com.mivibex.dispatch.entity.ChatDownloadMsgProgressEntity;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.ChatUploadFileProgressEntity;
import com.mivibex.dispatch.view.ZoomImageView;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.mcu.R;
import com.mivibex.sdk.BVCU;
import com.mivibex.service.MCUApplication;
import com.mivibex.sqlite.DownloadFileDBTools;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.storage.AudioPlayerUtils;
import com.mivibex.storage.SMPlayerUtils;
import com.mivibex.sync.FileDownloadUtil;
import com.mivibex.sync.FileSync2;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.CircleIconViews;
import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The constructor registers the adapter as the AudioPlayerUtils singleton's listener and as the
 * command manager's file-info listener, so playback events and call-recording query results arrive
 * in onPrepared, onCompletion and onFileInfoResponse; transfer progress for call recordings
 * arrives in onDownloadProgress.
 */
public class ChatMsgViewAdapter extends BaseAdapter implements AudioPlayerUtils.OnListener,
        CmdManager.OnQueryFileInfoResponseListener, FileDownloadUtil.OnFileDownloadHandler {

    private static final String TAG = "ChatMsgViewAdapter";


    /**
     * Passed to ChatMsgResendDialog when a message is resent, and stored on an entity as its conf
     * ID whenever a download of that entity starts.
     */
    private String deviceID;


    /**
     * Root of the full-screen image preview that showMaxPicture adds directly to windowManager;
     * the close button and back key remove it only while this is non-null.
     */
    private View dialogView;

    private  Dialog photoPreviewDialog;

    /**
     * Fetched again on every showMaxPicture call and kept so the overlay's close and back-key
     * handlers can remove the view from the same manager that added it.
     */
    private WindowManager windowManager;

    private Context context;


    /**
     * options sizes chat images to 250 by 375 pixels; optionsGps sizes map tiles for location
     * cards. Both use centre crop, high priority and the rounded-corner transform.
     */
    private RequestOptions options, optionsGps;


    /**
     * Screen width in pixels, read once in the constructor. Location cards take two thirds of it
     * by half of it, and file cards a quarter by a half.
     */
    private int width;
    /**
     * 记录正在播放的语音路径
     */
    private String isPlayingPath = "";

    /**
     * 自己发送的语音动画
     */
    private static final int AUDIO_RIGHT_ONE_IMAGE = 11;
    /**
     * Message codes 11, 12 and 13 form one loop. The handler shows a frame for each code and,
     * while audioStop is false, sends the next code 500 ms later: 11, then 12, then 13, then back
     * to 11.
     */
    private static final int AUDIO_RIGHT_TWO_IMAGE = 12;
    private static final int AUDIO_RIGHT_THREE_IMAGE = 13;

    /**
     * 对方发送的语音动画
     */
    private static final int AUDIO_LEFT_ONE_IMAGE = 21;
    /**
     * The left-side loop runs 21, 22, 23, 21 in the same way. Its codes differ from the right-side
     * ones, so removeMessages can clear either chain without touching the other.
     */
    private static final int AUDIO_LEFT_TWO_IMAGE = 22;
    private static final int AUDIO_LEFT_THREE_IMAGE = 23;

    /**
     * The handler message that carries a row index in obj. onFileInfoResponse sends it so the row
     * repaint runs on the main looper and not on the thread that delivered the query result.
     */
    private static final int REFRESH_CALL_FILE_UI = 24;

    /**
     * Finished speech-to-text transcripts keyed by remote file ID, so reopening the transcript of
     * a file already recognised needs no network request. Only onClosed writes to it, and only
     * when some text arrived.
     */
    private final RollingMMKVCache mAsrCache = new RollingMMKVCache("bv_chat_asr_text", 4, 1024 * 1024);

    /**
     * The one entity whose recognition request is in flight. handleAsrClick refuses a new request
     * while this entity is still loading. Each completion, failure or cancel path clears it only
     * when it still points to the entity that path belongs to.
     */
    private ChatMsgEntity mCurrentAsrEntity = null;


    /**
     * The caller's list, stored by reference. Row positions index straight into it, and every
     * callback here changes its entities in place before repainting.
     */
    private List<ChatMsgEntity> data;

    /**
     * message type
     */
    public interface IMsgViewType {
        /**
         * getItemViewType returns IMVT_COM_MSG for messages from others (left layout) and
         * IMVT_TO_MSG for the user's own (right layout). With getViewTypeCount at 2, the ListView
         * only hands back a convertView inflated for the same direction.
         */
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    /**
     * chat type
     */
    private int type;

    /**
     * Taken from the context's application context. It supplies the current server address and
     * user name, the command manager, login and player settings, and the ChatHandler tables that
     * hold transfer progress keyed by token.
     */
    private MCUApplication mcu;

    /**
     * Needed for single-row repaints, which read its first and last visible positions and reuse
     * the matching child view.
     */
    private ListView listView;

    private LayoutInflater mInflater;
    /**
     * Initialised from the singleton. When the system player is enabled, the voice click handler
     * fetches the singleton again and reattaches this adapter as its listener before every play.
     */
    private AudioPlayerUtils audioPlayerUtils;

    /**
     * The voice image currently being animated. The frame handler and onCompletion draw on it, and
     * a stop resets it to its resting third frame.
     */
    private ImageView audioImageRightLeft;

    /**
     * While false, every handled frame message schedules the next one. Setting it to true lets the
     * animation chain end after its current frame.
     */
    private boolean audioStop = true;

    /**
     * Direction of the clip last tapped. It chooses right-facing or left-facing frames and the
     * resting image used after a stop or completion.
     */
    private boolean isRight = true;

    private SMPlayerUtils smPlayerUtils;

    //call file
    private MCUDBHelper dbHelper;

    /**
     * Stores the given references, then registers the listeners. The MCUDBHelper is created here
     * because onFileInfoResponse looks up the download status of each call recording in that
     * database.
     */
    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data, String deviceID, ListView listView, int type) {
        this.context = context;
        this.data = data;
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.deviceID = deviceID;
        this.type = type;
        this.listView = listView;
        mInflater = LayoutInflater.from(context);
        audioPlayerUtils = AudioPlayerUtils.getInstance();
        audioPlayerUtils.setListener(this);
        // configuration of the image
        options = new RequestOptions().centerCrop().override(250, 375).priority(Priority.HIGH);
        // Map tiles get a larger 700 by 480 override than chat images, since location cards are
        // sized from the screen width.
        optionsGps = new RequestOptions().centerCrop().override(700, 480).priority(Priority.HIGH);
        options.transform(new GlideRoundTransform());
        optionsGps.transform(new GlideRoundTransform());
        // The width is measured once here, so later changes in display width are not seen until a
        // new adapter is built.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // After this call, call-recording queries started by searchCallFile report back through
        // onFileInfoResponse on this adapter.
        this.mcu.getmCmdManager().setOnQueryFileInfoResponseListener(this); //查询通话录音
        dbHelper = new MCUDBHelper(context);
    }

    @Override
    public int getCount() {
        // The count reads the live list, so whoever changes data must call notifyDataSetChanged
        // for the ListView to pick up the new size.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // The two types match the two layouts inflated in getView. Without them a recycled left
        // row could be handed to a right message, and the direction-specific holder fields would
        // then be null.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Direction is computed on every call from the current server parameters, not from a value
        // cached on the entity.
        if (msgComeToOthers(data.get(position)))
            return IMsgViewType.IMVT_COM_MSG;
        else
            return IMsgViewType.IMVT_TO_MSG;
    }

    /**
     * A message counts as the user's own only when both its server address and its user name equal
     * the current server parameters. A matching user name on a different server is still incoming.
     * A null address or user name logs a warning and is treated as incoming.
     */
    private boolean msgComeToOthers(ChatMsgEntity entity) {
        if (entity.getServerIp() != null && entity.getUserName() != null) {
            return (!entity.getServerIp().equals(mcu.getServerParam().szServerAddr))
                    || (!entity.getUserName().equals(mcu.getServerParam().szUserName));
        } else {
            Log.w("MsgActivity", "ChatMsgViewAdapter.msgComeToOthers something wrong !");
            return true;
        }

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever messages are inserted above a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        //取得数据，并判断消息方向
        ChatMsgEntity entity = data.get(position);
        boolean isComMsg = msgComeToOthers(entity);
        // The direction is written back to the entity. getFileId later reads it through getMsgType
        // to decide whether to build a remote path for the file.
        entity.setMsgType(isComMsg);

        if (convertView == null) {
            if (isComMsg) {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.userHeadIcon = convertView.findViewById(R.id.iv_user_head_icon);
            viewHolder.notifyText = convertView.findViewById(R.id.chat_msg_notify_text);
            viewHolder.tvSendTime = convertView.findViewById(R.id.tv_sendtime);
            viewHolder.tvUserName = convertView.findViewById(R.id.tv_username);
            viewHolder.tvContent = convertView.findViewById(R.id.tv_chatcontent);
            viewHolder.isComMsg = isComMsg;
            viewHolder.downloadOrReSendImage = convertView
                    .findViewById(R.id.chat_msg_send_fail_image);
            viewHolder.showImage = convertView
                    .findViewById(R.id.chat_msg_list_show_image);
            viewHolder.audioLayout = convertView
                    .findViewById(R.id.chat_msg_audio_layout);
            viewHolder.audioTimeText = convertView
                    .findViewById(R.id.chat_msg_audio_time_text);
            viewHolder.audioImage = convertView
                    .findViewById(R.id.chat_msg_audio_image);

            viewHolder.asrBtn = convertView.findViewById(R.id.chat_msg_asr_btn);
            // The speech-to-text button is hidden when the row is created. The voice branch below
            // only changes its text and click listener, never its visibility.
            viewHolder.asrBtn.setVisibility(View.GONE);

            viewHolder.asrLayout = convertView.findViewById(R.id.chat_msg_asr_layout);
            viewHolder.asrLoading = convertView.findViewById(R.id.chat_msg_asr_loading);
            viewHolder.asrText = convertView.findViewById(R.id.chat_msg_asr_text);

            //gps
            viewHolder.showGpsLayout = convertView
                    .findViewById(R.id.chat_msg_list_show_gps_layout);
            viewHolder.showGpsImage = convertView
                    .findViewById(R.id.chat_msg_list_show_gps_image_view);
            viewHolder.showGpsText = convertView
                    .findViewById(R.id.chat_msg_list_show_gps_text);

            //文件
            viewHolder.showFileLayout = convertView
                    .findViewById(R.id.chat_msg_list_show_file_layout);
            viewHolder.showFileImage = convertView
                    .findViewById(R.id.chat_msg_list_show_file_image_view);
            viewHolder.showFileText = convertView
                    .findViewById(R.id.chat_msg_list_show_file_text);

            //查找通话录音
            viewHolder.callFileList = convertView.findViewById(R.id.call_file_list);
            viewHolder.expandCallFileLayout = convertView.findViewById(R.id.expand_call_file_layout);
            viewHolder.callFileText = convertView.findViewById(R.id.call_file_text_id);
            viewHolder.expandImage = convertView.findViewById(R.id.expand_image_id);


            // Only incoming layouts have the download progress views, and only outgoing layouts
            // have the upload and own-download views. The other direction's fields stay null,
            // which is why later code null-checks them.
            if (isComMsg) {
                viewHolder.downloadLayout = convertView
                        .findViewById(R.id.chat_msg_reload_progressbar_layout);
                viewHolder.downloadBar = convertView
                        .findViewById(R.id.chat_msg_reload_progressbar);
                viewHolder.downProgressBarText = convertView
                        .findViewById(R.id.chat_msg_download_progressbar_text);
            } else {
                viewHolder.uploadLayout = convertView
                        .findViewById(R.id.chat_msg_upload_progressbar_layout);
                viewHolder.uploadBar = convertView
                        .findViewById(R.id.chat_msg_upload_progressbar);
                viewHolder.upProgressBarText = convertView
                        .findViewById(R.id.chat_msg_upload_progressbar_text);

                viewHolder.downloadOwnFileImage = convertView
                        .findViewById(R.id.download_owm_file_image);
                viewHolder.downloadOwnLayout = convertView
                        .findViewById(R.id.chat_msg_download_owm_progressbar_layout);
                viewHolder.downloadOwnBar = convertView
                        .findViewById(R.id.chat_msg_download_owm_progressbar);
                viewHolder.downOwnProgressBarText = convertView
                        .findViewById(R.id.chat_msg_download_own_progressbar_text);
            }
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A final copy is needed because viewHolder is assigned in two branches and so cannot be
        // captured by the anonymous listeners below.
        final ViewHolder finalViewHolder = viewHolder;
        //加载头像
        finalViewHolder.userHeadIcon.setText_S(entity.getName())
                .setBgColor_S(context.getResources().getColor(R.color.bw_head_online))
                .setFontColor_S(context.getResources().getColor(R.color.bw_white));
        // Time, name and head icon are made visible again on every bind, because the notice branch
        // for types 7 and 8 hides the name and icon on a view that may be recycled.
        finalViewHolder.tvSendTime.setVisibility(View.VISIBLE);
        finalViewHolder.tvSendTime.setText(entity.getDate());
        finalViewHolder.tvUserName.setText(entity.getName());
        finalViewHolder.tvUserName.setVisibility(View.VISIBLE);
        finalViewHolder.userHeadIcon.setVisibility(View.VISIBLE);
        //类型为9且本地文件为图片时按图片显示
        boolean isUnSoundImage = false;
        if (entity.getFileType() == 9 && FileUtils.getFileType(entity.getFilePath()) == 1) {
            // Setting this flag sends such a message into the image branch, which is tested before
            // the branch for types 9 and 10.
            isUnSoundImage = true;
        }
        //加载内容
        if (entity.getFileType() == 0 || entity.getFileType() == 5 || entity.getFileType() == 6) {
            finalViewHolder.tvContent.setVisibility(View.VISIBLE);
            // Only answered calls (answer 0) get the expandable call-recording section; every
            // other call outcome and plain text hide it in the else branch.
            if ((entity.getFileType() == 5 || entity.getFileType() == 6) && entity.getAnswer() == 0) {//接听
                //查询通话录音

                finalViewHolder.expandCallFileLayout.setVisibility(View.VISIBLE);
                finalViewHolder.callFileText.setText(DeviceManager.getChatMsgViewCallFileText(context.getString(R.string.CallFile)));
                // The optional feature value is an array of four margins passed in order to
                // setViewMargin. When the feature is absent the text keeps its layout margins.
                Integer[] pos = DeviceManager.getUIGlobalFeature(IUIFeature.ChatMsgViewAdapter_callFileText_setViewMargin, null);
                if(pos != null){
                    Utils.setViewMargin(finalViewHolder.callFileText, pos[0], pos[1], pos[2], pos[3]);
                }

                // The expanded state lives on the entity, so a recycled view restores the right
                // arrow and list visibility for the message it now shows.
                if (entity.isExpand()) {
                    finalViewHolder.callFileList.setVisibility(View.VISIBLE);
                    finalViewHolder.expandImage.setImageDrawable(context.getResources().getDrawable(R.drawable.listview_down_icon));
                } else {
                    finalViewHolder.callFileList.setVisibility(View.GONE);
                    finalViewHolder.expandImage.setImageDrawable(context.getResources().getDrawable(R.drawable.listview_up_icon));
                }
                // Recordings belong to this message only when the first recording's szDesc1 equals
                // the message's file path. onFileInfoResponse attaches results by the same match,
                // and a mismatch here drops them and collapses the section.
                if (entity.getFilePath() != null && entity.getCallFiles() != null && entity.getCallFiles().size() > 0) {
                    String szDesc1 = entity.getFilePath();
                    if (szDesc1.equals(entity.getCallFiles().get(0).szDesc1)) {
                        // On the first bind the nested adapter is created and the nested list's
                        // height is set to fit every recording. Later binds only swap in the new
                        // list and refresh it, without measuring the height again.
                        if (finalViewHolder.callFileList.getAdapter() == null) {
                            //设置通话录音适配器
                            CallFileListViewAdapter callFileListViewAdapter = new CallFileListViewAdapter(context, entity.getCallFiles());
                            finalViewHolder.callFileList.setAdapter(callFileListViewAdapter);
                            //设置通话录音listview高度
                            setListViewHeight(finalViewHolder.callFileList);
                        } else {
                            ((CallFileListViewAdapter) finalViewHolder.callFileList.getAdapter()).updateCallFile(entity.getCallFiles());
                            ((CallFileListViewAdapter) finalViewHolder.callFileList.getAdapter()).notifyDataSetChanged();
                        }
                    } else {
                        //录音不属于该条消息，清空
                        entity.setCallFiles(null);
                        entity.setExpand(false);
                        finalViewHolder.callFileList.setVisibility(View.GONE);
                    }
                }
            } else {
                finalViewHolder.expandCallFileLayout.setVisibility(View.GONE);
                finalViewHolder.callFileList.setVisibility(View.GONE);
            }


            // The other content sections are hidden because the view may come from a row of a
            // different type.
            finalViewHolder.showImage.setVisibility(View.GONE);
            finalViewHolder.audioLayout.setVisibility(View.GONE);
            finalViewHolder.showGpsLayout.setVisibility(View.GONE);
            finalViewHolder.showFileLayout.setVisibility(View.GONE);
            finalViewHolder.notifyText.setVisibility(View.GONE);


            String content = "";
            // A call row is an emoticon token followed by status text; getStringBuilder turns the
            // token into an image. The token chosen depends on call type (5 or 6) and on
            // direction.
            if (entity.getFileType() == 5 || entity.getFileType() == 6) {
                if (entity.getFileType() == 5) {
                    if (isComMsg) {
                        content += "";
                        content += "#[base/f107.png]# ";
                    } else {
                        content += "";
                        content += "#[base/f105.png]# ";
                    }
                } else if (entity.getFileType() == 6) {
                    if (isComMsg) {
                        content += "";
                        content += "#[base/f110.png]# ";
                    } else {
                        content += "";
                        content += "#[base/f108.png]# ";
                    }
                }

                // Answer codes: 0 adds the answered text with the call duration; 1 and 4 ask the
                // user to call back on incoming rows; 2 is cancelled; 3 is busy. Any other value
                // leaves only the token.
                if (entity.getAnswer() == 0) {
                    content += DeviceManager.getChatMsgViewAlreadyAnswerText(context, entity.getFileTime());
                } else if (entity.getAnswer() == 1) {
                    if (isComMsg) {
                        content += context.getString(R.string.ClickBack);//点击回拨
                    } else {
                        content += context.getString(R.string.OtherNotAnswer);//对方无应答
                    }
                } else if (entity.getAnswer() == 2) {
                    content += context.getString(R.string.CallCancel);//呼叫取消
                } else if (entity.getAnswer() == 3) {
                    if (isComMsg) {
                        content += context.getString(R.string.BusyLineAutomaticHangUp);//忙线自动挂断
                    } else {
                        content += context.getString(R.string.BusyLine);//忙线
                    }
                } else if (entity.getAnswer() == 4) {
                    if (isComMsg) {
                        content += context.getString(R.string.ClickBack);//点击回拨
                    } else {
                        content += context.getString(R.string.OtherRefused);//对方拒绝
                    }
                }

            } else {
                content = entity.getText();
            }
            // Emoticon tokens inside content, including the call tokens above, are replaced by
            // animated or static image spans.
            SpannableStringBuilder builder = getStringBuilder(finalViewHolder.tvContent, content);
            finalViewHolder.tvContent.setText(builder);
            // The message menu opens only for plain text, not for call records. Returning false
            // leaves the long press unconsumed, so a click can still follow it.
            finalViewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (entity.getFileType() != 5 && entity.getFileType() != 6) {
                        new ChatListDialog(context, entity, "chatMsgList", entity.getState() == 1).show();
                    }
                    return false;
                }
            });
            // Tapping a call record posts EventBusMessage 303 to subscribers, but only when the
            // chat type is 0; other chat types ignore the tap.
            finalViewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity.getFileType() == 5 || entity.getFileType() == 6) {
                        if (type == 0) {
                            EventBusMessage msg = new EventBusMessage(303);
                            EventBus.getDefault().post(msg);
                        }
                    }
                }
            });
            //查找通话录音
            finalViewHolder.expandCallFileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchCallFile(finalViewHolder, entity, position);
                }
            });

        } else if (entity.getFileType() == 1 || isUnSoundImage) {
            finalViewHolder.tvContent.setVisibility(View.GONE);
            finalViewHolder.showImage.setVisibility(View.VISIBLE);
            finalViewHolder.audioLayout.setVisibility(View.GONE);
            finalViewHolder.showGpsLayout.setVisibility(View.GONE);
            finalViewHolder.showFileLayout.setVisibility(View.GONE);
            finalViewHolder.notifyText.setVisibility(View.GONE);
            finalViewHolder.expandCallFileLayout.setVisibility(View.GONE);
            finalViewHolder.callFileList.setVisibility(View.GONE);
            //设置图片高度
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) finalViewHolder.showImage.getLayoutParams();
            if (entity.getFilePath() == null || entity.getFilePath().equals("")) {
                para.height = 400;
                finalViewHolder.showImage.setImageResource(R.drawable.ic_picture_loadfailed);
            } else {
                //是否下载失败
                File file = new File(entity.getFilePath());
                // An image is drawn only when its file exists, is not empty and the download state
                // is 0. Every other state shows the failed placeholder, and Glide loads a 10
                // percent thumbnail first.
                if (!file.exists() || file.length() == 0 || entity.getDownloadState() != 0) {
                    para.height = 400;
                    finalViewHolder.showImage.setImageResource(R.drawable.ic_picture_loadfailed);
                } else {
                    Glide.with(context).asBitmap().load(entity.getFilePath()).apply(options).thumbnail(0.1f).into(finalViewHolder.showImage);


                }
            }
            // Tapping opens the full-screen overlay with the local path, even when the placeholder
            // is showing.
            finalViewHolder.showImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMaxPicture(context, entity.getFilePath());
                }
            });

            // The menu opens for incoming images or for images in state 1. For other own images
            // the press is consumed by returning true, so nothing else reacts to it.
            finalViewHolder.showImage
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (isComMsg || entity.getState() == 1) {
                                new ChatListDialog(context, entity, "chatMsgImage", entity.getState() == 1)
                                        .show();
                                return false;
                            }
                            return true;

                        }
                    });
        } else if (entity.getFileType() == 2 || entity.getFileType() == 4) {

            finalViewHolder.tvContent.setVisibility(View.GONE);
            finalViewHolder.showImage.setVisibility(View.GONE);
            finalViewHolder.audioLayout.setVisibility(View.VISIBLE);
            finalViewHolder.showGpsLayout.setVisibility(View.GONE);
            finalViewHolder.showFileLayout.setVisibility(View.GONE);
            finalViewHolder.notifyText.setVisibility(View.GONE);
            finalViewHolder.expandCallFileLayout.setVisibility(View.GONE);
            finalViewHolder.callFileList.setVisibility(View.GONE);
            // Shows the duration with a double quote as the seconds mark; for example, a file time
            // of 5 becomes ` 5" `.
            finalViewHolder.audioTimeText.setText(" " + entity.getFileTime()
                    + "\" ");

            // A tap first stops any clip already playing and its animation. If the tapped clip is
            // the one recorded as playing, the path is cleared and the method returns, so a second
            // tap only stops it. Otherwise the tapped clip starts and its animation begins.
            finalViewHolder.audioImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // All six frame codes are removed so no pending message from the old chain
                    // redraws; the old image is then set to its resting third frame.
                    if (audioPlayerUtils.isPlaying()) {
                        if (mcu.getMcuShareDate().isUseSystemAudioPlayer()) {
                            audioPlayerUtils.stop();
                        }
                        audioStop = true;
                        handler.removeMessages(AUDIO_RIGHT_ONE_IMAGE);
                        handler.removeMessages(AUDIO_RIGHT_TWO_IMAGE);
                        handler.removeMessages(AUDIO_RIGHT_THREE_IMAGE);
                        handler.removeMessages(AUDIO_LEFT_ONE_IMAGE);
                        handler.removeMessages(AUDIO_LEFT_TWO_IMAGE);
                        handler.removeMessages(AUDIO_LEFT_THREE_IMAGE);
                        if (audioImageRightLeft != null) {
                            if (isRight) {
                                audioImageRightLeft.setImageResource(R.drawable.chat_msg_audio_right_three);
                            } else {
                                audioImageRightLeft.setImageResource(R.drawable.chat_msg_audio_left_three);
                            }
                        }
                    }
                    if (msgComeToOthers(entity)) {
                        isRight = false;
                    } else {
                        isRight = true;
                    }
                    // The path comparison makes the same tap act as play and stop. isPlayingPath
                    // starts as an empty string, so a first tap on any clip with a path goes on to
                    // play.
                    if (isPlayingPath.equals(entity.getFilePath())) {
                        isPlayingPath = "";
                        return;
                    }
                    // Audio is played through the singleton only when the system player is
                    // enabled. Playback itself starts later, in onPrepared, once preparation
                    // finishes.
                    if (mcu.getMcuShareDate().isUseSystemAudioPlayer()) {
                        audioPlayerUtils = AudioPlayerUtils.getInstance();
                        audioPlayerUtils.setListener(ChatMsgViewAdapter.this);
                        audioPlayerUtils.setDataSource(entity.getFilePath());
                        audioPlayerUtils.parpare();
                    }
                    BVLog.d("ChatMsgViewAdapter", "语音播放路径"+entity.getFilePath());
                    isPlayingPath = entity.getFilePath();
                    // The tapped view becomes the animation target, and frame one is sent at once
                    // so the loop starts without delay.
                    audioImageRightLeft = finalViewHolder.audioImage;
                    audioStop = false;
                    if (isRight) {
                        handler.sendEmptyMessage(AUDIO_RIGHT_ONE_IMAGE);
                    } else {
                        handler.sendEmptyMessage(AUDIO_LEFT_ONE_IMAGE);
                    }
                }
            });

            // Only messages in state 1 offer the file menu on a long press.
            finalViewHolder.audioImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (entity.getState() == 1) {
                        new ChatListDialog(context, entity, "chatMsgFile", true).show();
                    }
                    return false;
                }
            });

            if (finalViewHolder.asrBtn != null) {
                // The panel is driven only by entity fields. asrShow picks the button text and
                // panel visibility. The spinner shows only while loading and before any text
                // arrives, so text streamed in during loading replaces the spinner.
                if (entity.isAsrShow()) {
                    finalViewHolder.asrBtn.setText(context.getString(R.string.Cancel));
                    if (finalViewHolder.asrLayout != null) {
                        finalViewHolder.asrLayout.setVisibility(View.VISIBLE);
                    }

                    // For example, loading with empty text shows the spinner; loading with text
                    // that has already arrived shows the text; not loading always shows the text
                    // view, even when it is empty.
                    boolean isLoading = entity.isAsrLoading() && TextUtils.isEmpty(entity.getAsrText());
                    if (isLoading) {
                        if (finalViewHolder.asrLoading != null) {
                            finalViewHolder.asrLoading.setVisibility(View.VISIBLE);
                        }
                        if (finalViewHolder.asrText != null) {
                            finalViewHolder.asrText.setVisibility(View.GONE);
                        }
                    } else {
                        if (finalViewHolder.asrLoading != null) {
                            finalViewHolder.asrLoading.setVisibility(View.GONE);
                        }
                        if (finalViewHolder.asrText != null) {
                            finalViewHolder.asrText.setVisibility(View.VISIBLE);
                            finalViewHolder.asrText.setText(entity.getAsrText());
                        }
                    }
                } else {
                    finalViewHolder.asrBtn.setText(context.getString(R.string.VoiceToText));
                    if (finalViewHolder.asrLayout != null) {
                        finalViewHolder.asrLayout.setVisibility(View.GONE);
                    }
                    if (finalViewHolder.asrLoading != null) {
                        finalViewHolder.asrLoading.setVisibility(View.GONE);
                    }
                    if (finalViewHolder.asrText != null) {
                        finalViewHolder.asrText.setVisibility(View.GONE);
                    }
                }

                finalViewHolder.asrBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAsrClick(entity);
                    }
                });
            }

        } else if (entity.getFileType() == 3) {
            //位置信息．
            LinearLayout.LayoutParams layoutParametes = new LinearLayout.LayoutParams(2 * (width) / 3, (width) / 2);
            if (isComMsg) {
                layoutParametes.leftMargin = BVCommonUtils.dip2px(context, 10);
            } else {
                layoutParametes.rightMargin = BVCommonUtils.dip2px(context, 10);
            }

            finalViewHolder.tvContent.setVisibility(View.GONE);
            finalViewHolder.showImage.setVisibility(View.GONE);
            finalViewHolder.audioLayout.setVisibility(View.GONE);
            finalViewHolder.showGpsLayout.setVisibility(View.VISIBLE);
            finalViewHolder.showFileLayout.setVisibility(View.GONE);
            finalViewHolder.notifyText.setVisibility(View.GONE);

            finalViewHolder.showGpsText.setText(entity.getText());
            finalViewHolder.showGpsLayout.setLayoutParams(layoutParametes);
            finalViewHolder.expandCallFileLayout.setVisibility(View.GONE);
            finalViewHolder.callFileList.setVisibility(View.GONE);

            final double latitude = entity.getLatitude();
            final double longitude = entity.getLongitude();
            final String addr = entity.getText();
            // The tile URL is built at zoom level 17 for the message's coordinates and is fetched
            // with the User-Agent header that MapTileUtils provides.
            String url = MapTileUtils.getMapTileUrl(latitude, longitude, 17, mcu);
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("User-Agent", MapTileUtils.userAgent).build());
            Glide.with(context).asBitmap().load(glideUrl).apply(optionsGps).thumbnail(0.1f).into(finalViewHolder.showGpsImage);
            // Opens LocationMsgV2Activity with the coordinates and address as extras la, lo and
            // addr, plus state JUST_SHOW.
            finalViewHolder.showGpsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, LocationMsgV2Activity.class);
                    intent.putExtra("la", latitude);
                    intent.putExtra("lo", longitude);
                    intent.putExtra("addr", addr);
                    intent.putExtra("state", "JUST_SHOW");
                    context.startActivity(intent);
                }
            });
            finalViewHolder.showGpsLayout
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (entity.getState() == 1) {
                                new ChatListDialog(context, entity, "chatMsgFile", true).show();
                            }
                            return false;
                        }
                    });
        } else if (entity.getFileType() == 9 || entity.getFileType() == 10) {
            // File cards are sized a quarter of the screen width by half of it. A type 9 message
            // whose local file is an image never gets here, because the image branch is tested
            // first.
            Utils.changeViewSize(finalViewHolder.showFileLayout, width / 4, width / 2);
            finalViewHolder.tvContent.setVisibility(View.GONE);
            finalViewHolder.showImage.setVisibility(View.GONE);
            finalViewHolder.audioLayout.setVisibility(View.GONE);
            finalViewHolder.showGpsLayout.setVisibility(View.GONE);
            finalViewHolder.showFileLayout.setVisibility(View.VISIBLE);
            finalViewHolder.notifyText.setVisibility(View.GONE);
            finalViewHolder.expandCallFileLayout.setVisibility(View.GONE);
            finalViewHolder.callFileList.setVisibility(View.GONE);
            // When the path is present but the name is empty, the name is taken from the path and
            // cached on the entity, so later binds skip deriving it.
            if (entity.getFilePath() == null) {
                finalViewHolder.showFileText.setText("");
            } else {
                if (TextUtils.isEmpty(entity.getFileName())) {
                    entity.setFileName(Utils.getFileName(entity.getFilePath()));
                }
                finalViewHolder.showFileText.setText(entity.getFileName());
            }

            //根据文件类型去显示不同的图标
            int imageType = FileUtils.getFileType(entity.getFilePath());
            switch (imageType) {
                case 2:
                    finalViewHolder.showFileImage.setImageResource(R.drawable.bw_audio_file);
                    break;
                case 3:
                    finalViewHolder.showFileImage.setImageResource(R.drawable.bw_video_file);
                    break;
                case 4:
                    finalViewHolder.showFileImage.setImageResource(R.drawable.bw_txt_file);
                    break;
                case 5:
                    finalViewHolder.showFileImage.setImageResource(R.drawable.bw_apk_file);
                    break;
                case 6:
                    finalViewHolder.showFileImage.setImageResource(R.drawable.doc_file);
                    break;
                default:
                    finalViewHolder.showFileImage.setImageResource(R.drawable.default_file);
                    break;
            }

            // Does nothing when the entity has no local path.
            finalViewHolder.showFileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity.getFilePath() != null) {
                        FileOpenUtils.openFile(context, entity.getFilePath());

                    }
                }
            });
            finalViewHolder.showFileLayout
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (entity.getState() == 1) {
                                new ChatListDialog(context, entity, "chatMsgFile", true).show();
                            }
                            return false;
                        }
                    });
        } else if (entity.getFileType() == 7 || entity.getFileType() == 8) {
            finalViewHolder.tvContent.setVisibility(View.GONE);
            finalViewHolder.showImage.setVisibility(View.GONE);
            finalViewHolder.audioLayout.setVisibility(View.GONE);
            finalViewHolder.showGpsLayout.setVisibility(View.GONE);
            finalViewHolder.showFileLayout.setVisibility(View.GONE);
            finalViewHolder.notifyText.setVisibility(View.VISIBLE);
            finalViewHolder.tvUserName.setVisibility(View.GONE);
            finalViewHolder.userHeadIcon.setVisibility(View.GONE);
            finalViewHolder.expandCallFileLayout.setVisibility(View.GONE);
            finalViewHolder.callFileList.setVisibility(View.GONE);

            // The notice text is the sender's name followed by a fixed string. For type 8 the
            // string is chosen by iOperate: 1 or 2.
            if (entity.getFileType() == 7) {
                finalViewHolder.notifyText.setText(entity.getName() + context.getString(R.string.LaunchRingingReminders));
            } else if (entity.getFileType() == 8) {
                if (entity.getiOperate() == 1) {
                    finalViewHolder.notifyText.setText(entity.getName() + context.getString(R.string.Confirmed));
                } else if (entity.getiOperate() == 2) {
                    finalViewHolder.notifyText.setText(entity.getName() + context.getString(R.string.CancelRingingReminder));
                }
            }
        }
        // Transfer controls apply only to types that carry a file. Download states used here: 1
        // means not downloaded yet, 2 means downloading, anything else means there is nothing to
        // do.
        if (entity.getFileType() == 1 || entity.getFileType() == 9 || entity.getFileType() == 10
                || entity.getFileType() == 2 || entity.getFileType() == 4) {
            if (isComMsg) {
                // An incoming file in state 1 gets a download button only when it has a remote
                // path to fetch from.
                if (entity.getDownloadState() == 1) {
                    if (entity.getNruPath() != null) {
                        finalViewHolder.downloadOrReSendImage.setVisibility(View.VISIBLE);
                        finalViewHolder.downloadOrReSendImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A download needs a login. The type check is repeated inside the
                                // click handler, so only file-bearing types can reach
                                // downloadOtherFile.
                                if (!mcu.getMcuShareDate().isLogin()) {
                                    ToastUtils.showToast(context, context.getString(R.string.NotLogin));
                                    return;
                                }
                                if (entity.getFileType() == 1 || entity.getFileType() == 9 || entity.getFileType() == 10
                                        || entity.getFileType() == 2 || entity.getFileType() == 4) {
                                    // The button is hidden before downloadOtherFile runs. If the
                                    // download fails to start, that method sets state 1 and
                                    // repaints, which brings the button back.
                                    finalViewHolder.downloadOrReSendImage.setVisibility(View.GONE);
                                    //正式开始下载
                                    downloadOtherFile(position, entity);
                                }
                            }
                        });

                    } else {
                        finalViewHolder.downloadOrReSendImage.setVisibility(View.GONE);
                    }
                    if (finalViewHolder.downloadLayout != null) {
                        finalViewHolder.downloadLayout.setVisibility(View.GONE);
                    }
                } else {
                    finalViewHolder.downloadOrReSendImage.setVisibility(View.GONE);
                    if (finalViewHolder.downloadLayout != null) {
                        // State 2 shows the progress bar, filled from the ChatHandler progress
                        // entry for the entity's token.
                        if (entity.getDownloadState() == 2) {
                            finalViewHolder.downloadLayout.setVisibility(View.VISIBLE);
                            updateDownloadProgress(finalViewHolder, entity);
                        } else {
                            finalViewHolder.downloadLayout.setVisibility(View.GONE);
                        }
                    }
                }

            } else {
                // Only chats of type 0 offer downloading the user's own files and resending. Other
                // chat types just hide the own-download controls.
                if (type == 0) {
                    if (entity.getDownloadState() == 1) {
                        if (finalViewHolder.downloadOwnFileImage != null) {
                            finalViewHolder.downloadOwnFileImage.setVisibility(View.VISIBLE);
                            finalViewHolder.downloadOwnFileImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!mcu.getMcuShareDate().isLogin()) {
                                        ToastUtils.showToast(context, context.getString(R.string.NotLogin));
                                        return;
                                    }
                                    if (entity.getFileType() == 1 || entity.getFileType() == 9 || entity.getFileType() == 10
                                            || entity.getFileType() == 2 || entity.getFileType() == 4) {
                                        // The own progress layout is shown right away.
                                        // downloadOwnFile resets the row to state 1 and repaints
                                        // it if the transfer cannot start.
                                        finalViewHolder.downloadOwnFileImage.setVisibility(View.GONE);
                                        if (finalViewHolder.downloadOwnLayout != null) {
                                            finalViewHolder.downloadOwnLayout.setVisibility(View.VISIBLE);
                                        }
                                        //正式开始下载
                                        downloadOwnFile(position, entity);
                                    }
                                }
                            });
                        }
                        if (finalViewHolder.downloadOwnLayout != null) {
                            finalViewHolder.downloadOwnLayout.setVisibility(View.GONE);
                        }
                    } else if (entity.getDownloadState() == 2) {
                        if (finalViewHolder.downloadOwnFileImage != null) {
                            finalViewHolder.downloadOwnFileImage.setVisibility(View.GONE);
                        }
                        if (finalViewHolder.downloadOwnLayout != null) {
                            finalViewHolder.downloadOwnLayout.setVisibility(View.VISIBLE);
                        }
                        updateDownloadOwnProgress(finalViewHolder, entity);
                    } else {
                        if (finalViewHolder.downloadOwnFileImage != null) {
                            finalViewHolder.downloadOwnFileImage.setVisibility(View.GONE);
                        }
                        if (finalViewHolder.downloadOwnLayout != null) {
                            finalViewHolder.downloadOwnLayout.setVisibility(View.GONE);
                        }
                    }

                    // State 1 shows the resend icon, which opens ChatMsgResendDialog for this
                    // entity and device ID.
                    if (entity.getState() == 1) {
                        finalViewHolder.downloadOrReSendImage.setVisibility(View.VISIBLE);
                        finalViewHolder.downloadOrReSendImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ChatMsgResendDialog(context, entity, deviceID).show();
                            }
                        });
                    } else {
                        finalViewHolder.downloadOrReSendImage.setVisibility(View.GONE);
                    }
                    // The upload overlay is drawn from ChatHandler's upload table using the
                    // entity's token.
                    updateProgress(finalViewHolder, entity);
                } else {
                    if (finalViewHolder.downloadOwnFileImage != null) {
                        finalViewHolder.downloadOwnFileImage.setVisibility(View.GONE);
                    }
                    if (finalViewHolder.downloadOwnLayout != null) {
                        finalViewHolder.downloadOwnLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Each transfer view is null-checked because the holder only has the views for its own
            // direction. The resend icon is then shown again for state 1.
            if (finalViewHolder.downloadOrReSendImage != null) {
                finalViewHolder.downloadOrReSendImage.setVisibility(View.GONE);
            }
            if (finalViewHolder.downloadLayout != null) {
                finalViewHolder.downloadLayout.setVisibility(View.GONE);
            }
            if (finalViewHolder.downloadOwnFileImage != null) {
                finalViewHolder.downloadOwnFileImage.setVisibility(View.GONE);
            }
            if (finalViewHolder.downloadOwnLayout != null) {
                finalViewHolder.downloadOwnLayout.setVisibility(View.GONE);
            }
            if (entity.getState() == 1) {
                    finalViewHolder.downloadOrReSendImage.setVisibility(View.VISIBLE);
                    finalViewHolder.downloadOrReSendImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ChatMsgResendDialog(context, entity, deviceID).show();
                        }
                    });
            }
        }
        return convertView;
    }

    /**
     * Takes the path segment right after nru_file/. For example, C:\x\nru_file\ab12\v.amr becomes
     * C:/x/nru_file/ab12/v.amr, then ab12/v.amr, and finally ab12. It returns null for an empty
     * path, a path without the key, or an empty segment such as nru_file//v.amr.
     */
    private String extractFileIdFromNruPath(String remotePath) {
        if (TextUtils.isEmpty(remotePath)) {
            return null;
        }
        String path = remotePath.replace('\\', '/');
        String key = "nru_file/";
        int idx = path.indexOf(key);
        if (idx == -1) {
            return null;
        }
        int start = idx + key.length();
        String sub = path.substring(start);
        int slash = sub.indexOf('/');
        if (slash != -1) {
            sub = sub.substring(0, slash);
        }
        if (TextUtils.isEmpty(sub)) {
            return null;
        }
        return sub;
    }

    /**
     * Finds the file ID in up to three steps. First it uses the nru_file segment of the remote
     * path. If there is no remote path, it may build one from the message date, the MD5 of the
     * local file and the file name. Finally it passes any remote path to the SDK's
     * getRemoteFileID. Null means no ID was found, and handleAsrClick reports that as error -01.
     */
    private String getFileId(ChatMsgEntity entity) {
        if (entity == null) {
            return null;
        }
        String remotePath = entity.getNruPath();
        Log.i(TAG, "remotePath = " + remotePath);

        String fileId = extractFileIdFromNruPath(remotePath);
        if (!TextUtils.isEmpty(fileId)) {
            Log.i(TAG, "extracted fileId from nru_file = " + fileId);
            return fileId;
        }

        if (TextUtils.isEmpty(remotePath)) {
            // isSender holds the value getView stores through setMsgType, which is the incoming
            // flag. A path is built only when that value is false and a local file path exists.
            boolean isSender = entity.getMsgType();
            if (!isSender && !TextUtils.isEmpty(entity.getFilePath())) {
                try {
                    String date = entity.getDate();
                    String yyyyMMdd;
                    // The first ten characters of the date are used with hyphens removed, so a
                    // yyyy-MM-dd prefix becomes yyyyMMdd. Shorter or null dates fall back to the
                    // current time in yyyy-MM-dd form.
                    if (date != null && date.length() >= 10) {
                        yyyyMMdd = date.substring(0, 10).replace("-", "");
                    } else {
                        yyyyMMdd = BVTimeUtils.getCurrentTime("yyyy-MM-dd");
                    }
                    String md5 = FileUtils.getMD5(entity.getFilePath());
                    String fileName = Utils.getFileName(entity.getFilePath());
                    remotePath = "/temp/" + yyyyMMdd + "/" + md5 + "/" + fileName;
                    // Storing the built path on the entity means later calls skip hashing the file
                    // again.
                    entity.setNruPath(remotePath);
                } catch (Exception ignored) {
                }
            }
        }

        Log.d(TAG, "remotePath2 = " + remotePath);
        if (!TextUtils.isEmpty(remotePath)) {
            try {
                // Catching Throwable also covers Errors, so a failing SDK call only logs and lets
                // the method return null.
                String realFileId = BVCU.getSDK().getRemoteFileID(remotePath);
                if (!TextUtils.isEmpty(realFileId)) {
                    return realFileId;
                }
            } catch (Throwable t) {
                Log.e(TAG, "getRemoteFileID error: " + t.getMessage());
            }
        }
        return null;
    }

    /**
     * Repaints one row when the entity is found in data with indexOf. Otherwise it refreshes the
     * whole list, turning the transcript mode off for that refresh so the list does not jump to
     * the bottom; the saved mode is restored on the next pass of the view's message queue.
     */
    private void notifyItemChanged(ChatMsgEntity entity) {
        if (entity == null || data == null) {
            return;
        }
        int pos = data.indexOf(entity);
        if (pos != -1 && listView != null) {
            notifyDataSetChanged(listView, pos);
        } else {
            // Fallback to full refresh, keep scroll position
            if (listView != null) {
                int mode = listView.getTranscriptMode();
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                notifyDataSetChanged();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setTranscriptMode(mode);
                    }
                });
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Works as a toggle driven by entity state. A shown panel is hidden, and any request still
     * loading is cancelled. A hidden panel opens at once if a transcript is known from the entity
     * or from the cache. Otherwise a new stream is started, as long as no other request is loading
     * and a file ID can be found.
     */
    private void handleAsrClick(final ChatMsgEntity entity) {
        if (entity == null) return;

        if (entity.isAsrShow()) {
            // Hide and cancel
            if (entity.isAsrLoading()) {
                // cancel request
                if (entity.getAsrCall() != null && !entity.getAsrCall().isCanceled()) {
                    entity.getAsrCall().cancel();
                }
                entity.setAsrCall(null);
                entity.setAsrLoading(false);
                entity.setAsrText(null);
                // Cleared only when this entity is the active one, so hiding an idle panel never
                // releases another entity's request slot.
                if (mCurrentAsrEntity == entity) {
                    mCurrentAsrEntity = null;
                }
            }
            entity.setAsrShow(false);
            notifyItemChanged(entity);
            return;
        }

        // Show mode
        String fileId = getFileId(entity);
        String cachedText = entity.getAsrText();
        // The cache is read only when the entity has no text yet. A hit is copied onto the entity
        // so later binds can show it directly.
        if (TextUtils.isEmpty(cachedText) && !TextUtils.isEmpty(fileId)) {
            cachedText = mAsrCache.get(fileId);
            if (!TextUtils.isEmpty(cachedText)) {
                entity.setAsrText(cachedText);
            }
        }

        if (!TextUtils.isEmpty(cachedText)) {
            entity.setAsrShow(true);
            notifyItemChanged(entity);
            Log.i(TAG, "Has cachedText = " + cachedText);
            return;
        }

        // Check concurrency
        if (mCurrentAsrEntity != null && mCurrentAsrEntity.isAsrLoading()) {
            ToastUtils.showToast(mcu, mcu.getString(R.string.ServerBusy));
            return;
        }

        if (TextUtils.isEmpty(fileId)) {
            ToastUtils.showToast(mcu, mcu.getString(R.string.Dispatch_operation_failed) + ": -01");
            return;
        }

        // The active entity and loading state are set before the request starts, so the row shows
        // the spinner straight away and the concurrency check above sees this request.
        mCurrentAsrEntity = entity;
        entity.setAsrLoading(true);
        entity.setAsrShow(true);
        entity.setAsrText(null);
        notifyItemChanged(entity);

        // Each streamed piece is appended, and the entity always receives the whole text so far.
        // For example, the pieces "he" and then "llo" set "he" and then "hello".
        final StringBuilder accumulatedText = new StringBuilder();
        String url = FaceHttpUtils.NEW_API_BVALG_ASR_NRU_FILE_ID + fileId;
        Log.i(TAG, "url = " + url);

        // The returned call is stored on the entity only after sseGet returns, at the end of this
        // method; the cancel paths look for it there.
        okhttp3.Call call = FaceHttpUtils.sseGet(url, true, new FaceHttpUtils.SseListener() {
            @Override
            public void onOpen(Response response) {
                Log.i(TAG, "onOpen");
            }

            @Override
            public void onMessage(String line) {
                Log.i(TAG, "onMessage = " + line);

                if (TextUtils.isEmpty(line)) return;

                // Event-stream field lines for event, id and comments are skipped. A data: prefix
                // is stripped, and the [DONE] marker or an empty payload is ignored; each
                // remaining payload is parsed as JSON.
                if (line.startsWith("event:") || line.startsWith("id:") || line.startsWith(":")) {
                    return;
                }

                String dataContent = line;
                if (line.startsWith("data:")) {
                    dataContent = line.substring(5);
                }

                dataContent = dataContent.trim();

                if (dataContent.isEmpty() || "[DONE]".equalsIgnoreCase(dataContent)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(dataContent);
                    // A missing code reads as -1. Only code 0 with a non-empty data.text adds
                    // text; any other code cancels the stream, resets the entity, hides the panel
                    // and shows a toast containing that code.
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            String text = dataObj.optString("text", "");
                            if (!TextUtils.isEmpty(text)) {
                                accumulatedText.append(text);
                                entity.setAsrText(accumulatedText.toString());
                                notifyItemChanged(entity);
                            }
                        }
                    } else {
                        Log.e(TAG, "ASR server error code: " + code + ", msg: " + jsonObject.optString("msg", ""));
                        if (entity.getAsrCall() != null && !entity.getAsrCall().isCanceled()) {
                            entity.getAsrCall().cancel();
                        }
                        entity.setAsrLoading(false);
                        entity.setAsrCall(null);
                        entity.setAsrShow(false);
                        entity.setAsrText(null);
                        if (mCurrentAsrEntity == entity) {
                            mCurrentAsrEntity = null;
                        }
                        ToastUtils.showToast(mcu, mcu.getString(R.string.Dispatch_operation_failed) + ": " + code);
                        notifyItemChanged(entity);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parse ASR line error: " + e.getMessage());
                }
            }

            @Override
            public void onClosed() {
                Log.i(TAG, "onClosed");
                entity.setAsrLoading(false);
                entity.setAsrCall(null);
                if (mCurrentAsrEntity == entity) {
                    mCurrentAsrEntity = null;
                }

                String finalText = accumulatedText.toString();
                if (!TextUtils.isEmpty(finalText)) {
                    entity.setAsrText(finalText);
                    mAsrCache.put(fileId, finalText);
                } else {
                    if (entity.isAsrShow()) {
                        entity.setAsrShow(false);
                        entity.setAsrText(null);
                        ToastUtils.showToast(mcu, mcu.getString(R.string.Dispatch_operation_failed) + ": -3");
                    }
                }
                notifyItemChanged(entity);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                Log.w(TAG, "onFailure");
                // Every cancel path clears the loading flag first, so a request that is no longer
                // loading counts as canceled. A user cancel returns quietly. Any other failure
                // shows -2 and hides the panel.
                boolean canceled = !entity.isAsrLoading()
                        || (entity.getAsrCall() != null && entity.getAsrCall().isCanceled());
                entity.setAsrLoading(false);
                entity.setAsrCall(null);
                entity.setAsrText(null);
                if (mCurrentAsrEntity == entity) {
                    mCurrentAsrEntity = null;
                }
                if (canceled) {
                    return;
                }
                ToastUtils.showToast(mcu, mcu.getString(R.string.Dispatch_operation_failed) + ": -2");
                entity.setAsrShow(false);
                notifyItemChanged(entity);
            }
        });

        entity.setAsrCall(call);
    }

    @Override
    public void onPrepared() {
        if (mcu.getMcuShareDate().isUseSystemAudioPlayer()) {
            audioPlayerUtils.start();
        }
    }

    @Override
    public void onCompletion() {
        audioStop = true;
        isPlayingPath = "";
        handler.removeMessages(AUDIO_RIGHT_ONE_IMAGE);
        handler.removeMessages(AUDIO_RIGHT_TWO_IMAGE);
        handler.removeMessages(AUDIO_RIGHT_THREE_IMAGE);
        handler.removeMessages(AUDIO_LEFT_ONE_IMAGE);
        handler.removeMessages(AUDIO_LEFT_TWO_IMAGE);
        handler.removeMessages(AUDIO_LEFT_THREE_IMAGE);
        Log.d("ChatMsgViewAdapter", "播放完毕");
        if (audioImageRightLeft == null) {
            return;
        }
        if (isRight) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioImageRightLeft.setImageResource(R.drawable.chat_msg_audio_right_three);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioImageRightLeft.setImageResource(R.drawable.chat_msg_audio_left_three);
                }
            });
        }
    }

    /**
     * Bound to the main looper, so frame changes and row repaints run on the UI thread. Tapping an
     * own clip shows frame one, then frame two 500 ms later, then frame three, then frame one
     * again: a 1.5 second cycle that lasts until audioStop is set.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AUDIO_RIGHT_ONE_IMAGE:
                    audioImageRightLeft.setImageResource(R.drawable.chat_msg_audio_right_one);
                    if (!audioStop) {
                        handler.sendEmptyMessageDelayed(AUDIO_RIGHT_TWO_IMAGE, 500);
                    }
                    break;
                case AUDIO_RIGHT_TWO_IMAGE:
                    audioImageRightLeft.setImageResource(R.drawable.chat_msg_audio_right_two);
                    if (!audioStop) {
                        handler.sendEmptyMessageDelayed(AUDIO_RIGHT_THREE_IMAGE, 500);
                    }
                    break;
                case AUDIO_RIGHT_THREE_IMAGE:
                    audioImageRightLeft.setImageResource(R.drawable.chat_msg_audio_right_three);
                    if (!audioStop) {
                        handler.sendEmptyMessageDelayed(AUDIO_RIGHT_ONE_IMAGE, 500);
                    }
                    break;
                case AUDIO_LEFT_ONE_IMAGE:
                    audioImageRightLeft.setImageResource(R.drawable.chat_msg_audio_left_one);
                    if (!audioStop) {
                        handler.sendEmptyMessageDelayed(AUDIO_LEFT_TWO_IMAGE, 500);
                    }
                    break;
                case AUDIO_LEFT_TWO_IMAGE:
                    audioImageRightLeft.setImageResource(R.drawable.chat_msg_audio_left_two);
                    if (!audioStop) {
                        handler.sendEmptyMessageDelayed(AUDIO_LEFT_THREE_IMAGE, 500);
                    }
                    break;
                case AUDIO_LEFT_THREE_IMAGE:
                    audioImageRightLeft.setImageResource(R.drawable.chat_msg_audio_left_three);
                    if (!audioStop) {
                        handler.sendEmptyMessageDelayed(AUDIO_LEFT_ONE_IMAGE, 500);
                    }
                    break;
                case REFRESH_CALL_FILE_UI:
                    // obj holds the boxed row index that onFileInfoResponse sent; the cast unboxes
                    // it.
                    notifyDataSetChanged(listView, (int) msg.obj);
                    break;
            }
        }
    };


    /**
     * Adds a full-screen, translucent window straight to the WindowManager instead of showing a
     * dialog. The window uses the application overlay type from Android O onward and the system
     * alert type before that; both need permission to draw over other apps.
     */
    public void showMaxPicture(final Context context, String imageUrl){
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_photo_preview, null);
        final android.view.WindowManager.LayoutParams p = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        p.gravity = Gravity.CENTER;
        p.x = 0;
        p.y = 0;
        p.windowAnimations = R.style.bw_show_max_picture_alert_dialog;

        // The view is attached before its children are set up; Glide then loads the image into the
        // zoomable view.
        windowManager.addView(dialogView, p);

        ZoomImageView imageView = dialogView.findViewById(R.id.show_image_id);
        Glide.with(context).load(imageUrl).into(imageView);

        ImageView closeImageView = dialogView.findViewById(R.id.dismiss_dialog_id);
        // Clears dialogView after removal, so a second tap on close does not remove the view
        // again.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogView != null) {
                    windowManager.removeView(dialogView);
                }
                dialogView = null;
            }
        });

        dialogView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("ChatMsgViewAdapter", "onKey=" + keyCode);
                // Only the back key's up event closes the overlay and is consumed; every other key
                // is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) { // 监听返回键
                    if (dialogView != null) {
                        windowManager.removeView(dialogView);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Holds the looked-up child views of one row so recycled rows skip findViewById. isComMsg
     * records which direction's layout the row was inflated from.
     */
    static class ViewHolder {
        private CircleIconViews userHeadIcon;
        //通知文字．
        private TextView notifyText;

        private TextView tvSendTime;
        private TextView tvUserName;
        private TextView tvContent, audioTimeText;
        private boolean isComMsg = true;

        private ImageView downloadOrReSendImage, downloadOwnFileImage;
        private RelativeLayout downloadLayout, uploadLayout, downloadOwnLayout;
        private ProgressBar downloadBar, uploadBar, downloadOwnBar;
        private TextView downProgressBarText, upProgressBarText, downOwnProgressBarText;

        private ImageView showImage, audioImage;

        private ImageView showGpsImage;
        private LinearLayout audioLayout, showGpsLayout,
                showFileLayout;

        private TextView showGpsText, showFileText, asrText;

        private ImageView showFileImage;

        private View asrLayout;
        private ProgressBar asrLoading;
        private TextView asrBtn;

        private LinearLayout expandCallFileLayout;
        private ListView callFileList;
        private TextView callFileText;
        private ImageView expandImage;
    }

    /**
     * Replaces each token of the form #[base/fNNN.png]#, where NNN is three digits, with an image
     * span. For the token #[base/f123.png]#, cutting 8 characters from the front and 6 from the
     * end leaves 123, and the animated asset base/gif/f123.gif is loaded. If anything fails,
     * cutting 2 characters from each end leaves base/f123.png, which is decoded as a static image.
     */
    private SpannableStringBuilder getStringBuilder(final TextView gifTextView, final String str) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        String regexSmiley = "(\\#\\[base/f)\\d{3}(.png\\]\\#)";
        Pattern p = Pattern.compile(regexSmiley);
        Matcher m = p.matcher(str);
        while (m.find()) {
            String strEmo = m.group();
            try {
                String zhengze = strEmo.substring(8, strEmo.length() - 6);
                String gifText = "base/gif/f" + zhengze + ".gif";
                InputStream gifInputStream = context.getAssets().open(
                        gifText);
                try {
                    AnimatedGifDrawable drawable = new AnimatedGifDrawable(
                            gifInputStream, new AnimatedGifDrawable.UpdateListener() {
                        @Override
                        public void update() {
                            // Each GIF frame update redraws the whole TextView; postInvalidate
                            // lets the update arrive from any thread.
                            gifTextView.postInvalidate();
                        }
                    }, zhengze, context);
                    AnimatedImageSpan span = new AnimatedImageSpan(drawable);
                    ssb.setSpan(span, m.start(), m.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } finally {
                    gifInputStream.close();
                }
            } catch (Exception e) {
                String zhengze = strEmo.substring(2, strEmo.length() - 2);
                String gifText = zhengze;
                try {
                    InputStream assetStream = context.getAssets().open(gifText);
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(assetStream);
                        ImageSpan span = new ImageSpan(context, bitmap);
                        ssb.setSpan(span, m.start(), m.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } finally {
                        assetStream.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        return ssb;
    }


    private void searchCallFile(ViewHolder viewHolder, ChatMsgEntity entity, int position) {
        // When recordings for this message are already attached, a tap only toggles the list and
        // stores the state on the entity. Otherwise a server query is sent, and its results come
        // back through onFileInfoResponse.
        if (entity.getCallFiles() != null && entity.getCallFiles().size() > 0 && data.get(position).getFilePath().equals(entity.getCallFiles().get(0).szDesc1)) {
            if (viewHolder.callFileList.getVisibility() == View.VISIBLE) {
                viewHolder.callFileList.setVisibility(View.GONE);
                viewHolder.expandImage.setImageDrawable(context.getResources().getDrawable(R.drawable.listview_up_icon));
                entity.setExpand(false);
            } else {
                viewHolder.callFileList.setVisibility(View.VISIBLE);
                viewHolder.expandImage.setImageDrawable(context.getResources().getDrawable(R.drawable.listview_down_icon));
                entity.setExpand(true);
            }
            notifyDataSetChanged(listView, position);
        } else {
            BVCU_Search_FileFilter FileFilter = new BVCU_Search_FileFilter();
            // The search window spans from two hours before to one hour after the message time, in
            // seconds. For example, a message time of 7,200,000 ms gives a start of 0 and an end
            // of 10,800.
            long Milliseconds = changeDateToTime(entity.getDate()) + 3600 * 1000;
            FileFilter.iTimeBegin = (Milliseconds - 3600 * 1000 * 3) / 1000;
            FileFilter.iTimeEnd = Milliseconds / 1000;

            // The message's file path is the search key, and it is the same value later matched
            // against each result's szDesc1.
            FileFilter.szDesc1 = entity.getFilePath();
            Log.d(TAG, "查询通话文件 szDesc1 ：" + FileFilter.szDesc1);
            mcu.getmCmdManager().quaryFileInfo(null, 0, 0, 50, FileFilter);
        }
    }

    @Override
    public void onFileInfoResponse(ArrayList<BVCU_Search_FileInfo> alSearchFileInfo, int iCount, int iTotalCount, int iResult) {
        // On success, the first result's szDesc1 is used to find the first message whose file path
        // equals it. All results are converted and attached to that one message, its section is
        // expanded, and a repaint is posted. The database helper is closed after the search.
        if (iResult == 0) {
            Log.d(TAG, "通话文件查询成功 " + alSearchFileInfo.size());
            if (alSearchFileInfo.size() > 0) {
                DownloadFileDBTools downloadFileDBTools = new DownloadFileDBTools(dbHelper);
                for (int j = 0; j < data.size(); j++) {
                    String szDesc1 = alSearchFileInfo.get(0).szDesc1;
                    if (null != szDesc1 && szDesc1.equals(data.get(j).getFilePath())) {
                        ArrayList<DownloadFileInfoEntity> als = new ArrayList<>();
                        DownloadFileInfoEntity dfw;
                        for (BVCU_Search_FileInfo lss : alSearchFileInfo) {
                            dfw = new DownloadFileInfoEntity();
                            dfw.iFileSize = lss.iFileSize;
                            dfw.iFileType = lss.iFileType;
                            dfw.iRecordType = lss.iRecordType;
                            dfw.iTimeBegin = lss.iTimeBegin;
                            dfw.iTimeEnd = lss.iTimeEnd;
                            dfw.iTimeRecord = lss.iTimeRecord;
                            dfw.szFilePath = lss.szFilePath;
                            String fileName = Utils.getFileName(dfw.szFilePath);
                            Log.d(TAG, " szDesc : " + lss.szDesc1 + " fileName " + fileName);
                            // Recordings are stored in the temp directory under their server file
                            // name; the existence check below looks at that path.
                            dfw.localStoragePath = MCUPath.MCU_PATH_TEMP + fileName;
                            DownloadFileInfoEntity downloadFileInfoEntity = downloadFileDBTools.selectFileInfoEntityByFileName(fileName);
                            //检查是否已经下载
                            if (downloadFileInfoEntity.getDownLoadStatus() == 3 && downloadFileInfoEntity.getDownLoadPercent() == 100 && bCallFileExit(dfw.localStoragePath)) {
                                dfw.downLoadStatus = 3;
                                dfw.downLoadPercent = 100;
                            } else {
                                dfw.downLoadStatus = 0;
                                dfw.downLoadPercent = 0;
                            }
                            dfw.szSourceID = lss.szSourceID;
                            dfw.szDesc1 = lss.szDesc1;
                            dfw.szDesc2 = lss.szDesc2;
                            als.add(dfw);
                        }
                        Log.d(TAG, "设置文件个数 " + als.size() + " 更新位置 ：" + j);
                        data.get(j).setCallFiles(als);
                        data.get(j).setExpand(true);
                        // The repaint goes through the handler because this callback may not
                        // arrive on the main thread.
                        BVHandlerUtils.sendMessage(handler, REFRESH_CALL_FILE_UI, j);
                        break;
                    }
                }
                downloadFileDBTools.close();
            }
        } else {
            Log.d(TAG, "查询失败 iResult ：" + iResult);
        }
    }

    /**
     * Expects dates in the yyyy-MM-dd HH:mm:ss form that entity dates use here.
     */
    private long changeDateToTime(String datetime) {
        //返回毫秒数
        return BVTimeUtils.getMilliseconds(datetime, "yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void onDownloadProgress(String szName, int iPercent, int iResult, int iType) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) != null && data.get(i).getCallFiles() != null && data.get(i).getCallFiles().size() > 0) {
                for (int j = 0; j < data.get(i).getCallFiles().size(); j++) {
                    String serverPath = data.get(i).getCallFiles().get(j).getSzFilePath();
                    if (serverPath.contains(szName)) {
                        data.get(i).getCallFiles().get(j).setDownLoadStatus(iResult);
                        data.get(i).getCallFiles().get(j).setDownLoadPercent(iPercent);
                        Log.d(TAG, "通话文件传输状态··· name= " + szName + " percent = " + iPercent + " 刷新 " + j);
                        notifyDataSetChanged(listView, i);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Any exception while checking the path counts as the file not existing.
     */
    private boolean bCallFileExit(String path) {
        try {
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * 设置通话录音listview高度
     */
    private void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Each row is measured without constraints. The height is the sum of row heights plus one
        // divider more than the row count, and the width is the widest row. For example, 3 rows of
        // 60 pixels with a 1 pixel divider give 180 + 4 = 184.
        int totalHeight = 0;
        int width = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
            if (listItem.getMeasuredWidth() > width) {
                width = listItem.getMeasuredWidth();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() + 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        params.width = width;
        listView.setLayoutParams(params);
    }

    /**
     * Asks IMControl for a manual download. File types map to message types this way: 1 to 5, 9 to
     * 4, 2 to 6, 10 to 7, 4 to 8. A negative token restores state 1 with a toast and a repaint.
     * Any other token sets state 2 and is registered with ChatHandler, where
     * updateDownloadProgress looks up the progress by token.
     */
    private void downloadOtherFile(int position, ChatMsgEntity entity) {
        BVCU_IM_Msg msg = new BVCU_IM_Msg();
        BVCU_IM_File imf = new BVCU_IM_File();
        imf.szFilePath = entity.getNruPath();
        imf.szID = entity.getNruID();
        if (entity.getFileType() == 1) {
            msg.iType = 5;
        } else if (entity.getFileType() == 9) {
            msg.iType = 4;
        } else if (entity.getFileType() == 2) {
            msg.iType = 6;
        } else if (entity.getFileType() == 10) {
            msg.iType = 7;
        } else if (entity.getFileType() == 4) {
            msg.iType = 8;
        }
        msg.stFile = imf;
        msg.iMsgID = entity.getMsgID();
        msg.szTargetID = entity.getSzTargetID();
        msg.szSourceID = entity.getSzSourceID();
        msg.stSendTime = ChatHandler.getServerTimeFromMsgDate(entity.getDate());
        msg.iSourceIndex = UserObserver.getApplierIdByUserID(entity.getUserName());
        int token = IMControl.downloadManually(msg, entity.getFilePath());
        entity.setToken(token);
        entity.setConfID(deviceID);
        if (token < 0) {
            entity.setDownloadState(1);
            ToastUtils.showToast(context, context.getString(R.string.DownloadFailed));
            notifyDataSetChanged(listView, position);
        } else {
            entity.setDownloadState(2);
            mcu.getChatHandler().putDownloadingMsg(token, entity.getFilePath(), entity.getNruPath(), entity);
        }
    }

    /**
     * Starts a download through FileSync2, with bUpload set to 0 and the remote path, local path
     * and target taken from the entity. Here only a token above zero counts as started, while
     * downloadOtherFile also accepts zero. A started transfer is registered with FileSync2 and
     * ChatHandler under its token.
     */
    private void downloadOwnFile(int position, ChatMsgEntity entity) {
        BVCU_File_TransferParam transfer = new BVCU_File_TransferParam();
        transfer.bUpload = 0;
        //remote path
        transfer.pRemoteFilePathName = entity.getNruPath();
        //local path
        transfer.pLocalFilePathName = entity.getFilePath();
        transfer.szTargetID = entity.getNruID();
        int token = FileSync2.getInstance(context).startFileTransfer(transfer);
        if (token > 0) {
            entity.setToken(token);
            entity.setDownloadState(2);
            entity.setConfID(deviceID);
            FileSync2.getInstance(context).addToken(token, 102);
            mcu.getChatHandler().putDownloadingMsg(token, entity.getFilePath(), entity.getNruPath(), entity);
        } else {
            entity.setDownloadState(1);
            notifyDataSetChanged(listView, position);
            ToastUtils.showToast(context, context.getString(R.string.DownloadFailed));
        }
    }

    /**
     * The upload bar shows only for progress strictly between 0 and 100; 0, 100 or a missing entry
     * for the token hides it. Nothing happens when the holder has no upload layout.
     */
    private void updateProgress(ViewHolder viewHolder, ChatMsgEntity entity) {
        if (mcu.getChatHandler().uploadingMsgList != null && viewHolder.uploadLayout != null) {
            ChatUploadFileProgressEntity uploadFileProgressEntity = mcu.getChatHandler().uploadingMsgList.get(entity.getToken());
            if (uploadFileProgressEntity != null) {
                if (uploadFileProgressEntity.getProgress() > 0 && uploadFileProgressEntity.getProgress() < 100) {
                    viewHolder.uploadLayout.setVisibility(View.VISIBLE);
                    viewHolder.uploadBar.setProgress(uploadFileProgressEntity.getProgress());
                    viewHolder.upProgressBarText.setText(uploadFileProgressEntity.getProgress() + "%");
                } else {
                    viewHolder.uploadLayout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.uploadLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Progress from 0 to 99 shows the bar and hides the download button. Exactly 100 hides both.
     * Any other value, or no entry for the token, hides only the bar.
     */
    private void updateDownloadProgress(ViewHolder viewHolder, ChatMsgEntity entity) {
        if (mcu.getChatHandler().downloadingMsgList != null && viewHolder.downloadLayout != null) {
            ChatDownloadMsgProgressEntity msgProgressEntity = mcu.getChatHandler().downloadingMsgList.get(entity.getToken());
            if (msgProgressEntity != null) {
                if (msgProgressEntity.getProgress() >= 0 && msgProgressEntity.getProgress() < 100) {
                    viewHolder.downloadOrReSendImage.setVisibility(View.GONE);
                    viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                    viewHolder.downloadBar.setProgress(msgProgressEntity.getProgress());
                    viewHolder.downProgressBarText.setText(msgProgressEntity.getProgress() + "%");
                } else if (msgProgressEntity.getProgress() == 100) {
                    viewHolder.downloadOrReSendImage.setVisibility(View.GONE);
                    viewHolder.downloadLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.downloadLayout.setVisibility(View.GONE);
                }

            } else {
                viewHolder.downloadLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Follows the same rules as updateDownloadProgress, but uses the own-download views of
     * outgoing rows.
     */
    private void updateDownloadOwnProgress(ViewHolder viewHolder, ChatMsgEntity entity) {
        if (mcu.getChatHandler().downloadingMsgList != null && viewHolder.downloadOwnLayout != null) {
            ChatDownloadMsgProgressEntity msgProgressEntity = mcu.getChatHandler().downloadingMsgList.get(entity.getToken());
            if (msgProgressEntity != null) {
                if (msgProgressEntity.getProgress() >= 0 && msgProgressEntity.getProgress() < 100) {
                    viewHolder.downloadOwnFileImage.setVisibility(View.GONE);
                    viewHolder.downloadOwnLayout.setVisibility(View.VISIBLE);
                    viewHolder.downloadOwnBar.setProgress(msgProgressEntity.getProgress());
                    viewHolder.downOwnProgressBarText.setText(msgProgressEntity.getProgress() + "%");
                } else if (msgProgressEntity.getProgress() == 100) {
                    viewHolder.downloadOwnFileImage.setVisibility(View.GONE);
                    viewHolder.downloadOwnLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.downloadOwnLayout.setVisibility(View.GONE);
                }

            } else {
                viewHolder.downloadOwnLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Repaints one row in place by passing its existing child view back to getView, which updates
     * it through its holder. A row outside the visible range is skipped and picks up the entity's
     * changes when it next scrolls into view. Because it touches views, it must run on the UI
     * thread.
     */
    public void notifyDataSetChanged(ListView lv, int position) {
        int first = lv.getFirstVisiblePosition();
        int last = lv.getLastVisiblePosition();
        if (position >= first && position <= last) {
            getView(position, lv.getChildAt(position - first), lv);
        }
    }

    /**
     * 取消当前正在进行的识别
     */
    public void cancelCurrentAsr() {
        if (mCurrentAsrEntity != null) {
            if (mCurrentAsrEntity.getAsrCall() != null && !mCurrentAsrEntity.getAsrCall().isCanceled()) {
                mCurrentAsrEntity.getAsrCall().cancel();
            }
            mCurrentAsrEntity.setAsrCall(null);
            mCurrentAsrEntity.setAsrLoading(false);
            mCurrentAsrEntity = null;
        }
    }
}
