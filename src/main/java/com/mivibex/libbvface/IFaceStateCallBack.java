/*
 * Single-method callback that receives a FaceStateEntity on each call.
 */
package com.mivibex.libbvface;

import com.mivibex.libbvface.common.FaceStateEntity;

public interface IFaceStateCallBack {
    void callBack(FaceStateEntity faceStateEntity);
}
