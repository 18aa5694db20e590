/*
 * Compound row view that shows a request's label with a progress bar while the request is pending,
 * then recolours the label with the result on success or failure. setInfo must be called before
 * success or fail, because both reuse the stored label.
 */
package com.mivibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.common.Utils;
import com.mivibex.mcu.R;

public class ShowResultItem extends RelativeLayout {

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Label from setInfo; null until that method is called.
     */
    private String szInfo;

    public ShowResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_show_result_item, this, true);
        initView();
    }

    private void initView() {
        textView = (TextView) findViewById(R.id.view_show_result_item_text);
        progressBar = (ProgressBar) findViewById(R.id.view_show_result_item_bar);
    }

    /**
     * 显示初始信息
     *
     * @param info 初始信息
     */
    public void setInfo(String info) {
        szInfo = info;
        textView.setText(szInfo);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 请求成功
     *
     * @param result 返回的结果信息
     */
    public void success(String result) {
        // Passes the stored label and the result to Utils.changeTextColor with black and blue,
        // then removes the bar from the layout with GONE.
        textView.setText(Utils.changeTextColor(new String[]{"#000000", "#18B4ED"}, szInfo, result));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 请求失败
     *
     * @param result 返回的结果信息
     */
    public void fail(String result) {
        // Same as success, but the result colour is red.
        textView.setText(Utils.changeTextColor(new String[]{"#000000", "#FD6565"}, szInfo, result));
        progressBar.setVisibility(View.GONE);
    }
}
