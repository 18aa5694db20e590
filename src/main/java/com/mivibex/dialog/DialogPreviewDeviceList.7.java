package com.mivibex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.mivibex.adapter.BVCU_PUChannelInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SetTopManager;
import com.mivibex.entity.SetTopInfo;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Device list dialog. It updates from EventBus messages on the main thread, and a long press opens
 * a popup offering push-to-talk, shout, rename, favourite and audio/video preview for the chosen
 * device.
 */
public class DialogPreviewDeviceList extends Dialog implements AudioHelper.OnVolumeChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    private String TAG = "DialogPreview";
    protected MCUApplication mcu;
    private Activity context;

    private TextView titleText;
    private View convertView;

    private TextView modifyDeviceNameBtn;
    private int sizeWidth;
    private int sizeHeight;
    private CheckBox checkBoxPPT;
    private CheckBox checkBoxShout;
    private CheckBox checkBoxAudioVideoPreview;
    protected ArrayList<DeviceElementEntity> mDeviceElementCount = new ArrayList<>();// 设备列表集合
    protected List<BVCU_PUChannelInfo> bvcu_PUChannelInfos = null;

    private HashMap<String, String> uaInfoMap = new HashMap<>();

    protected PopupWindow popupLongWindow;

    protected int deviceListIndex = 1;   //设备列表  1全部 2执法仪 3监控仪 4收藏
    private TextView setTopBtn;

    /**
     * Runs on the main thread, so the handlers below can touch views directly. Message types not
     * listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        switch (message.getMessageType()) {
            case 23:
                String title = (String) message.getObjectArray()[0];
                boolean f = (Boolean) message.getObjectArray()[1];
                // The title changes only when the second payload flag is true.
                if (f) {
                    titleText.setText(title);
                }
                break;
            case 27:
                markRedLocal();
                markRedRemote(false);
                break;
            case 24:
                dismiss();
                break;
            case 3121:
                Integer result = (Integer) message.getObjectArray()[0];
                // Only a result of 0 counts as success and refreshes the list.
                if (result == 0) {
                    ToastUtils.showToast(context, context.getString(R.string.ModifyDeviceNameSuccess));
                    refreshDeviceList();
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.ModifyDeviceNameFailure));
                }
                break;
            case 1510:
                String deviceID = (String) message.getObjectArray()[0];
                String uaVersion = (String) message.getObjectArray()[1];
                // Keeps the latest version per device ID, so a repeated ID overwrites the earlier
                // entry.
                uaInfoMap.put(deviceID, uaVersion);
                VideoPreviewOrNotHND(deviceID);
                break;

        }
    }

    /**
     * 长按popWindow
     *
     * @param view
     */
    private void showPttPopupView(View view, int selectPostion, boolean isShout, boolean isPPT) {
        int[] gridPos = new int[2];
        view.getLocationInWindow(gridPos);//控件在窗体的位置坐标
        int w = view.getWidth() / 3;
        int ho = view.getHeight() / 2;
        sizeWidth = view.getWidth() / 2;
        sizeHeight = view.getHeight();
        // The popup opens with talk pre-checked (f = true) only when a talk token is held and the
        // selected device is this device. Every other case opens it with both talk boxes cleared.
        if (mcu.getTalkToken() != 0 && mDeviceElementCount.get(selectPostion).getdeviceID().equals(mcu.getDeviceID())) {  // 当前选择设备本地，返回true
            getPopupLongWindow(true, selectPostion, isShout, isPPT);
        } else if (mcu.getTalkToken() != 0 && !mDeviceElementCount.get(selectPostion).getdeviceID().equals(mcu.getDeviceID())) {
            getPopupLongWindow(false, selectPostion, isShout, isPPT);
        } else if (mcu.getTalkToken() == 0) {
            getPopupLongWindow(false, selectPostion, isShout, isPPT);
        }
        // The popup can still be null here. getPopupLongWindow only dismisses a popup that is
        // already open, and initPopupLongWindow builds nothing when no row is visible.
        if (null == popupLongWindow) {
            return;
        }
        // The popup is offset by a third of the width and half the height. For example, a 300x120
        // view at (40, 500) shows the popup at (140, 560).
        popupLongWindow.showAtLocation(convertView, Gravity.NO_GRAVITY, gridPos[0] + w, gridPos[1] + ho);
    }

    /**
     * 获取PopupWindow实例
     */
    private void getPopupLongWindow(boolean f, int selectPostion, boolean isShout, boolean isPPT) {
        // A second long press while a popup is open closes it instead of building a new one. The
        // dismiss listener clears the field, so the next press builds a new popup.
        if (null != popupLongWindow) {
            popupLongWindow.dismiss();
            return;
        } else {
            initPopupLongWindow(f, selectPostion, isShout, isPPT);
        }
    }

    /**
     * 创建PopupWindow
     *
     * @param f
     * @param selectPostion
     */
    private void initPopupLongWindow(boolean f, int selectPostion, boolean isShout, boolean isPPT) {
        // 获取自定义布局文件的视图
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View popupWindow_view = inflater.inflate(R.layout.device_long_menu, null);
        checkBoxPPT = popupWindow_view.findViewById(R.id.device_long_check_ppt);
        checkBoxShout = popupWindow_view.findViewById(R.id.device_long_check_shout);
        modifyDeviceNameBtn = popupWindow_view.findViewById(R.id.device_long_rename_device_btn);
        setTopBtn = popupWindow_view.findViewById(R.id.device_long_set_top_btn);
        checkBoxAudioVideoPreview = popupWindow_view.findViewById(R.id.device_long_check_audio_video_preview);

        // The PPT row needs both shout and PPT support, not PPT alone.
        if (isShout && isPPT) {
            checkBoxPPT.setVisibility(View.VISIBLE);
        } else {
            checkBoxPPT.setVisibility(View.GONE);
        }

        if (isShout) {
            checkBoxShout.setVisibility(View.VISIBLE);
        } else {
            checkBoxShout.setVisibility(View.GONE);
        }
        if (UserObserver.hasDeviceManagerPermission()) {
            modifyDeviceNameBtn.setVisibility(View.VISIBLE);
        } else {
            modifyDeviceNameBtn.setVisibility(View.GONE);
        }
        // 收藏设备
        String deviceId = mDeviceElementCount.get(selectPostion).getdeviceID();
        // The favourite state is read once when the popup is built. The click handler below acts
        // on this snapshot.
        boolean already = com.mivibex.common.SetTopManager.getInstance().isAlreadySetTop(deviceId);
        setTopBtn.setText(mcu.getString(already ? R.string.CancelCollection : R.string.CollectionEquipment));
        setTopBtn.setOnClickListener(v -> {
            if (already) {
                SetTopManager.getInstance().getSetTopInfoById(deviceId, (code, data) -> {
                    if (code == 0) {
                        List<SetTopInfo> list = (List<SetTopInfo>) data[0];
                        if (!list.isEmpty()) {
                            SetTopInfo setTopInfo = list.get(0);
                            SetTopManager.getInstance().cancelSetTopDevice(setTopInfo.id, (codeCancel, dataCancel) -> {
                                if (codeCancel == 0) {
                                    // The list is refreshed only on the favourites tab (index 4),
                                    // where the change alters what is shown.
                                    if (deviceListIndex == 4) {
                                        refreshDeviceList();
                                    }
                                    ToastUtils.showToast(mcu, mcu.getString(R.string.UnfavoriteSuccessfully));
                                } else {
                                    ToastUtils.showToast(mcu, mcu.getString(R.string.UnfavoriteingFailed));
                                }
                            });
                        } else {
                            ToastUtils.showToast(mcu, mcu.getString(R.string.CancelCollectionFailedTips));
                        }
                    } else {
                        ToastUtils.showToast(mcu, mcu.getString(R.string.CancelCollectionFailedTips));
                    }
                });
            } else {
                SetTopManager.getInstance().getSetTopInfoById(deviceId, (code, data) -> {
                    if (code == 0) {
                        List<SetTopInfo> list = (List<SetTopInfo>) data[0];
                        // A lookup result counts as already favourited only if its first entry has
                        // the same contact ID.
                        if (!list.isEmpty() && list.get(0).contactid.equals(deviceId)) {
                            ToastUtils.showToast(mcu, mcu.getString(R.string.AddCollectionFailedTips));
                        } else {
                            SetTopManager.getInstance().addSetTopDevice(deviceId, SetTopManager.ContactType.PU, (codeAdd, dataAdd) -> {
                                if (codeAdd == 0) {
                                    if (deviceListIndex == 4) {
                                        refreshDeviceList();
                                    }
                                    ToastUtils.showToast(mcu, mcu.getString(R.string.CollectionSuccessful));
                                } else {
                                    ToastUtils.showToast(mcu, mcu.getString(R.string.CollectionFailed));
                                }
                            });
                        }
                    } else {
                        // If the lookup fails, the device is still added.
                        SetTopManager.getInstance().addSetTopDevice(deviceId, SetTopManager.ContactType.PU, (codeAdd, dataAdd) -> {
                            if (codeAdd == 0) {
                                if (deviceListIndex == 4) {
                                    refreshDeviceList();
                                }
                                ToastUtils.showToast(mcu, mcu.getString(R.string.CollectionSuccessful));
                            } else {
                                ToastUtils.showToast(mcu, mcu.getString(R.string.CollectionFailed));
                            }
                        });
                    }
                });
            }
            // The popup closes right away, before the async callbacks finish. Those callbacks use
            // only mcu and fields, not popup views.
            if (popupLongWindow != null && popupLongWindow.isShowing()) {
                popupLongWindow.dismiss();
            }
        });
        // The boxes are checked before their listeners are attached further down, so pre-checking
        // here does not trigger checkBoxClick.
        if (f) {
            // PPT is pre-checked only when bits 0x4 and 0x8 are both set. Otherwise shout is
            // pre-checked.
            if ((mcu.getTalkDir() & 0x00000004) == 4 && (mcu.getTalkDir() & 0x00000008) == 8) {
                checkBoxPPT.setChecked(true);
            } else {
                checkBoxShout.setChecked(true);
            }
        } else {
            checkBoxPPT.setChecked(false);
            checkBoxShout.setChecked(false);
        }
        // The popup height is the number of visible rows counted here times the anchor height. For
        // example, shout and rename visible with a 120 px anchor gives 240. The width is half the
        // anchor width.
        int size = 0;
        if (checkBoxPPT.getVisibility() == View.VISIBLE) {
            size += sizeHeight;
        }
        if (checkBoxShout.getVisibility() == View.VISIBLE) {
            size += sizeHeight;
        }
        if (modifyDeviceNameBtn.getVisibility() == View.VISIBLE) {
            size += sizeHeight;
        }
        if (checkBoxAudioVideoPreview.getVisibility() == View.VISIBLE) {
            size += sizeHeight;
        }
        // With no countable rows, no popup is created and popupLongWindow stays null.
        if (size == 0) {
            return;
        }

        popupLongWindow = new PopupWindow(popupWindow_view, sizeWidth, size, true);

        // Nulling the field lets getPopupLongWindow tell whether a popup is open.
        popupLongWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != popupLongWindow) {
                    popupLongWindow = null;
                }
            }
        });
        checkBoxPPT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The delay is 500 ms, or 2500 ms while a talk token above 0 is held.
                int delay = 500;
                try {
                    if (mcu.getTalkToken() > 0) {
                        delay = 2500;
                    }
                    // Errors are logged and dropped, including an out-of-range selectPostion if
                    // the list changed after the popup opened.
                    checkBoxClick(isChecked, mDeviceElementCount.get(selectPostion).getdeviceID(), true, delay);
                } catch (Exception e) {
                    Log.e(TAG, "checkBoxPPT on check error:" + e.toString());
                }
            }
        });
        checkBoxShout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int delay = 500;
                try {
                    if (mcu.getTalkToken() > 0) {
                        delay = 2500;
                    }
                    checkBoxClick(isChecked, mDeviceElementCount.get(selectPostion).getdeviceID(), false, delay);
                } catch (Exception e) {
                    Log.e(TAG, "checkBoxShout on check error:" + e.toString());
                }

            }
        });
        checkBoxAudioVideoPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Before preview is toggled, any checked talk mode is stopped with no delay.
                    if (checkBoxPPT.isChecked()) {
                        checkBoxClick(false, mDeviceElementCount.get(selectPostion).getdeviceID(), true, 0);
                    } else if (checkBoxShout.isChecked()) {
                        checkBoxClick(false, mDeviceElementCount.get(selectPostion).getdeviceID(), false, 0);
                    }
                    checkBoxAudioMonitorAction(isChecked, selectPostion, existVideoStream());
                } catch (Exception e) {
                    Log.e(TAG, "checkBoxAudioVideoPreview on check error:" + e.toString());
                }
                if (null != popupLongWindow) {
                    if (popupLongWindow.isShowing()) {
                        popupLongWindow.dismiss();
                        popupLongWindow = null;
                    }
                }
            }
        });
        modifyDeviceNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceID = mDeviceElementCount.get(selectPostion).getdeviceID();
                new ModifyDeviceNameDialog(getContext(), deviceID, getDeviceName(deviceID)).show();
                if (null != popupLongWindow) {
                    popupLongWindow.dismiss();
                    popupLongWindow = null;
                }
            }
        });

        // A touch reaching the popup's root view dismisses it. Returning false leaves the event
        // unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupLongWindow) {
                    if (popupLongWindow.isShowing()) {
                        popupLongWindow.dismiss();
                        popupLongWindow = null;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns "" when the channel list is null or has no matching PUID. The first match wins.
     */
    private String getDeviceName(String deviceID) {
        if (bvcu_PUChannelInfos == null) {
            return "";
        }
        for (BVCU_PUChannelInfo entity : bvcu_PUChannelInfos) {
            if (entity.szPUID.equals(deviceID)) {
                return entity.szPUName;
            }
        }
        return "";
    }
}
