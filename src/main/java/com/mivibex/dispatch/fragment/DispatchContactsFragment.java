/*
 * Inflates the contacts screen, sets up the embedded user tree view for browsing rather than
 * selecting, and opens the group activity when the group row is tapped. onCreateView runs
 * initView, initData and initAction in that order, because the later two use the views that
 * initView looks up.
 */
package com.mivibex.dispatch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivibex.dispatch.DispatchGroupActivity;
import com.mivibex.dispatch.tree.Node;
import com.mivibex.dispatch.view.DispatchUserUiView;
import com.mivibex.mcu.R;

import java.util.List;

public class DispatchContactsFragment extends Fragment implements View.OnClickListener {

    private LinearLayout groupLayout;
    /**
     * Public so that other classes can reach the tree view directly; getUserNodes reads its
     * adapter's node list through this field.
     */
    public DispatchUserUiView dispatchUserUiView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dispatch_contacts_view, container, false);
        initView(view);
        initData();
        initAction();
        return view;
    }

    private void initView(View view) {
        groupLayout = (LinearLayout) view.findViewById(R.id.dispatch_directories_view_group_layout);
        dispatchUserUiView = (DispatchUserUiView) view.findViewById(R.id.dispatch_directories_view_user_view);
    }

    /**
     * Hides the bottom bar and every checkbox and makes rows clickable, so the shared user view
     * works here as a directory to browse instead of a picker.
     */
    private void initData() {
        dispatchUserUiView.showBottomUI(false);
        dispatchUserUiView.changeListViewMargin();
        dispatchUserUiView.hideCheckbox();
        dispatchUserUiView.hideOnlineListCheckBox();
        dispatchUserUiView.setItemOnClickable(true);
        dispatchUserUiView.setIsDispatchUserUI(true);
        dispatchUserUiView.showItemBottom(true);
    }

    private void initAction() {
        groupLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == groupLayout.getId()) {
            startActivity(new Intent(getContext(), DispatchGroupActivity.class));
        }
    }

    /**
     * This only works after onCreateView has run, because dispatchUserUiView is null until then
     * and this call would throw.
     */
    public List<Node> getUserNodes() {
        return dispatchUserUiView.adapter.mAllNodes;
    }
}
