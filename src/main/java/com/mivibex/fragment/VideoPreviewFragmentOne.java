/*
 * Shows one video preview on a DisplayScreen and keeps its size state and stream statistics up to
 * date. The view is built in onCreateView, and onResume binds the connection's first preview
 * entity to the screen. A "changeDisplayOne" broadcast switches the screen in or out of
 * full-screen click state. EventBus messages of type 2101 for CU dialogs rewrite the on-screen fps
 * and Kbps text, but only when their video token matches the bound entity. The receiver is
 * registered from onCreateView, EventBus is registered in onCreate, and onDestroy releases both.
 */
package com.mivibex.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.common.VideoPreviewManager;
import com.mivibex.mcu.R;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DisplayScreen;
import com.mivibex.view.OnDisplayListener;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewFragmentOne extends Fragment {

    /**
     * Assigned in initView; the receiver, onResume and onEvent all dereference it, so they depend
     * on onCreateView having already run.
     */
    private DisplayScreen displayScreen;
    /**
     * Taken from the application's connection in initAction and read on every onResume.
     */
    private VideoPreviewManager videoPreviewManager;

    private SharedTools sharedTools;
    private MCUApplication mcu;
    private Receiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The layout is inflated without a parent, so the view is returned unattached and the
        // fragment adds it to the container.
        View view = inflater.inflate(R.layout.video_preview_fragment01, null);
        initView(view);
        // Must run after initView because it reads the id of the DisplayScreen that initView
        // looked up.
        initAction();
        return view;
    }

    private void initView(View view) {
        displayScreen = view.findViewById(R.id.displayScreen11);
    }

    private void initAction() {
        registerAReceiver();
        displayScreen.setOnDisplayListener(new OnDisplayListener() {
            @Override
            public void onDisplayGetFocus() {

            }
        });

        //保存显示1号控件的ID
        mcu = (MCUApplication) getActivity().getApplication();
        sharedTools = new SharedTools(getActivity());
        // Persists this screen's view id under the key "displayScreenID" through SharedTools.
        sharedTools.setShareInt("displayScreenID",displayScreen.getId());

        videoPreviewManager = mcu.getConnection().getVideoPreviewManager();
    }

    //注册广播接收器，根据收到的广播来改变显示1号控件的大小。
    private void registerAReceiver() {
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        // This action string must match the one compared in Receiver.onReceive, or broadcasts are
        // never delivered there.
        filter.addAction("changeDisplayOne");
        getActivity().registerReceiver(mReceiver, filter);
    }

    //在initAction中注册，在onDestroy中注销
    //该类的作用：通过接收的广播来改变控件的大小。
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("changeDisplayOne")) {

                // The extra defaults to false, so a broadcast without "fullScreenOne" takes the
                // leave-full-screen branch.
                if (intent.getBooleanExtra("fullScreenOne",false) == true){
                    displayScreen.isFrameLayoutClick(true);
                }else {
                    displayScreen.isFrameLayoutClick(false);
                    // After leaving full screen, the frame view is shown again only if the screen
                    // already had its frame flag set.
                    if (displayScreen.ismShowFrameView() == true){
                        displayScreen.showFrameView(true);
                    }
                }

            }

        }
    }

    @Override
    public void onResume() {
        // 每次切换界面，判断有无已经选权的视频预览
        VideoPreviewEntity firstVideoPreview = videoPreviewManager.getFirstVideoPreview();
        // With no selected preview the screen keeps whatever entity it had before.
        if (firstVideoPreview != null) {
            displayScreen.setPreviewEntity(firstVideoPreview);
        }
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        // Only statistics messages of type 2101 are handled; every other type returns at once.
        if (message.getMessageType() != 2101){
            return;
        }
        // The object array is read as [0] video token (unboxed to int), [1] BVCU_DialogInfo and
        // [2] BVDialog_Type; a different layout fails at the cast.
        int tokenVideo = (int) message.getObjectArray()[0];
        BVDialog_Type dialogType = (BVDialog_Type) message.getObjectArray()[2];
        if (dialogType != BVDialog_Type.DIALOG_CU){
            return;
        }

        // Statistics for a stream other than the one bound here are dropped, as are all statistics
        // while nothing is bound.
        if (displayScreen.getPreviewEntity() == null
                    || displayScreen.getPreviewEntity().getTokenVideo() != tokenVideo) {
            return;
        }

        BVCU_DialogInfo dialogInfo = (BVCU_DialogInfo) message.getObjectArray()[1];
        // The receive rate is scaled by 10000, so 250000 becomes 25.0 and is formatted as "25.0".
        // The default locale may use a comma as the decimal separator.
        double fps = dialogInfo.iVideoRecvFPSShortTerm / 10000.0;
        String fpsString = String.format(Locale.getDefault(),"%.1f", fps);
        int rate = dialogInfo.iVideoKbpsShortTerm;
        StringBuilder builder = new StringBuilder();
        // With the example above and 512 Kbps, the text becomes "25.0 fps 512 Kbps".
        builder.append(fpsString).append(" fps ").append(rate).append(" Kbps");
        displayScreen.changePreviewInfo(builder.toString());
    }

    @Override
    public void onDestroy() {
        // Pairs with registerAReceiver in initAction; the EventBus unregister pairs with the
        // register in onCreate.
        getActivity().unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
