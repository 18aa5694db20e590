// Stand-in for the body-camera maker's com.videowalkieApi API: members the app calls only.
package com.videowalkieApi;

import android.content.Context;

public class BodyCamera {
    public BodyCamera(Context context) {
    }
}
