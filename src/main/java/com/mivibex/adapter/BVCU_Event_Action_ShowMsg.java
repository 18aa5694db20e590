/*
 * Message-box action: target ID, text, and a sound-alert flag held as an int.
 */
package com.mivibex.adapter;

public class BVCU_Event_Action_ShowMsg {
    public String szID;
    public String szText;
    public int bSoundAlert;
}
