/*
 * Wraps one posted item as a type flag, an intent and an arbitrary object.
 */
package com.mivibex.framework.phl.bean;

import android.content.Intent;

public class PhlPostParams {
    /**
     * Values meant for type; the constructor stores type as given, so any int is accepted.
     */
    public final static int KEY_TYPE      = 0;
    public final static int BROAD_TYPE    = 1;

    public int      type;
    public Intent   intent;
    public Object   object;

    public PhlPostParams(int type, Intent intent, Object object){
        this.type    = type;
        this.intent  = intent;
        this.object  = object;
    }
}
