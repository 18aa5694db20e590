package com.mivibex.bv28181.adapter;

/**
 * Cruise track part of a PTZ control.
 */
public class CruiseTrack_Cmd {
}
