/*
 * Declares the contract of a licence-plate recogniser: initialise it with a context and
 * parameters, then pass in raw frame bytes or a bitmap to get recognised plates.
 */
package com.mivibex.lpr.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivibex.lpr.bean.HyperLPRParameter;
import com.mivibex.lpr.bean.Plate;

public interface APIDefine {
    void init(Context content, HyperLPRParameter hyperLPRParameter);
    Plate[] plateRecognition(byte[] data, int width, int height, int rotation, int flip);
    Plate[] plateRecognition(Bitmap bitmap, int rotation, int flip);
}
