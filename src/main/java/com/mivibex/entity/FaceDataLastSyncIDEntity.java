/*
 * Holds a result code, a message and a single integer response.
 */
package com.mivibex.entity;

public class FaceDataLastSyncIDEntity {
    public int code;
    public String msg;
    public int response;
}
