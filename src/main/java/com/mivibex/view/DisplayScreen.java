/*
 * A FrameLayout that shows one video preview tile. It renders a bound device stream into its
 * SurfaceView, turns swipes and pinches into PTZ and zoom commands, and ends the preview's dialogs
 * when the tile is cleared. Each tile also wires the activity's shared device-list search bar,
 * refresh menu and grouping modes to DialogDeviceListFragment. State moves through the
 * VideoPreviewEntity attached by setPreviewEntity, which setViewInfo reads to build the status
 * text. It also moves through SharedTools keys ("preview", "displayScreen1ID" to
 * "displayScreen4ID", "currentDisplayID") and MCUApplication slots, so in mode 4 one tile can
 * update another's views. Broadcast receivers and an EventBus subscriber bring in invite, channel,
 * battery and GPS updates, and onDestroy must be called to unregister them and stop the one-second
 * info poll.
 */
package com.mivibex.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_Event_SourceSaved;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PTZ_Command;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUCFG_PTZControl;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.DeviceSearchAdapter;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.DisplayChannelManager;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUBroadCast;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.IMControl;
import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.fragment.DeviceOnlineFragment;
import com.mivibex.fragment.DialogDeviceListFragment;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.mcu.DeviceDialog;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.sdk.BVCU;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PopupMenu.OnMenuItemClickListener so the popup built when the refresh button is
 * clicked sends its item ids back to onMenuItemClick on this same tile.
 */
public class DisplayScreen extends FrameLayout implements PopupMenu.OnMenuItemClickListener {
    /**
     * Handler message codes. Codes 1 to 6 are posted 500 ms after a fling or pinch has sent a
     * start command (nStop 0), and the handler then sends the matching command with nStop 1.
     * Without that delayed message, motion or zoom would only get its start command.
     */
    private static final int UP_SELECTED = 1;
    private static final int DOWN_SELECTED = 2;
    private static final int LEFT_SELECTED = 3;
    private static final int RIGHT_SELECTED = 4;
    private static final int ZOOM_IN = 5;
    private static final int ZOOM_OUT = 6;

    /**
     * Message code for the repeating dialog-info and battery poll. setViewInfo queues it, the
     * handler re-queues it, and onDestroy removes it.
     */
    private static final int Get_Dialog_Info = 7;

    /**
     * The preview bound to this tile, or null when the tile is empty. Most handlers check it
     * before use. ptzControl and the zoom helpers dereference it directly, which is why the
     * handler returns early on null.
     */
    private VideoPreviewEntity previewEntity;
    private Activity activity;
    private GestureDetector gestureDetector;
    /**
     * True while the focus frame overlay is visible. A frame tap toggles it, and showFrameView and
     * setDisplayUnfocus set it directly. The Click handler uses it to decide whether preview tools
     * are shown.
     */
    private boolean mShowFrameView = false;
    private SurfaceHolder mHolder;
    private SurfaceView mSurfaceView;
    private ImageButton mImageButton;
    /**
     * Public so other classes can change its background. The destroy methods reset it to the
     * talkback_off drawable whenever a preview is torn down.
     */
    public ImageButton talkButton;
    private ImageButton fullScreenBtn;
    private ImageView talkBtn;
    private ImageView stateImage;
    private ImageView videoRecordImage;

    private FrameView mFrameView;
    private TextView mInfoTextView;
    private FrameLayout mFrameLayout;
    private ImageButton searchButton;
    private ImageButton reFreshButton;
    private EditText searchEdit;
    /**
     * True once a preview is attached or openScreen is called. While set, tapping the corner
     * button tears the preview down instead of opening the device dialog. The logout broadcast and
     * EventBus type 404 only run their teardown when it is set.
     */
    private boolean mShowScreen = false;
    /**
     * Gate for refresh menu item 1. A list query clears it, and a background thread sets it back
     * after 3000 ms, so further taps within that window send no query.
     */
    private boolean bRefresh = true;
    private PopupWindow popupWindow;
    private DialogDeviceListFragment deviceFragment;
    /**
     * mInfo and channelInfoText both hold the "device ID / channel" line built by setViewInfo.
     * videoInfoText comes from changePreviewInfo. Together with locationType and powerInfo they
     * make up the status line rebuilt by battery and GPS updates.
     */
    private String mInfo;
    private String videoInfoText;
    private String channelInfoText;
    /**
     * Receiver for "com.mivibex.Screen". It is registered per tile in registerReceiver and must be
     * unregistered in onDestroy.
     */
    private Receiver mReceiver;
    private SharedTools sharedTools;
    private DisplayChannelManager mChannelManager;
    private MCUApplication mcu;
    private String TAG = "DisplayScreen";
    /**
     * Callback told when a frame tap gives this tile focus. Click calls it without a null check,
     * so it must be set before the tile can be tapped into focus.
     */
    private OnDisplayListener displayListener;
    private ImageView cancelSearchImageView;
    private RelativeLayout deviceListTitleLayout;
    /**
     * Status-line suffixes. powerInfo is set from a battery event, for example "85%". locationType
     * is a positioning label from GPS data. Both destroy methods reset locationType to empty on
     * every call, but powerInfo keeps its last value.
     */
    private String powerInfo = "";
    private String locationType = "";
    private RelativeLayout searchLayout;
    private Button eventSourceInviteBtn;

    /**
     * Distance in pixels between the two fingers, recorded when the second pointer goes down.
     * onTouchEvent compares it with the distance when a pointer lifts to choose zoom in or out.
     */
    private double nLenStart = 0;

    /**
     * Search matches shown in the drop-down popup. The IME search action clears and refills it,
     * and it is cleared again after a popup row is picked, so positions in the popup always index
     * into it.
     */
    private ArrayList<DeviceElementEntity> deviceEntities = new ArrayList<>();

    /**
     * Device-list mode picked from the refresh menu: 1, 2 or 3, as passed to remoteGroupingAction.
     * In mode 2, clearing the search text or closing the search bar reloads the list.
     */
    private int UiIndex = 1;

    /**
     * Receiver for "mcu.destroy.display". It is registered in logoutRegisterReceiver and
     * unregistered in onDestroy.
     */
    private LogoutReceiver logoutReceiver;

    public VideoPreviewEntity getPreviewEntity() {
        return previewEntity;
    }

    /**
     * Binds a preview to this tile. previewEntity must be non-null because it is dereferenced at
     * once. This view's id becomes the preview's screen id, which broadcasts and
     * VideoPreviewManager.getPreviewByScreenID later use to find the tile. setViewInfo then
     * refreshes the status text and, on a successful invite, starts the info poll.
     */
    public void setPreviewEntity(VideoPreviewEntity previewEntity) {
        this.previewEntity = previewEntity;
        this.previewEntity.setDisplayScreenID(getId());
        mImageButton.setVisibility(View.GONE);
        mImageButton.setBackgroundResource(R.drawable.del_video_preview);
        mShowScreen = true;
        setViewInfo();
    }

    /**
     * Sets the corner button to GONE, like every other visibility change to that button in this
     * class.
     */
    public void showImageButton() {
        mImageButton.setVisibility(GONE);
    }

    /**
     * Order matters here. The layout must be inflated before initView looks up child views.
     * initView creates sharedTools and mcu, which initAction and the fragment lookup below use.
     * The context must be an Activity whose layout already holds the search, refresh and title
     * views, because initView looks them up there and initAction dereferences them.
     */
    public DisplayScreen(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        activity = (Activity) context;
        setChannelManager(new DisplayChannelManager(DisplayScreen.this, context));
        LayoutInflater.from(context).inflate(R.layout.display_screen, this, true);
        initView();
        initAction();
        registerBroadcast();
        EventBus.getDefault().register(this);
        gestureDetector = new GestureDetector(context, onGestureListener);
        // Uses the fragment in the activity layout if there is one, otherwise the one kept by
        // MCUApplication. mcu has already been set by initView at this point.
        deviceFragment = (DialogDeviceListFragment) activity.getFragmentManager().findFragmentById(R.id.main_device_list_fragment);
        if (deviceFragment == null) {
            deviceFragment = mcu.getDialogDeviceListFragment();
        }
        // The tile registers itself with the list fragment only in preview mode 1, which is also
        // the default read here when the key is unset. previewClickListener is called in every
        // mode.
        if (sharedTools.getShareInt("preview", 1) == 1) {
            deviceFragment.setDialogDeviceListFragment(this);
        }
        deviceFragment.previewClickListener();
    }

    /**
     * Maps single-finger flings to PTZ moves. The axis with more travel wins. A horizontal fling
     * needs over 150 px of travel and over 400 px/s; a vertical one needs over 200 px and over 800
     * px/s. Example: dx=-180, dy=60, vx=-500 sends LEFT with nStop 0 and queues LEFT_SELECTED,
     * whose handler sends LEFT with nStop 1 half a second later.
     */
    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (previewEntity != null) {
                // Flings involving two pointers are ignored here so they don't fire PTZ moves
                // while onTouchEvent is handling the pinch.
                if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                } else {
                    // PTZ speed comes from the shared "seekbarprogress" setting, or 7 when it is
                    // unset. The same value goes into the delayed stop command.
                    int iPTZSpeed = sharedTools.getShareInt("seekbarprogress", 7);
                    float x = e2.getX() - e1.getX();
                    float y = e2.getY() - e1.getY();
                    if (Math.abs(x) >= Math.abs(y)) {
                        if (x > 150) {
                            if (Math.abs(velocityX) > 400) {
                                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHT, iPTZSpeed, 0);
                                Message message = new Message();
                                message.what = RIGHT_SELECTED;
                                handler.sendMessageDelayed(message, 500);
                            }
                        } else if (x < -150) {
                            if (Math.abs(velocityX) > 400) {
                                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFT, iPTZSpeed, 0);
                                Message message = new Message();
                                message.what = LEFT_SELECTED;
                                handler.sendMessageDelayed(message, 500);
                            }
                        }
                    } else {
                        if (y > 200) {
                            if (Math.abs(velocityY) > 800) {
                                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_DOWN, iPTZSpeed, 0);
                                Message message = new Message();
                                message.what = DOWN_SELECTED;
                                handler.sendMessageDelayed(message, 500);
                            }
                        } else if (y < -200) {
                            if (Math.abs(velocityY) > 800) {
                                ptzControl(0, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_UP, iPTZSpeed, 0);
                                Message message = new Message();
                                message.what = UP_SELECTED;
                                handler.sendMessageDelayed(message, 500);
                            }
                        }
                    }
                }
            }
            // Returns true whether or not a command was sent, including when no preview is bound.
            return true;
        }
    };

    /**
     * Handles two-finger pinch zoom, then always forwards the event to the gesture detector for
     * flings. Returning true keeps this view receiving the rest of each gesture. The pinch is
     * judged once, when one of two pointers lifts. Example: start 100 px, end 180 px sends
     * ZOOM_INC with nStop 0, then ZOOM_IN sends it with nStop 1 after 500 ms. Equal distances send
     * nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (previewEntity != null) {
            int nCount = event.getPointerCount();
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && 2 == nCount) {
                //两点按下时的距离
                int nX = Math.abs((int) event.getX(0) - (int) event.getX(1));
                int nY = Math.abs((int) event.getY(0) - (int) event.getY(1));
                // Coordinates are truncated to int before the distance is taken. Example: dx=60,
                // dy=80 gives 100.
                nLenStart = Math.sqrt(((double) nX) * nX + ((double) nY) * nY);
            } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP && 2 == nCount) {
                //两点抬起时的距离
                int nX = Math.abs((int) event.getX(0) - (int) event.getX(1));
                int nY = Math.abs((int) event.getY(0) - (int) event.getY(1));
                // Only the pointer count of exactly 2 is checked, so a third finger lifting
                // records or compares nothing.
                double nLenEnd = Math.sqrt(((double) nX) * nX + ((double) nY) * nY);
                if (nLenEnd > nLenStart) {
                    zoomFocusIn(0);
                    Message message = new Message();
                    message.what = ZOOM_IN;
                    handler.sendMessageDelayed(message, 500);
                } else if (nLenEnd < nLenStart) {
                    zoomFocusOut(0);
                    Message message = new Message();
                    message.what = ZOOM_OUT;
                    handler.sendMessageDelayed(message, 500);
                }
            }
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }
    /**
     * Tracks the SurfaceHolder callbacks. getSurface returns null before surfaceCreated has run
     * and again after surfaceDestroyed, so callers must handle null.
     */
    public boolean bSurfaceCreate = false;
    public Surface getSurface() {
        if (bSurfaceCreate == true) {
            return mHolder.getSurface();
        } else {
            return null;
        }
    }

    /**
     * Looks up this tile's own child views. It also looks up views in the activity layout (search
     * field, search and refresh buttons, title, cancel icon), so every tile works on the same
     * shared search widgets. It resets the shared "fourToOne" flag to false and installs the
     * surface callback that attaches and detaches the SDK renderer.
     */
    private void initView() {
        sharedTools = new SharedTools(activity);
        sharedTools.setShareBoolean("fourToOne", false);
        mSurfaceView = findViewById(R.id.display_screen_surface);
        mImageButton = findViewById(R.id.display_screen_btn);
        talkButton = findViewById(R.id.talkback_btn);
        videoRecordImage = findViewById(R.id.preview_video_record_iamge);
        mFrameView = findViewById(R.id.display_screen_view);
        mInfoTextView = findViewById(R.id.display_screen_info);
        mFrameLayout = findViewById(R.id.display_screen_frame);
        stateImage = findViewById(R.id.preview_state_iamge);
        fullScreenBtn = findViewById(R.id.full_screen_btn);
        talkBtn = findViewById(R.id.preview_talk_iamge);
        searchButton = activity.findViewById(R.id.main_device_list_dialog_search);
        reFreshButton = activity.findViewById(R.id.main_device_list_dialog_refresh);
        eventSourceInviteBtn = findViewById(R.id.event_source_inviting_others_btn);
        searchLayout = activity.findViewById(R.id.search_layout);
        searchEdit = activity.findViewById(R.id.device_search_edit);
        cancelSearchImageView = activity.findViewById(R.id.cancel_search_image_btn);
        deviceListTitleLayout = activity.findViewById(R.id.main_device_list_title);
        searchEdit.setHint(activity.getString(R.string.pleaseInputDeviceName) + "/ID");
        mHolder = mSurfaceView.getHolder();
        mcu = (MCUApplication) activity.getApplication();

        // UI feature flag, true by default, that decides whether the shared search button is
        // shown.
        Boolean bDisplayScreen_searchButton_setVisibility = DeviceManager.getUIGlobalFeature(IUIFeature.DisplayScreen_searchButton_setVisibility, true);
        searchButton.setVisibility(bDisplayScreen_searchButton_setVisibility ? View.VISIBLE : View.GONE);

        // The SDK render target follows the surface lifecycle. Creation attaches the new Surface
        // to the preview's video dialog. Destruction detaches it through onPauseDisplayScreen. A
        // change resizes the buffer to the full display.
        SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                bSurfaceCreate = false;
                Log.d(TAG, "------------>surfaceDestroyed");
                onPauseDisplayScreen();
            }

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Log.d(TAG, "------------>surfaceCreated");
                bSurfaceCreate = true;
                if (previewEntity != null) {
                    // Re-attaches only when a video token exists (anything but -1) and the
                    // transfer carries video. Both branches send the same render control; other
                    // transfer states, such as PPT, get no render target.
                    if (previewEntity.getTokenVideo() != -1) {
                        if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVoiceVideo) {
                            BVCU_DialogControlParam controlParam = new BVCU_DialogControlParam();
                            controlParam.stRender = new BVCU_DialogControlParam_Render();
                            controlParam.stRender.hWnd = mHolder.getSurface();
                            mcu.getConnection().control(previewEntity.getTokenVideo(), controlParam);
                        } else if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferVideo) {
                            BVCU_DialogControlParam controlParam = new BVCU_DialogControlParam();
                            controlParam.stRender = new BVCU_DialogControlParam_Render();
                            controlParam.stRender.hWnd = mHolder.getSurface();
                            mcu.getConnection().control(previewEntity.getTokenVideo(), controlParam);
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Log.d(TAG, "--------->surfaceChanged");
                onChangeDisplayScreen();
            }
        };
        mHolder.addCallback(callback);
    }

    /**
     * Updates status icons by keyword. Keywords without a digit act on this tile's own icons.
     * Keywords ending in 1 to 4 act on the icons kept in that MCUApplication slot, which Click
     * registers when a tile is tapped; null slots are skipped. Unknown keywords do nothing, and
     * imageState must be non-null.
     */
    public void previewStateImage(String imageState) {
        if (imageState.equals("video")) {
            stateImage.setVisibility(VISIBLE);
            stateImage.setBackgroundResource(R.drawable.video_red);
            // States that carry video show the fragment's record and snapshot buttons; "voice"
            // hides them below. deviceFragment must already be resolved, as it is after the
            // constructor.
            deviceFragment.getVideoRecordBtn().setVisibility(VISIBLE);
            deviceFragment.getSnapshotBtn().setVisibility(VISIBLE);
        } else if (imageState.equals("close")) {
            // "close" hides this tile's state, talk and record icons but leaves the fragment's
            // record and snapshot buttons as they are.
            stateImage.setVisibility(GONE);
            talkBtn.setVisibility(GONE);
            videoRecordImage.setVisibility(GONE);
        } else if (imageState.equals("close1")) {
            if (mcu.getStateImage1() != null) {
                mcu.getStateImage1().setVisibility(GONE);
            }
            if (mcu.getTalkImage1() != null) {
                mcu.getTalkImage1().setVisibility(GONE);
            }
            if (mcu.getVideoRecordImage1() != null) {
                mcu.getVideoRecordImage1().setVisibility(GONE);
            }
        } else if (imageState.equals("close2")) {
            if (mcu.getStateImage2() != null) {
                mcu.getStateImage2().setVisibility(GONE);
            }
            if (mcu.getTalkImage2() != null) {
                mcu.getTalkImage2().setVisibility(GONE);
            }
            if (mcu.getVideoRecordImage2() != null) {
                mcu.getVideoRecordImage2().setVisibility(GONE);
            }
        } else if (imageState.equals("close3")) {
            if (mcu.getStateImage3() != null) {
                mcu.getStateImage3().setVisibility(GONE);
            }
            if (mcu.getTalkImage3() != null) {
                mcu.getTalkImage3().setVisibility(GONE);
            }
            if (mcu.getVideoRecordImage3() != null) {
                mcu.getVideoRecordImage3().setVisibility(GONE);
            }
        } else if (imageState.equals("close4")) {
            if (mcu.getStateImage4() != null) {
                mcu.getStateImage4().setVisibility(GONE);
            }
            if (mcu.getTalkImage4() != null) {
                mcu.getTalkImage4().setVisibility(GONE);
            }
            if (mcu.getVideoRecordImage4() != null) {
                mcu.getVideoRecordImage4().setVisibility(GONE);
            }
        } else if (imageState.equals("videoVoice")) {
            stateImage.setVisibility(VISIBLE);
            stateImage.setBackgroundResource(R.drawable.video_voice_red);
            deviceFragment.getVideoRecordBtn().setVisibility(VISIBLE);
            deviceFragment.getSnapshotBtn().setVisibility(VISIBLE);
        } else if (imageState.equals("voice")) {
            stateImage.setVisibility(VISIBLE);
            stateImage.setBackgroundResource(R.drawable.voice_red);
            deviceFragment.getVideoRecordBtn().setVisibility(GONE);
            deviceFragment.getSnapshotBtn().setVisibility(GONE);
        } else if (imageState.equals("talk")) {
            talkBtn.setVisibility(View.VISIBLE);
        } else if (imageState.equals("closeTalk")) {
            talkBtn.setVisibility(View.GONE);
        } else if (imageState.equals("videoRecord")) {
            videoRecordImage.setVisibility(View.VISIBLE);
            Toast.makeText(activity, activity.getString(R.string.startVideoRecord), Toast.LENGTH_SHORT).show();
        } else if (imageState.equals("closeVideoRecord")) {
            // The stop toast appears only if the record icon was showing, so repeated stop calls
            // show no toast.
            if (videoRecordImage.getVisibility() != View.GONE) {
                Toast.makeText(activity, activity.getString(R.string.stopVideoRecord), Toast.LENGTH_SHORT).show();
            }
            videoRecordImage.setVisibility(View.GONE);
        } else if (imageState.equals("closeVideoRecord1")) {
            // Same rule as "closeVideoRecord", applied to the icon kept for slot 1; a slot with no
            // registered icon is skipped with no toast.
            if (mcu.getVideoRecordImage1() != null) {
                if (mcu.getVideoRecordImage1().getVisibility() != View.GONE) {
                    Toast.makeText(activity, activity.getString(R.string.stopVideoRecord), Toast.LENGTH_SHORT).show();
                }
                mcu.getVideoRecordImage1().setVisibility(View.GONE);
            }
        } else if (imageState.equals("closeVideoRecord2")) {
            if (mcu.getVideoRecordImage2() != null) {
                if (mcu.getVideoRecordImage2().getVisibility() != View.GONE) {
                    Toast.makeText(activity, activity.getString(R.string.stopVideoRecord), Toast.LENGTH_SHORT).show();
                }
                mcu.getVideoRecordImage2().setVisibility(View.GONE);

            }
        } else if (imageState.equals("closeVideoRecord3")) {
            if (mcu.getVideoRecordImage3() != null) {
                if (mcu.getVideoRecordImage3().getVisibility() != View.GONE) {
                    Toast.makeText(activity, activity.getString(R.string.stopVideoRecord), Toast.LENGTH_SHORT).show();

                }
                mcu.getVideoRecordImage3().setVisibility(View.GONE);

            }
        } else if (imageState.equals("closeVideoRecord4")) {
            if (mcu.getVideoRecordImage4() != null) {
                if (mcu.getVideoRecordImage4().getVisibility() != View.GONE) {
                    Toast.makeText(activity, activity.getString(R.string.stopVideoRecord), Toast.LENGTH_SHORT).show();

                }
                mcu.getVideoRecordImage4().setVisibility(View.GONE);

            }
        } else if (imageState.equals("videoRecord1")) {
            // The start toast appears only when the slot has a registered icon to show.
            if (mcu.getVideoRecordImage1() != null) {
                mcu.getVideoRecordImage1().setVisibility(View.VISIBLE);
                Toast.makeText(activity, activity.getString(R.string.startVideoRecord), Toast.LENGTH_SHORT).show();

            }
        } else if (imageState.equals("videoRecord2")) {
            if (mcu.getVideoRecordImage2() != null) {
                mcu.getVideoRecordImage2().setVisibility(View.VISIBLE);
                Toast.makeText(activity, activity.getString(R.string.startVideoRecord), Toast.LENGTH_SHORT).show();

            }
        } else if (imageState.equals("videoRecord3")) {
            if (mcu.getVideoRecordImage3() != null) {
                mcu.getVideoRecordImage3().setVisibility(View.VISIBLE);
                Toast.makeText(activity, activity.getString(R.string.startVideoRecord), Toast.LENGTH_SHORT).show();

            }
        } else if (imageState.equals("videoRecord4")) {
            if (mcu.getVideoRecordImage4() != null) {
                mcu.getVideoRecordImage4().setVisibility(View.VISIBLE);
                Toast.makeText(activity, activity.getString(R.string.startVideoRecord), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Sets the surface buffer to the whole display's pixel size, not this view's own size.
     * surfaceChanged calls it on every change, so each change resets the buffer to full screen.
     */
    public void onChangeDisplayScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i(TAG, "------width " + dm.widthPixels + ", height " + dm.heightPixels);
        mHolder.setFixedSize(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Sets the buffer to 0.6 of the display width, halved, plus one, and to half the height plus
     * one. Example: a 1920x1080 display gives 1152/2+1 = 577 by 540+1 = 541. The double result is
     * truncated by the int cast.
     */
    public void onChangeDisplayScreenAgain() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = (int) (dm.widthPixels * 0.6 / 2.0 + 1.0);
        int height = dm.heightPixels / 2 + 1;
        mHolder.setFixedSize(width, height);
        Log.d(TAG, "--update--width--->" + width + "--update--height--->" + height);
    }

    /**
     * Each tile registers its own instance with the activity. The matching unregisterReceiver call
     * is in onDestroy, and the two must stay paired.
     */
    private void registerReceiver() {
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivibex.Screen");
        activity.registerReceiver(mReceiver, filter);
    }

    /**
     * Listens for "mcu.destroy.display". The matching unregister is in onDestroy.
     */
    private void logoutRegisterReceiver() {
        logoutReceiver = new LogoutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mcu.destroy.display");
        activity.registerReceiver(logoutReceiver, filter);
    }

    /**
     * Attaches a fresh Click instance to this tile's views and to the shared activity widgets.
     * setOnClickListener replaces any earlier listener, so the shared search, refresh and cancel
     * widgets end up driven by the last tile constructed. It also registers the three receivers
     * used by this class.
     */
    private void initAction() {
        mImageButton.setOnClickListener(new Click());
        talkButton.setOnClickListener(new Click());
        mFrameLayout.setOnClickListener(new Click());
        fullScreenBtn.setOnClickListener(new Click());
        reFreshButton.setOnClickListener(new Click());
        searchButton.setOnClickListener(new Click());
        eventSourceInviteBtn.setOnClickListener(new Click());
        // On the IME search action, hides the keyboard and filters the fragment's full device list
        // by substring match on title or device ID. Entries with an empty title, an empty ID or
        // the ID "0" are skipped. A list of one entry or less, or empty query text, goes straight
        // to the no-result toast. Returns false so the editor's default action handling still
        // runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                    if (deviceFragment.getAllDeviceCount().size() > 1 && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                        deviceEntities.clear();
                        for (int i = 0; i < deviceFragment.getAllDeviceCount().size(); i++) {
                            if (!TextUtils.isEmpty(deviceFragment.getAllDeviceCount().get(i).getOutlineTitle()) && !TextUtils.isEmpty(deviceFragment.getAllDeviceCount().get(i).getdeviceID()) && !"0".equals(deviceFragment.getAllDeviceCount().get(i).getdeviceID())) {
                                // Matching uses String.contains, so it is case-sensitive. Example:
                                // the query "12" matches the title "Gate 12" or the ID "0012".
                                if (deviceFragment.getAllDeviceCount().get(i).getOutlineTitle().contains(searchEdit.getText().toString()) || deviceFragment.getAllDeviceCount().get(i).getdeviceID().contains(searchEdit.getText().toString())) {
                                    deviceEntities.add(deviceFragment.getAllDeviceCount().get(i));
                                }
                            }
                        }
                        if (deviceEntities.size() > 0) {
                            showTargetDevice();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.no_search_result), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.no_search_result), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        // The back key clears focus, hides the keyboard and consumes the event by returning true,
        // so the activity never sees back while the field has focus. The listener receives both
        // the down and the up event of the key.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean haul = false;
                if (keyCode == (KeyEvent.KEYCODE_BACK)) {
                    searchEdit.clearFocus();
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                    haul = true;
                }
                return haul;
            }
        });
        searchEdit.addTextChangedListener(new EditChangedListener());
        cancelSearchImageView.setOnClickListener(new Click());
        registerReceiver();
        // Resets the shared "clickTalk" flag. setViewInfo reads it when choosing between
        // talk-success text and the device/channel line.
        sharedTools.setShareBoolean("clickTalk", false);
        logoutRegisterReceiver();
        // Registered through MCUBroadCast for "mcu_channel" but unregistered directly with the
        // activity in onDestroy.
        MCUBroadCast.registerBoradcastReceiver("mcu_channel", activity, channelReceiver);
    }

    /**
     * Shows the clear-search icon once text exists. In mode 2 it reloads the fragment from the
     * session's channel list when the text becomes empty. It reads the length of the sequence
     * saved in beforeTextChanged. Emptying the text does not hide the icon here; only the cancel
     * click does.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i(TAG, "输入文本之前的状态");
            temp = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i(TAG, "输入文字中的状态，count是一次性输入字符数");

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i(TAG, "输入文字后的状态");
            if (temp.length() > 0) {
                cancelSearchImageView.setVisibility(View.VISIBLE);
            } else if (temp.length() == 0) {
                if (UiIndex == 2) {
                    deviceFragment.setDeviceDate(mcu.getSession().getPuChannelInfos());
                }
            }
        }
    }

    /**
     * Shows search matches in a drop-down under the search field, as wide as the field. Picking a
     * match in mode 2 asks the fragment to show that device by ID. In the other modes the first
     * list row is expanded if collapsed, the device is found among the visible rows, and the list
     * scrolls to it and expands it through its own item-click listener. Then it scrolls to the row
     * after it when one exists.
     */
    private void showTargetDevice() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.download_manager_filelist, null);
        ListView listView = view.findViewById(R.id.file_list_id);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UiIndex == 2) {//分组
                    deviceFragment.showTargetDevice(deviceEntities.get(position).getdeviceID() + "");
                    popupWindow.dismiss();
                    deviceEntities.clear();
                } else {//不分组
                    AdapterView.OnItemClickListener onItemClickListener = deviceFragment.getListView().getOnItemClickListener();
                    List<DeviceElementEntity> deviceElementEntityList = deviceFragment.getVisibleDeviceCount();
                    // Row 0 is expanded first so device rows under it are in the visible list
                    // before the loop searches it. A null row view is passed, which the list's
                    // listener must accept. The visible list must be non-empty.
                    if (!deviceElementEntityList.get(0).isExpanded()) {
                        onItemClickListener.onItemClick(deviceFragment.getListView(), null, 0, 0);
                    }
                    for (int i = 0; i < deviceFragment.getVisibleDeviceCount().size(); i++) {
                        if (deviceFragment.getVisibleDeviceCount().get(i).getdeviceID().equals(deviceEntities.get(position).getdeviceID())) {
                            deviceFragment.getListView().smoothScrollToPosition(i);
                            if (!deviceFragment.getVisibleDeviceCount().get(i).isExpanded()) {
                                onItemClickListener.onItemClick(deviceFragment.getListView(), null, i, 0);
                            }
                            // Moves the index forward only for the follow-up scroll; break ends
                            // the loop right after.
                            i++;
                            if (deviceFragment.getVisibleDeviceCount().size() > i) {
                                deviceFragment.getListView().smoothScrollToPosition(i);
                            }
                            break;
                        }
                    }
                    popupWindow.dismiss();
                    deviceEntities.clear();
                }
            }
        });
        DeviceSearchAdapter deviceSearchAdapter = new DeviceSearchAdapter(activity, R.layout.download_manager_item, deviceEntities);
        listView.setAdapter(deviceSearchAdapter);
        // The popup is not focusable (false) and closes on outside touches. A new window replaces
        // the field on each search, and item clicks dismiss whichever window is current.
        popupWindow = new PopupWindow(view, searchEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.showAsDropDown(searchEdit, 0, 0);
    }

    /**
     * Shows or hides the focus frame and keeps mShowFrameView in step. It sends no broadcast and
     * does not change the preview's focus flag.
     */
    public void showFrameView(boolean bShow) {
        if (bShow) {
            mShowFrameView = true;
            mFrameView.setVisibility(View.VISIBLE);
        } else {
            mShowFrameView = false;
            mFrameView.setVisibility(View.GONE);
        }
    }

    /**
     * Item ids: 1 queries the device list from the server, 2 to 4 switch grouping mode and store
     * it in UiIndex, and 5 toggles the search bar. Unknown ids do nothing. Returns false in every
     * case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:
                Log.i(TAG, "-------refresh list view");
                if (bRefresh) {
                    bRefresh = false;
                    // Queries the PU list with the connection's response handler. The 3-second
                    // thread then reopens the gate whether or not a reply arrived.
                    mcu.getmCmdManager().QueryPUListByParam(1, 0, 0, mcu.getConnection().getIQueryResponse());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            bRefresh = true;
                        }
                    }).start();
                }
                break;
            case 2:
                deviceFragment.remoteGroupingAction(1);
                UiIndex = 1;
                break;
            case 3:
                deviceFragment.remoteGroupingAction(2);
                UiIndex = 2;
                break;
            case 4:
                deviceFragment.remoteGroupingAction(3);
                UiIndex = 3;
                break;
            case 5:
                showSearchDialog();
                break;
        }
        return false;
    }

    /**
     * Toggles the activity's search bar, tells the fragment the new search state and swaps the
     * search button icon. Closing it in mode 2 re-runs grouping action 2 to reload the grouped
     * list.
     */
    private void showSearchDialog() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(GONE);
            deviceFragment.setSearchStatus(false);
            searchButton.setImageDrawable(activity.getDrawable(R.drawable.bw_ic_search_dialog_search_image_white));
            if (UiIndex == 2) {//2分组 3不分组
                deviceFragment.remoteGroupingAction(2);
            }
        } else {
            deviceFragment.setSearchStatus(true);
            searchLayout.setVisibility(VISIBLE);
            searchButton.setImageDrawable(activity.getDrawable(R.drawable.bw_pick_search_image));
        }
    }

    /**
     * Returns this tile. Inner classes use it to reach the tile's view id.
     */
    public DisplayScreen getDisplayScreen() {
        return this;
    }

    /**
     * Puts the saved device/channel text back. In mode 4, the slot named by the shared
     * "talkDisplay" key (1 to 4) gets the info stored for it by setViewInfo. In mode 1 this tile
     * gets mInfo. Any other mode or slot value leaves the text unchanged.
     */
    public void changeTextCloseTalk() {
        if (sharedTools.getShareInt("preview", 0) == 4) {
            if (sharedTools.getShareInt("talkDisplay", 0) == 1) {
                mcu.getTextView1().setText(mcu.getInfo1());
            } else if (sharedTools.getShareInt("talkDisplay", 0) == 2) {
                mcu.getTextView2().setText(mcu.getInfo2());
            } else if (sharedTools.getShareInt("talkDisplay", 0) == 3) {
                mcu.getTextView3().setText(mcu.getInfo3());
            } else if (sharedTools.getShareInt("talkDisplay", 0) == 4) {
                mcu.getTextView4().setText(mcu.getInfo4());
            }
        } else if (sharedTools.getShareInt("preview", 0) == 1) {
            mInfoTextView.setText(mInfo);
        }
    }

    /**
     * Broadcasts the action with the screen id under "Display_Key". It is used with
     * "com.mivibex.Display" whenever this tile's focus or binding changes.
     */
    private void sendBoradCast(String action, int displayKey) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("Display_Key", displayKey);
        activity.sendBroadcast(intent);
    }

    /**
     * Does the same as the unfocus half of a frame tap, but can be called from outside. The focus
     * broadcast is sent only when a preview is bound.
     */
    public void setDisplayUnfocus() {
        if (previewEntity != null) {
            previewEntity.setbFocus(false);
            sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());
        }
        mFrameView.setVisibility(INVISIBLE);
        mShowFrameView = false;
        if (mShowScreen) {
            mImageButton.setVisibility(GONE);
        }
    }

    /**
     * Handles "com.mivibex.Screen". It always refreshes the info text first. When a preview is
     * set, the intent must carry a "deviceID" extra. After a successful invite for this device,
     * GPS is resubscribed, and a positive GPS token is mapped back to the device ID in
     * DeviceOnlineFragment.GpsInviteMap.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setViewInfo();
            String deviceID = intent.getStringExtra("deviceID");
            if (previewEntity != null) {
                if (deviceID.equals(previewEntity.getDeviceID())) {
                    if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                        IMControl.sendControlSubscribeGPS(true, previewEntity.getDeviceID());
                        if (previewEntity.getTokenGPS() > 0) {
                            DeviceOnlineFragment.GpsInviteMap.put(previewEntity.getTokenGPS(), previewEntity.getDeviceID());
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be called before the frame can be tapped into focus, because Click uses the listener
     * without a null check.
     */
    public void setOnDisplayListener(OnDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * One class handles every clickable view by comparing view ids. The checks are separate ifs,
     * not else-ifs. Each registered view gets its own instance, but all of them read the same tile
     * fields.
     */
    private class Click implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == mFrameLayout.getId()) {
                // A frame tap records this tile in "currentDisplayID" and registers its icons in
                // the MCUApplication slot whose stored id matches. Those are the icons that
                // previewStateImage and destroyDisplayScreen later reach by slot number.
                sharedTools.setShareInt("currentDisplayID", getDisplayScreen().getId());
                if (getDisplayScreen().getId() == sharedTools.getShareInt("displayScreen1ID", 0)) {
                    mcu.setStateImage1(stateImage);
                    mcu.setTalkImage1(talkBtn);
                    mcu.setVideoRecordImage1(videoRecordImage);
                } else if (getDisplayScreen().getId() == sharedTools.getShareInt("displayScreen2ID", 0)) {
                    mcu.setStateImage2(stateImage);
                    mcu.setTalkImage2(talkBtn);
                    mcu.setVideoRecordImage2(videoRecordImage);
                } else if (getDisplayScreen().getId() == sharedTools.getShareInt("displayScreen3ID", 0)) {
                    mcu.setStateImage3(stateImage);
                    mcu.setTalkImage3(talkBtn);
                    mcu.setVideoRecordImage3(videoRecordImage);
                } else if (getDisplayScreen().getId() == sharedTools.getShareInt("displayScreen4ID", 0)) {
                    mcu.setStateImage4(stateImage);
                    mcu.setTalkImage4(talkBtn);
                    mcu.setVideoRecordImage4(videoRecordImage);
                }
                // Tapping a focused tile unfocuses it; tapping an unfocused one focuses it. The
                // preview's focus flag and the broadcast change only when a preview is bound.
                if (mShowFrameView) {
                    mFrameView.setVisibility(INVISIBLE);
                    mShowFrameView = false;
                    if (mShowScreen) {
                        mImageButton.setVisibility(GONE);
                    }
                    if (previewEntity != null) {
                        previewEntity.setbFocus(false);
                        sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());
                    }
                } else {
                    displayListener.onDisplayGetFocus();
                    mFrameView.setVisibility(VISIBLE);
                    if (mShowScreen) {
                        mImageButton.setVisibility(GONE);
                        mImageButton.setBackgroundResource(R.drawable.del_video_preview);
                    }
                    mShowFrameView = true;
                    if (previewEntity != null) {
                        previewEntity.setbFocus(true);
                        sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());
                    }
                }

                // Preview tools show only when the tile is focused and VideoPreviewManager holds a
                // preview for this tile's id. A preview without a device ID returns early and
                // leaves the tools as they were.
                if (mShowFrameView) {
                    if (mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(getDisplayScreen().getId()) != null) {
                        if (mcu.getConnection().getVideoPreviewManager().getPreviewByScreenID(getDisplayScreen().getId()).getDeviceID() == null) {
                            return;
                        }
                        deviceFragment.showPreviewTool(true);
                    } else {
                        deviceFragment.showPreviewTool(false);
                    }
                } else {
                    deviceFragment.showPreviewTool(false);
                }
            }

            if (v.getId() == searchButton.getId()) {
                showSearchDialog();
            }
            if (v.getId() == reFreshButton.getId()) {
                // The menu is rebuilt on every tap with ids 1 to 4.
                // DeviceManager.specialDisplayScreenMenu may change it before it is shown, and the
                // choice goes to onMenuItemClick on this tile.
                PopupMenu popupMenu = new PopupMenu(activity, v);
                Menu menu = popupMenu.getMenu();
                menu.add(0, 1, 0, activity.getString(R.string.RefreshList));
                menu.add(0, 2, 0, activity.getString(R.string.LocalGroup));
                menu.add(0, 3, 0, activity.getString(R.string.RemoteGroup));
                menu.add(0, 4, 0, activity.getString(R.string.PeopleList));
                DeviceManager.specialDisplayScreenMenu(menu);

                popupMenu.setOnMenuItemClickListener(DisplayScreen.this);
                popupMenu.show();
            }
            if (v.getId() == mImageButton.getId()) {
                // bClick ignores a second tap within about one second. With a preview open, the
                // tap calls destroyDisplayScreen(0). In mode 4, index 0 matches no slot in
                // getPreviewEntityFour, so only the talk icon and locationType are reset there.
                // Without a preview, the tap opens the shared device picker dialog bound to this
                // tile.
                if (!bClick) {
                    return;
                }
                bClick = false;
                if (mShowScreen) {
                    mShowScreen = false;
                    destroyDisplayScreen(0);
                } else {
                    DeviceDialog deviceDialog = DeviceDialog.getDeviceDialogInstance();
                    deviceDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    deviceDialog.show(activity.getFragmentManager(), "dialog");
                    deviceDialog.setDisplayScreen(DisplayScreen.this);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        bClick = true;
                    }
                }).start();
            }
            // Broadcasts "changeDisplay". In mode 4 it carries the slot number 1 to 4 that matches
            // this tile's id and asks the four-view fragment to show that slot. In other modes, or
            // with no match, it is sent without extras.
            if (v.getId() == fullScreenBtn.getId()) {
                Intent intent = new Intent();
                intent.setAction("changeDisplay");
                if (sharedTools.getShareInt("preview", 0) == 4) {
                    if (getDisplayScreen().getId() == sharedTools.getShareInt("displayScreen1ID", 0)) {
                        intent.putExtra("displayID", 1);
                        mcu.getFragmentFourView().showDisplay(1);
                    } else if (getDisplayScreen().getId() == sharedTools.getShareInt("displayScreen2ID", 0)) {
                        intent.putExtra("displayID", 2);
                        mcu.getFragmentFourView().showDisplay(2);
                    } else if (getDisplayScreen().getId() == sharedTools.getShareInt("displayScreen3ID", 0)) {
                        intent.putExtra("displayID", 3);
                        mcu.getFragmentFourView().showDisplay(3);
                    } else if (getDisplayScreen().getId() == sharedTools.getShareInt("displayScreen4ID", 0)) {
                        intent.putExtra("displayID", 4);
                        mcu.getFragmentFourView().showDisplay(4);
                    }
                }
                activity.sendBroadcast(intent);
            }
            if (v.getId() == talkButton.getId()) {
            }

            // Broadcasts "mcu.event.source.invite.show". The button is shown only by setViewInfo,
            // for a successful invite opened from an event source.
            if (v.getId() == eventSourceInviteBtn.getId()) {
                Intent intent = new Intent();
                intent.setAction("mcu.event.source.invite.show");
                activity.sendBroadcast(intent);
            }

            // Clears the shared search field and hides the cancel icon. In mode 2 it also re-runs
            // grouping action 2 to reload the list.
            if (v.getId() == cancelSearchImageView.getId()) {
                searchEdit.setText("");
                cancelSearchImageView.setVisibility(View.GONE);
                if (UiIndex == 2) {//2分组 3不分组
                    deviceFragment.remoteGroupingAction(2);
                }
            }
        }

    }

    /**
     * Marks the tile as open without binding a preview, so the next corner-button tap goes down
     * the teardown path.
     */
    public void openScreen() {
        mImageButton.setVisibility(GONE);
        mShowScreen = true;
    }

    /**
     * Stores the video info text and redraws the status line only once the invite has succeeded.
     * The line joins channel, video, location and battery parts; parts not yet assigned are joined
     * as the text "null".
     */
    public void changePreviewInfo(String info) {
        videoInfoText = info;
        if (previewEntity != null) {
            if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                mInfoTextView.setText(channelInfoText + "   " + videoInfoText + " " + locationType + "   " + powerInfo);
            }
        }
    }

    /**
     * Rebuilds the tile status from the preview's invite and transfer state, posting EventBus
     * message 22 first on every call. A failure shows a talk or dispatch error, and an invite in
     * progress shows the opening text. Success either reports talk success or builds the
     * device/channel line and queues the poll. With a preview bound it then broadcasts
     * "com.mivibex.bvmap.LOCATE" with the device ID. In mode 4 it copies this tile's views, text
     * and preview into the slot that holds this preview.
     */
    private void setViewInfo() {
        EventBus.getDefault().post(new EventBusMessage(22));
        if (previewEntity != null) {
            if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateFail) {
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    mInfoTextView.setText(activity.getString(R.string.TalkFailing));
                } else {
                    mInfoTextView.setText(activity.getString(R.string.Dispatch_operation_failed));
                    // The "handled by others" toast appears only for event-source launches while
                    // one of the main activities exists.
                    if (mcu.getMainActivity() != null || mcu.getMainActivityT6A() != null) {
                        if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                            Toast.makeText(activity, activity.getString(R.string.handledByOthers), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateing) {
                mInfoTextView.setText(activity.getString(R.string.VideoOpening));
            }
            if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                // For an event-source launch, every call that sees success sends the
                // event-processed command and removes the event from the app's notice list.
                if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                    eventSourceInviteBtn.setVisibility(VISIBLE);
                    eventSourceDone(PrimaryActivity.getEventSourceEntity(mcu));
                    removeNoticeEventSource(PrimaryActivity.getEventSourceEntity(mcu).getId());
                } else {
                    eventSourceInviteBtn.setVisibility(GONE);
                }


                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    // In mode 1 this tile shows talk success. In mode 4 it is shown only after a
                    // talk click, on the slot whose stored id equals "currentDisplayID", and only
                    // if that slot has a text view.
                    if (sharedTools.getShareInt("preview", 0) == 1) {
                        mInfoTextView.setText(activity.getString(R.string.TalkSuccess));
                    } else if (sharedTools.getShareInt("preview", 0) == 4) {
                        if (sharedTools.getShareBoolean("clickTalk", false) == true) {
                            if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen1ID", 0)) {
                                if (mcu.getTextView1() != null) {
                                    mcu.getTextView1().setText(activity.getString(R.string.TalkSuccess));
                                }
                            } else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen2ID", 0)) {
                                if (mcu.getTextView2() != null) {
                                    mcu.getTextView2().setText(activity.getString(R.string.TalkSuccess));
                                }
                            } else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen3ID", 0)) {
                                if (mcu.getTextView3() != null) {
                                    mcu.getTextView3().setText(activity.getString(R.string.TalkSuccess));
                                }
                            } else if (sharedTools.getShareInt("currentDisplayID", 0) == sharedTools.getShareInt("displayScreen4ID", 0)) {
                                if (mcu.getTextView4() != null) {
                                    mcu.getTextView4().setText(activity.getString(R.string.TalkSuccess));
                                }
                            }
                        }
                    }
                } else {
                    // Runs only when talk was not started by a click. The line goes into both
                    // mInfo and channelInfoText so battery and GPS updates can rebuild the full
                    // status around it.
                    if (sharedTools.getShareBoolean("clickTalk", false) == false) {
                        mInfo = activity.getString(R.string.Device) + "ID:" + previewEntity.getDeviceID() + " " + activity.getString(R.string.Channel) + ":" + previewEntity.getDeviceChannel();
                        mInfoTextView.setText(mInfo);
                        channelInfoText = mInfo;
                        handler.sendEmptyMessageDelayed(Get_Dialog_Info, 1000);
                    }
                }
            }

            Intent intent = new Intent();
            intent.setAction("com.mivibex.bvmap.LOCATE");
            intent.putExtra("FUNC", previewEntity.getDeviceID());
            activity.sendBroadcast(intent);
            // Identity comparison: the matching slot is the one whose VideoPreviewManager entry is
            // this exact object. mInfo may still be null here if the success branch above did not
            // build it.
            if (sharedTools.getShareInt("preview", 0) == 4) {
                for (int i = 1; i < 5; i++) {
                    if (previewEntity == getPreviewEntityFour(i)) {
                        if (i == 1) {
                            mcu.setTextView1(mInfoTextView);
                            mcu.setInfo1(mInfo);
                            mcu.setSurfaceView1(mSurfaceView);
                            mcu.setPreviewEntity1(previewEntity);
                        } else if (i == 2) {
                            mcu.setTextView2(mInfoTextView);
                            mcu.setInfo2(mInfo);
                            mcu.setSurfaceView2(mSurfaceView);
                            mcu.setPreviewEntity2(previewEntity);
                        } else if (i == 3) {
                            mcu.setTextView3(mInfoTextView);
                            mcu.setInfo3(mInfo);
                            mcu.setSurfaceView3(mSurfaceView);
                            mcu.setPreviewEntity3(previewEntity);
                        } else if (i == 4) {
                            mcu.setTextView4(mInfoTextView);
                            mcu.setInfo4(mInfo);
                            mcu.setSurfaceView4(mSurfaceView);
                            mcu.setPreviewEntity4(previewEntity);
                        }
                    }
                }
            }
        } else {
            // With no preview, only mode 1 shows the no-video text; a mode 4 tile keeps its last
            // text.
            if (sharedTools.getShareInt("preview", 0) == 1) {
                mInfoTextView.setText(activity.getString(R.string.NoVideo));
            }
        }
    }

    /**
     * On "mcu.destroy.display", if this tile is open, it tears down index 0 and slots 1 to 4. In
     * mode 4 this one tile ends all four slots. In mode 1 only the first call finds a bound
     * preview, because that call clears the field.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mShowScreen) {
                mShowScreen = false;
                destroyDisplayScreen(0);
                destroyDisplayScreen(1);
                destroyDisplayScreen(2);
                destroyDisplayScreen(3);
                destroyDisplayScreen(4);
            }
        }
    }

    /**
     * Detaches rendering by sending a null window for the video token; the dialog itself stays
     * open. surfaceCreated attaches the new Surface again later.
     */
    public void onPauseDisplayScreen() {
        if (previewEntity != null) {
            if (previewEntity.getTokenVideo() != -1) {
                BVCU_DialogControlParam controlParam = new BVCU_DialogControlParam();
                controlParam.stRender = new BVCU_DialogControlParam_Render();
                controlParam.stRender.hWnd = null;
                mcu.getConnection().control(previewEntity.getTokenVideo(), controlParam);
            }
        }
    }

    /**
     * Maps slot 1 to 4 to the preview registered under that slot's stored screen id; unset ids are
     * read as 0. Any other index returns null, which the destroy methods treat as having no
     * preview.
     */
    public VideoPreviewEntity getPreviewEntityFour(int index) {
        VideoPreviewEntity previewEntity = null;
        if (index == 1) {
            previewEntity = mcu.getConnection().getVideoPreviewManager().
                    getPreviewByScreenID(sharedTools.getShareInt("displayScreen1ID", 0));
        } else if (index == 2) {
            previewEntity = mcu.getConnection().getVideoPreviewManager().
                    getPreviewByScreenID(sharedTools.getShareInt("displayScreen2ID", 0));
        } else if (index == 3) {
            previewEntity = mcu.getConnection().getVideoPreviewManager().
                    getPreviewByScreenID(sharedTools.getShareInt("displayScreen3ID", 0));
        } else if (index == 4) {
            previewEntity = mcu.getConnection().getVideoPreviewManager().
                    getPreviewByScreenID(sharedTools.getShareInt("displayScreen4ID", 0));
        }
        return previewEntity;
    }

    /**
     * Ends a preview and clears its tile. In mode 4 the target is slot index's preview, whichever
     * tile calls this; in mode 1 it is this tile's own preview and index is ignored. PPT capture
     * stops first. For an open invite, each positive token (voice, video, GPS, PTZ attribute) gets
     * a bye and a visible record icon ends recording. The preview is then removed from
     * VideoPreviewManager, a broadcast is sent and the text is reset. Other modes only reset
     * locationType.
     */
    public void destroyDisplayScreen(int index) {
        if (sharedTools.getShareInt("preview", 0) == 4) {
            // This local hides the field. The field on the slot's own tile is cleared further
            // down, through mcu.getDisplayScreenN().
            VideoPreviewEntity previewEntity = getPreviewEntityFour(index);
            talkButton.setBackgroundResource(R.drawable.talkback_off);
            if (previewEntity != null) {
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                }


                // InviteClose means the dialogs are already ended, so no byes are sent. Tokens of
                // 0 or less count as absent.
                if (previewEntity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {
                    if (previewEntity.getTokenVoice() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenVoice());
                    }

                    if (previewEntity.getTokenVideo() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenVideo());
                    }

                    if (previewEntity.getTokenGPS() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenGPS());
                    }

                    if (previewEntity.getTokenPtzattr() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenPtzattr());
                    }

                    // Recording ends only if that slot's record icon is visible. This runs after
                    // the byes and uses the same video token.
                    if (index == 1) {
                        if (mcu.getVideoRecordImage1() != null) {
                            if (mcu.getVideoRecordImage1().getVisibility() == View.VISIBLE) {
                                mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());
                            }
                        }
                    } else if (index == 2) {
                        if (mcu.getVideoRecordImage2() != null) {
                            if (mcu.getVideoRecordImage2().getVisibility() == View.VISIBLE) {
                                mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());
                            }
                        }
                    } else if (index == 3) {
                        if (mcu.getVideoRecordImage3() != null) {
                            if (mcu.getVideoRecordImage3().getVisibility() == View.VISIBLE) {
                                mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());
                            }
                        }
                    } else if (index == 4) {
                        if (mcu.getVideoRecordImage4() != null) {
                            if (mcu.getVideoRecordImage4().getVisibility() == View.VISIBLE) {
                                mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());
                            }
                        }
                    }

                }


                // Resets the voice value stored for the slot in MCUApplication.
                if (index == 1) {
                    mcu.setVoice1(0);
                } else if (index == 2) {
                    mcu.setVoice2(0);
                } else if (index == 3) {
                    mcu.setVoice3(0);
                } else if (index == 4) {
                    mcu.setVoice4(0);
                }

                // The add icon is set on this tile's corner button even when the slot belongs to
                // another tile.
                mImageButton.setBackgroundResource(R.drawable.add_video_preview);
                mcu.getConnection().getVideoPreviewManager().removeVideoPreview(previewEntity);
                sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());


                // Only slots whose text view has been registered are cleared. The slot's stored
                // preview is also removed, and it may be the same object already removed above.
                if (index == 1) {
                    if (mcu.getTextView1() != null) {
                        mcu.getDisplayScreen1().previewEntity = null;
                        mcu.getConnection().getVideoPreviewManager().removeVideoPreview(mcu.getPreviewEntity1());
                        mcu.getTextView1().setText(activity.getString(R.string.NoVideo));
                    }
                } else if (index == 2) {
                    if (mcu.getTextView2() != null) {
                        mcu.getDisplayScreen2().previewEntity = null;
                        mcu.getConnection().getVideoPreviewManager().removeVideoPreview(mcu.getPreviewEntity2());
                        mcu.getTextView2().setText(activity.getString(R.string.NoVideo));
                    }
                } else if (index == 3) {
                    if (mcu.getTextView3() != null) {
                        mcu.getDisplayScreen3().previewEntity = null;
                        mcu.getConnection().getVideoPreviewManager().removeVideoPreview(mcu.getPreviewEntity3());
                        mcu.getTextView3().setText(activity.getString(R.string.NoVideo));
                    }
                } else if (index == 4) {
                    if (mcu.getTextView4() != null) {
                        mcu.getDisplayScreen4().previewEntity = null;
                        mcu.getConnection().getVideoPreviewManager().removeVideoPreview(mcu.getPreviewEntity4());
                        mcu.getTextView4().setText(activity.getString(R.string.NoVideo));
                    }
                }
                // bTalk goes back to true after every teardown that found a preview.
                bTalk = true;
            }
        } else if (sharedTools.getShareInt("preview", 0) == 1) {
            mcu.setVoice1(0);
            talkButton.setBackgroundResource(R.drawable.talkback_off);
            if (previewEntity != null) {
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                }
                if (previewEntity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {
                    if (previewEntity.getTokenVoice() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenVoice());
                    }

                    if (previewEntity.getTokenVideo() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenVideo());
                    }

                    if (previewEntity.getTokenGPS() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenGPS());
                    }

                    if (previewEntity.getTokenPtzattr() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenPtzattr());
                    }

                    if (videoRecordImage.getVisibility() == View.VISIBLE) {
                        mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());

                    }
                }

                mImageButton.setBackgroundResource(R.drawable.add_video_preview);
                mcu.getConnection().getVideoPreviewManager().removeVideoPreview(previewEntity);
                sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());
                // The field is cleared before setViewInfo so it shows the no-video text and queues
                // no poll. A pending poll message then sees null and stops.
                previewEntity = null;
                setViewInfo();
                bTalk = true;
            }
        }
        // Runs on every call, even when no preview was found.
        locationType = "";
    }

    /**
     * Same teardown as destroyDisplayScreen, except nothing is removed from VideoPreviewManager,
     * so the entries stay registered while tile fields and texts are still cleared.
     */
    public void destroyDisplayScreenWithoutClearEntity(int index) {
        if (sharedTools.getShareInt("preview", 0) == 4) {
            VideoPreviewEntity previewEntity = getPreviewEntityFour(index);
            talkButton.setBackgroundResource(R.drawable.talkback_off);
            if (previewEntity != null) {
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                }


                if (previewEntity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {
                    if (previewEntity.getTokenVoice() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenVoice());
                    }

                    if (previewEntity.getTokenVideo() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenVideo());
                    }

                    if (previewEntity.getTokenGPS() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenGPS());
                    }

                    if (previewEntity.getTokenPtzattr() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenPtzattr());
                    }
                    if (index == 1) {
                        if (mcu.getVideoRecordImage1() != null) {
                            if (mcu.getVideoRecordImage1().getVisibility() == View.VISIBLE) {
                                mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());
                            }
                        }
                    } else if (index == 2) {
                        if (mcu.getVideoRecordImage2() != null) {
                            if (mcu.getVideoRecordImage2().getVisibility() == View.VISIBLE) {
                                mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());
                            }
                        }
                    } else if (index == 3) {
                        if (mcu.getVideoRecordImage3() != null) {
                            if (mcu.getVideoRecordImage3().getVisibility() == View.VISIBLE) {
                                mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());
                            }
                        }
                    } else if (index == 4) {
                        if (mcu.getVideoRecordImage4() != null) {
                            if (mcu.getVideoRecordImage4().getVisibility() == View.VISIBLE) {
                                mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());
                            }
                        }
                    }
                }
                if (index == 1) {
                    mcu.setVoice1(0);
                } else if (index == 2) {
                    mcu.setVoice2(0);
                } else if (index == 3) {
                    mcu.setVoice3(0);
                } else if (index == 4) {
                    mcu.setVoice4(0);
                }

                mImageButton.setBackgroundResource(R.drawable.add_video_preview);
                sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());


                if (index == 1) {
                    if (mcu.getTextView1() != null) {
                        mcu.getDisplayScreen1().previewEntity = null;
                        mcu.getTextView1().setText(activity.getString(R.string.NoVideo));
                    }
                } else if (index == 2) {
                    if (mcu.getTextView2() != null) {
                        mcu.getDisplayScreen2().previewEntity = null;
                        mcu.getTextView2().setText(activity.getString(R.string.NoVideo));
                    }
                } else if (index == 3) {
                    if (mcu.getTextView3() != null) {
                        mcu.getDisplayScreen3().previewEntity = null;
                        mcu.getTextView3().setText(activity.getString(R.string.NoVideo));
                    }
                } else if (index == 4) {
                    if (mcu.getTextView4() != null) {
                        mcu.getDisplayScreen4().previewEntity = null;
                        mcu.getTextView4().setText(activity.getString(R.string.NoVideo));
                    }
                }
                bTalk = true;
            }
        } else if (sharedTools.getShareInt("preview", 0) == 1) {
            mcu.setVoice1(0);
            talkButton.setBackgroundResource(R.drawable.talkback_off);
            if (previewEntity != null) {
                if (previewEntity.getTransferState() == VideoPreviewEntity.TransferState.TransferPPT) {
                    AudioHelper.GetAudioHelper().CaptureControl(false);
                }
                if (previewEntity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {
                    if (previewEntity.getTokenVoice() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenVoice());
                    }

                    if (previewEntity.getTokenVideo() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenVideo());
                    }

                    if (previewEntity.getTokenGPS() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenGPS());
                    }

                    if (previewEntity.getTokenPtzattr() > 0) {
                        mcu.getConnection().bye(previewEntity.getTokenPtzattr());
                    }

                    if (videoRecordImage.getVisibility() == View.VISIBLE) {
                        mcu.getmRecordControl().endPreviewRecord(previewEntity.getTokenVideo());
                    }
                }

                mImageButton.setBackgroundResource(R.drawable.add_video_preview);
                sendBoradCast("com.mivibex.Display", previewEntity.getDisplayScreenID());
                previewEntity = null;
                setViewInfo();
                bTalk = true;
            }
        }
        locationType = "";
    }


    /**
     * Must be called when the tile goes away. It unregisters the three receivers and the EventBus
     * subscriber and drops queued poll messages. A second call would make the activity's
     * unregisterReceiver throw IllegalArgumentException.
     */
    public void onDestroy() {
        activity.unregisterReceiver(mReceiver);
        activity.unregisterReceiver(channelReceiver);
        activity.unregisterReceiver(logoutReceiver);
        EventBus.getDefault().unregister(this);
        handler.removeMessages(Get_Dialog_Info);
    }

    /**
     * true turns off frame taps and hides the focus frame. false installs a new Click listener,
     * and setOnClickListener also makes the layout clickable again.
     */
    public void isFrameLayoutClick(boolean click) {
        if (click) {
            mFrameLayout.setClickable(false);
            mFrameView.setVisibility(GONE);
        } else {
            mFrameLayout.setOnClickListener(new Click());
        }
    }

    public boolean ismShowFrameView() {
        return mShowFrameView;
    }

    /**
     * Debounce flag for the corner button, cleared on a tap and set back by a thread about one
     * second later.
     */
    private boolean bClick = true;
    /**
     * Public flag that the destroy methods set back to true whenever they tear down a preview.
     */
    public boolean bTalk = true;

    public DisplayChannelManager getChannelManager() {
        return mChannelManager;
    }

    public void setChannelManager(DisplayChannelManager mChannelManager) {
        this.mChannelManager = mChannelManager;
    }

    /**
     * Created by the field initializer, which runs before the constructor body, so it already
     * exists when initAction registers it.
     */
    private ChannelReceiver channelReceiver = new ChannelReceiver();

    private void registerBroadcast() {
    }

    /**
     * Handles channel status changes for the device ID in extra "pram_str", which must be present.
     * If it is the app's current talk device and the session shows it offline (status 0), the talk
     * dialog is ended, talk state is reset and "PPTstate" is broadcast with "stopPPT". For this
     * tile's device, status 1 reopens video, GPS subscription and PTZ attributes for each positive
     * token; any other status sends byes for open dialogs. Both paths set the invite to
     * InviteClose.
     */
    private class ChannelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceID = intent.getStringExtra("pram_str");
            if (deviceID.equals(mcu.getDeviceID())) {
                if (mcu.getSession().findPUChannelInfo(deviceID) != null && mcu.getSession().findPUChannelInfo(deviceID).iOnlineStatus == 0) {
                    // The talk bye and reset run only for a positive talk token, but the stop
                    // broadcast goes out whenever the device is offline.
                    if (mcu.getTalkToken() > 0) {
                        mcu.getConnection().bye(mcu.getTalkToken());
                        mcu.setTalkToken(0);
                        mcu.setTalkDir(0);
                        mcu.setDeviceID("0000");
                    }
                    Intent intent1 = new Intent();
                    intent1.setAction("PPTstate");
                    intent1.putExtra("Pstate", "stopPPT");
                    activity.sendBroadcast(intent1);
                }
            }
            if (previewEntity != null && mcu.getSession().findPUChannelInfo(deviceID) != null) {
                if (deviceID.equals(previewEntity.getDeviceID())) {
                    if (mcu.getSession().findPUChannelInfo(deviceID).iOnlineStatus == 1) {

                        if (previewEntity.getTokenVideo() > 0) {
                            mChannelManager.openInvite(
                                    previewEntity.getDeviceID(),
                                    previewEntity.getDeviceChannel(),
                                    mChannelManager.getAVStreamDir(previewEntity.getTransferState().getState()),
                                    false);
                        }
                        if (previewEntity.getTokenGPS() > 0) {
                            IMControl.sendControlSubscribeGPS(true, deviceID);
                        }
                        if (previewEntity.getTokenPtzattr() > 0) {
                            mChannelManager.ptzattr(deviceID, previewEntity.getDeviceChannel());
                        }
                        previewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteClose);
                    } else {
                        if (previewEntity.getInviteState() != VideoPreviewEntity.InviteState.InviteClose) {
                            Log.d(TAG, "-------------->cloase bye");
                            if (previewEntity.getTokenVoice() > 0) {
                                mcu.getConnection().bye(previewEntity.getTokenVoice());
                            }
                            if (previewEntity.getTokenVideo() > 0) {
                                mcu.getConnection().bye(previewEntity.getTokenVideo());
                            }
                            if (previewEntity.getTokenGPS() > 0) {
                                mcu.getConnection().bye(previewEntity.getTokenGPS());
                            }

                            if (previewEntity.getTokenPtzattr() > 0) {
                                mcu.getConnection().bye(previewEntity.getTokenPtzattr());
                            }
                            previewEntity.setInviteState(VideoPreviewEntity.InviteState.InviteClose);
                        }
                    }
                }
            }
        }
    }
    /**
     * Runs on the main looper, so the delayed stop commands and polls run on the UI thread. Every
     * message is dropped once no preview is bound. The PTZ speed is read again here, so stop
     * commands carry the current setting.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int iPTZSpeed = sharedTools.getShareInt("seekbarprogress", 7);
            if (previewEntity == null) {
                return;
            }
            switch (msg.what) {
                case UP_SELECTED:
                    ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_UP, iPTZSpeed, 0);
                    break;
                case DOWN_SELECTED:
                    ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_DOWN, iPTZSpeed, 0);
                    break;
                case LEFT_SELECTED:
                    ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_LEFT, iPTZSpeed, 0);
                    break;
                case RIGHT_SELECTED:
                    ptzControl(1, BVCU_PTZ_Command.BVCU_PTZ_COMMAND_RIGHT, iPTZSpeed, 0);
                    break;
                case ZOOM_IN:
                    zoomFocusIn(1);
                    break;
                case ZOOM_OUT:
                    zoomFocusOut(1);
                    break;
                // This case re-posts itself every second and stops once previewEntity is null or
                // at onDestroy. Each send from setViewInfo starts such a loop.
                case Get_Dialog_Info:
                    if (previewEntity == null) {
                        break;
                    }
                    // The dialog-info request uses the voice token. The battery query inside is
                    // throttled to once per 10 seconds, so only about one poll in ten reaches
                    // IMControl.
                    BVCU.getSDK().getDialogInfo(previewEntity.getTokenVoice(), BVDialog_Type.DIALOG_CU);
                    queryDeviceBattery(previewEntity.getDeviceID());
                    handler.sendEmptyMessageDelayed(Get_Dialog_Info, 1000);
                    break;
            }
        }
    };

    /**
     * Builds one PTZ control command for target index 0 of the bound device and sends it on the
     * connection. nStop 0 starts motion and 1 stops it; speed goes in iParam2 and iParam1 is
     * passed through. previewEntity must be non-null.
     */
    private void ptzControl(int nStop, int iPTZCommand, int iPTZSpeed, int iParam1) {
        BVCU_Command stCmd = new BVCU_Command();
        stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
        stCmd.szTargetID = previewEntity.getDeviceID();
        stCmd.iTargetIndex = 0;
        stCmd.stMsgContent = new BVCU_CmdMsgContent();
        BVCU_PUCFG_PTZControl pucfg_ptzControl = new BVCU_PUCFG_PTZControl();
        pucfg_ptzControl.iPTZCommand = iPTZCommand;
        pucfg_ptzControl.bStop = nStop;
        pucfg_ptzControl.iParam1 = iParam1;
        pucfg_ptzControl.iParam2 = iPTZSpeed;
        pucfg_ptzControl.iParam3 = 0;
        stCmd.stMsgContent.pData = pucfg_ptzControl;
        stCmd.stMsgContent.iDataCount = 1;
        mcu.getConnection().sendCmd(stCmd);
    }

    /**
     * Zoom-increase command with all parameters 0. It is sent with nStop 0 when a spreading pinch
     * ends and with 1 from ZOOM_IN half a second later.
     */
    private void zoomFocusIn(int nStop) {
        BVCU_Command stCmd = new BVCU_Command();
        stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
        stCmd.szTargetID = previewEntity.getDeviceID();
        stCmd.iTargetIndex = 0;
        stCmd.stMsgContent = new BVCU_CmdMsgContent();

        BVCU_PUCFG_PTZControl pucfg_ptzControl = new BVCU_PUCFG_PTZControl();
        pucfg_ptzControl.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_INC;
        pucfg_ptzControl.bStop = nStop;
        pucfg_ptzControl.iParam3 = 0;
        pucfg_ptzControl.iParam1 = 0;
        pucfg_ptzControl.iParam2 = 0;
        stCmd.stMsgContent.pData = pucfg_ptzControl;
        stCmd.stMsgContent.iDataCount = 1;
        mcu.getConnection().sendCmd(stCmd);
    }

    /**
     * Zoom-decrease command, the mirror of zoomFocusIn. It is sent with nStop 0 when a narrowing
     * pinch ends and with 1 from ZOOM_OUT.
     */
    private void zoomFocusOut(int nStop) {
        BVCU_Command stCmd = new BVCU_Command();
        stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZCONTROL;
        stCmd.szTargetID = previewEntity.getDeviceID();
        stCmd.iTargetIndex = 0;
        stCmd.stMsgContent = new BVCU_CmdMsgContent();

        BVCU_PUCFG_PTZControl pucfg_ptzControl = new BVCU_PUCFG_PTZControl();
        pucfg_ptzControl.iPTZCommand = BVCU_PTZ_Command.BVCU_PTZ_COMMAND_ZOOM_DEC;
        pucfg_ptzControl.bStop = nStop;
        pucfg_ptzControl.iParam3 = 0;
        pucfg_ptzControl.iParam1 = 0;
        pucfg_ptzControl.iParam2 = 0;
        stCmd.stMsgContent.pData = pucfg_ptzControl;
        stCmd.stMsgContent.iDataCount = 1;
        mcu.getConnection().sendCmd(stCmd);
    }

    //标记事件源已处理
    private void eventSourceDone(NoticeEventSourceEntity noticeEventSourceEntity) {
        // Sends an event-process control aimed at the event's id. It carries the event's source,
        // bProcessed 1, the logged-in user name as processor and an empty description. iEventIndex
        // -1 is passed unchanged.
        BVCU_Command stCmd = new BVCU_Command();
        stCmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        stCmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_EVENT_PROCESS;
        stCmd.szTargetID = noticeEventSourceEntity.getId();
        stCmd.iTargetIndex = 0;
        stCmd.stMsgContent = new BVCU_CmdMsgContent();

        BVCU_Event_SourceSaved event_sourceSaved = new BVCU_Event_SourceSaved();
        event_sourceSaved.stEvent = noticeEventSourceEntity.getSource();
        event_sourceSaved.iEventIndex = -1;
        event_sourceSaved.bProcessed = 1;
        event_sourceSaved.szProcesserID = mcu.getServerParam().szUserName;
        event_sourceSaved.szProcesserDesc = "";

        stCmd.stMsgContent.pData = event_sourceSaved;
        stCmd.stMsgContent.iDataCount = 1;
        mcu.getConnection().sendCmd(stCmd);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage msg) {
        // Runs on the main thread. Type 404 tears down every slot the same way LogoutReceiver
        // does. Type 2506 carries a battery token and percentage. Type 1500 carries a GPS data
        // array. Other types are ignored.
        switch (msg.getMessageType()) {
            case 404:
                if (mShowScreen) {
                    mShowScreen = false;
                    destroyDisplayScreen(0);
                    destroyDisplayScreen(1);
                    destroyDisplayScreen(2);
                    destroyDisplayScreen(3);
                    destroyDisplayScreen(4);
                }
                break;
            case 2506:
                // Battery replies apply only to the latest query. Example: queryDeviceBattery got
                // token 42; an event [42, 85] sets powerInfo to "85%", while [41, 85] is dropped.
                // The text updates only on a successful invite.
                int powerToken = (int) msg.getObjectArray()[0];
                if (powerToken != this.powerToken) {
                    return;
                }
                int power = (int) msg.getObjectArray()[1];
                powerInfo = power + "%";
                if (this.previewEntity != null) {
                    if (this.previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                        mInfoTextView.setText(channelInfoText + "   " + videoInfoText + " " + locationType + "   " + powerInfo);
                    }
                }
                break;
            case 1500:
                BVCU_PUCFG_GPSData[] bvcu_pucfg_gpsDataArray = (BVCU_PUCFG_GPSData[]) msg.getObjectArray()[0];
                // Only entries whose PUID equals this tile's device ID change the label, and only
                // while the invite is successful.
                for (BVCU_PUCFG_GPSData bvcu_pucfg_gpsData : bvcu_pucfg_gpsDataArray) {
                    if (previewEntity != null) {
                        if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                            if (this.previewEntity.getDeviceID().equals(bvcu_pucfg_gpsData.pPUID)) {
                                if (previewEntity.getInviteState() == VideoPreviewEntity.InviteState.InviteStateSuccess) {
                                    // Any satellites counted (iStarCount > 0) choose the satellite
                                    // label; otherwise the base-station label is used.
                                    locationType = bvcu_pucfg_gpsData.iStarCount > 0 ? activity.getString(R.string.SatellitePositioning) : activity.getString(R.string.BaseStationLocation);
                                    mInfoTextView.setText(channelInfoText + "   " + videoInfoText + "   " + locationType + "   " + powerInfo);
                                }
                            }
                        }
                    }
                }
                break;
            default:
        }
    }

    /**
     * Time of the last battery query in milliseconds. It starts at 0, so the first poll always
     * queries.
     */
    private long lastQueryTime;

    /**
     * Example: a query at time T stores T. Polls at T+1 s through T+9 s return early. The poll at
     * T+10 s passes because 10000 is not below 10000, and the new token replaces powerToken.
     */
    private void queryDeviceBattery(String deviceID) {
        if (System.currentTimeMillis() - lastQueryTime < 10000) {//10秒刷新一次
            return;
        }
        lastQueryTime = System.currentTimeMillis();
        powerToken = IMControl.queryDeviceBattery(deviceID);
    }


    /**
     * Token of the latest battery query, 0 until the first one. onEvent ignores battery replies
     * that carry any other token.
     */
    private int powerToken = 0;

    //标记为已处理事件源列表中去掉
    private void removeNoticeEventSource(String eventID) {
        // Only the first entry with a matching id is removed, and the loop ends right after the
        // removal. An id with no match leaves the list unchanged.
        for (NoticeEventSourceEntity noticeEventSourceEntity : mcu.getNoticeEventSourceEntities()) {
            if (noticeEventSourceEntity.getId().equals(eventID)) {
                mcu.getNoticeEventSourceEntities().remove(noticeEventSourceEntity);
                break;
            }
        }
    }
}
