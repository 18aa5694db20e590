/*
 * Presents the device list in a dialog sized relative to the screen, with a refresh button that
 * sends a PU-list query over the application's connection. getDeviceDialogInstance hands out one
 * shared instance, and callers can store a DisplayScreen on it to read back later. When the view
 * is created, the embedded list fragment is looked up and given a reference to this dialog. When
 * the view is destroyed, that fragment is removed from the fragment manager.
 */
package com.mivibex.mcu;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.fragment.DialogDeviceListFragment;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DisplayScreen;

/**
 * @ClassName: DeviceDialog
 * @Description: 设备列表弹出对话框
 */
public class DeviceDialog extends DialogFragment implements View.OnClickListener{

    private static DeviceDialog deviceDialog;

    private DialogDeviceListFragment deviceFragment;
    private DisplayScreen displayScreen;
    private ImageButton imageButton;
    private MCUApplication mcu;

    /**
     * Creates the static instance on the first call; every later call returns that same object,
     * since only this method assigns the field.
     */
    public static DeviceDialog getDeviceDialogInstance(){
        if(deviceDialog == null){
            deviceDialog = new DeviceDialog();
        }
        return deviceDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.device_fragment_dialog,null);
        // Found through the dialog's fragment manager by id rather than inside the inflated view,
        // then set up with showOnLineDevice(false) and a reference to this dialog.
        deviceFragment = (DialogDeviceListFragment)getFragmentManager().findFragmentById(R.id.device_list_fragment);
        /*设置设备列表的实例*/
        deviceFragment.showOnLineDevice(false);

        /*将当前对话框传给设备列表*/
        deviceFragment.setDeviceDialog(this);

        imageButton = (ImageButton)view.findViewById(R.id.device_list_dialog_refresh);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        /*对对话框进行设置*/
        DisplayMetrics dm = new DisplayMetrics();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For a 1080×1920 display the dialog becomes 900 by 1280 pixels; the int casts drop any
        // fraction.
        double r1 = dm.widthPixels/1.2;
        double r2 = dm.heightPixels/1.5;
        getDialog().getWindow().setLayout((int)r1,(int)r2);
        // mcu is assigned before the click listener is attached, so onClick always finds it set.
        mcu = (MCUApplication)getActivity().getApplication();
        imageButton.setOnClickListener(this);
    }

    /**视图销毁时移除设备列表Fragment*/
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(deviceFragment != null){
            getFragmentManager().beginTransaction().remove(deviceFragment).commit();
        }
    }

    /*获取当前弹出对话框适合的显示屏的实例*/
    public  void setDisplayScreen(DisplayScreen displayScreen){
        this.displayScreen = displayScreen;
    }
    public DisplayScreen getDisplayScreen(){
        return this.displayScreen;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==imageButton.getId()){
            // Each press sends a fresh query command with the PU-list sub-method over the
            // application's shared connection.
            BVCU_Command command=new BVCU_Command();
            command.iMethod=BVCU_Method.BVCU_METHOD_QUERY;
            command.iSubMethod=BVCU_SubMethod.BVCU_SUBMETHOD_PU_LIST;
            mcu.getConnection().sendCmd(command);
        }
    }

}
