/*
 * Groups shared enums; Scan_Result marks a scan as SUCCESS or FAIL.
 */
package com.mivibex.entity;

public class CommonEnum {
    public enum Scan_Result {
        SUCCESS, FAIL
    }
}
