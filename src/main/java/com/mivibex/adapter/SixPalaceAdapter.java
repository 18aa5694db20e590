/*
 * Supplies a grid with one tile per SixPalaceItem, each showing the item's name and icon on a
 * rounded coloured background. The constructor works out one tile height from the content height,
 * the row count and a fixed gap, and it builds six background drawables once. getView reuses
 * recycled tile views through a holder kept in the view tag, picks backgrounds in turn by position
 * and forces every tile to the computed height.
 */
package com.mivibex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.CommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.entity.SixPalaceItem;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.mcu.R;

import java.util.List;

/**
 * 九宫格界面adapter
 */
public class SixPalaceAdapter extends BaseAdapter {

    private final Context mContext;

    private final LayoutInflater inflater;

    /**
     * Six backgrounds built once in the constructor and shared by all tiles, indexed by position
     * modulo their count.
     */
    private final GradientDrawable[] drawables;

    private final List<SixPalaceItem> itemList;

    /**
     * Pixel height applied to every tile's layout params, fixed at construction.
     */
    private final int itemHeight;

    /**
     * A contentHeight of zero or less means the height is derived from the screen. rows must be
     * nonzero or the height division throws, and ctx must be an Activity because it is cast to
     * one.
     */
    public SixPalaceAdapter(Context ctx, List<SixPalaceItem> itemList, int contentHeight, int rows) {
        mContext = ctx;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        drawables = getDrawable(mContext);
        this.itemList = itemList;

        int status_bar_height = ctx.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        int six_palace_bottom_layout_height = ctx.getResources().getDimensionPixelSize(R.dimen.six_place_bottom_layout_height);
        int view_height_seg = getBlankHeight(ctx);
        int min_height = CommonUtils.getHeightPixels((Activity) ctx);
        if (contentHeight <= 0) {
            // Fallback is the full screen height minus the status bar and the bottom bar, e.g.
            // 1920 - 60 - 200 = 1660. There is one gap above, below and between rows, hence rows +
            // 1, so a 40-pixel gap with 3 rows gives (1660 - 40 * 4) / 3 = 500 pixels per tile.
            contentHeight = min_height - status_bar_height - six_palace_bottom_layout_height;
        }
        // 每行高度 = (内容高度 - 行间空白) / 行数
        this.itemHeight = (contentHeight - view_height_seg * (rows + 1)) / rows;


    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GirdHolder holder = null;
        if (null == convertView) {
            // Inflated without a parent, so a fresh view starts with no layout params and the
            // branch further down creates them.
            convertView = inflater.inflate(R.layout.function_view_item, null);
            holder = new GirdHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.function_logo_image);
            holder.name = (TextView) convertView.findViewById(R.id.function_name_text);
            convertView.setTag(holder);
        } else {
            holder = (GirdHolder) convertView.getTag();
        }
        SixPalaceItem item = itemList.get(position);
        holder.name.setText(item.getName());
        holder.logo.setImageResource(item.getIconRes());
        holder.logo.setEnabled(item.isEnable());
        // Backgrounds repeat every six tiles, so position 7 uses drawable 1. Tiles six positions
        // apart share the same drawable instance.
        convertView.setBackground(drawables[position % drawables.length]);
        // The tile and its logo both take the item's enable flag.
        convertView.setEnabled(item.isEnable());

        // The size comes from DeviceManager per item type. A value of zero or less leaves the text
        // size as it is, which for a recycled view is whatever an earlier item set.
        float textsize = DeviceManager.getSixPalaceItemTextSize(item.getType());
        if (textsize > 0) {
            holder.name.setTextSize(textsize);
        }

        // Recycled views already carry params, which are edited in place. Fresh views get new
        // params with full width and the computed height.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (layoutParams == null) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        } else {
            layoutParams.height = itemHeight;
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
        }
        return convertView;
    }

    private static class GirdHolder {
        ImageView logo;
        TextView name;
    }

    /**
     * Gap between rows in pixels: 15 dp when Utils.isZFY() is true and 20 dp otherwise, converted
     * by BVCommonUtils.dip2px.
     */
    private int getBlankHeight(Context ctx) {
        return Utils.isZFY() ? BVCommonUtils.dip2px(ctx, 15) : BVCommonUtils.dip2px(ctx, 20);
    }

    /**
     * Builds one rounded rectangle per index with a 15-pixel corner radius, a 1-pixel white border
     * and a fill taken from the colour resource the switch picks. Indices 1 and 5 use the same
     * blue.
     */
    private GradientDrawable[] getDrawable(Context ctx) {
        GradientDrawable[] drawables = new GradientDrawable[6];
        for (int i = 0; i < drawables.length; i++) {
            GradientDrawable drawable = new GradientDrawable();
            int color = 0;
            switch (i) {
                case 0:
                    color = ctx.getResources().getColor(R.color.bw_yellow);
                    break;
                case 1:
                    color = ctx.getResources().getColor(R.color.bw_light_blue);
                    break;
                case 2:
                    color = ctx.getResources().getColor(R.color.bw_green);
                    break;
                case 3:
                    color = ctx.getResources().getColor(R.color.bw_pink);
                    break;
                case 4:
                    color = ctx.getResources().getColor(R.color.bw_orange_red);
                    break;
                case 5:
                    color = ctx.getResources().getColor(R.color.bw_light_blue);
                    break;
                default:
                    color = ctx.getResources().getColor(R.color.bw_dark_green);
                    break;
            }
            drawable.setCornerRadius(15);
            drawable.setColor(color);
            drawable.setStroke(1, Color.parseColor("#FFFFFFFF"));
            drawables[i] = drawable;
        }
        return drawables;
    }

    private static final int[] colorRes = {R.drawable.yellow_light_dark_bg, R.drawable.blue_light_dark_bg,
            R.drawable.green_light_dark_bg, R.drawable.pink_light_dark_bg,
            R.drawable.red_light_dark_bg, R.drawable.blue_light_dark_bg};


}
