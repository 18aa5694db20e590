/*
 * Hosts the video preview screen: a one-pane or four-pane preview in a frame beside a list of
 * online devices, with a title bar that reports talk or shout progress. onCreateView sets the pane
 * weights and onActivityCreated wires listeners; onResume reads the stored "preview" choice and
 * swaps in the matching child fragment. Broadcasts drive the title text and the layout: the
 * full-screen toggle, the event-source invite panel and the talk state. While a talk is active, a
 * background thread copies the latest volume level from onVolumeChange to the volume image on the
 * main thread.
 */
package com.mivibex.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewFragment extends Fragment implements AudioHelper.OnVolumeChangeListener {

    private ImageButton backImageButton;
    private ImageButton reFreshBtn;
    private MCUApplication mcu;
    private LinearLayout previewToolLayout;
    private RelativeLayout onlineDeviceLayout;
    private FrameLayout fragment;
    private FragmentManager manager;
    private TextView titleText;
    private VideoPreviewFragmentOne fragmentOne;
    private VideoPreviewFragmentFour fragmentFour;
    private FragmentTransaction transaction;
    private SharedPreferences shared;
    private SharedTools sharedTools;
    /**
     * Starts at 0 so that on the first onResume any stored value except "0" differs from it and a
     * preview fragment gets shown.
     */
    int currentPreview = 0;
    private Receiver mReceiver;
    private LinearLayout deviceListLayout;
    private DialogDeviceListFragment dialogDeviceListFragment;
    private LinearLayout eventSourceinviteLayout;
    private AlphaAnimation layoutAppearAnimation;
    private AlphaAnimation layoutDisappearAnimation;

    private     ImageView talkVolumeImageView;
    private Handler     handler = new Handler();
    /**
     * Read by the polling thread in startImageTalk as its loop condition; stopImageTalk and
     * onDestroy clear it.
     */
    private boolean         bRecord = false;
    /**
     * Drawable level from 0 to 10000, written by onVolumeChange and sampled by the polling thread
     * every 100 ms.
     */
    private int                     iLevel = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_preview_fragment, null);
        backImageButton = (ImageButton)view.findViewById(R.id.main_device_list_back_button);
        previewToolLayout = (LinearLayout)view.findViewById(R.id.videoPreviewTool_Layout);
        onlineDeviceLayout = (RelativeLayout)view.findViewById(R.id.main_device_list_relate_layout);
        fragment = (FrameLayout)view.findViewById(R.id.video_preview_frame);
        titleText = (TextView)view.findViewById(R.id.main_device_list_text);
        deviceListLayout = (LinearLayout) view.findViewById(R.id.main_device_list_fragment_layout);
        eventSourceinviteLayout = (LinearLayout) view.findViewById(R.id.main_event_source_invite_fragment_layout);

        reFreshBtn = (ImageButton)view.findViewById(R.id.main_device_list_dialog_refresh);

        talkVolumeImageView = (ImageView)view.findViewById(R.id.main_device_list_talk_volume_image_view);

        // On ZFY devices the device list and the preview frame share the width 3:2, since a width
        // of 0 plus a weight lets the weights split the row.
        if(Utils.isZFY()){
            onlineDeviceLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 3));
            fragment.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 2));
        }

        // -1 is the "no override" sentinel. A configured weight replaces the ZFY value for the
        // device list only.
        Float orgWeight = DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewFragment_onlineDeviceLayout_LayoutParam_weight, -1f);
        if(orgWeight != -1f){
            onlineDeviceLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, orgWeight));
        }

        Float fragmentWeight = DeviceManager.getUIGlobalFeature(IUIFeature.VideoPreviewFragment_fragment_LayoutParam_weight, -1f);
        if(fragmentWeight != -1f){
            fragment.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, fragmentWeight));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerAReceiver();
        EventBus.getDefault().register(this);
        AudioHelper.GetAudioHelper().setOnVolumeChangeListener(this);

        // The application object holds the shared state read later: the talk direction, the
        // enabled-channel map and the device-list fragment reference.
        mcu = (MCUApplication)getActivity().getApplicationContext();

        shared = getActivity().getSharedPreferences(getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        sharedTools = new SharedTools(getActivity());
        manager = getFragmentManager();
        /**
         * 返回监听
         */
        backImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listBackButton();
            }
        });
        // Fade-in takes 500 ms and fade-out 300 ms. The invite panel switches back to the device
        // list only when the fade-out finishes.
        layoutAppearAnimation = new AlphaAnimation(0, 1);
        layoutAppearAnimation.setDuration(500);
        layoutDisappearAnimation = new AlphaAnimation(1, 0);
        layoutDisappearAnimation.setDuration(300);

        layoutDisappearAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Reverses every change made by the "mcu.event.source.invite.show" branch: list
                // shown, invite panel gone, title reset, refresh button visible.
                deviceListLayout.setVisibility(View.VISIBLE);
                eventSourceinviteLayout.setVisibility(View.GONE);
                titleText.setText(getActivity().getString(R.string.DeviceOnline));
                reFreshBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // The device list is a child fragment declared in the layout. It is published on the
        // application so other code can reach it.
        dialogDeviceListFragment = (DialogDeviceListFragment)getChildFragmentManager().findFragmentById(R.id.main_device_list_fragment);
        mcu.setDialogDeviceListFragment(dialogDeviceListFragment);
        // Runs after onCreateView, so on releases before N this weight of 8 overrides both the ZFY
        // weight and any configured weight.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            onlineDeviceLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 8));
        }
    }

    /**
     * 发送返回广播
     */
    private void listBackButton() {
        // An implicit broadcast with action "listBack". Whatever receiver registers for that
        // action handles the back navigation.
        Intent intent = new Intent();
        intent.setAction("listBack");
        getActivity().sendBroadcast(intent);
    }

    /**
     * 注册一个广播
     */
    private void registerAReceiver() {
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("changeDisplay");
        filter.addAction("PPTstate");
        filter.addAction("mcu.event.source.invite.show");
        filter.addAction("mcu.event.source.invite.hide");
        // Registered with the activity context and unregistered in onDestroy, so messages arrive
        // only while this fragment exists.
        getActivity().registerReceiver(mReceiver, filter);
    }
    /**
     * 广播处理类
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PPTstate")) {
                // 两个方向的权限都有时为对讲，否则为喊话
                boolean  talkOrShout = false;
                // Bits 2 and 3 are values 4 and 8. For example, a talk direction of 12 has both
                // bits set and means talk, while 4 or 8 alone means shout.
                if ((mcu.getTalkDir() & 1 << 2) == (1 << 2) && (mcu.getTalkDir() & 1 << 3) == (1 << 3)) {
                    talkOrShout = true;
                } else {
                    talkOrShout = false;
                }
                // "Pstate" must be present: each branch calls equals on the extra, so a missing
                // extra throws here.
                if (intent.getStringExtra("Pstate").equals("stateing")) {
                    titleText.setText(getActivity().getString(R.string.VideoOpening));
                } else if (intent.getStringExtra("Pstate").equals("stateSuccess")) {

                    if (talkOrShout) {
                        titleText.setText(getActivity().getString(R.string.TalkSuccess));
                    } else {
                        titleText.setText(getActivity().getString(R.string.ShoutSuccessfully));
                    }
                    // Volume metering starts only on success. "stopPPT" ends it, but a failure
                    // does not start it.
                    startImageTalk();


                } else if (intent.getStringExtra("Pstate").equals("stateFail")) {

                    // -65536 is the fallback when "iResult" is absent. Only -65511 picks the
                    // ChannelOccupied text; any other code picks the talk or shout failure text.
                    int errorCode = intent.getIntExtra("iResult", -65536);
                    if (errorCode == -65511) {
                        titleText.setText(getActivity().getString(R.string.ChannelOccupied));
                    } else if (talkOrShout) {
                        titleText.setText(getActivity().getString(R.string.TalkFailing));
                    } else {
                        titleText.setText(getActivity().getString(R.string.ShoutFailed));
                    }
                } else if (intent.getStringExtra("Pstate").equals("stopPPT")) {
                    titleText.setText(getActivity().getString(R.string.DeviceOnline));
                    stopImageTalk();
                }
            } else if (intent.getAction().equals("changeDisplay")) {
                /**
                 * 更改显示效果
                 */
                Intent passIntent = new Intent();
                passIntent.setAction("changeDisplayOne");
                // Toggles the device list. The relayed "changeDisplayOne" broadcast carries
                // fullScreenOne=true when the list has just been hidden, so the preview can take
                // the full width.
                if (onlineDeviceLayout.getVisibility() == View.GONE) {
                    onlineDeviceLayout.setVisibility(View.VISIBLE);
                    passIntent.putExtra("fullScreenOne", false);
                } else {
                    onlineDeviceLayout.setVisibility(View.GONE);
                    passIntent.putExtra("fullScreenOne", true);
                }
                getActivity().sendBroadcast(passIntent);
            } else if (intent.getAction().equals("mcu.event.source.invite.show")) {
                // The device list is hidden at once while the invite panel fades in. The refresh
                // button is made INVISIBLE rather than GONE, so the title bar keeps its spacing.
                deviceListLayout.setVisibility(View.GONE);
                eventSourceinviteLayout.startAnimation(layoutAppearAnimation);
                eventSourceinviteLayout.setVisibility(View.VISIBLE);
                titleText.setText(getActivity().getString(R.string.Dispatch_online_contacts));
                reFreshBtn.setVisibility(View.INVISIBLE);
            } else if (intent.getAction().equals("mcu.event.source.invite.hide")) {
                // Only starts the fade-out. The layout switch happens in the animation listener's
                // onAnimationEnd.
                eventSourceinviteLayout.startAnimation(layoutDisappearAnimation);
            }
        }
    }

    private     void        startImageTalk()
    {
        // Resets the level so the meter starts empty instead of showing the last talk's value.
        bRecord = true;
        iLevel = 0;
        talkVolumeImageView.setVisibility(View.VISIBLE);
        // Polls every 100 ms and posts the latest level to the main thread through handler, since
        // the drawable may only be touched there. The loop ends only after stopImageTalk or
        // onDestroy clears bRecord.
        new Thread(new Runnable() {
            @Override
            public void run() {
                        // After bRecord is cleared, the loop still finishes its current sleep and
                        // posts once more before it exits.
                        while (bRecord)
                        {
                                try {
                                        Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                                e.printStackTrace();
                                        }

                                final   int finalLevel = iLevel;
                                handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                        // The level is captured in finalLevel before
                                                        // posting, so the main thread shows the value
                                                        // sampled at this tick even if iLevel changes
                                                        // meanwhile.
                                                        talkVolumeImageView.getDrawable().setLevel(finalLevel);
                                                    }
                                            });
                            }

                    }
            }).start();
    }

    private     void        stopImageTalk()
    {
        // Stops the polling loop by clearing the flag; the thread ends on its own at its next
        // check.
        bRecord = false;
        talkVolumeImageView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // The choice is stored as a string. Values other than 1 or 4, including the "-1" default
        // for a missing key, fall into the last branch, which stores "1" and shows the single
        // pane.
        int preview = Integer.parseInt(shared.getString("preview", "-1"));
        // Skips the fragment swap when the stored layout is already on screen, so returning to
        // this screen keeps the current child fragment.
        if (preview != currentPreview) {
            if (preview == 1) {
                showVideoFragment(preview);
                currentPreview = 1;
                sharedTools.setShareInt("preview", 1);
            } else if (preview == 4) {
                showVideoFragment(preview);
                currentPreview = 4;
                sharedTools.setShareInt("preview",4);
            } else {
                SharedPreferences.Editor editor = shared.edit();
                editor.putString("preview", "1");
                editor.commit();
                showVideoFragment(1);
                currentPreview = 1;
                sharedTools.setShareInt("preview", 1);
            }
        }
        super.onResume();
    }

    private void showVideoFragment(int preview) {
        // Uses the activity's fragment manager, not the child manager, to replace whatever
        // occupies video_preview_frame.
        transaction = manager.beginTransaction();
        if (preview == 1) {
            // Instances are cached and reused across switches between one and four panes. A
            // preview value other than 1 or 4 commits an empty transaction.
            if (fragmentOne == null) {
                fragmentOne = new VideoPreviewFragmentOne();
            }
            Log.i("VideoPreviewFragment", "fragmentOne------>"+fragmentOne);
            transaction.replace(R.id.video_preview_frame, fragmentOne);
        }

        if (preview == 4) {
            if (fragmentFour == null) {
                fragmentFour = new VideoPreviewFragmentFour();
            }
            Log.i("VideoPreviewFragment", "fragmentFour------>"+fragmentFour);
            transaction.replace(R.id.video_preview_frame, fragmentFour);
        }

        transaction.commit();
        transaction = null;
    }
    @Override
    public void onDestroy() {
        // Empties the application-wide channel map so no enabled channels carry over after this
        // screen is gone.
        if (mcu.getEnabledChannelDeviceIdMap() != null) {
            mcu.getEnabledChannelDeviceIdMap().clear();
        }
        getActivity().unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        AudioHelper.GetAudioHelper().setOnVolumeChangeListener(null);
        // Stops the polling thread and drops any posted level updates, so nothing touches the
        // image after destroy.
        bRecord = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onVolumeChange(double db)
    {
                        // Maps the range 12–32 dB linearly onto 0–10000. For example, 22 dB gives
                        // (10/20)·10000 = 5000; 5 dB is raised to 12 and gives 0; 40 dB gives
                        // 14000, which is capped to 10000.
                        if (db < 12)
            db = 12.0;

                int level = (int)((db - 12) / 20 * 10000);

                if (level > 10000)
            level = 10000;

                iLevel = level;
        }

    /**
     * Delivered on the main thread, so the TextView can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
     public void onEvent(EventBusMessage event) {
        // For message type 23 the array holds the title string at index 0 and a Boolean talking
        // flag at index 1. The title changes only when talking is true; false leaves the current
        // text.
        if (event.getMessageType() == 23) {
            Object[] objects = event.getObjectArray();
            String title = (String)objects[0];
            boolean talking = (Boolean)objects[1];
            if (talking) {
                titleText.setText(title);
            }
        }


    }
}
