/*
 * Dialog that shows software-update progress and offers a cancel button. Because mBar is static,
 * setProgressBar updates the bar of whichever dialog most recently ran onCreate. Cancel clears
 * mBar, dismisses the dialog and asks the UpdateManager to cancel the update.
 */
package com.mivibex.mcu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.mivibex.update.UpdateManager;

public class softupdate_progress extends Dialog
{
    static ProgressBar mBar = null;
    UpdateManager mMgr = null;
    Button mButtonCancel = null;
    
    public softupdate_progress(Context context,UpdateManager mgr)
    {
    	super(context,R.style.bw_dialog);
    	mMgr = mgr;
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.softupdate_progress);    	
    	mButtonCancel = (Button)this.findViewById(R.id.update_cancel_button);
    	mBar = (ProgressBar)this.findViewById(R.id.update_progress);
    	if(mButtonCancel!=null)
    	{
    		mButtonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the bar first turns later setProgressBar calls into no-ops.
					mBar = null;
					dismiss();
					if(mMgr!=null)
						mMgr.cancelUpdate();
				}
			});
    	}
    }
    
    public void setProgressBar(int progress)
    {
    	// Before onCreate or after cancel, mBar is null and the progress value is ignored.
    	if(mBar != null)
    		mBar.setProgress(progress);
    }
}
