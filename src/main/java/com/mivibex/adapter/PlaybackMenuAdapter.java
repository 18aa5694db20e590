/*
 * Adapts a list of playback menu entries into fixed-proportion tiles that report taps back to a
 * listener. Each created row is sized from the parent RecyclerView's measured size before it is
 * bound. onBindViewHolder hands the entry to the holder, which fills the text and icon and keeps
 * the entry for its click handler. A listener set through setOnItemClickListener is read at click
 * time, so it can be set or replaced after rows exist.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.Utils;
import com.mivibex.entity.PlaybackMenuItemType;
import com.mivibex.mcu.R;

import java.util.List;

public class PlaybackMenuAdapter extends RecyclerView.Adapter<PlaybackMenuAdapter.ViewHolder> {

    public interface OnItemClickListener{
        void onItemClick(int position, PlaybackMenuItemType itemType);
    }

    /**
     * Held by reference, so changes to the caller's list appear only after the caller notifies the
     * adapter.
     */
    private final List<PlaybackMenuItemType> itemList;
    private OnItemClickListener mItemClickListener;

    public PlaybackMenuAdapter(List<PlaybackMenuItemType> itemList) {
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playback_type, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // measureSpace is a gap taken twice off the parent's size before the tile size is derived.
        int measureSpace = BVCommonUtils.dip2px(parent.getContext(), 5);
        int width = parent.getMeasuredWidth();
        int height = parent.getMeasuredHeight();

        // On badge devices the width is derived from the parent's height, otherwise the height
        // from half the parent's width. With measureSpace 10 and height 600: (600 - 20) * 26 / 31
        // = 486. With width 1000: (1000 - 20) / 2 * 30 / 27 = 490 * 30 / 27 = 544; integer
        // division truncates after each step.
        if(Utils.isNameBadgeDevice()) {
            layoutParams.width = (height - measureSpace * 2) * 26 / 31;
        } else {
            layoutParams.height = (width - measureSpace * 2) / 2 * 30 / 27;
        }

        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlaybackMenuItemType itemType = itemList.get(position);
        holder.setItemType(itemType);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView logoImage;
        private final TextView nameText;
        private PlaybackMenuItemType itemType;

        public ViewHolder(View view) {
            super(view);

            // The listener is looked up on each click rather than captured here, so a listener set
            // later still receives clicks. getAdapterPosition() can be RecyclerView.NO_POSITION
            // while an update is pending.
            view.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(getAdapterPosition(), itemType);
                }
            });

            logoImage = view.findViewById(R.id.function_logo_image);
            nameText = view.findViewById(R.id.function_name_text);
        }

        /**
         * Stores the entry so the click handler reports the entry bound most recently to this
         * reused view.
         */
        public void setItemType(PlaybackMenuItemType itemType) {
            this.itemType = itemType;

            Context context = itemView.getContext();

            nameText.setText(itemType.getString(context));
            logoImage.setImageResource(itemType.getDrawableId());
        }
    }
}
