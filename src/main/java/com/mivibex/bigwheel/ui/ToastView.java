/*
 * Banner view for ToastUtils.showToastView: it inflates its layout into itself and keeps the text
 * child so callers can set the message.
 */
package com.mivibex.bigwheel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.R;

public class ToastView extends LinearLayout {
    private Context context;
    private ImageView imageView;
    private TextView textView;

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ToastView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's views become children of this LinearLayout, and
        // the lookups below search them.
        LayoutInflater.from(context).inflate(R.layout.bw_toast_view, this, true);
        imageView = this.findViewById(R.id.toast_view_image);
        textView = this.findViewById(R.id.toast_view_text);
    }

    public void setText(String text) {
        // This works only after initView has run, which both constructors do.
        textView.setText(text);
    }

}
