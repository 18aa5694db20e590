/*
 * Adapts a flat list of tree nodes for a ListView, drawing each row indented by its level with an
 * expand/collapse icon. getView reuses rows through a ViewHolder stored in the view tag and builds
 * the label. Level-1 rows get the bracketed device ID and, when the UA info map has an entry, a
 * bracketed user ID. The label is then coloured in two passes: setBackColor picks a colour from
 * level, online status and display flag, and setPPTColor then recolours level-1 rows to mark the
 * device matching the application's device ID. The adapter reads the same list instance it was
 * given, so changes to that list show on the next redraw.
 */
package com.mivibex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_Search_UAInfo;
import com.mivibex.common.DeviceElementEntity;
import com.mivibex.common.Utils;
import com.mivibex.framework.bvcu.BVCU_QueryCmdEvent;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.List;

/**
 * 树形结构ListView适配器
 */
public class DeviceAdapter extends ArrayAdapter<DeviceElementEntity> {
    class ViewHolder {
        TextView textView;
        ImageView switchImageView;
    }

    private LayoutInflater mInflater;

    /**
     * Same list object handed to the superclass, kept here to read node fields by position.
     */
    private List<DeviceElementEntity> mfilelist;

    /**
     * Both icons are decoded once in the constructor and shared by every row.
     */
    private Bitmap mIconCollapse;

    private Bitmap mIconExpand;

    private Context context;// 上下文

    private MCUApplication mcu;

    public DeviceAdapter(Context context, int textViewResourceId,
                         List<DeviceElementEntity> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext();
        mInflater = LayoutInflater.from(context);

        mfilelist = objects;

        mIconCollapse = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.dispatch_user_list_tree_node_close_image);

        mIconExpand = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.dispatch_user_list_tree_node_open_image);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A row is inflated only when no recycled view is offered. Its child lookups are cached in
        // the tag so that recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_item, null);

            holder = new ViewHolder();

            holder.textView = (TextView) convertView
                    .findViewById(R.id.device_text_view);
            holder.switchImageView = (ImageView) convertView
                    .findViewById(R.id.device_switch_image);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        int level = mfilelist.get(position).getLevel();
        // The indent is 25 px per level, so level 2 gives 50 px on the left. Top and bottom
        // padding reuse the icon's padding.
        convertView.setPadding(25 * level, holder.switchImageView
                .getPaddingTop(), 0, holder.switchImageView.getPaddingBottom());

        if (level == 1) {// 子节点加上“（）”
            String deviceID = mfilelist.get(position).getdeviceID();
            // replace removes every "PU_", not only a leading one, so "PU_7" ends up as "(7)".
            deviceID = deviceID.replace("PU_", "");// 去掉“PU_”
            deviceID = "(" + deviceID + ")";
            // The lookup uses the unstripped ID. With no entry, the user part stays an empty
            // string.
            BVCU_Search_UAInfo info = BVCU_QueryCmdEvent.getUaInfoMap().get(mfilelist.get(position).getdeviceID());
            String username = "";
            if (info != null){
                username = "(" + info.szUserID + ")";
            }
            // The three colour entries line up with the three text pieces that follow: title, user
            // part and bracketed device ID. Only the ID gets the grey hex value.
            holder.textView.setText(Utils.changeTextColor(new String[]{"","","#9e9e9e"}, mfilelist.get(position).getOutlineTitle(),username, deviceID));

        } else {
            holder.textView.setText(mfilelist.get(position).getOutlineTitle());
        }

        setBackColor(holder.textView, level, position);//设置字体颜色
        setPPTColor(holder.textView, level, position);

        // Visibility is reset first because a recycled row may still be invisible from an earlier
        // leaf node.
        holder.switchImageView.setVisibility(View.VISIBLE);
        if (mfilelist.get(position).isMhasChild()
                && !mfilelist.get(position).isExpanded()) {
            holder.switchImageView.setImageBitmap(mIconCollapse);
        } else if (mfilelist.get(position).isMhasChild()
                && mfilelist.get(position).isExpanded()) {
            holder.switchImageView.setImageBitmap(mIconExpand);
        } else if (!mfilelist.get(position).isMhasChild()) {
            // A leaf gets the icon set but invisible, which keeps the icon's space so its text
            // lines up with rows that show one.
            holder.switchImageView.setImageBitmap(mIconExpand);
            holder.switchImageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    // 判断是否在线，以及是否可视，显示不同的字体颜色。
    private void setBackColor(TextView textView, int level, int position) {
        switch (level) {
            case 0:
                textView.setTextColor(context.getResources().getColor(R.color.bw_main_title_bg));// 一级结点
                break;


            // Online status 1 gives black and 0 gives the outline grey. For level 1, both are
            // replaced afterwards by setPPTColor.
            case 1:// 二级结点
                // 判断是否在线,在线黑色显示
                if (mfilelist.get(position).getiOnlineStatus() == 1) {
                    textView.setTextColor(context.getResources().getColor(R.color.bw_black));

                }
                if (mfilelist.get(position).getiOnlineStatus() == 0) {
                    // 判断是否在线，不在线灰色显示
                    textView.setTextColor(context.getResources().getColor(R.color.bw_DeviceOutLine));

                }

                break;
            // An online and displayed node gets the show colour, online but not displayed gets the
            // level-three colour, and offline gets the outline grey.
            case 2:// 三级结点
                // 判断是否在线
                if (mfilelist.get(position).getiOnlineStatus() == 1) {
                    // 判断是否在视频，在视频时高亮显示
                    if (mfilelist.get(position).isbDisplay()) {
                        textView.setTextColor(context.getResources().getColor(R.color.bw_DeviceShow));
                    } else {
                        // 在线但不在视频
                        textView.setTextColor(context.getResources().getColor(R.color.bw_DeviceListThree));
                    }
                }
                if (mfilelist.get(position).getiOnlineStatus() == 0) {
                    // 判断是否在线，不在线灰色显示
                    textView.setTextColor(context.getResources().getColor(R.color.bw_DeviceOutLine));

                }
                break;
            case 3:// 四级结点
                textView.setTextColor(context.getResources().getColor(R.color.bw_DeviceListFour));
                break;
            // Covers levels 4 and above as well as any negative level.
            default:
                textView.setTextColor(context.getResources().getColor(R.color.bw_DeviceListFive));// 五级及以下结点
                break;
        }

    }

    // 二级结点中当前设备高亮显示
    private void setPPTColor(TextView textView, int level, int position) {
        // Runs after setBackColor, so for level 1 the colour set here replaces the online/offline
        // colour chosen there. Other levels are left untouched.
        String deviceId = mfilelist.get(position).getdeviceID();

        if (level == 1) {// 二级结点
            // The application's device ID is compared with the full ID, including any "PU_"
            // prefix.
            if (deviceId.equals(mcu.getDeviceID())) {
                textView.setTextColor(context.getResources().getColor(R.color.bw_DeviceShow));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.bw_black));
            }
        }

    }
}
