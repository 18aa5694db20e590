/*
 * Shows a list menu next to a touch point (x, y), with an entrance animation chosen by which half
 * of the screen the point is in and whether the list fits below it. Clicking an item passes its
 * text, its position and the object given at construction to the listener, then closes the menu.
 * Open it with showDialog rather than show: showDialog fills screenW and screenH, and onCreate,
 * which runs during the first show, reads them to pick the animation.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivibex.adapter.PopupMenuDialogAdapter;
import com.mivibex.mcu.R;

import java.util.ArrayList;

/**
 * 自定义弹出显示菜单框( ListView 形式 )
 */
public class PopupMenuDialog extends Dialog {
    private Context context;
    private ListView listView;
    private PopupMenuDialogAdapter mAdapter;
    private ArrayList<String> mList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Zero until showDialog runs.
     */
    private int screenW;
    private int screenH;
    private int x, y;
    private Object object;

    public PopupMenuDialog(Context context, String[] actionTitles, int x, int y, Object o) {
        super(context, R.style.bw_dialog);
        this.context = context;
        for (String str : actionTitles) {
            mList.add(str);
        }
        this.x = x;
        this.y = y;
        this.object = o;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_menu_dialog);
        listView = (ListView) findViewById(R.id.popup_menu_dialog_list_view);
        initData();
        initAction();
    }

    private void initData() {
        mAdapter = new PopupMenuDialogAdapter(context, mList);
        listView.setAdapter(mAdapter);
    }

    private void initAction() {
        if (x < screenW / 2) {
            // Each item is taken as 50 px tall. With screenH 1000 and 4 items the limit is 800, so
            // a touch below 800 gets the bottom-anchored animation.
            if (y > screenH - mList.size() * 50) {
                getWindow().setWindowAnimations(R.style.BwPopupTranLeftBottom);
            } else {
                getWindow().setWindowAnimations(R.style.BwPopupTranLeftTop);
            }
        } else {
            if (y > screenH - mList.size() * 50) {
                getWindow().setWindowAnimations(R.style.BwPopupTranRightBottom);
            } else {
                getWindow().setWindowAnimations(R.style.PopupTran);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(mList.get(position), position, object);
                dismiss();
            }
        });
    }

    public void showDialog() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenW = dm.widthPixels;//当前屏幕宽度
        screenH = dm.heightPixels;//当前屏幕高度

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Subtracting half the screen width turns the touch x into an offset from the screen
        // centre. With width 1080 and x 300 this gives 300 + 60 - 540 = -180. Points on the right
        // half move a further 180 px left.
        wl.x = x + 60 - screenW / 2;//让其显示到触点以外60的位置
        if (x >= screenW / 2) {
            wl.x -= 180;
        }


        // Puts the menu's vertical centre about half its estimated height (items × 50) below the
        // touch point, as an offset from the screen centre.
        wl.y = y + mList.size() * 50 / 2 - screenH / 2;
        // Zero dimming leaves the screen behind the menu unchanged.
        wl.dimAmount = 0.0f;
        onWindowAttributesChanged(wl);
        show();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String item, int position, Object obj);
    }
}
