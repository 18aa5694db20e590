/*
 * Shows Bluetooth devices as list rows with pair and connect buttons, and starts pairing or a
 * connection when they are tapped. The adapter shares state with the owning settings activity: it
 * reads connectingDevice and connectFlag to color rows and to decide what a connect tap does, and
 * it writes pairingBluetoothDevice when pairing starts. Connections are opened and closed through
 * the BVPUBC instance obtained from the adapter's context. setList only swaps the backing list, so
 * the caller must notify a data change before rows show the new list.
 */
package com.mivibex.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bvpubc.BVPUBC;
import com.mivibex.common.BluetoothUtils;
import com.mivibex.entity.MPUBlueToothDeviceInfo;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.mcu.MPUBluetoothSettingActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.List;

public class MPUBluetoothListAdapter extends BaseAdapter {
    static class ViewHolder {
        TextView textView;
        Button pairBtn;
        Button connectBtn;
    }

    private Context context;
    private List<MPUBlueToothDeviceInfo> list;
    private MPUBluetoothSettingActivity mActivity;
    private final static String TAG = "MPUBluetoothListAdapter";
    /**
     * Read once in the constructor from shared settings under the KeyLanguage key, defaulting to
     * "0"; later changes to that setting are not picked up.
     */
    private String language;
    /**
     * Bound to the main looper, so the delayed connect runnable runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MPUBluetoothListAdapter(Context c_, List<MPUBlueToothDeviceInfo> list, MPUBluetoothSettingActivity activity) {
        this.context = c_;
        this.list = list;
        this.mActivity = activity;
        mInflater = LayoutInflater.from(context);
        language = ((MCUApplication) c_.getApplicationContext()).getSharedTools().getShareString(c_.getString(R.string.KeyLanguage), "0");
    }

    /**
     * Replaces the reference only; views refresh when the caller notifies a data change.
     */
    public void setList(List<MPUBlueToothDeviceInfo> list) {
        this.list = list;
    }

    /**
     * Set in the constructor, so it is ready before getView runs.
     */
    protected LayoutInflater mInflater;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mpu_bluetooth_listview_item_layout, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.mpu_bluetooth_device_info_tv);
            viewHolder.pairBtn = (Button) convertView.findViewById(R.id.mpu_bluetooth_pair_btn);
            viewHolder.connectBtn = (Button) convertView.findViewById(R.id.mpu_bluetooth_connect_btn);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The label comes from the live bond state: bonded devices show the Paired text and hide
        // the pair button with INVISIBLE, which keeps its layout space; all others show Unpaired
        // and the button.
        if (list.get(position).getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
            viewHolder.textView.setText(context.getString(R.string.Paired) + ":" + list.get(position).getBluetoothDevice().getName());
            viewHolder.pairBtn.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.textView.setText(context.getString(R.string.Unpaired) + ":" + list.get(position).getBluetoothDevice().getName());
            viewHolder.pairBtn.setVisibility(View.VISIBLE);
        }
        // The UI feature returns -1 when no size is configured, and the layout's text size is
        // kept; any other value is applied to the connect button on every bind.
        int tmpSize=DeviceManager.getUIGlobalFeature(IUIFeature.MPUBluetoothListAdapter_connectBtn_setTextSize,-1).intValue();
        if(tmpSize!=-1) {
            viewHolder.connectBtn.setTextSize(tmpSize);
        }

        // 当前正在连接蓝牙
        if (mActivity.connectingDevice != null) {
            // Rows are matched by address, so the device currently being connected is tinted
            // green700 and every other row is black. Every branch sets a color, so a reused row
            // never keeps a stale green.
            if (list.get(position).getBluetoothDevice().getAddress().equals(mActivity.connectingDevice.getAddress())) {
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.bv_face_color_green700));
            }else{
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.black));
            }
        }else{
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Listeners are reattached on every bind, so a reused row acts on its current position;
        // the list entry is read when the tap happens.
        viewHolder.connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list == null || list.isEmpty()) {
                    return;
                }
                Log.d(TAG, "点击的设备地址 ：" + list.get(position).bluetoothDevice.getAddress());
                // While a connection is in progress, tapping a different device first closes the
                // connect service. Tapping the same device with connectFlag true switches from the
                // device list to the detail layout and stops there. With connectFlag false, it
                // goes on to the pairing check and connects again.
                if (mActivity.connectingDevice != null) {
                    Log.d(TAG, "正在连接的地址 ：" + mActivity.connectingDevice.getAddress());
                    Log.d(TAG, "connectFlag : " + mActivity.connectFlag);
                    if (!list.get(position).bluetoothDevice.getAddress().equals(mActivity.connectingDevice.getAddress())) {
                        // 如果点击的不是正在连接的设备,则关闭连接服务
                        BVPUBC.getInstance(MPUBluetoothListAdapter.this.context).closeConnectService();
                    }
                    if (mActivity.connectFlag && list.get(position).bluetoothDevice.getAddress().equals(mActivity.connectingDevice.getAddress())) {
                        mActivity.getDeviceListView().setVisibility(View.INVISIBLE);
                        mActivity.getDetailLayout().setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // This check uses the entity's isPaired flag, not the bond state used for the
                // label. An unpaired device only gets a toast and no connection attempt.
                if (!list.get(position).isPaired()) {
                    ToastUtils.showToast(context.getApplicationContext(), context.getString(R.string.Unpaired));
                    return;
                }

                Log.i(TAG, "准备连接" + list.get(position).bluetoothDevice.getName());
                ToastUtils.showToast(context.getApplicationContext(), context.getString(R.string.DeviceConnecting) + " " + list.get(position).bluetoothDevice.getName());
                // The connect starts 1500 ms later on the main looper. The device is taken
                // from the list at the tap, not when the runnable runs.
                final BluetoothDevice device = list.get(position).bluetoothDevice;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BVPUBC.getInstance(context).startConnectService(device);
                    }
                }, 1500);
            }
        });
        viewHolder.pairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // createBond receives the device's runtime class along with the device. The
                    // device is recorded on the activity only if that call returns normally; any
                    // exception is printed and otherwise ignored.
                    BluetoothUtils.createBond(list.get(position).getBluetoothDevice().getClass(), list.get(position).getBluetoothDevice());
                    mActivity.pairingBluetoothDevice = list.get(position).getBluetoothDevice();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }
}
