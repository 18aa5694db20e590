package com.mivibex.bv28181.adapter;

/**
 * Command for one PTZ axis; for zoom 5 zooms in and 6 zooms out.
 */
public class PTZ_Cmd {
    public int cmd;
}
