/*
 * Vertical variant of the single preview screen. It binds the first preview entity on resume,
 * shows fps and Kbps statistics, and also shows a remote voice level in decibels. Full-screen and
 * frame changes arrive as EventBus messages 29 and 30 instead of a broadcast, and the full-screen
 * flag is read from the application's VideoPreviewStateBundle. The screen registers itself with
 * that bundle in initAction, and other code can also reach it through getDisplayScreenVertical.
 * EventBus and the volume listener are added in onCreate and removed in onDestroy.
 */
package com.mivibex.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.RemoteAudioWaveformManager;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.common.VideoPreviewManager;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DisplayScreenVertical;
import com.mivibex.view.OnDisplayListener;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewFragmentOneNew extends Fragment {

    private final String TAG = getClass().getSimpleName();

    private DisplayScreenVertical displayScreenVertical;
    private VideoPreviewManager videoPreviewManager;
    private SharedTools sharedTools;
    private MCUApplication mcu;

    /**
     * Kept in a final field so that removeListener in onDestroy gets the same instance that
     * addListener received in onCreate.
     */
    private final RemoteAudioWaveformManager.OnRemoteVolumeUpdateListener listener =
            new RemoteAudioWaveformManager.OnRemoteVolumeUpdateListener() {
        @Override
        public void onVolumeUpdate(float volume, int tokenVoice) {
            float dbVolume;
            // 0 is clamped to -60 dB because log10(0) is negative infinity, and 1 maps to 0 dB.
            // Any other value uses 20·log10, so 0.1 gives -20 dB and 0.5 gives about -6.0 dB.
            if (volume == 0) {
                dbVolume = -60;
            } else if (volume == 1) {
                dbVolume = 0;
            } else {
                dbVolume = 20 * (float) Math.log10(volume);
            }
            VideoPreviewEntity entity = displayScreenVertical.getPreviewEntity();
            if (entity == null) {
                return;
            }
            // The level is drawn only for the entity's own voice token, and only while that entity
            // is transferring voice.
            if (entity.getTokenVoice() != tokenVoice ||
                    entity.getTransferState() != VideoPreviewEntity.TransferState.TransferVoice) {
                return;
            }
            displayScreenVertical.updateVolumeData(dbVolume);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        RemoteAudioWaveformManager.getInstance().addListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.video_preview_fragment01_new, null);
        initView(view);
        initAction();
        return view;
    }

    private void initView(View view) {
        displayScreenVertical = view.findViewById(R.id.displayScreen11_new);
    }

    private void initAction() {
        mcu = (MCUApplication) getActivity().getApplication();
        sharedTools = new SharedTools(getActivity());
        sharedTools.setShareInt("displayScreenID", displayScreenVertical.getId());
        // Hands this screen to the shared VideoPreviewStateBundle as its vertical screen 1.
        mcu.getVideoPreviewStateBundle().setDisplayScreenVertical1(displayScreenVertical);
        // Must be set here, before onResume, which reads it.
        videoPreviewManager = mcu.getConnection().getVideoPreviewManager();

        displayScreenVertical.setOnDisplayListener(new OnDisplayListener() {
            @Override
            public void onDisplayGetFocus() {

            }
        });
    }

    /**
     * Returns null until onCreateView has run.
     */
    public DisplayScreenVertical getDisplayScreenVertical() {
        return displayScreenVertical;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        // Type 2101 carries statistics, 29 applies the shared full-screen flag and 30 shows the
        // frame. Other types fall through unhandled.
        switch (message.getMessageType()) {
            case 2101:
                int tokenVideo = (int) message.getObjectArray()[0];
                // Unlike the horizontal screen, no dialog type is checked here; only the video
                // token at index 0 filters the message.
                if (displayScreenVertical.getPreviewEntity() == null
                        || displayScreenVertical.getPreviewEntity().getTokenVideo() != tokenVideo) {
                    return;
                }
                BVCU_DialogInfo dialogInfo = (BVCU_DialogInfo) message.getObjectArray()[1];
                // Same scaling as above: a raw 250000 with 512 Kbps yields "25.0 fps 512 Kbps".
                double fps = dialogInfo.iVideoRecvFPSShortTerm / 10000.0;
                String fpsString = String.format(Locale.getDefault(),"%.1f", fps);
                int rate = dialogInfo.iVideoKbpsShortTerm;
                StringBuilder builder = new StringBuilder();
                builder.append(fpsString).append(" fps ").append(rate).append(" Kbps");
                displayScreenVertical.changePreviewInfo(builder.toString());
                break;
            case 29:
                // The full-screen state comes from the application-wide bundle rather than from
                // the message itself.
                if (mcu.getVideoPreviewStateBundle().isDisplayScreenIsFull()) {
                    displayScreenVertical.isFrameLayoutClick(true);
                } else {
                    displayScreenVertical.isFrameLayoutClick(false);
                }
                break;
            case 30:
                // The frame is re-shown only when the screen reports a chosen frame; otherwise
                // type 30 does nothing.
                if (displayScreenVertical.isChooseFrame()) {
                    displayScreenVertical.showFrameView(true);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // 每次切换界面，判断有无已经选权的视频预览
        VideoPreviewEntity firstVideoPreview = videoPreviewManager.getFirstVideoPreview();
        if (firstVideoPreview != null) {
            displayScreenVertical.setPreviewEntity(firstVideoPreview);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The screen's own teardown runs first, then both subscriptions made in onCreate are
        // removed.
        displayScreenVertical.onDestroy();
        EventBus.getDefault().unregister(this);
        RemoteAudioWaveformManager.getInstance().removeListener(listener);
        super.onDestroy();
    }
}
