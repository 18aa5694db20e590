/*
 * Bundles a key code and a key action with a system action into one value; the constructor stores
 * all three as given.
 */
package com.mivibex.framework.phl.bean;

import com.mivibex.framework.common.SystemAction;

public class PhlKeyEvent {
    public int          iKeyCode;
    public int          iKeyAction;
    public SystemAction szSysAction;

    public PhlKeyEvent(int iKeyCode, int iKeyAction, SystemAction szSysAction){
        this.iKeyCode  = iKeyCode;
        this.iKeyAction = iKeyAction;
        this.szSysAction = szSysAction;
    }
}
