/*
 * Extends the base device list's click handling. Tapping a channel row (level 2) opens
 * ChannelSettingActivity, and long-pressing a device row (level 1) opens DeviceSettingActivity.
 * Each first requests the remote configs it needs through IMControl, and both then pass the event
 * on to the base class.
 */
package com.mivibex.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mivibex.conf.IMControl;
import com.mivibex.mcu.ChannelSettingActivity;
import com.mivibex.mcu.DeviceSettingActivity;
import com.mivibex.mcu.R;

import java.util.regex.Pattern;

public class PreviewDeviceListFragment extends BaseDeviceListFragment {
    private Handler handler = new Handler();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 二级菜单项单击
        if (mDeviceElementCount.get(position).getLevel() == 2) {
            Intent intent = new Intent(getActivity(), ChannelSettingActivity.class);
            String channelName = mDeviceElementCount.get(position).getOutlineTitle();
            intent.putExtra("channelName", channelName);

            // ch is the 1-based channel number. Channel rows sit in index order directly below
            // their device row, so position - ch is the parent row. For example, a device at row 3
            // has channel index 0 at row 4, giving ch 1 and parent row 4 - 1 = 3.
            int ch = mDeviceElementCount.get(position).getChannelIndex() + 1;
            // Channel number 5 (index 4) is refused with a toast. The early return also skips the
            // base class handler.
            if (ch == 5) {
                Toast.makeText(
                        getActivity(),
                        getActivity().getString(R.string.TheChannelNotSupportConfigure),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(getActivity(),
                    mDeviceElementCount.get(position).getOutlineTitle(),
                    Toast.LENGTH_SHORT)
                    .show();

            String parentName = mDeviceElementCount.get(position - ch).getOutlineTitle();
            String parentId = mDeviceElementCount.get(position - ch).getdeviceID();

            intent.putExtra("parentName", parentName);
            intent.putExtra("parentId", parentId);
            intent.putExtra("channelId", ch);

            // Both queries take the 0-based channel index, ch - 1, for the parent device.
            IMControl.queryRemoteConfig(parentId, 65545, ch - 1);
            IMControl.queryRemoteConfig(parentId, 65544, ch - 1);
            startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.bw_push_left_in, R.anim.bw_push_left_out);
        }
        // Reached for every row except the refused channel, so the base class still sees taps on
        // device rows.
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mDeviceElementCount.get(position).getLevel() == 1) {
            Toast.makeText(
                    getActivity(),
                    mDeviceElementCount.get(position).getOutlineTitle(),
                    Toast.LENGTH_SHORT)
                    .show();
            // 跳转到系统设置
            Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
            // 设备名称
            String name = mDeviceElementCount.get(position).getOutlineTitle();
            intent.putExtra("name", name);
            String deviceId = mDeviceElementCount.get(position).getdeviceID();
            intent.putExtra("deviceId", deviceId);

            // All three config queries are sent before the settings screen starts.
            IMControl.queryRemoteConfig(deviceId, 65539);
            IMControl.queryRemoteConfig(deviceId, 65555);
            IMControl.queryRemoteConfig(deviceId, 65541);
            startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.bw_push_left_in, R.anim.bw_push_left_out);
        }

        return super.onItemLongClick(parent, view, position, id);
    }

    /**
     * matches() tests the whole string, so "12" passes, while "10" fails because it contains a 0.
     */
    private boolean isNumeric(String str) {
        // 此处通过Pattern类来验证输入的字符串是否只含1-9的数字
        Pattern pattern = Pattern.compile("[1-9]*");
        if (!pattern.matcher(str).matches()) {

            return false;
        }
        return true;
    }
}
