package com.mivibex.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the image viewer: shows the image at its uri, zooms with two fingers (1x to 4x) and
 * passes a single tap to the listener set with setOnSingleClick. resetScale shows the image at
 * 1x again, as when the page is left.
 */
public class ImageViewPagerFragment extends Fragment {

    private static final float MAX_SCALE = 4f;

    private Uri uri;
    private View.OnClickListener onSingleClick;
    private ImageView imageView;

    public void setUri(Uri uri) {
        this.uri = uri;
        if (imageView != null) {
            imageView.setImageURI(uri);
            resetScale();
        }
    }

    public void setOnSingleClick(View.OnClickListener listener) {
        this.onSingleClick = listener;
    }

    public void resetScale() {
        if (imageView != null) {
            imageView.setScaleX(1f);
            imageView.setScaleY(1f);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (uri != null) {
            imageView.setImageURI(uri);
        }
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(inflater.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = Math.max(1f, Math.min(MAX_SCALE,
                                imageView.getScaleX() * detector.getScaleFactor()));
                        imageView.setScaleX(scale);
                        imageView.setScaleY(scale);
                        return true;
                    }
                });
        final GestureDetector tapDetector = new GestureDetector(inflater.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (onSingleClick != null) {
                            onSingleClick.onClick(imageView);
                        }
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                tapDetector.onTouchEvent(event);
                return true;
            }
        });
        return imageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
    }
}
