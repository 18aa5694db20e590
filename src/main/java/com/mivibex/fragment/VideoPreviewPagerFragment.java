/*
 * Hosts a CustomViewPager with a single page inflated from video_pager01, which holds a cloud
 * right button and a cloud circle button. onCreateView finds the pager, then initView inflates the
 * page, creates the view list and its ViewPagerAdapter and looks up the buttons. initData then
 * fills the list, attaches the adapter, disables both buttons and sets empty click listeners.
 * onDestroy calls onViewDestroy on both buttons.
 */
package com.mivibex.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mivibex.mcu.R;
import com.mivibex.view.CloudCircleButton;
import com.mivibex.view.CloudRightButton;
import com.mivibex.view.CustomViewPager;
import com.mivibex.adapter.ViewPagerAdapter;

import java.util.ArrayList;

public class VideoPreviewPagerFragment extends Fragment {

    //声明变量
    private CustomViewPager viewPager; //左滑控件
    private CloudCircleButton circleButton;
    private CloudRightButton rightButton;
    private ImageButton lockButton;
    private ImageView pointImage0, pointImage1, pointImage2;
    //将要分页显示的View装入数组中
    private View view0, view1, view2;
    /**
     * This list is passed to ViewPagerAdapter in initView and filled in initData.
     */
    private ArrayList<View> views;
    private Context context;
    private ViewPagerAdapter vpAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_preview_viewpager, null);
        // Must be looked up before initData, which sets its adapter.
        viewPager = view.findViewById(R.id.video_preview_viewpager);

        initView();
        initData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //初始化视图
    private void initView() {
        context = getActivity();

        // Inflated without a parent; the pager adapter supplies it as a page.
        view0 = LayoutInflater.from(context).inflate(R.layout.video_pager01, null);
        views = new ArrayList<>();
        vpAdapter = new ViewPagerAdapter(views);
        rightButton = view0.findViewById(R.id.cloudRightButton);
        circleButton = view0.findViewById(R.id.cloudCircleButton);
    }

    //初始化数据
    private void initData() {
        // The page is added before setAdapter, so the adapter already holds it when the pager is
        // attached.
        views.add(view0);
        viewPager.setAdapter(vpAdapter);
        // Both buttons are disabled and their click listeners do nothing, so the page takes no
        // input from them.
        rightButton.setEnabled(false);
        circleButton.setEnabled(false);
        rightButton.setOnCloudRightButtonClickListener(new CloudRightButton.OnCloudRightButtonClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        circleButton.setOnCloudCircleClickListener(new CloudCircleButton.OnCloudCircleClickListener() {
            @Override
            public void onClick(View view, int type) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Relies on initView having assigned both buttons.
        rightButton.onViewDestroy();
        circleButton.onViewDestroy();
        super.onDestroy();
    }
}
