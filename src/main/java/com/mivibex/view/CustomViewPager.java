/*
 * Wraps ViewPager with a switch, on by default, that when off makes the pager ignore swipes by
 * neither intercepting nor handling touch events.
 */
package com.mivibex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭滑动的 ViewPager
 */
public class CustomViewPager extends ViewPager{
	
	private boolean isCanScroll = true;

	public CustomViewPager(Context context) {
		super(context);
	}
	
	public CustomViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	//设置滑动开关.默认可以滑动
	public void setScanScroll(boolean isCanScroll){
		this.isCanScroll = isCanScroll;
	}
	
	public boolean getScanScroll(){
		return isCanScroll;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isCanScroll){
			return false;
		}else{
			return super.onTouchEvent(event);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When the switch is off, children get every touch and the pager never starts a drag.
		if(!isCanScroll){
			return false;
		}else{
			try{
				return super.onInterceptTouchEvent(event);
			}catch (Exception e){
				return false;
			}
		}
	}

}
