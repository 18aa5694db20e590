/*
 * Maps each subscriber class to a fixed description of its event-handler methods, so EventBus can
 * find handlers without scanning classes by reflection. A static initializer fills one shared
 * HashMap once, at class load, through putIndex, and getSubscriberInfo only reads it afterwards.
 * Each entry names a method, the single parameter type that decides which posted events reach it,
 * and the thread it runs on. A lookup for a class with no entry yields null, and EventBus then
 * finds that class's handlers by its own reflective search.
 */
package com.mivibex.mcu;

import com.mivibex.baidumap.BaiduLocationTools;
import com.mivibex.baidumap.FragmentCampusBaiduMap;
import com.mivibex.bill.AuthenticaActivity;
import com.mivibex.bill.BillTool;
import com.mivibex.bvmap.BVAddressHelper;
import com.mivibex.bvmap.BVNetworkLocationHelper;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.FTPManager;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.conf.ConfEventBean;
import com.mivibex.dialog.DialogPreviewDeviceList;
import com.mivibex.dialog.LoginHistoryDialog;
import com.mivibex.dispatch.DispatchActivity;
import com.mivibex.dispatch.DispatchGroupActivity;
import com.mivibex.dispatch.GroupInfoUserListActivity;
import com.mivibex.dispatch.GroupSettingActivity;
import com.mivibex.dispatch.HistoryMsgActivity;
import com.mivibex.dispatch.LocationMsgV2Activity;
import com.mivibex.dispatch.MsgActivity;
import com.mivibex.dispatch.NewMessageActivity;
import com.mivibex.dispatch.OpenVideoListActivity;
import com.mivibex.dispatch.PopupGroupActivity;
import com.mivibex.dispatch.UserInfoActivity;
import com.mivibex.dispatch.dialog.FullCallingDialog;
import com.mivibex.dispatch.dialog.ReceiveFullCallingActivity;
import com.mivibex.dispatch.view.DispatchUserUiView;
import com.mivibex.fragment.BaseDeviceListFragment;
import com.mivibex.fragment.DialogDeviceListFragment;
import com.mivibex.fragment.EventSourceInviteFragment;
import com.mivibex.fragment.LoginFragment;
import com.mivibex.fragment.VideoPreviewFragment;
import com.mivibex.fragment.VideoPreviewFragmentFour;
import com.mivibex.fragment.VideoPreviewFragmentFourNew;
import com.mivibex.fragment.VideoPreviewFragmentOne;
import com.mivibex.fragment.VideoPreviewFragmentOneNew;
import com.mivibex.framework.CtrlCenter;
import com.mivibex.framework.bvcu.BVCU_PasvDialogCmd;
import com.mivibex.framework.common.SystemAction;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.framework.system.CPermission;
import com.mivibex.framework.system.IUnit;
import com.mivibex.gaodemap.FragmentCampusGaodeMap;
import com.mivibex.gaodemap.FragmentCustomMap;
import com.mivibex.service.MainService;
import com.mivibex.sync.FaceDataSync;
import com.mivibex.view.DisplayScreen;
import com.mivibex.view.DisplayScreenVertical;
import com.mivibex.view.MapBottomFuncBar;
import com.mivibex.view.ShowMapPopupWindow;
import com.mivibex.view.ShowPTZPopupWindow;
import com.mivibex.view.specialGroupView.SpecialGroupConversationFragment;
import com.mivibex.view.specialGroupView.SpecialGroupUserFragment;
import com.mivibex.view.zbar.QRActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the one lookup method of SubscriberInfoIndex. An EventBus instance consults it only
 * when the index was added through the EventBus builder; otherwise subscribers are registered by
 * reflection alone.
 */
public class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber Class object, so a subclass does not match its parent's entry.
     * It is written only during static initialization, which the JVM completes before any other
     * thread can use the class, so later unsynchronized reads in getSubscriberInfo see the
     * finished map.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // The map must exist before the first putIndex call below, because putIndex writes
        // straight into this field and would throw NullPointerException on a null map.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each SimpleSubscriberInfo takes the subscriber class, the shouldCheckSuperclass flag
        // (true in every entry here) and the handler list. Two handlers can share the name onEvent
        // because each SubscriberMethodInfo also names the parameter type, and EventBus resolves
        // the method by name plus that type. Here one overload receives EventBusMessage and the
        // other receives ConfEventBean, both on the main thread.
        putIndex(new SimpleSubscriberInfo(NewMessageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
        }));

        // Classes used without an import, such as GpsSettingActivity, resolve to this package,
        // com.mivibex.mcu.
        putIndex(new SimpleSubscriberInfo(GpsSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // No ThreadMode is given, so EventBus uses ThreadMode.POSTING. onRecvPermission runs on
        // whatever thread posts the CPermission event, with no switch to the main thread, so it
        // can be on the UI thread only when the poster is.
        putIndex(new SimpleSubscriberInfo(com.mivibex.mcu.SplashActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRecvPermission", CPermission.class),
        }));

        // Most entries follow this one-handler pattern: onEvent(EventBusMessage) delivered in
        // ThreadMode.MAIN. When the event is posted from the main thread the handler is called at
        // once; when it is posted from any other thread the call is queued to the main looper.
        putIndex(new SimpleSubscriberInfo(GroupSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LoginFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BaseDeviceListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoPreviewFragmentOneNew.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DialogDeviceListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoPreviewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoPreviewFragmentFour.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // The package-qualified name refers to the same class the simple name would, because this
        // file is in com.mivibex.mcu, so either form works.
        putIndex(new SimpleSubscriberInfo(com.mivibex.mcu.MainActivityT6A.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MapActivityT6A.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoPreviewFragmentOne.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AuthenticaActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BillTool.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DialogPreviewDeviceList.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.mivibex.mcu.MapActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BrandSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(HistoryMsgActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FullCallingDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // If a handler is renamed, removed or given a different parameter type, its entry here
        // must change too. When the class registers, EventBus looks the method up by this exact
        // name and type with getDeclaredMethod and fails with an EventBusException if none
        // matches. The method must also be declared in the listed class itself, not only
        // inherited.
        putIndex(new SimpleSubscriberInfo(DispatchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BrandActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FragmentCampusBaiduMap.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MsgActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MapBottomFuncBar.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoPreviewFragmentFourNew.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // Unlike most entries, this fragment is listed only for ConfEventBean, so an
        // EventBusMessage posted while it is registered reaches no handler through this entry.
        putIndex(new SimpleSubscriberInfo(SpecialGroupUserFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ShowPTZPopupWindow.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WorkOrderDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BVCU_PasvDialogCmd.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DyPrimaryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(TaskDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SpecialGroupConversationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LocationMsgV2Activity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PrimaryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AudioCallActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DisplayScreen.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WorkOrderActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // The handler here is named onRecvMessage rather than onEvent. Only the string has to
        // match the real method name, so handler names can differ from class to class.
        putIndex(new SimpleSubscriberInfo(PhlMgr.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRecvMessage", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LANServerSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PreviewVideoVerticalActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // onRecvSystemAction has no ThreadMode, so it runs directly on the thread that posts the
        // SystemAction rather than being handed to another thread.
        putIndex(new SimpleSubscriberInfo(CtrlCenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRecvSystemAction", SystemAction.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.mivibex.mcu.VideoPlayerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(GroupInfoUserListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoPreviewActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DispatchUserUiView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BVAddressHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // StatusBarCommon mixes modes: onRecvUnit takes IUnit on the posting thread, while
        // onRecvMessage takes EventBusMessage on the main thread. With EventBus's default event
        // inheritance, any posted event whose class implements or extends IUnit also reaches
        // onRecvUnit.
        putIndex(new SimpleSubscriberInfo(StatusBarCommon.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRecvUnit", IUnit.class),
            new SubscriberMethodInfo("onRecvMessage", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LoginHistoryDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserInfoActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.mivibex.mcu.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DisplayScreenVertical.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DeviceServerSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // Listing ConfEventBean before EventBusMessage, the reverse of the neighbouring entries,
        // does not change which handler a given event reaches; the parameter type decides that.
        putIndex(new SimpleSubscriberInfo(PopupGroupActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.mivibex.mcu.VideoCallActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // One entry carries all three handlers of MainService. A ConfEventBean or an
        // EventBusMessage goes to the onEvent overload with the matching parameter on the main
        // thread, and IUnit events go to onRecvUnit on the posting thread.
        putIndex(new SimpleSubscriberInfo(MainService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRecvUnit", IUnit.class),
        }));

        putIndex(new SimpleSubscriberInfo(LANWifiSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(GoogleMapActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MPUBluetoothSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ReceiveFullCallingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
        }));

        // This class is written with its full package because it is not imported and lies outside
        // this package. The name must resolve to the class that actually registers, since lookups
        // compare Class objects.
        putIndex(new SimpleSubscriberInfo(com.mivibex.dispatch.OpenVideoActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // ThreadMode.BACKGROUND: an event posted from the main thread runs onMessageEvent on
        // EventBus's single background thread, one event after another. An event posted from any
        // other thread runs the handler on that thread directly. Either way the handler never runs
        // on the main thread.
        putIndex(new SimpleSubscriberInfo(FaceDataSync.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", EventBusMessage.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(EventSourceInviteFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoCaptureActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BaiduLocationTools.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DispatchGroupActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConfEventBean.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MediaSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FragmentCustomMap.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(StorageSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PhotoSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SixPalaceMainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ShowMapPopupWindow.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FragmentCampusGaodeMap.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SystemSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // ThreadMode.ASYNC: every delivery to onEventAsync runs on a separate thread from
        // EventBus's executor, even when the event was posted off the main thread. Several calls
        // can therefore overlap, and any state the handler shares needs its own synchronization.
        putIndex(new SimpleSubscriberInfo(VideoPreviewFaceCarHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventAsync", EventBusMessage.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(OpenVideoListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DeviceSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(QRActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BVNetworkLocationHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // FTPManager is listed only for IUnit events, which like the other onRecvUnit handlers run
        // on the posting thread.
        putIndex(new SimpleSubscriberInfo(FTPManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRecvUnit", IUnit.class),
        }));

        putIndex(new SimpleSubscriberInfo(BleSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

        // Entries can appear in any order, because each is stored under its own class key and
        // nothing reads the insertion order.
        putIndex(new SimpleSubscriberInfo(DeviceWifiActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventBusMessage.class, ThreadMode.MAIN),
        }));

    }

    /**
     * The key is taken from the info object itself, so it always agrees with the class that the
     * entry describes.
     */
    private static void putIndex(SubscriberInfo info) {
        // HashMap.put replaces any earlier value for the same key, so a class listed twice keeps
        // only its last entry and loses the first entry's handlers. All handlers of one class
        // belong in a single entry.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this while finding subscriber methods, first with the class being registered
     * and then with each of its superclasses in turn. A null result makes EventBus fall back to
     * reflection for that class.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The lookup uses the exact key. A subclass of a listed class that has no entry of its own
        // gets null here, and the parent's entry is used only when EventBus reaches the parent in
        // its superclass walk.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return the map's result unchanged, so the method acts as a plain get: a
        // listed class yields its entry, while any other class, or a null argument, yields null.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
