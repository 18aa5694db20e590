package com.mivibex.sdk.bean;

/**
 * Dialog side asked for by getDialogInfo. The ordinal travels to native code and back, so the
 * order of the constants must not change.
 */
public enum BVDialog_Type {
    DIALOG_CU,  // dialog opened by this client
    DIALOG_PU   // dialog opened towards this device (e.g. transfer dialog)
}
