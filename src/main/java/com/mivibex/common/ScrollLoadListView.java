/*
 * A ListView that adds a hidden loading footer and asks a listener for more rows when scrolling
 * stops at the bottom. onScroll records the scroll position and onScrollStateChanged acts on it.
 * isLoading blocks further requests until loadComplete hides the footer again. setInterface must
 * be called before the user can reach the bottom, because the listener is called without a null
 * check.
 */
package com.mivibex.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mivibex.lpr.R;

public class ScrollLoadListView extends ListView implements AbsListView.OnScrollListener{

    private View footer = null;	//底部加载布局
    /**
     * lastVisibleItem is first plus visible count, which equals totalItemCount when the last row,
     * the footer included, is on screen. For example, first 5 + 10 visible = 15 of 15 means the
     * list is at the bottom.
     */
    private int lastVisibleItem;	//当前可视项的下一项
    private int totalItemCount;		//当前列表项总和
    /**
     * Set when a load starts and cleared only by loadComplete, so reaching the bottom again
     * meanwhile does not request a second load.
     */
    private boolean isLoading;

    /**
     * Index 0 of this attribute array is read as a dimension in the constructor, falling back to
     * 200 when it is not set.
     */
    int[] swipelistviewstyle= { R.anim.abc_fade_in };
    private int mRightViewWidth=200;

    public ScrollLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //得到右侧 View宽度200,根据具体宽度修改
        TypedArray typedArray=context.obtainStyledAttributes(attrs, swipelistviewstyle);
        // getDimension returns pixels as a float, cast down to an int here.
        mRightViewWidth= (int)typedArray.getDimension(0, 200);

        typedArray.recycle();

        // The footer and scroll listener are set up here; the two shorter constructors reach this
        // one through the this(...) chain.
        initView(context);
    }
    public ScrollLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLoadListView(Context context) {

        this(context, null);
    }


    /**
     * Vertical overscroll is always capped at 300 pixels, whatever maximum the caller passes.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        //设置超出滑动范围时 OverScroll 处理
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, 300, isTouchEvent);
    }

    private void initView(final Context context){
        // Inflated with no parent, so the layout's root parameters are not applied.
        footer = LayoutInflater.from(context).inflate(com.mivibex.mcu.R.layout.list_footer_layout,null);//实例化底部布局
        footer.findViewById(com.mivibex.mcu.R.id.load_layout).setVisibility(View.GONE);	//隐藏滚动到底部时的刷新视图
        this.addFooterView(footer);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //当前可视项的下一项
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        //当前列表项总和
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //判断滚到底部
        if(totalItemCount==lastVisibleItem&&scrollState==SCROLL_STATE_IDLE){
            // The load fires only on the change to idle at the bottom, not during a fling.
            if(!isLoading){
                isLoading=true;
                footer.findViewById(com.mivibex.mcu.R.id.load_layout).setVisibility(View.VISIBLE);//显示滚动到底部时的刷新视图
                iLoadListener.onLoad();//加载更多数据
            }
        }
    }

    /**
     * 加载完成
     */
    public void loadComplete(){
        isLoading=false;
        footer.findViewById(com.mivibex.mcu.R.id.load_layout).setVisibility(View.GONE);//隐藏滚动到底部时的刷新视图
    }

    private ILoadListener iLoadListener;
    public void setInterface(ILoadListener iLoadListener){
        this.iLoadListener=iLoadListener;
    }

    public interface ILoadListener{
        void onLoad();	//加载更多数据
    }
}
