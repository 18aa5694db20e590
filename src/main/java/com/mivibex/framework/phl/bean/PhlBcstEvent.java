/*
 * Pairs a system action with a broadcast action string in one value; the constructor just stores
 * both fields.
 */
package com.mivibex.framework.phl.bean;

import com.mivibex.framework.common.SystemAction;

public class PhlBcstEvent {
    public SystemAction szSysAction;
    public String       szBcstAction;

    public PhlBcstEvent(SystemAction szSysAction, String szBcstAction){
        this.szSysAction    = szSysAction;
        this.szBcstAction   = szBcstAction;
    }
}
