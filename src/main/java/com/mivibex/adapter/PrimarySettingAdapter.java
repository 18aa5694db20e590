/*
 * Shows the main setting entries as flip cards that the user can reorder by dragging. Each
 * PrimarySettingItem carries its type, title, icon and whether its front face is showing.
 * onBindViewHolder brings the FlipLayout into the face that the item records and attaches a flip
 * listener chosen by type. The drag helper calls onItemSelect, onItemMove and onItemClear in turn,
 * and getData returns the reordered list itself.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivibex.entity.SixPalaceItem;
import com.mivibex.mcu.R;
import com.mivibex.view.FlipAnimation.FlipLayout;
import com.mivibex.view.recyclerviewitem.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 描述：主要功能项设置adapter
 */
public class PrimarySettingAdapter extends RecyclerView.Adapter<PrimarySettingAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    private final Context context;
    /**
     * The same list instance is reordered in place by onItemMove and returned by getData.
     */
    private final List<PrimarySettingItem> mData;

    public PrimarySettingAdapter(Context context, List<PrimarySettingItem> data) {
        this.context = context;
        this.mData = data;
    }

    public List<PrimarySettingItem> getData() {
        return mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_primary_setting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PrimarySettingItem item = mData.get(position);
        holder.flipLayout.setFrontViewImage(item.frontIconRes);
        holder.flipLayout.setFrontViewTitle(item.title);
        holder.flipLayout.setBackViewTitle(item.title);
        // A reused FlipLayout keeps the face of the item it last showed, so it is toggled only
        // when its face differs from item.isFront.
        if (item.isFront) {
            if (!holder.flipLayout.isFront()) {
                holder.flipLayout.toggleView();
            }
        } else {
            if (holder.flipLayout.isFront()) {
                holder.flipLayout.toggleView();
            }
        }

        // The listener is replaced on every bind so the closure always refers to the item now
        // bound. SETTING cards turn straight back to the front when a flip ends on the back; other
        // cards write the face they ended on into item.isFront so a later bind restores it.
        if (item.type == SixPalaceItem.Type.SETTING) {
            holder.flipLayout.setOnFlipListener(new FlipLayout.OnFlipListener() {
                @Override
                public void onFlipStart(FlipLayout flipLayout) {

                }

                @Override
                public void onFlipEnd(FlipLayout flipLayout) {
                    if (!flipLayout.isFront()) flipLayout.toggleView();
                }
            });
        } else {
            holder.flipLayout.setOnFlipListener(new FlipLayout.OnFlipListener() {
                @Override
                public void onFlipStart(FlipLayout flipLayout) {

                }

                @Override
                public void onFlipEnd(FlipLayout flipLayout) {
                    item.isFront = flipLayout.isFront();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        // Both positions are read before the list changes; the drag helper passes the held row and
        // the row under it.
        int fromPosition = srcHolder.getAdapterPosition();
        int toPosition = targetHolder.getAdapterPosition();

        // Moving by adjacent swaps shifts the rows in between by one place and keeps their order.
        // From 1 to 3 in [A, B, C, D]: swap(1,2) gives [A, C, B, D], then swap(2,3) gives [A, C,
        // D, B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder view) {

    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder view) {
        // Raised look while held, undone in onItemClear once the drag ends.
        view.itemView.setScaleX(1.05f);//拖拽的时候放大
        view.itemView.setScaleY(1.05f);
        view.itemView.setAlpha(0.8f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder view) {
        view.itemView.setScaleX(1.0f);
        view.itemView.setScaleY(1.0f);
        view.itemView.setAlpha(1.0f);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FlipLayout flipLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            flipLayout = itemView.findViewById(R.id.item_flip_layout);
        }
    }

    /**
     * 设置项类型
     */
    public static class PrimarySettingItem {
        /**
         * type is compared only against SixPalaceItem.Type.SETTING, which picks the flip behaviour
         * in onBindViewHolder.
         */
        public SixPalaceItem.Type type;
        public String title;
        public int frontIconRes;
        /**
         * Updated by the flip listener of non-SETTING cards, so it follows the user's last flip.
         */
        public boolean isFront;

        public PrimarySettingItem(SixPalaceItem.Type type, String title, int frontIconRes, boolean isFront) {
            this.type = type;
            this.title = title;
            this.frontIconRes = frontIconRes;
            this.isFront = isFront;
        }
    }
}
