// Stand-in for the body-camera maker's com.videowalkieApi API: members the app calls only.
package com.videowalkieApi;

public interface VideoCallback {
    void videoTimeChange(long seconds);
}
