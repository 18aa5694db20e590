/*
 * A row view that inflates the click_item layout into itself, with a name, an optional info text
 * and an image. Taps on the inner layout reach the OnItemClick listener only when one is set and
 * enable is true; otherwise showToastString is shown as a toast. enable and setItemClickable are
 * separate switches. A disabled but clickable row explains itself with the toast, while a
 * non-clickable row ignores taps altogether.
 */
package com.mivibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.mcu.R;

public class ClickItem extends RelativeLayout {

	private Context context;
	private RelativeLayout layout;
	private TextView mTextViewName;
	private TextView mTextViewInfo;
	private ImageView mImageView;
	/**
	 * Starts true, so a row with a listener responds until setEnable(false) is called.
	 */
	private boolean enable = true;
	private OnItemClick itemClick;
	private String showToastString;

	public ClickItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.click_item, this, true);
		this.context= context;
		initView();
		initDate();
	}

	private void initView() {
		layout = (RelativeLayout) findViewById(R.id.click_item_layout);
		mTextViewName = (TextView) findViewById(R.id.click_item_name);
		mTextViewInfo = (TextView) findViewById(R.id.click_item_info);
		mImageView = (ImageView) findViewById(R.id.click_item_image);
	}

	private void initDate() {
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// E.g. listener set and enable false gives the toast; no listener set gives the
				// toast even while enabled.
				if(itemClick != null && enable){
					itemClick.onItemClick(ClickItem.this);
				}else {
					ToastUtils.showToast(context,showToastString);
				}
			}
		});
	}

	public void setOnItemClick(OnItemClick itemClick){
		this.itemClick = itemClick;
	}
	
	public void setName(String text) {
		mTextViewName.setText(text);
	}
	
	/**
	 * Text passed while the info view is hidden is dropped, so call setInfoShow(true) before
	 * setInfo.
	 */
	public void setInfo(String text) {
		if (mTextViewInfo.getVisibility() == View.VISIBLE) {
			mTextViewInfo.setText(text);
		}
	}
	
	/**
	 * GONE also removes the info text from the layout, so the row re-lays out without it.
	 */
	public void setInfoShow(boolean flag) {
		if (flag) {
			mTextViewInfo.setVisibility(View.VISIBLE);
		} else {
			mTextViewInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Independent of enable: a layout that is not clickable does not react to taps, so neither the
	 * listener nor the toast runs.
	 */
	public void setItemClickable(boolean flag) {
		if (flag) {
			layout.setClickable(true);
		} else {
			layout.setClickable(false);
		}
	}
	
	public void setImageResource(int id) {
		mImageView.setImageResource(id);
	}
	
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setShowToastStr(String showToastStr) {
		this.showToastString = showToastStr;
	}

	/**
	 * Setting a new click listener on the returned layout replaces the one installed here,
	 * bypassing the enable and toast handling.
	 */
	public RelativeLayout getLayout(){
		return layout;
	}
	
	public boolean getEnable(){
		return enable;
	}
	public interface OnItemClick {
		 void onItemClick(View v);
	}

}
