/*
 * Base fragment that fades its root view in when it becomes visible to the user and removes it
 * from layout when it stops being visible.
 */
package com.mivibex.view.specialGroupView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class SpecialGroupBaseFragment extends Fragment {
    /**
     * Half-second fade from transparent to opaque, built once in onCreate and replayed on each
     * visible hint.
     */
    private AlphaAnimation viewAppearAnimation;

    public SpecialGroupBaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewAppearAnimation = new AlphaAnimation((float) 0.0, (float) 1.0);//从完全透明到完全不透明
        viewAppearAnimation.setDuration(500);
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists only update the stored hint, with no animation
        // or visibility change.
        if(getView()!=null){
            if(isVisibleToUser){
                getView().startAnimation(viewAppearAnimation);
                getView().setVisibility(View.VISIBLE);
            }else{
                getView().setVisibility(View.GONE);
            }
        }
    }
}
