/*
 * Shows a popup menu of five user-list options and reports which one was tapped. The constructor
 * inflates the content, finds the option views, hides the two sort options for both known list
 * types, then wires clicks and sizes the window from the dispatch activity's display. A tap
 * becomes one of the CLICK_POSITION constants, which is passed to the registered OnPopwindowClick
 * if there is one, and then the popup closes.
 */
package com.mivibex.dispatch.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class DispatchUserPopwindow extends PopupWindow implements View.OnClickListener {
    /**
     * Expected values for the index argument. Both make initData hide the two sort options, and
     * any other value leaves all five options visible.
     */
    public final static int TYPE_ALL_USER = 11;/// 全部用户
    public final static int TYPE_ONLINE_USER = 22;/// 在线用户

    /**
     * Positions passed to onPopClick, one per option view.
     */
    public final static int CLICK_POSITION_ALL_USER = 1;
    public final static int CLICK_POSITION_ONLINE_USER = 2;
    public final static int CLICK_POSITION_SORT_USERNAME = 3;
    public final static int CLICK_POSITION_SORT_NAME = 4;
    public final static int CLICK_POSITION_DEFAULT_GROUP = 5;

    private View view = null;

    private TextView allUserTextView = null;
    private TextView onlineUserTextView = null;
    private TextView sortUserNameTextView = null;
    private TextView sortNameTextView = null;
    private TextView DefaultGroupTextView = null;

    private OnPopwindowClick onPopwindowClick = null;

    private Context context = null;
    private MCUApplication mcu = null;
    private int index = 0;
    private int w = 0, h = 0;

    /**
     * w and h are pixel sizes; zero or a negative value means half the screen size in that
     * direction.
     */
    public DispatchUserPopwindow(Context context, int index, int w, int h) {
        view = LayoutInflater.from(context).inflate(R.layout.dispatch_user_popwindow, null);
        this.setContentView(view);
        this.index = index;
        this.context = context;
        mcu = (MCUApplication) context.getApplicationContext();
        this.w = w;
        this.h = h;
        initView();
        initData();
        initAction();
    }

    private void initView() {
        allUserTextView = (TextView) view.findViewById(R.id.dispatch_user_popwindow_all_user_text);
        onlineUserTextView = (TextView) view.findViewById(R.id.dispatch_user_popwindow_online_user_text);
        sortUserNameTextView = (TextView) view.findViewById(R.id.dispatch_user_popwindow_sort_username_text);
        sortNameTextView = (TextView) view.findViewById(R.id.dispatch_user_popwindow_sort_name_text);
        DefaultGroupTextView = (TextView) view.findViewById(R.id.dispatch_user_popwindow_default_group_text);
    }

    private void initData() {
        if (index == TYPE_ALL_USER) {
            sortUserNameTextView.setVisibility(View.GONE);
            sortNameTextView.setVisibility(View.GONE);
        } else if (index == TYPE_ONLINE_USER) {
            sortUserNameTextView.setVisibility(View.GONE);
            sortNameTextView.setVisibility(View.GONE);
        }
    }

    private void initAction() {
        allUserTextView.setOnClickListener(this);
        onlineUserTextView.setOnClickListener(this);
        sortUserNameTextView.setOnClickListener(this);
        sortNameTextView.setOnClickListener(this);
        DefaultGroupTextView.setOnClickListener(this);

        // Needs the application to already hold the dispatch activity, because the display metrics
        // come from its window manager. On a 1080 by 1920 display with w and h of 0, the popup
        // becomes 540 by 960.
        WindowManager wm = mcu.getDispatchActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (h <= 0) {
            h = metrics.heightPixels / 2;
        }
        this.setHeight(h);
        if (w <= 0) {
            w = metrics.widthPixels / 2;
        }
        this.setWidth(w);
        // A focusable popup with a background drawable set can be dismissed by a touch outside it
        // or by the back key.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupTran);
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onClick(View v) {
        // Stays -1 when the tapped view matches no option; in that case no callback runs, but the
        // popup still closes.
        int position = -1;
        if (v.getId() == allUserTextView.getId()) {
            position = CLICK_POSITION_ALL_USER;
        } else if (v.getId() == onlineUserTextView.getId()) {
            position = CLICK_POSITION_ONLINE_USER;
        } else if (v.getId() == sortUserNameTextView.getId()) {
            position = CLICK_POSITION_SORT_USERNAME;
        } else if (v.getId() == sortNameTextView.getId()) {
            position = CLICK_POSITION_SORT_NAME;
        } else if (v.getId() == DefaultGroupTextView.getId()) {
            position = CLICK_POSITION_DEFAULT_GROUP;
        }

        if (onPopwindowClick != null && position != -1) {
            onPopwindowClick.onPopClick(position);
        }
        this.dismiss();
    }

    /**
     * Replaces any earlier listener, and passing null turns the callbacks off.
     */
    public void setOnPopwindowClick(OnPopwindowClick onPopwindowClick) {
        this.onPopwindowClick = onPopwindowClick;
    }

    public interface OnPopwindowClick {
        public void onPopClick(int position);
    }
}
