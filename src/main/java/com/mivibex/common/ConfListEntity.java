package com.mivibex.common;

/**
 * One row of the conference list screen. Its fields are only touched by the list's adapter.
 */
public class ConfListEntity {
}
