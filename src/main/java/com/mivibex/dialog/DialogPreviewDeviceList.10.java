package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.SetTopManager;
import com.mivibex.common.SharedTools;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.view.DeviceAdapter;
import com.mivibex.view.DisplayScreenVertical;
import com.mivibex.view.putree.PuDeviceTreeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DialogPreviewDeviceList extends Dialog implements AudioHelper.OnVolumeChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    private DisplayScreenVertical displayScreenVertical;
    private boolean tVideoRecord1;
    private boolean tVideoRecord2;
    private boolean tVideoRecord3;
    private boolean tVideoRecord4;
    protected MCUApplication mcu;


    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<DeviceElementEntity>();//当前需要展示的device
    protected ArrayList<DeviceElementEntity> mDeviceElements = new ArrayList<DeviceElementEntity>(); //所有的设备device
    protected ArrayList<DeviceElementEntity> mDeviceExpandes = new ArrayList<DeviceElementEntity>();//展开的设备device
    protected DeviceAdapter deviceAdapter = null;
    protected ListView listView = null;
    protected List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;
    private Activity context;
    private ChannelReceiver channelReceiver = new ChannelReceiver();
    private Receiver mReceiver;
    protected PuDeviceTreeListViewAdapter puDeviceTreeListViewAdapter;
    protected int deviceListIndex = 1;
    //记录点击设备的位置
    private int position;
    //记录设备列表的打开状态
    private boolean bOpened = false;
    private boolean isSearching;
    //拍照设备
    private String currentSnapShotDeviceID = "";
    //是否允许长按弹出窗口
    private boolean allowPopupWindow = true;
    protected PopupWindow popupLongWindow;
    private HashMap<String, String> uaInfoMap = new HashMap<>();
    private Handler handler;
    private SharedTools sharedTools;

    public void showTargetDevice(String deviceId) {
        puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(null);
        puDeviceTreeListViewAdapter.clearListener();
        mDeviceElementCount.clear();
        mDeviceElements.clear();
        // The root service row is always id 1. Each new row's id is the list size plus one, so an
        // id is its 1-based index in mDeviceElements, which is what getParent() is compared
        // against when a row expands.
        DeviceElementEntity deviceElementTemp = new DeviceElementEntity(1, getServiceString(), false, true, 0, 0, true);
        mDeviceElementCount.add(deviceElementTemp);
        mDeviceElements.add(deviceElementTemp);

        for (BVCU_PUChannelInfo bvcu_PUChannelInfo : bvcu_PUChannelInfos) {
            if (bvcu_PUChannelInfo.pChannel.size() > 0) {
                // Only online devices whose ID equals deviceId get a subtree here. Offline devices
                // are always skipped.
                if (bvcu_PUChannelInfo.iOnlineStatus == 0 || !bvcu_PUChannelInfo.szPUID.equals(deviceId)) {
                    continue;
                }
                DeviceElementEntity deviceElement1 = new DeviceElementEntity(mDeviceElements.size() + 1, getDeviceElemenTitle(bvcu_PUChannelInfo), true, true, 1, 1, true);
                deviceElement1.setiOnlineStatus(bvcu_PUChannelInfo.iOnlineStatus);
                deviceElement1.setdeviceID(bvcu_PUChannelInfo.szPUID);
                mDeviceElements.add(deviceElement1);
                mDeviceElementCount.add(deviceElement1);
                // This equals the device row's own id, so channel rows take it as their parent.
                // For example, root 1 and device 2 give size 2, so the channels become ids 3, 4
                // and so on, each with parent 2.
                int totalDeviceElementSize = mDeviceElements.size();
                int iOnlineStatus = bvcu_PUChannelInfo.iOnlineStatus;
                for (BVCU_PUOneChannelInfo bvcu_PUOneChannelInfo : bvcu_PUChannelInfo.pChannel) {
                    // Channels with none of the low four media direction bits set get no row and
                    // are not counted by avChannelCounter().
                    if ((bvcu_PUOneChannelInfo.iMediaDir & 0xF) != 0) {//0 不参与统计
                        DeviceElementEntity deviceElement2 = new DeviceElementEntity(mDeviceElements.size() + 1, getChannelElemenTitle(bvcu_PUOneChannelInfo), true, false, totalDeviceElementSize, 2, true);
                        deviceElement1.avChannelCounter();
                        deviceElement2.setiOnlineStatus(iOnlineStatus);
                        // Channel rows store their channel index as the device ID, so
                        // getEntityByDeviceId can match a channel row for a numeric ID.
                        deviceElement2.setdeviceID(bvcu_PUOneChannelInfo.iChannelIndex + "");
                        deviceElement2.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(bvcu_PUChannelInfo.szPUID, bvcu_PUOneChannelInfo.iChannelIndex));
                        deviceElement2.setAVStreamDir(bvcu_PUOneChannelInfo.iMediaDir);
                        deviceElement2.setChannelIndex(bvcu_PUOneChannelInfo.iChannelIndex);
                        mDeviceElements.add(deviceElement2);
                        mDeviceElementCount.add(deviceElement2);
                    }
                }
            } else {
                if (bvcu_PUChannelInfo.iOnlineStatus == 0) {
                    continue;
                }
                // A device without channels becomes a leaf titled by its raw PUID. This branch
                // checks only the online status.
                DeviceElementEntity deviceElementOnly1 = new DeviceElementEntity(mDeviceElements.size() + 1, bvcu_PUChannelInfo.szPUID, true, false, 1, 1, true);
                deviceElementOnly1.setiOnlineStatus(bvcu_PUChannelInfo.iOnlineStatus);
                deviceElementOnly1.setdeviceID(bvcu_PUChannelInfo.szPUID);
                mDeviceElements.add(deviceElementOnly1);
                mDeviceElementCount.add(deviceElementOnly1);
            }
        }
        // The list is switched from the tree adapter to deviceAdapter after the tree listeners
        // were cleared above.
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /*设备树的点击事件*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mDeviceElementCount.get(position).isMhasChild()) { //树的叶子节点
            this.position = position;
            // 设置通道所属设备的ID
            mDeviceElementCount.get(position).setChannelDevicesId(mDeviceElementCount.get(position - 1).getdeviceID());
            VideoPreviewOrNot(mDeviceElementCount.get(position), true, true);
            dismiss();
        }
        if (mDeviceElementCount.get(position).isExpanded()) {    //伸展状态->折叠
            mDeviceElementCount.get(position).setExpanded(false);
            DeviceElementEntity nodeCurrent = mDeviceElementCount.get(position);
            ArrayList<DeviceElementEntity> nodeRemove = new ArrayList<DeviceElementEntity>();
            //移除次级节点
            for (int i = position + 1; i < mDeviceElementCount.size(); i++) {
                if (nodeCurrent.getLevel() < mDeviceElementCount.get(i).getLevel()) {
                    nodeRemove.add((DeviceElementEntity) mDeviceElementCount.get(i));
                } else {
                    break;
                }
            }
            mDeviceElementCount.removeAll(nodeRemove);
            //更改设备列表的显示状态
            deviceAdapter.notifyDataSetChanged();
        } else {    //收缩状态->展开
            mDeviceElementCount.get(position).setExpanded(true);
            // Children are shown one level below the row that expands, and each starts collapsed.
            int level = mDeviceElementCount.get(position).getLevel() + 1;
            for (DeviceElementEntity deviceElement : mDeviceElements) {
                if (deviceElement.getParent() == mDeviceElementCount.get(position).getId()) {
                    deviceElement.setLevel(level);
                    deviceElement.setExpanded(false);
                    // Each child is inserted directly after the parent, so children appear in
                    // reverse order. For example, A, B, C in mDeviceElements display as C, B, A.
                    mDeviceElementCount.add(position + 1, deviceElement);
                }
            }
            markRedLocal();
            //更改设备列表的显示状态
            deviceAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        /*长按事件只针对设备节点*/
        if (mDeviceElementCount.get(position).getLevel() == 1) {
            if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                // Returning false leaves this long press unconsumed when the intent type is
                // device_event_source.
                return false;
            }
            this.position = position;
            String currentDeviceId = mDeviceElementCount.get(position).getdeviceID();
            BVCU_PUChannelInfo bvcu_pUChannelInfo = mcu.getSession().findPUChannelInfo(currentDeviceId);
            boolean isSiji = false;
            boolean isSupportShout = false;

            // Only the first channel with any low direction bit decides the flags. Bit 0x4 sets
            // isSiji and bit 0x8 sets isSupportShout.
            for (BVCU_PUOneChannelInfo bvcu_PUOneChannelInfo : bvcu_pUChannelInfo.pChannel) {
                if ((bvcu_PUOneChannelInfo.iMediaDir & 0xF) != 0) {//0 不参与统计
                    isSiji = ((bvcu_PUOneChannelInfo.iMediaDir & 0x4) == 0x4);
                    isSupportShout = ((bvcu_PUOneChannelInfo.iMediaDir & 0x8) == 0x8);
                    break;
                }
            }
            //长按弹出对讲/喊话窗口
            if (isSiji || UserObserver.hasDeviceManagerPermission()) {
                if (allowPopupWindow) {
                    showPttPopupView(view, position, isSiji, isSupportShout);
                } else {
                    ToastUtils.showToast(mcu, context.getString(R.string.VideoOpening));
                }
            } else {
                ToastUtils.showToast(mcu, context.getString(R.string.ShoutingAndTalkingAreNotSupported));
            }
        }
        return true;
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }


    /**
     * @return 获取当前拍照的设备号
     */
    public String getCurrentSnapShotDeviceID() {
        return currentSnapShotDeviceID;
    }

    public void setCurrentSnapShotDeviceID(String currentSnapShotDeviceID) {
        this.currentSnapShotDeviceID = currentSnapShotDeviceID;
    }

    /**
     * 释放所有资源
     */
    public void destroy() {
        // Both receivers and the EventBus registration are released here, so destroy() must run
        // once for each registration.
        context.unregisterReceiver(mReceiver);
        context.unregisterReceiver(channelReceiver);
        EventBus.getDefault().unregister(this);
        //释放监听
        AudioHelper.GetAudioHelper().setOnVolumeChangeListener(null);
        //是否进入过设备列表 是否使用app关闭预览
        bOpened = false;
        handler.removeMessages(0);
        // Preview mode 4 uses windows 1 to 4 with one record flag each. Any other mode uses the
        // single window 0 and only tVideoRecord1.
        if (sharedTools.getShareInt("preview", 0) == 4) {
            //结束正在进行的录像
            if (tVideoRecord1 && displayScreenVertical.getPreviewEntityFour(1) != null) {
                mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntityFour(1).getTokenVideo());
                tVideoRecord1 = false;

            }
            if (tVideoRecord2 && displayScreenVertical.getPreviewEntityFour(2) != null) {
                mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntityFour(2).getTokenVideo());
                tVideoRecord2 = false;
            }
            if (tVideoRecord3 && displayScreenVertical.getPreviewEntityFour(3) != null) {
                mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntityFour(3).getTokenVideo());
                tVideoRecord3 = false;
            }
            if (tVideoRecord4 && displayScreenVertical.getPreviewEntityFour(4) != null) {
                mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntityFour(4).getTokenVideo());
                tVideoRecord4 = false;
            }
            //释放窗口
            displayScreenVertical.destroyDisplayScreen(1);
            displayScreenVertical.destroyDisplayScreen(2);
            displayScreenVertical.destroyDisplayScreen(3);
            displayScreenVertical.destroyDisplayScreen(4);
            //释放语音通道
            mcu.setVoice1(0);
            mcu.setVoice2(0);
            mcu.setVoice3(0);
            mcu.setVoice4(0);
        } else {
            //结束正在进行的录像
            if (tVideoRecord1 && displayScreenVertical.getPreviewEntity() != null) {
                mcu.getmRecordControl().endPreviewRecord(displayScreenVertical.getPreviewEntity().getTokenVideo());
                tVideoRecord1 = false;
                dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_blue_new);
            }
            //释放窗口
            displayScreenVertical.destroyDisplayScreen(0);
            //释放语音通道
            mcu.setVoice1(0);
        }

        // 判断是否开启语音
        if (mcu.getTalkToken() != 0) {
            // 释放语音,播放通道id,语音方向
            mcu.getConnection().bye(mcu.getTalkToken());
            mcu.setTalkToken(0);
            mcu.setTalkDir(0);
            mcu.setDeviceID("0000");

            AudioHelper.GetAudioHelper().CaptureControl(false);
            AudioHelper.GetAudioHelper().stopRecordByCounter();
        }
        // The preview manager is cleared last, after windows, voice channels and talk have been
        // released.
        mcu.getConnection().getVideoPreviewManager().clear();
    }


    /**
     * 收到通道信息变化广播时刷新设备列表
     */
    private class ChannelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Channel updates are ignored while a search is running, so the search results are not
            // replaced.
            if (isSearching) {
                return;
            }
            //缓存当前打开的节点
            mDeviceExpandes.clear();
            for (DeviceElementEntity deviceElement : mDeviceElements) {
                if (deviceElement.isExpanded()) {
                    mDeviceExpandes.add(deviceElement);
                }
            }
            bvcu_PUChannelInfos = mcu.getSession().getPuChannelInfos();
            // List 4 refreshes asynchronously and updates only when the callback returns code 0.
            // It returns early so the shared rebuild below does not run.
            if (deviceListIndex == 4) {
                SetTopManager.getInstance().getAllSetTopInfos((code, infos) -> {
                    if (0 == code) {
                        setCommonEquipmentData();
                        channelReceiverAction();
                        deviceAdapter.notifyDataSetChanged();
                        if (popupLongWindow != null && popupLongWindow.isShowing()) {
                            popupLongWindow.dismiss();
                        }
                    }
                });
                return;
            }
            setDeviceDate(bvcu_PUChannelInfos);
            channelReceiverAction();
            // List 2 rebuilds its group list instead of just notifying the adapter.
            if (deviceListIndex == 2) {
                setPuRemoteGroupList();
            } else {
                deviceAdapter.notifyDataSetChanged();
            }
            // The long press popup refers to rows that may no longer exist, so it is closed after
            // a rebuild.
            if (popupLongWindow != null && popupLongWindow.isShowing()) {
                popupLongWindow.dismiss();
            }
        }
    }

    //定义回调接口
    public interface DialogDeviceListCallBack {

        //对讲
        void setPTTBtnDrawable(int resId);

        // 喊话
        void setShoutBtnDrawable(int resId);

        //关闭
        void closePerform();

        // 录音
        void setAudioRecordBtnDrawable(int resId);

        //录像
        void setVideoRecordBtnDrawable(int resId);

        //设置工具按钮是否可用
        void setToolAble(boolean hasTemplate);

        //显示当前用户信息
        void showUserAccount(String text);

        //预览
        void previewing(boolean iSPreView);

        //关闭对讲 喊话 录音 录像
        void closePTTOrShout();

        //选择的是哪一个窗口
        void chooseFunction(int value);
    }

    //根据设备ID获取UA名称
    public String getUaNameByDeviceId(String uaName) {
        // The argument is the device ID used as the key. The result is null when no entry exists.
        return uaInfoMap.get(uaName);
    }

    /**
     * 根据设备ID获取设备节点
     */
    public DeviceElementEntity getEntityByDeviceId(String deviceId) {
        // A null ID returns null. Otherwise the first matching row across all rows is returned,
        // whether or not it is displayed.
        if (deviceId == null) {
            return null;
        }
        for (int i = 0; i < mDeviceElements.size(); i++) {
            if (deviceId.equals(mDeviceElements.get(i).getdeviceID())) {
                return mDeviceElements.get(i);
            }
        }
        return null;
    }

    private DialogDeviceListCallBack dialogDeviceListCallBack;

    public DialogDeviceListCallBack getDialogDeviceListCallBack() {
        return dialogDeviceListCallBack;
    }

    public void closePreviewClick() {
        dialogDeviceListCallBack.closePerform();
    }
}
