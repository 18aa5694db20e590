/*
 * Adapts DefaultPhl to devices whose model is BDTDS1. It adds a forced MP4 record container and
 * hides the record-type layout in storage settings. The LED and IR overrides only delegate to
 * DefaultPhl.
 */
package com.mivibex.framework.phl;

import android.content.Context;
import android.os.Build;

import com.mivibex.entity.RecordContainerEnum;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.MCUApplication;

public class HaoChangPhl extends DefaultPhl {
    private MCUApplication mcu;

    /**
     * Static, so callers can check the model without an instance.
     */
    public static boolean isHaoChang() {
        return Build.MODEL.equals("BDTDS1");
    }

    @Override
    public boolean isMatchDevice() {
        return isHaoChang();
    }

    @Override
    public void init(Context context) {
        // super.init runs first so the base setup is done before mcu is cached.
        super.init(context);
        mcu = (MCUApplication) context.getApplicationContext();
    }

    @Override
    public void forceConfig() {
        // Needs init to have set mcu; otherwise this throws NullPointerException.
        mcu.getMPUApplication().getMpuShareDate().setRecordContainer(RecordContainerEnum.MP4.ordinal());
    }

    @Override
    public void openLED(int color, int mode) {
        super.openLED(color, mode);
    }

    @Override
    public void closeLED(int color) {
        super.closeLED(color);
    }

    @Override
    public void openIRCUT() {
        super.openIRCUT();
    }

    @Override
    public void closeIRCUT() {
        super.closeIRCUT();
    }

    @Override
    public void openAutoIR() {
        super.openAutoIR();
    }

    @Override
    public void closeAutoIR() {
        super.closeAutoIR();
    }

    @Override
    public void exitAppCloseLed() {
        super.exitAppCloseLed();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getUIGlobalFeature(IUIFeature.Key<T> key, T defaultValue) {
        if (key == StorageSettingActivity_recordTypeLayout_setVisibility) {
            return (T) Boolean.FALSE;
        }
        // Other keys keep DefaultPhl's answer.
        return super.getUIGlobalFeature(key, defaultValue);
    }
}
