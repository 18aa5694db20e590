package com.mivibex.libbvface.dialog;

import android.app.Dialog;

/**
 * Implemented by the host of FaceRegisterDialog. Because isLogin defaults to false, registration
 * stays offline and no group is hidden for permissions.
 */
public interface IFaceDialogCallback {

    /**
     * 是否登录
     *
     * @return 是为true，否则为false
     */
    default boolean isLogin() {
        return false;
    }

    /**
     * 选择人脸图像时回调
     *
     * @param dialog 人脸注册对话框
     */
    void onSelectImage(Dialog dialog);

    /**
     * 当拍照时回调
     *
     * @param dialog 人脸注册对话框
     */
    void onTakePhoto(Dialog dialog);

    /**
     * 当操作成功时回调
     *
     * @param dialog 人脸注册对话框
     * @param msg    提示消息
     */
    default void onDialogActionSuccess(Dialog dialog, String msg) {
    }

    /**
     * 当操作失败时回调
     *
     * @param dialog 人脸注册对话框
     * @param msg    提示消息
     */
    default void onDialogActionFailed(Dialog dialog, String msg) {
    }
}
