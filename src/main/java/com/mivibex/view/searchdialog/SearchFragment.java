package com.mivibex.view.searchdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.mcu.R;
import com.mivibex.view.searchdialog.custom.CircularRevealAnim;
import com.mivibex.view.searchdialog.custom.IOnSearchClickListener;
import com.mivibex.view.searchdialog.utils.KeyBoardUtils;

/**
 * The search bar dialog at the top of the screen: it opens with a circular reveal from the search
 * button, takes a keyword and hands a non-empty one to the IOnSearchClickListener, then closes.
 */
public class SearchFragment extends DialogFragment implements View.OnClickListener,
        CircularRevealAnim.AnimListener {

    private Context context;
    private View contentView;
    private ImageView searchBtn;
    private EditText searchEdit;
    private CircularRevealAnim circularRevealAnim;
    private IOnSearchClickListener onSearchClickListener;

    public static SearchFragment newInstance(Context context) {
        SearchFragment fragment = new SearchFragment();
        fragment.context = context;
        return fragment;
    }

    public void setOnSearchClickListener(IOnSearchClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        contentView = inflater.inflate(R.layout.dialog_search, container, false);
        ImageView backBtn = (ImageView) contentView.findViewById(R.id.dialog_search_back);
        searchBtn = (ImageView) contentView.findViewById(R.id.dialog_search_btn);
        searchEdit = (EditText) contentView.findViewById(R.id.dialog_search_edit);
        backBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
        circularRevealAnim = new CircularRevealAnim();
        circularRevealAnim.setAnimListener(this);
        // The reveal needs the laid-out positions of the button and the bar.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                circularRevealAnim.show(searchBtn, contentView);
            }
        });
        return contentView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_search_back) {
            hideAnim();
        } else if (view.getId() == R.id.dialog_search_btn) {
            search();
        }
    }

    private void search() {
        String keyword = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (onSearchClickListener != null) {
            onSearchClickListener.OnSearchClick(keyword);
        }
        hideAnim();
    }

    private void hideAnim() {
        KeyBoardUtils.closeKeyboard(context, searchEdit);
        circularRevealAnim.hide(searchBtn, contentView);
    }

    @Override
    public void onShowAnimationEnd() {
        if (isVisible()) {
            KeyBoardUtils.openKeyboard(context, searchEdit);
        }
    }

    @Override
    public void onHideAnimationEnd() {
        searchEdit.setText("");
        dismissAllowingStateLoss();
    }
}
