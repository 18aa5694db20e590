/*
 * A non-cancellable dialog fragment that shows a spinning image and one button, whose click runs a
 * caller-supplied Runnable. The button text and the listener can be set before the dialog exists,
 * and they are applied when it is built.
 */
package com.mivibex.mcu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

public class WaitDialog extends DialogFragment {
    private Runnable onCancelBtnClickListener;
    private String cancelBtnText;
    private Button cancelButton;
    private AlertDialog dialog;

    public WaitDialog() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // Inflated with no parent, because the AlertDialog below takes the view and provides the
        // window.
        View contentView = requireActivity().getLayoutInflater().inflate(R.layout.activity_wait, null);
        ImageView waitImage = contentView.findViewById(R.id.wait_image);
        cancelButton = contentView.findViewById(R.id.wait_btn);
        // The linear interpolator gives the wait animation a constant speed.
        Animation refreshAnim = AnimationUtils.loadAnimation(context, R.anim.bw_login_wait_bar);
        refreshAnim.setInterpolator(new LinearInterpolator());
        waitImage.startAnimation(refreshAnim);
        // Keeps the layout's own button text when none was set or the text is empty.
        if (!TextUtils.isEmpty(cancelBtnText)) {
            cancelButton.setText(cancelBtnText);
        }
        cancelButton.setOnClickListener(v -> {
            // The listener is read at click time, so one set after the dialog was built still
            // takes effect.
            if (onCancelBtnClickListener != null) {
                onCancelBtnClickListener.run();
            }
        });
        dialog = new AlertDialog.Builder(context, R.style.bw_dialog)
                .setView(contentView)
                .create();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            // Stops the back key and touches outside the dialog from dismissing it, so only the
            // caller can close it.
            setCancelable(false);
        }
    }

    public void setCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
        // Updates the button directly once the dialog has been built; before that, onCreateDialog
        // applies the stored text.
        if (cancelButton != null) {
            cancelButton.setText(cancelBtnText);
        }
    }

    public void setOnCancelBtnClickListener(Runnable onCancelBtnClickListener) {
        this.onCancelBtnClickListener = onCancelBtnClickListener;
    }

    public boolean isShowing() {
        // Returns false until onCreateDialog has built the dialog.
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }
}
