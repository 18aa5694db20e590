/*
 * Builds a settings row from a layout holding a title, an optional remark, a detail text and a
 * divider. The constructor inflates the layout into this view, looks up the child views once, then
 * applies the XML attributes. The public setters and getters later read and write those same child
 * views, so initView has to run before initData or any setter.
 */
package com.mivibex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.mcu.R;

/**
 * 设置详情项自定义控件
 * 
 */
public class DetailSettingItem extends LinearLayout {
	
	private LinearLayout contentLayout;
	
	private TextView titleText, remarkText, detailText;
	
	private View dividerView;

	public DetailSettingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the layout's views become children of this LinearLayout and the
		// findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.detail_setting_item, this, true);
		initView();
		initData(attrs);
	}
	
	private void initView() {
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		titleText = (TextView) findViewById(R.id.title_text);
		remarkText = (TextView) findViewById(R.id.remark_text);
		detailText = (TextView) findViewById(R.id.detail_text);
		dividerView = findViewById(R.id.divider_view);
	}
	
	/**
	 * 初始化属性
	 * @param attrs
	 */
	private void initData(AttributeSet attrs) {
		// With no attributes, every child keeps the values from the layout file.
		if (attrs == null) {
			return;
		}
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DetailSettingItem);
		// Styleable index 2 is read as a pixel dimension, and 0 means it is absent, so the minimum
		// height changes only for a positive value.
		int minHeight = typedArray.getDimensionPixelSize(2, 0);
		if (minHeight > 0) {
			contentLayout.setMinimumHeight(minHeight);
		}
		titleText.setText(typedArray.getString(3));
		int titleSize = typedArray.getDimensionPixelSize(0, 0);
		// getTextSize returns pixels, so both sides compare in px. A result of 0 means the
		// attribute is missing, and the layout's own size is kept.
		if (titleSize != 0 && titleSize != titleText.getTextSize()) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			requestLayout();
		}
		titleText.setTextColor(typedArray.getColor(1, getContext().getResources().getColor(R.color.black)));
		// Index 8 defaults to true, so the divider shows unless the attribute turns it off.
		boolean hasDivider = typedArray.getBoolean(8, true);
		if (hasDivider) {
			dividerView.setVisibility(View.VISIBLE);
		} else {
			dividerView.setVisibility(View.GONE);
		}
		// Goes through setRemark so that a missing or empty remark also hides the remark view.
		setRemark(typedArray.getString(7));
		detailText.setText(typedArray.getString(6));
		int detailSize = typedArray.getDimensionPixelSize(5, 0);
		if (detailSize != 0 && detailSize != detailText.getTextSize()) {
			detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
			requestLayout();
		}
		detailText.setTextColor(typedArray.getColor(4, getContext().getResources().getColor(R.color.bw_main_button_bg)));
		// The TypedArray must be recycled after its last read, so any new attribute reads belong
		// above this call.
		typedArray.recycle();
	}
	
	/**
	 * 设置标题
	 * @param text
	 */
	public void setTitle(CharSequence text) {
		titleText.setText(text);
	}
	
	/**
	 * 设置备注，为null或者空时remarkText隐藏
	 * @param text
	 */
	public void setRemark(CharSequence text) {
		// Null and "" both count as empty. The text is still set afterwards, so getRemark reflects
		// the latest value even while the view is hidden.
		if (TextUtils.isEmpty(text)) {
			remarkText.setVisibility(View.GONE);
		} else {
			remarkText.setVisibility(View.VISIBLE);
		}
		remarkText.setText(text);
	}
	
	/**
	 * 设置详情文本
	 * @param text
	 */
	public void setDetail(CharSequence text) {
		detailText.setText(text);
	}
	
	/**
	 * 获取标题
	 * @return
	 */
	public CharSequence getTitle() {
		return titleText.getText();
	}
	
	/**
	 * 获取详情文本
	 * @return
	 */
	public CharSequence getDetail() {
		return detailText.getText();
	}
	
	/**
	 * 获取备注文本
	 * @return
	 */
	public CharSequence getRemark() {
		return remarkText.getText();
	}
	
	/**
	 * 动态控制是否显示分隔线
	 * @param enable
	 */
	public void enableDivider(boolean enable) {
		if (enable) {
			dividerView.setVisibility(View.VISIBLE);
		} else {
			dividerView.setVisibility(View.GONE);
		}
	}
	
}
