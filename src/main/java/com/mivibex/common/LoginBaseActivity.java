/*
 * Routes activity results to support-library fragments by decoding the fragment's list position
 * from the request code. It then hands the same result down to every non-null nested child
 * fragment.
 */
package com.mivibex.common;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.List;

public class LoginBaseActivity  extends FragmentActivity {

	private static final String TAG = "BaseActivity";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FragmentManager fm = this.getSupportFragmentManager();

		// The fragment index (plus one) is encoded in the upper 16 bits of the request code
		int index = requestCode >> 16;

		// A zero upper half names no fragment, so the result is not dispatched at all.
		if (index != 0) {
			index--;
			if (fm.getFragments() == null || index < 0 || index >= fm.getFragments().size()) {
				Log.w(TAG, "Activity result fragment index out of range: 0x"
						+ Integer.toHexString(requestCode));
				return;
			}

			Fragment frag = fm.getFragments().get(index);
			if (frag == null) {
				Log.w(TAG, "Activity result no fragment exists for index: 0x"
						+ Integer.toHexString(requestCode));
			} else {
				handleResult(frag, requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Masks off the upper 16 bits so each fragment sees its own request code, then recurses
	 * depth-first through the child fragments.
	 */
	private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();

		if (frags == null)
			return;

		for (Fragment f : frags) {
			if (f != null)
				handleResult(f, requestCode, resultCode, data);
		}
	}
}
