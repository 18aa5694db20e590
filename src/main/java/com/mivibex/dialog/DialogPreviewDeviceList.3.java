package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.mivibex.adapter.BVCU_PUCFG_GroupInfo;
import com.mivibex.adapter.BVCU_PUCFG_GroupItem;
import com.mivibex.adapter.BVCU_PUCFG_GroupPU;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.adapter.BVCU_PUOneChannelInfo;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.DisplayChannelManagerVertical;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.framework.bvcu.BVCU_QueryCmdEvent;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DeviceAdapter;
import com.mivibex.view.DisplayScreenVertical;
import com.mivibex.view.putree.PuDeviceTreeListViewAdapter;
import com.mivibex.view.putree.PuNode;
import com.mivibex.view.putree.PuNodeBean;
import com.mivibex.view.putree.PuTreeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Device list dialog. Building the PU tree and clicking a channel opens or closes its preview on
 * the vertical display screens.
 */
public class DialogPreviewDeviceList extends Dialog implements AudioHelper.OnVolumeChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PopupMenu.OnMenuItemClickListener {
    private String TAG = "DialogPreview";
    private DisplayScreenVertical displayScreenVertical;
    private DisplayChannelManagerVertical channelManagerVertical;
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<DeviceElementEntity>();
    //记录局域网设备节点数据
    protected ArrayList<DeviceElementEntity> mDeviceElements = new ArrayList<DeviceElementEntity>();
    //展开状态的通道
    protected ArrayList<DeviceElementEntity> mDeviceExpandes = new ArrayList<DeviceElementEntity>();
    protected MCUApplication mcu;
    //局域网设备列表适配器
    protected DeviceAdapter deviceAdapter = null;
    //设备列表
    protected ListView listView = null;
    private DeviceElementEntity DeviceElement1;
    //一级设备列表自适应适配器
    protected PuDeviceTreeListViewAdapter puDeviceTreeListViewAdapter;
    //数据源
    protected ArrayList<PuNodeBean> mDatas = new ArrayList<PuNodeBean>();
    private VideoPreviewEntity videoPreviewEntity;
    private boolean bClick = true;
    private boolean bOpened = false;
    private int position;
    private SharedTools sharedTools;
    private int previewWindowNumber = 1;    //1代表单画面预览，4代表多画面预览
    private boolean cVoice;
    private boolean cVideo;
    private boolean tVideoRecord1;
    private Activity context;
    private DialogDeviceListCallBack dialogDeviceListCallBack;

    private String getServiceString() {
        SharedPreferences sh = context.getSharedPreferences(
                context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
        return sh.getString("loginIP", "") + ":"
                + sh.getString("loginPort", "");
    }

    private void channelReceiverAction() {
        // Inserts DeviceElement1's children as level 1, restoring their expanded state from
        // mDeviceExpandes by deviceID. Then it adds children of expanded level-1 entries as level
        // 2.
        DeviceElement1.setExpanded(true);
        DeviceElementEntity receiverChannel;
        for (DeviceElementEntity mDeviceElement : mDeviceElements) {
            if (mDeviceElement.getParent() == DeviceElement1.getId()) {
                receiverChannel = mDeviceElement;
                receiverChannel.setLevel(1);
                receiverChannel.setExpanded(false);

                for (DeviceElementEntity mDeviceExpande : mDeviceExpandes) {
                    if (mDeviceExpande.getdeviceID().equals(receiverChannel.getdeviceID())) {
                        receiverChannel.setExpanded(true);
                    }
                }
                // Each insert at index 1 pushes earlier ones down, so level-1 children appear in
                // reverse of their order in mDeviceElements. This needs mDeviceElementCount to
                // hold at least one entry, or add(1, …) throws.
                mDeviceElementCount.add(1, receiverChannel);
            }
        }
        for (DeviceElementEntity mDeviceElement : mDeviceElements) {
            if (mDeviceElement.getLevel() == 1 && mDeviceElement.isExpanded()) {
                for (DeviceElementEntity element : mDeviceElements) {
                    if (mDeviceElement.getId() == element.getParent()) {
                        receiverChannel = element;
                        receiverChannel.setLevel(2);
                        receiverChannel.setExpanded(false);
                        // Grandchildren go directly after their level-1 parent, so they too end up
                        // in reverse order.
                        mDeviceElementCount.add(mDeviceElementCount.indexOf(mDeviceElement) + 1, receiverChannel);
                    }
                }
            }
        }
    }


    //查组关系，找到pu并显示
    private void setPuRemoteGroupList() {
        // The ID caches are rebuilt together with the tree, so stale group or PU entries cannot
        // attach new nodes.
        mDatas.clear();
        containPUIDList.clear();   //清空已显示pu缓存队列和已经显示的组ID缓存列表
        groupNodeIDList.clear();
        mDatas.add(new PuNodeBean(0x01, 0x00, mcu.getServerParam().szServerAddr + ":" +
                mcu.getServerParam().iServerPort, false, null, null));

        // Node ids start at 2 because 1 is the server root, and each added node takes the next id.
        int id = 0x02;
        int pId;
        ArrayList<BVCU_PUCFG_GroupItem> GroupList = new ArrayList<>();   //接收组列表信息
        // Works on a copy, so later changes to the shared group list do not affect this pass.
        GroupList.addAll(BVCU_QueryCmdEvent.getPuGroupList());
        if (GroupList.size() > 0) {
            for (int i = 0; i < GroupList.size(); ++i) {
                BVCU_PUCFG_GroupItem group = GroupList.get(i);
                // A child group attaches only if its parent group was added earlier in the list.
                // If the parent comes later or is missing, the group is skipped, and so are all of
                // its descendants.
                if (!group.szParentID.equals("")) {
                    Integer parentNodeId = groupNodeIDList.get(group.szParentID);
                    if (parentNodeId == null) {     //父组未加入树中，跳过该组
                        continue;
                    }
                    pId = parentNodeId;
                } else {
                    pId = 0x01;
                }
                mDatas.add(new PuNodeBean(id, pId, group.szName, true, null, null));
                groupNodeIDList.put(group.szID, id);
                int groupId = id;
                id++;
                BVCU_PUCFG_GroupInfo groupInfo = (BVCU_PUCFG_GroupInfo) BVCU_QueryCmdEvent.getPuGroupInfos().get(group.szID);
                if (groupInfo == null) {
                    continue;
                }
                //进行遍历得到每一个PUID，在根据PUID在PUChannelList中找到对应的信息
                for (BVCU_PUCFG_GroupPU pu : groupInfo.pPU) {
                    BVCU_PUChannelInfo channelInfo = mcu.getSession().findPUChannelInfo(pu.szPUID);
                    // Only status 0x01 PUs go under groups. A skipped PU is not recorded in
                    // containPUIDList, so the direct-PU pass below sees it again.
                    if (channelInfo == null || channelInfo.iOnlineStatus != 0x01) {
                        continue;
                    }
                    mDatas.add(new PuNodeBean(id, groupId, channelInfo.szPUName, false, channelInfo, null));
                    // Recorded so the PU is not repeated under the root. A PU listed in several
                    // groups is still added once per group.
                    containPUIDList.put(channelInfo.szPUID, 0x00);

                    id++;
                    // id has already moved past the PU node, so iId - 1 is the PU's own id.
                    // Example: the PU gets 5, iId is 6, and its channels take ids 6, 7… with
                    // parent 5.
                    int iId = id;
                    for (BVCU_PUOneChannelInfo info : channelInfo.pChannel) {
                        // Only channels with at least one of the low four iMediaDir bits set
                        // become nodes.
                        if ((info.iMediaDir & 0x0F) != 0) {
                            mDatas.add(new PuNodeBean(id, iId - 1, info.szName, false,
                                    channelInfo, info));
                            id++;
                        }
                    }
                }

            }
        }
        //显示直属PU
        for (BVCU_PUChannelInfo puChannelInfo : mcu.getSession().getPuChannelInfos()) {
            // PUs not placed under any group hang from root node 0x01. Only status 0x00 is
            // filtered out here.
            if (!containPUIDList.containsKey(puChannelInfo.szPUID)) {     //不在已显示pu缓存队列里面
                if (puChannelInfo.iOnlineStatus == 0x00) {      //判断是否在线，若不在线，则不显示
                    continue;
                }
                mDatas.add(new PuNodeBean(id, 0x01, puChannelInfo.szPUName, false, puChannelInfo, null));
                // iId is taken before the increment here, so channels use iId directly as their
                // parent, unlike the group branch above.
                int iId = id;
                id++;
                for (BVCU_PUOneChannelInfo info : puChannelInfo.pChannel) {
                    if ((info.iMediaDir & 0x0F) != 0) {

                        mDatas.add(new PuNodeBean(id, iId, info.szName, false,
                                puChannelInfo, info));
                        id++;
                    }
                }
            }
        }

        try {
            // Marks are written into mDatas before the adapter is built, so the new nodes start
            // with the right display state.
            markRedRemote(true);
            //初始化自适应适配器，并绑定点击监听
            puDeviceTreeListViewAdapter = new PuDeviceTreeListViewAdapter(listView, context, mDatas, 2, true);
            listView.setAdapter(puDeviceTreeListViewAdapter);
            puDeviceTreeListViewAdapter.setOnTreeNodeClickListener(new PuTreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(PuNode node, int position) {
                    puRemoteListClick(node, position);
                }

                @Override
                public void onLongClick(AdapterView<?> parent, View view, PuNode node, int position) {
                    puRemoteListLongClick(parent, view, node, position);
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    //本地数组列表及局域网设备列表点击监听
    protected void puRemoteListClick(PuNode node, int nodePosition) {
        // Only leaf channel nodes start a preview; group and PU rows do nothing.
        if (node.isGroup()) {
            return;
        } else if (!node.isLeaf()) {
            return;
        }
        // The list is rebuilt for the clicked PU: index 0 is the PU, then one entry per media
        // channel.
        mDeviceElementCount.clear();
        BVCU_PUChannelInfo channelInfo = (BVCU_PUChannelInfo) node.getObject();
        if (channelInfo == null) {
            Log.w(TAG, "puRemoteListClick channelInfo null!");
            return;
        }
        //获取设备id，并判断是否在队列中表示已占用
        BVCU_PUOneChannelInfo channe = (BVCU_PUOneChannelInfo) node.getObject2();
        DeviceElementEntity entity = new DeviceElementEntity(1, getDeviceElemenTitle(channelInfo),
                true, true, 0, 1, false);
        entity.setiOnlineStatus(channelInfo.iOnlineStatus);
        entity.setdeviceID(channelInfo.szPUID);
        mDeviceElementCount.add(entity);
        for (int j = 0; j < channelInfo.pChannel.size(); j++) {
            if ((channelInfo.pChannel.get(j).iMediaDir & 0x0F) != 0) {
                DeviceElementEntity receiverChannel = new DeviceElementEntity(mDeviceElements.size() + 1,
                        getChannelElemenTitle(channelInfo.pChannel.get(j)),
                        true, false, 1, 2, false);
                receiverChannel.setiOnlineStatus(channelInfo.iOnlineStatus);
                // deviceID holds the channel index as text. The quad-screen path parses it back
                // with Integer.parseInt.
                receiverChannel.setdeviceID(channelInfo.pChannel.get(j).iChannelIndex + "");
                receiverChannel.setChannelDevicesId(channelInfo.szPUID);
                receiverChannel.setbDisplay(mcu.getConnection().getVideoPreviewManager().isDisplay(channelInfo.szPUID, channelInfo.pChannel.get(j).iChannelIndex));
                receiverChannel.setAVStreamDir(channelInfo.pChannel.get(j).iMediaDir);
                receiverChannel.setChannelIndex(channelInfo.pChannel.get(j).iChannelIndex);

                //将设备通道添加进入缓存队列
                mDeviceElementCount.add(receiverChannel);

                if (channe.iChannelIndex == channelInfo.pChannel.get(j).iChannelIndex) {
                    // position stays a field because VideoPreviewOrNot reads
                    // mDeviceElementCount.get(position) again. If no channel index matches, the
                    // previous value is kept and only the bounds check below stops it.
                    position = j + 1;  //展开表格(自己)位置
                }
            }
        }
        if (position >= mDeviceElementCount.size()) {
            return;
        }
        VideoPreviewOrNot(mDeviceElementCount.get(position), true, true);

    }

    /**
     * 组ID与设备树节点ID映射表
     */
    private HashMap<String, Integer> groupNodeIDList;
    /**
     * 已加入设备树的PU ID
     */
    private HashMap<String, Integer> containPUIDList;

    /**
     * 给远程设备列表恢复之前的预览标记
     *
     * @param flag true:刷新数据源 false:刷新适配器中的节点
     */
    private void markRedRemote(boolean flag) {
        // true edits the raw beans before an adapter exists; false edits the adapter's nodes and
        // refreshes the view. Marking is per PU, so every channel of a marked PU is shown as
        // displayed.
        if (flag) {
            if (mDatas == null) {
                return;
            }
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).getOneChannelInfo() != null) {
                    if (mcu.getEnabledChannelDeviceIdMap().containsKey(mDatas.get(i).getPuChannelInfo().szPUID)) {
                        mDatas.get(i).setDisplay(true);
                    } else {
                        mDatas.get(i).setDisplay(false);
                    }
                }
            }
        } else {
            if (puDeviceTreeListViewAdapter == null) {
                return;
            }
            List nodeList = puDeviceTreeListViewAdapter.getmNodes();
            for (int i = 0; i < nodeList.size(); i++) {
                if (((PuNode) nodeList.get(i)).getObject2() != null) {
                    BVCU_PUChannelInfo info =
                            (BVCU_PUChannelInfo) ((PuNode) nodeList.get(i)).getObject();
                    if (mcu.getEnabledChannelDeviceIdMap().containsKey(info.szPUID)) {
                        ((PuNode) puDeviceTreeListViewAdapter.getmNodes().get(i)).setDisplay(true);
                    } else {
                        ((PuNode) puDeviceTreeListViewAdapter.getmNodes().get(i)).setDisplay(false);
                    }
                }
            }
            puDeviceTreeListViewAdapter.notifyDataSetChanged();
        }
    }

    private void markRedLocal() {
        if (deviceAdapter == null) {
            return;
        }
        for (int i = 0; i < mDeviceElementCount.size(); i++) {
            if ((mDeviceElementCount.get(i).getLevel() == 2)) {
                // Takes the PU ID from the entry just before a level-2 row. This relies on that
                // entry being its parent and on index 0 never being level 2.
                if (mcu.getEnabledChannelDeviceIdMap().containsKey(mDeviceElementCount.get(i - 1).getdeviceID())) {
                    mDeviceElementCount.get(i).setbDisplay(true);
                } else {
                    mDeviceElementCount.get(i).setbDisplay(false);
                }
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    public void setDialogDeviceList(DisplayScreenVertical displayScreen) {
        this.displayScreenVertical = displayScreen.getDisplayScreenVertical();
        this.channelManagerVertical = displayScreen.getChannelManagerVertical();
    }

    /**
     * 判定是否进行视频预览
     *
     * @param deviceElement 预览对象
     * @param cVoice        是否开启语音
     * @param cVideo        是否开启视屏
     */
    private void VideoPreviewOrNot(DeviceElementEntity deviceElement, boolean cVoice,
                                   boolean cVideo) {
        // Click debounce. bClick is set back to true by the one-second thread started near the end
        // of this method.
        if (!bClick) {
            return;
        }
        bClick = false;
        this.cVideo = false;
        this.cVoice = false;
        // A stream direction of -1 or 0 leaves both voice and video off. Bit 0x08 enables voice
        // and bit 0x02 enables video, matching the channel type built below.
        if (deviceElement.getAVStreamDir() != -1) {
            int transferState = deviceElement.getAVStreamDir();
            if (transferState != 0x00) {
                if ((transferState & 0x08) == 0x08) {
                    this.cVoice = cVoice;
                }
                if ((transferState & 0x02) == 0x02) {
                    this.cVideo = cVideo;
                }
            }
        }
        if (sharedTools.getShareInt("preview", 0) == 1) {
            // Single-screen mode first tears down the current preview. It stops recording,
            // releases PTT or shout, then destroys screen 0 before opening the new one.
            if (bOpened) {     //如果当前显示屏有预览，则关闭预览，录制按钮恢复至未录制状态
                Log.i(TAG, "close display screen");
                if (tVideoRecord1) {       //存在视屏录制，则停止录制
                    mcu.getmRecordControl().endPreviewRecord(
                            displayScreenVertical.getPreviewEntity().getTokenVideo());
                    tVideoRecord1 = false;
                    dialogDeviceListCallBack.setVideoRecordBtnDrawable(R.drawable.preview_video_record_big_gray_new);
                }

                if (mcu.getVideoPreviewStateBundle().isPreviewPTT_1()) {
                    PTT(true);
                }
                if (mcu.getVideoPreviewStateBundle().isPreviewShout_1()) {
                    PTT(false);
                }
                displayScreenVertical.destroyDisplayScreen(0);
                bOpened = false;
                displayScreenVertical.chooseFrameSet();
                displayScreenVertical.previewStateImage("close");

                PrimaryActivity.setIntentType(mcu, "");
                dialogDeviceListCallBack.previewing(false);
            }
            Log.i(TAG, "init radio group");
            videoPreviewEntity = channelManagerVertical.getVideoPreviewEntity();
            Log.d(TAG, "----------------- videoPreviewEntity " + videoPreviewEntity);
            if (this.cVideo && this.cVoice) {
                // 2 | 8 = 10, the video and voice bits tested at the top of the method. Adding bit
                // 0x04 below makes it 14.
                int channelType = 1 << 1 | 1 << 3;         //1左移1位后按位或"|"1左移3位 代表开启视屏和语音
                // Bit 0x04 is added, and audio capture started, only when the intent type is
                // "device_event_source".
                if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                    if ((deviceElement.getAVStreamDir() & 0x04) == 0x04) {
                        channelType |= 1 << 2;
                        AudioHelper.GetAudioHelper().startRecordByCounter();
                        AudioHelper.GetAudioHelper().CaptureControl(true);
                    }
                }
                videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoiceVideo);
                mVoiceVideoTransfer(channelType, null);
                displayScreenVertical.previewStateImage("videoVoice");
            } else if (this.cVideo && !this.cVoice) {

                //根据stream来选择开启音视频
                videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVideo);
                int channelType = 0;
                if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                    if ((deviceElement.getAVStreamDir() & 0x04) == 0x04) {
                        AudioHelper.GetAudioHelper().startRecordByCounter();
                        AudioHelper.GetAudioHelper().CaptureControl(true);
                        channelType |= 1 << 2;
                    }
                }
                // Shift binds tighter than XOR, so this is channelType ^ (1 << 1). channelType is
                // 0 or 4 here, giving 2 or 6.
                mVoiceVideoTransfer(channelType ^ 1 << 1, null);
                displayScreenVertical.previewStateImage("video");
            } else if (!this.cVideo && this.cVoice) {
                videoPreviewEntity.setTransferState(VideoPreviewEntity.TransferState.TransferVoice);
                int channelType = 0;
                if (PrimaryActivity.getIntentType(mcu).equals("device_event_source")) {
                    if ((deviceElement.getAVStreamDir() & 0x04) == 0x04) {
                        AudioHelper.GetAudioHelper().startRecordByCounter();
                        AudioHelper.GetAudioHelper().CaptureControl(true);
                        channelType |= 1 << 2;
                    }
                }
                // Same precedence as the video-only branch: 0 ^ 8 = 8, or 4 ^ 8 = 12 when bit 0x04
                // was added above.
                mVoiceVideoTransfer(channelType ^ 1 << 3, null);
                displayScreenVertical.previewStateImage("voice");
            }

            bOpened = true;
            // Stores the entry at position, not the deviceElement argument. Both are the same only
            // when position still points at the element just chosen.
            mcu.setDisplayEntity1(mDeviceElementCount.get(position));
            DeviceElementEntity entity = returnParentEntity();
            mcu.setLastChannelEntity1(entity);
            mcu.setParentEntity1(entity);

            dialogDeviceListCallBack.previewing(true);
            displayScreenVertical.showFrameView(false);
        } else if (sharedTools.getShareInt("preview", 0) == 4) {
            // Quad mode toggles. If the channel is already shown, the first screen holding it is
            // destroyed. Otherwise a "videoPreviewChange" broadcast asks another component to open
            // it.
            DeviceElementEntity parentEntity = returnParentEntity();
            if (parentEntity == null) {
                Log.w(TAG, "VideoPreviewOrNot parentElement is null. (number 4)");
                return;
            }
            String elementDeviceIDParents = parentEntity.getdeviceID();
            int channel = Integer.parseInt(mDeviceElementCount.get(position).getdeviceID());
            if (mcu.getConnection().getVideoPreviewManager().isDisplay(elementDeviceIDParents, channel)) {
                VideoPreviewEntity screen1_Token = mcu.getConnection().getVideoPreviewManager().
                        getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen1_ID());
                VideoPreviewEntity screen2_Token = mcu.getConnection().getVideoPreviewManager().
                        getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen2_ID());
                VideoPreviewEntity screen3_Token = mcu.getConnection().getVideoPreviewManager().
                        getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen3_ID());
                VideoPreviewEntity screen4_Token = mcu.getConnection().getVideoPreviewManager().
                        getPreviewByScreenID(mcu.getVideoPreviewStateBundle().getDisplayScreen4_ID());
                //从4个设备当中查看是否已开启该设备，若开启则销毁预览画面
                if (screen1_Token != null && screen1_Token.getDeviceID().equals(elementDeviceIDParents) &&
                        screen1_Token.getDeviceChannel() == channel) {
                    mcu.getVideoPreviewStateBundle().setDisplayScreen1_Free(false);
                    displayScreenVertical.destroyDisplayScreen(1);
                    displayScreenVertical.previewStateImage("close1");
                    if (mcu.getVideoPreviewStateBundle().isPreviewPTT_1()) {
                        PTT(true);
                    }
                    if (mcu.getVideoPreviewStateBundle().isPreviewShout_1()) {
                        PTT(false);
                    }
                } else if (screen2_Token != null && screen2_Token.getDeviceID().equals(elementDeviceIDParents) &&
                        screen2_Token.getDeviceChannel() == channel) {
                    mcu.getVideoPreviewStateBundle().setDisplayScreen2_Free(false);
                    displayScreenVertical.destroyDisplayScreen(2);
                    displayScreenVertical.previewStateImage("close2");
                    if (mcu.getVideoPreviewStateBundle().isPreviewPTT_2()) {
                        PTT(true);
                    }
                    if (mcu.getVideoPreviewStateBundle().isPreviewShout_2()) {
                        PTT(false);
                    }
                } else if (screen3_Token != null && screen3_Token.getDeviceID().equals(elementDeviceIDParents) &&
                        screen3_Token.getDeviceChannel() == channel) {
                    mcu.getVideoPreviewStateBundle().setDisplayScreen3_Free(false);
                    displayScreenVertical.destroyDisplayScreen(3);
                    displayScreenVertical.previewStateImage("close3");
                    if (mcu.getVideoPreviewStateBundle().isPreviewPTT_3()) {
                        PTT(true);
                    }
                    if (mcu.getVideoPreviewStateBundle().isPreviewShout_3()) {
                        PTT(false);
                    }
                } else if (screen4_Token != null && screen4_Token.getDeviceID().equals(elementDeviceIDParents) &&
                        screen4_Token.getDeviceChannel() == channel) {
                    mcu.getVideoPreviewStateBundle().setDisplayScreen4_Free(false);
                    displayScreenVertical.destroyDisplayScreen(4);
                    displayScreenVertical.previewStateImage("close");
                    if (mcu.getVideoPreviewStateBundle().isPreviewPTT_4()) {
                        PTT(true);
                    }
                    if (mcu.getVideoPreviewStateBundle().isPreviewShout_4()) {
                        PTT(false);
                    }
                }
                displayScreenVertical.chooseFrameSet();
                sharedTools.setShareBoolean("clickTalk", false);

            } else {     //该设备没有打开预览，则通知执行预览操作
                Intent intent = new Intent();
                intent.setAction("videoPreviewChange");
                context.sendBroadcast(intent);
            }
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
        }).start();   //1秒后恢复可点击

        // The dialog closes on every click that passes the debounce, including quad mode when no
        // screen was touched.
        dismiss();    //点击之后隐藏该窗口

        // Single-screen mode: an empty map gains this PU, and any existing entry clears the whole
        // map, so a second click unmarks rather than replaces. Quad mode toggles one PU ID at a
        // time. Values are timestamps.
        if (previewWindowNumber == 1) {     //单画面预览
            if (mcu.getEnabledChannelDeviceIdMap().size() == 0) {
                mcu.getEnabledChannelDeviceIdMap().put(deviceElement.getChannelDevicesId(),
                        System.currentTimeMillis());
            } else {
                mcu.getEnabledChannelDeviceIdMap().clear();
            }
        } else if (previewWindowNumber == 4) {
            if (mcu.getEnabledChannelDeviceIdMap().containsKey(deviceElement.getChannelDevicesId())) {
                mcu.getEnabledChannelDeviceIdMap().remove(deviceElement.getChannelDevicesId());
            } else {
                mcu.getEnabledChannelDeviceIdMap().put(deviceElement.getChannelDevicesId(),
                        System.currentTimeMillis());
            }
        }
        // The enabled map must be updated before both lists are re-marked from it.
        markRedRemote(false);   //远程设备列表标红预览设备
        markRedLocal();     //本地设备列表标记
    }
}
