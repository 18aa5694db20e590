/*
 * Dialog builder whose createDialog sets a title and content view supplied by the caller; the
 * caller still creates and shows the dialog.
 */
package com.mivibex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Sangfor对话框
 */
public class SangforAuthDialog extends AlertDialog.Builder {

    public SangforAuthDialog(Context context) {
        super(context);
    }

    /**
     * 根据外部创建的View设置对话框的标题和布局
     *
     * @param title     对话框标题
     * @param view      对话框布局
     */
    public void createDialog(CharSequence title, View view) {
        setTitle(title);
        setView(view);
    }
}
