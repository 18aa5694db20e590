package com.mivibex.libbvface.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of picture thumbnails followed by an "add" tile. Default photos (already on the server,
 * given by path) can't be removed; photos added by the user (isEdit) carry a delete mark.
 */
public class SelectImageView extends HorizontalScrollView {

    /**
     * One thumbnail: a local file path for default photos, a Uri for added ones.
     */
    public static class ImageItem {
        private final String path;
        private final Uri uri;
        private final boolean edit;

        public ImageItem(String path, Uri uri, boolean edit) {
            this.path = path;
            this.uri = uri;
            this.edit = edit;
        }

        public String getPath() {
            return path;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isEdit() {
            return edit;
        }
    }

    private final List<ImageItem> imageList = new ArrayList<>();
    private final LinearLayout container;
    private final int itemSize;
    private OnClickListener onAddClickListener;
    private ItemImageClickListener itemImageClickListener;
    private ItemImageDeleteClickListener itemImageDeleteClickListener;

    public SelectImageView(Context context) {
        this(context, null);
    }

    public SelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
        update();
    }

    public void setOnAddClickListener(OnClickListener listener) {
        this.onAddClickListener = listener;
    }

    public void setOnItemImageClickListener(ItemImageClickListener listener) {
        this.itemImageClickListener = listener;
    }

    public void setOnItemImageDeleteClickListener(ItemImageDeleteClickListener listener) {
        this.itemImageDeleteClickListener = listener;
    }

    /**
     * Replaces the default photos; photos the user added stay.
     */
    public void setDefaultPhotos(List<String> paths) {
        List<ImageItem> edited = new ArrayList<>();
        for (ImageItem item : imageList) {
            if (item.isEdit()) {
                edited.add(item);
            }
        }
        imageList.clear();
        if (paths != null) {
            for (String path : paths) {
                imageList.add(new ImageItem(path, null, false));
            }
        }
        imageList.addAll(edited);
        update();
    }

    public void addPhoto(List<Uri> uris, boolean isEdit) {
        if (uris != null) {
            for (Uri uri : uris) {
                imageList.add(new ImageItem(uri.toString(), uri, isEdit));
            }
        }
        update();
    }

    public List<ImageItem> getImageList() {
        return new ArrayList<>(imageList);
    }

    /**
     * Rebuilds the thumbnails, e.g. after a default photo's file has been downloaded.
     */
    public void update() {
        container.removeAllViews();
        for (int i = 0; i < imageList.size(); i++) {
            final int position = i;
            final ImageItem item = imageList.get(i);
            FrameLayout frame = new FrameLayout(getContext());
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(imageView, new FrameLayout.LayoutParams(itemSize, itemSize));
            Object source = item.getUri() != null ? item.getUri() : item.getPath();
            Glide.with(getContext()).load(source).apply(new RequestOptions().skipMemoryCache(true)).into(imageView);
            imageView.setOnClickListener(v -> {
                if (itemImageClickListener != null) {
                    itemImageClickListener.imageClick(position, item.getPath());
                }
            });
            if (item.isEdit()) {
                TextView delete = new TextView(getContext());
                delete.setText("×");
                delete.setTextColor(Color.WHITE);
                delete.setBackgroundColor(0x80000000);
                delete.setGravity(Gravity.CENTER);
                delete.setOnClickListener(v -> {
                    imageList.remove(item);
                    update();
                    if (itemImageDeleteClickListener != null) {
                        itemImageDeleteClickListener.imageDeleteClick();
                    }
                });
                frame.addView(delete, new FrameLayout.LayoutParams(itemSize / 3, itemSize / 3, Gravity.TOP | Gravity.END));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
            lp.rightMargin = itemSize / 8;
            container.addView(frame, lp);
        }
        TextView add = new TextView(getContext());
        add.setText("+");
        add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        add.setGravity(Gravity.CENTER);
        add.setBackgroundColor(0xFFE0E0E0);
        add.setOnClickListener(v -> {
            if (onAddClickListener != null) {
                onAddClickListener.onClick(v);
            }
        });
        container.addView(add, new LinearLayout.LayoutParams(itemSize, itemSize));
    }
}
