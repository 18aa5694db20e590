/*
 * Hosts the personal profile view and refreshes names on demand. update refreshes the user's own
 * displayed name, then rewrites the stored display name of each user known to UserObserver in the
 * chat-list database, then posts EventBus message 202 for any subscriber. disable darkens the
 * profile image. Both methods need onCreateView to have run, since they use the view it looks up.
 */
package com.mivibex.dispatch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.common.EventBusMessage;
import com.mivibex.dispatch.view.DispatchMyUiView;
import com.mivibex.mcu.R;
import com.mivibex.sqlite.ChatListDBTools;
import com.mivibex.usermanager.UserObserver;

import org.greenrobot.eventbus.EventBus;

public class DispatchMyFragment extends Fragment {

    private DispatchMyUiView dispatchMyUiView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dispatch_my_view, container, false);
        dispatchMyUiView = (DispatchMyUiView) view.findViewById(R.id.dispatch_my_view_ui_view);
        return view;
    }

    public void update() {
        dispatchMyUiView.updateMyNameTextAction();
        updateMsgName();

        EventBus.getDefault().post(new EventBusMessage(202));
    }

    public void disable() {
        dispatchMyUiView.changeMyImageViewDrak();
    }

    /**
     * The database stays open for the whole loop and is closed once afterwards, not once per user.
     */
    private void updateMsgName() {
        ChatListDBTools tools = ChatListDBTools.getInstance();
        tools.openDatabase();
        for (int i = 0; i < UserObserver.getAllUsers().size(); i++) {
            BVCU_UCFG_User user = UserObserver.getAllUsers().get(i);
            // The display name is the name followed by the ID in parentheses, for example sName
            // "Alpha" and sId "7" give "Alpha (7)", and it is stored against the ID.
            String userName = user.sName + " (" + user.sId + ")";
            tools.updateDisplayNameForUserName(user.sId, userName);
        }
        tools.closeDatabase();
    }

}
