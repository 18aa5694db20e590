/*
 * Pairs an action name with a SystemActionCallback, both held in public fields.
 */
package com.mivibex.framework.common;

public class SystemActionEvent {

    public SystemActionEvent(String szAction, SystemActionCallback cb) {
        this.szAction = szAction;
        this.cb = cb;
    }

    public String szAction;
    public SystemActionCallback cb;
}
