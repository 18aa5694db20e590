package com.mivibex.view.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivibex.mcu.R;

import java.util.List;

/**
 * A popup built with CommonPopupWindow.Builder. Either it shows a view of the caller's as it is
 * (setView), or it is a small dialog: a title bar with Cancel and OK, and under it a single-choice
 * list (setSingleChoiceItems) or a view of the caller's (setCustomView). OK and Cancel hand the
 * chosen row to their listener, and the popup closes when the listener returns true (or when there
 * is none). While it shows, the activity behind it is dimmed to the background level.
 * It wraps a PopupWindow rather than extending it, so that showAtLocation has the one View form.
 */
public class CommonPopupWindow {

    /** Told of the popup's view when it is built from a view of the caller's. */
    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    /** Told that OK or Cancel was pressed; itemId is the chosen row (-1 for none). */
    public interface OnClickListener {
        /** @return true to close the popup */
        boolean onClick(PopupWindow window, int itemId);
    }

    /** Told that a row of the single-choice list was tapped. */
    public interface OnSingleChoiceListener {
        /**
         * @param which    the tapped row
         * @param previous the row chosen before
         * @param dismiss  closes the popup when run
         * @return true to choose the row, false to keep the previous choice
         */
        boolean onChoice(int which, int previous, Runnable dismiss);
    }

    private final PopupWindow popupWindow;
    private final Context context;
    private final float backGroundLevel;

    private CommonPopupWindow(Builder builder, View contentView) {
        context = builder.context;
        backGroundLevel = builder.backGroundLevel;
        popupWindow = new PopupWindow(contentView, builder.width, builder.height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
        if (builder.animationStyle != -1) {
            popupWindow.setAnimationStyle(builder.animationStyle);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackGroundLevel(1.0f);
            }
        });
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        setBackGroundLevel(backGroundLevel);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setFocusable(boolean focusable) {
        popupWindow.setFocusable(focusable);
    }

    public void setOutsideTouchable(boolean touchable) {
        popupWindow.setOutsideTouchable(touchable);
    }

    private void setBackGroundLevel(float level) {
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = level;
            window.setAttributes(params);
        }
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float backGroundLevel = 1.0f;
        private int animationStyle = -1;
        private boolean outsideTouchable = true;
        private ViewInterface viewInterface;

        private CharSequence title;
        private boolean showTitleLayout = true;
        private boolean noScrollLayout = false;
        private boolean removeRootView = true;
        private View customView;
        private int customViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private List<String> items;
        private int checkedItem = -1;
        private OnSingleChoiceListener singleChoiceListener;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Shows this view as it is, instead of the dialog form. */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** How bright the activity behind stays while the popup shows: 0 dark to 1 unchanged. */
        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.viewInterface = listener;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Whether the title bar with Cancel and OK shows. */
        public Builder setShowTitleLayout(boolean show) {
            this.showTitleLayout = show;
            return this;
        }

        /** Whether the custom view goes in as it is rather than in a scrolling box. */
        public Builder setNoScrollLayout(boolean noScroll) {
            this.noScrollLayout = noScroll;
            return this;
        }

        /** Whether the custom view is first taken out of a parent it still has. */
        public Builder setRemoveRootView(boolean remove) {
            this.removeRootView = remove;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /** The custom view, in an area of the given height in pixels. */
        public Builder setCustomView(View customView, int height) {
            this.customView = customView;
            this.customViewHeight = height;
            return this;
        }

        public Builder setSingleChoiceItems(List<String> items, int checkedItem, OnSingleChoiceListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.singleChoiceListener = listener;
            return this;
        }

        public Builder setPositiveListener(OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public CommonPopupWindow create() {
            if (view != null) {
                CommonPopupWindow window = new CommonPopupWindow(this, view);
                if (viewInterface != null) {
                    viewInterface.getChildView(view, 0);
                }
                return window;
            }
            View root = LayoutInflater.from(context).inflate(R.layout.view_common_popup_window, null);
            View titleLayout = root.findViewById(R.id.common_popup_window_title_layout);
            TextView titleText = (TextView) root.findViewById(R.id.common_popup_window_title);
            Button cancelBtn = (Button) root.findViewById(R.id.common_popup_window_cancel);
            Button okBtn = (Button) root.findViewById(R.id.common_popup_window_ok);
            FrameLayout contentLayout = (FrameLayout) root.findViewById(R.id.common_popup_window_content);
            titleLayout.setVisibility(showTitleLayout ? View.VISIBLE : View.GONE);
            titleText.setText(title);

            final int[] chosen = {checkedItem};
            View content;
            if (items != null) {
                final ListView listView = new ListView(context);
                listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (checkedItem >= 0) {
                    listView.setItemChecked(checkedItem, true);
                }
                content = listView;
                final CommonPopupWindow[] self = new CommonPopupWindow[1];
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        boolean accept = singleChoiceListener == null
                                || singleChoiceListener.onChoice(position, chosen[0], new Runnable() {
                                    @Override
                                    public void run() {
                                        self[0].dismiss();
                                    }
                                });
                        if (accept) {
                            chosen[0] = position;
                        } else if (chosen[0] >= 0) {
                            listView.setItemChecked(chosen[0], true);
                        } else {
                            listView.setItemChecked(position, false);
                        }
                    }
                });
                final CommonPopupWindow window = build(root, cancelBtn, okBtn, chosen);
                self[0] = window;
                contentLayout.addView(content, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return window;
            }
            if (customView != null) {
                if (removeRootView && customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                if (noScrollLayout) {
                    content = customView;
                } else {
                    ScrollView scrollView = new ScrollView(context);
                    scrollView.addView(customView);
                    content = scrollView;
                }
                contentLayout.addView(content, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, customViewHeight));
            }
            return build(root, cancelBtn, okBtn, chosen);
        }

        private CommonPopupWindow build(View root, Button cancelBtn, Button okBtn, final int[] chosen) {
            final CommonPopupWindow window = new CommonPopupWindow(this, root);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener == null || negativeListener.onClick(window.popupWindow, chosen[0])) {
                        window.dismiss();
                    }
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener == null || positiveListener.onClick(window.popupWindow, chosen[0])) {
                        window.dismiss();
                    }
                }
            });
            return window;
        }
    }
}
