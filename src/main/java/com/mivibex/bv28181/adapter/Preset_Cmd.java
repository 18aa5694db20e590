package com.mivibex.bv28181.adapter;

/**
 * Preset part of a PTZ control.
 */
public class Preset_Cmd {
}
