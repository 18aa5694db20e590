/*
 * Shows the current conference name and speaker in a bar. Tapping the bar opens a drop-down
 * PopupWindow listing the started, non-public conferences, and picking one leaves the last group
 * conference and asks to return to the chosen one. getStartConfInfo fills confInfoList, and the
 * adapter shows names built from it in the same order, so a list position maps directly to an
 * index in confInfoList. refreshConfList reloads the entries while the popup is open, and
 * measureListHeight keeps the list no taller than half the screen width.
 */
package com.mivibex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.CommonUtils;
import com.mivibex.conf.ConfObserver;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

public class PreviewConfInfoBar extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = getClass().getSimpleName();
    private TextView confNameTextView;  // 顶部会议名称的TextView
    private TextView confSpeakerTextView;
    private PopupWindow popupWindow;
    private List<String> confNameList = new ArrayList<>();
    private List<BVCU_Conf_BaseInfo> confInfoList = new ArrayList<>();
    private ListView listView;
    private int maxHeight;
    private Context mContext;
    private ArrayAdapter<String> adapter;
    private MCUApplication mcu;
    /**
     * Only the two-argument constructor sets mContext, mcu and maxHeight, which the inflate, click
     * and list code read.
     */
    public PreviewConfInfoBar(Context context) {
        super(context);
    }

    public PreviewConfInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        this.mcu= (MCUApplication) mContext.getApplicationContext();
        // The context must be an Activity for this cast; maxHeight is half the screen width in
        // pixels and later caps the popup list height.
        this.maxHeight = CommonUtils.getWidthPixels((Activity)mContext)/2;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaching to this layout puts the inflated children directly under the bar, so the
        // findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.preview_conf_info_bar, this,true);
        confNameTextView = (TextView) findViewById(R.id.preview_conf_name_text);
        confSpeakerTextView = (TextView) findViewById(R.id.preview_conf_speaker_text);
        // A TextView only runs a marquee ellipsize while selected, so selecting both lets long
        // names scroll if the layout asks for it.
        confNameTextView.setSelected(true);
        confSpeakerTextView.setSelected(true);
        setOnClickListener(this);
    }

    public void setConfNameAndTextColor(String confName, int textColor){
        confNameTextView.setText(confName);
        confNameTextView.setTextColor(textColor);
    }

    public void setConfSpeaker(String confSpeaker){
        confSpeakerTextView.setText(confSpeaker);
    }

    public void setSpeakerVisible(int visible){
        confSpeakerTextView.setVisibility(visible);
    }

    public void showConfInfoBar(){
        this.setVisibility(View.VISIBLE);
    }

    public void hideConfInfoBar(){
        this.setVisibility(View.GONE);
        // popupWindow is set to null after dismissal so the next tap builds a fresh popup.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void hideConfInfoList(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    public void onClick(View v) {
        if(v.getId()==this.getId()){
            // A tap toggles the popup: an open list is closed, otherwise a new one is built.
            if(null != popupWindow && popupWindow.isShowing()){
                popupWindow.dismiss();
                popupWindow = null;
            }else {
                /* 需先登录再弹出会议下拉列表 */
                if(!mcu.getMcuShareDate().isLogin()){
                    ToastUtils.showToast(mContext, mContext.getString(R.string.Please_login_first));
                    return;
                }

                // The call refills confInfoList as a side effect; its return value is not used
                // here.
                getStartConfInfo();

                if(confInfoList.isEmpty()) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.NotHaveStartMeeting));
                    return;
                }

                // Names are added in confInfoList order so that item i in the popup is
                // confInfoList.get(i) in onItemClick.
                confNameList.clear();
                for(BVCU_Conf_BaseInfo confInfo : confInfoList){
                    confNameList.add(confInfo.szName);
                }

                // The scale string must look like "w/h" with two integers, or the split and parse
                // throw; the custom background is set only for "0/0".
                String scale = mcu.getMPUApplication().getMpuShareDate().getDisplayScale();
                String[] arr = scale.split("/");
                int width = Integer.parseInt(arr[0]);
                int height = Integer.parseInt(arr[1]);

                popupWindow = new PopupWindow(mContext);
                View contentView= LayoutInflater.from(mContext).inflate(R.layout.dialog_preview_conf_info, null);
                listView = (ListView)contentView.findViewById(R.id.dialog_preview_conf_info_list);
                adapter = new ArrayAdapter<String>(mContext, R.layout.preview_conf_info_list_item,
                        R.id.preview_conf_list_item_name, confNameList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);

                // The popup is as wide as the bar and opens directly beneath it.
                popupWindow.setWidth(PreviewConfInfoBar.this.getWidth());
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setContentView(contentView);
                popupWindow.setOutsideTouchable(false);
                if(width == 0 && height == 0) {
                    popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().
                            getColor(R.color.bw_preview_conf_info_bar)));
                }
                popupWindow.showAsDropDown(this);
                measureListHeight();
            }
        }
    }

    /**
     * The list is cleared first so repeated calls do not add duplicates, then keeps only
     * conferences that are not public and whose iConfStatus is 1.
     */
    private List<BVCU_Conf_BaseInfo> getStartConfInfo(){
        confInfoList.clear();
        List<BVCU_Conf_BaseInfo> baseConfInfos= ConfObserver.getBaseInfosWithinMe();
        for(BVCU_Conf_BaseInfo tempbbI:baseConfInfos){
            if (ConfUtils.isPublicConf(tempbbI)){
                continue; // 过滤公共会议
            }else if(tempbbI.iConfStatus==1){
                confInfoList.add(tempbbI);
            }
        }
        return confInfoList;
    }

    /**
     * Does nothing unless the popup is open; if no started conference remains, the popup closes
     * instead of showing an empty list.
     */
    public void refreshConfList(){
        if(popupWindow != null && popupWindow.isShowing()) {

            getStartConfInfo();

            if(confInfoList.isEmpty()) {
                popupWindow.dismiss();
                popupWindow = null;
                return;
            }

            // ArrayAdapter keeps the list it was given, so a new list is built here; reusing the
            // old one would let adapter.clear() empty it before addAll.
            confNameList = new ArrayList<>();
            for(BVCU_Conf_BaseInfo confInfo : confInfoList){
                confNameList.add(confInfo.szName);
                Log.i(TAG, "confName:" + confInfo.szName);
            }
            Log.i(TAG, "-------------------------------------------");

            adapter.clear();
            adapter.addAll(confNameList);
            measureListHeight();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the selection is handled, including when the user is not logged
        // in.
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        BVCU_Conf_BaseInfo bvcu_conf_baseInfo = confInfoList.get(position);
        /* 需先登录再切换会议 */
        boolean isLogin = mcu.getMcuShareDate().isLogin();
        if(!isLogin){
            ToastUtils.showToast(mContext, mContext.getString(R.string.Please_login_first));
            return;
        }
        // Choosing the conference already recorded as current does nothing.
        if (mcu.getLastGroupConfID()!=null && mcu.getLastGroupConfID().equals(bvcu_conf_baseInfo.szID)){
            return;
        }
        // The leave request goes out before the lookup below; when no participator info is found,
        // no return request follows and the stored conference is not updated.
        IMControl.requestLeaveConf(mcu.getLastGroupConfID());//发送离开会议请求
        BVCU_Conf_Participator_Info bvcu_conf_participator_info= ConfUtils.getMeParticipatorInfo(bvcu_conf_baseInfo.szID);
        if(bvcu_conf_participator_info!=null){
            int token =IMControl.requestReturnConf(bvcu_conf_baseInfo.szID, bvcu_conf_participator_info);
            Log.i(TAG, "returnToken:" + token);
            //记录当前会议并更新会议名称显示
            mcu.setLastGroupConfID(bvcu_conf_baseInfo.szID);
            mcu.setBVCU_Conf_BaseInfo(bvcu_conf_baseInfo);
            // The switched-to conference name is shown in red.
            setConfNameAndTextColor(bvcu_conf_baseInfo.szName, Color.RED);
        }
    }

    /**
     * Example: 5 items of 80 px with 2 px dividers and no padding total 400 + 8 = 408, which wraps
     * if maxHeight is 540; 12 items total 960 + 22 = 982 and are capped at 540.
     */
    private void measureListHeight(){
        if(listView == null || adapter == null) return;

        int totalHeight = 0;
        for(int i=0; i<adapter.getCount(); i++){
            View listItem = adapter.getView(i, null, listView);
            // Passing 0 for both specs measures each row unconstrained, giving its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers between them.
        totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
        if(totalHeight < maxHeight){
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = maxHeight;
        }
        listView.setLayoutParams(params);
    }
}
