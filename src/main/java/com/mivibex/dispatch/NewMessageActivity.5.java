package com.mivibex.dispatch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.view.RecordButton;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.popupWindow.CommonPopupWindow;

public class NewMessageActivity extends MainBaseActivity implements View.OnClickListener,
        RecordButton.OnFinishedRecordListener {
    //view
    private RelativeLayout chatLayout;
    private LinearLayout memberLayout;
    private LinearLayout moreLayout;

    private MCUApplication mcu;

    public BottomSheetDialog newMessageChatDialog;
    public NewMessageChatWindow newMessageChatWindow;
    protected CommonPopupWindow newMessageMorePopupWindow;
    private NewMessageMoreWindow newMessageMoreWindow;

    private int sourceApplierID;
    private int screenHeight;
    protected boolean bSingleChat;

    public void showChatDialog(final boolean show) {
        // A second call while the dialog is showing does nothing, so a new show value is ignored
        // until it is dismissed.
        if (newMessageChatDialog != null && newMessageChatDialog.isShowing()) {
            return;
        }
        View view = newMessageChatWindow.getRootView();
        int statusBarHeight = Utils.getStatusBarHeight(this);
        // When show is true the chat fills the screen; otherwise its top sits 20% down the screen,
        // less the status bar, never below 0. Example: screenHeight 2000 and a 60 px status bar
        // give 400 - 60 = 340.
        int topMargin = show ? 0 : Math.max(0, (int) (screenHeight * 0.2f) - statusBarHeight);
        if (newMessageChatDialog == null) {
            newMessageChatDialog = new BottomSheetDialog(this) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    if (getWindow() != null) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        getWindow().setGravity(Gravity.BOTTOM);
                        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
            };
            // A view can have only one parent, so addView below would throw if the chat root were
            // still attached elsewhere.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // This transparent frame fills the window and catches taps in the area above the chat
            // view, which cancel the dialog.
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackgroundColor(0x00000000);
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newMessageChatDialog != null && newMessageChatDialog.isShowing()) {
                        newMessageChatDialog.cancel();
                    }
                }
            });
            // Makes taps on the chat view stop there instead of reaching the frame and closing the
            // dialog.
            view.setClickable(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.topMargin = topMargin;
            frameLayout.addView(view, params);
            // Goes through the delegate so the frame fills the window directly rather than passing
            // through BottomSheetDialog's own setContentView.
            newMessageChatDialog.getDelegate().setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            newMessageChatDialog.setCancelable(true);
            newMessageChatDialog.setCanceledOnTouchOutside(true);
            newMessageChatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Pairs with addKeyboardListener after every show; bSingleChat is read at
                    // dismiss time, not when the dialog is built.
                    newMessageChatWindow.removeKeyboardListener();
                    if (bSingleChat) {
                        exitThisActivity();
                    }
                }
            });
        } else {
            // The dialog is built once and reused, so only the top margin changes between calls.
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                if (params.topMargin != topMargin) {
                    params.topMargin = topMargin;
                    view.setLayoutParams(params);
                }
            }
        }
        // Window flags and soft input mode are set again on every show, not only in the dialog's
        // onCreate.
        if (newMessageChatDialog.getWindow() != null) {
            newMessageChatDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            newMessageChatDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            newMessageChatDialog.getWindow().setGravity(Gravity.BOTTOM);
            newMessageChatDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        newMessageChatDialog.show();
        newMessageChatWindow.addKeyboardListener();
        // The unread view is refreshed only in group mode; in single chat, dismissing the dialog
        // exits the activity.
        if (!bSingleChat) {
            updateNotReadView();
        }
    }

    public void dismissChatDialog() {
        if (newMessageChatDialog != null && newMessageChatDialog.isShowing()) {
            newMessageChatDialog.dismiss();
        }
    }

    public boolean isShowChatPopupWindow() {
        return newMessageChatDialog != null && newMessageChatDialog.isShowing();
    }

    protected CommonPopupWindow newMessageMemberPopupWindow;
    public NewMessageMemberWindow newMessageMemberWindow;

    public int getSourceApplierID() {
        return sourceApplierID;
    }

    //controll
    private ImageView switchMeCamera;

    @Override
    public void onClick(View v) {
        // All four controls must be bound before clicks arrive, since each id comparison
        // dereferences its field.
        if (v.getId() == switchMeCamera.getId()) {
            VideoMeetingCameraHelper.getInstance(mcu).changeCamera(this);
        } else if (v.getId() == chatLayout.getId()) {
            showChatDialog(false);
        } else if (v.getId() == memberLayout.getId()) {
            if (newMessageMemberPopupWindow != null && newMessageMemberPopupWindow.isShowing()) {
                return;
            }
            // Built once on first tap and then reused; it hosts the member window's root view at
            // 80% of the screen height.
            if (newMessageMemberPopupWindow == null) {
                newMessageMemberPopupWindow = new CommonPopupWindow.Builder(this)
                        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setBackGroundLevel(0.5f)//取值范围0.0f-1.0f 值越小越暗
                        .setAnimationStyle(R.style.BwAnimUp)//设置动画
                        .setOutsideTouchable(false)
                        .setShowTitleLayout(false)
                        .setNoScrollLayout(true)
                        .setRemoveRootView(false)
                        .setCustomView(newMessageMemberWindow.getRootView(), (int) (screenHeight * 0.8f))
                        .setNegativeListener(new CommonPopupWindow.OnClickListener() {
                            @Override
                            public boolean onClick(PopupWindow window, int itemId) {
                                return false;
                            }
                        })
                        .create();
            }
            // Focusable is set again before every show.
            newMessageMemberPopupWindow.setFocusable(true);
            newMessageMemberPopupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        } else if (v.getId() == moreLayout.getId()) {
            if (newMessageMorePopupWindow != null && newMessageMorePopupWindow.isShowing()) {
                return;
            }
            // Same lazy one-time build as the member popup, for the more window.
            if (newMessageMorePopupWindow == null) {
                newMessageMorePopupWindow = new CommonPopupWindow.Builder(this)
                        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setBackGroundLevel(0.5f)//取值范围0.0f-1.0f 值越小越暗
                        .setAnimationStyle(R.style.BwAnimUp)//设置动画
                        .setOutsideTouchable(false)
                        .setShowTitleLayout(false)
                        .setNoScrollLayout(true)
                        .setRemoveRootView(false)
                        .setCustomView(newMessageMoreWindow.getRootView(), (int) (screenHeight * 0.8f))
                        .setNegativeListener(new CommonPopupWindow.OnClickListener() {
                            @Override
                            public boolean onClick(PopupWindow window, int itemId) {
                                return false;
                            }
                        })
                        .create();
            }
            newMessageMorePopupWindow.setFocusable(true);
            newMessageMorePopupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }

}
