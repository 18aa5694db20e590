/*
 * A title bar fragment. Tapping the whole bar finishes the hosting activity, and the host sets the
 * title text through setTitle.
 */
package com.mivibex.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.mcu.R;

public class SetActionBarFragment extends Fragment {
    private LinearLayout layout;
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_action_bar, null);
        layout = (LinearLayout) view.findViewById(R.id.set_actionbar_linear);
        textView = (TextView) view.findViewById(R.id.back_actionbar_text);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Making the layout clickable lets taps anywhere on the bar, not only on the text, reach
        // the listener.
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * Must be called after onCreateView, because textView is assigned there.
     */
    public void setTitle(String str) {
        textView.setText(str);
    }
}
