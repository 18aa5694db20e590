/*
 * Holds paging parameters, a start key id and a page size, in public fields with no logic.
 */
package com.mivibex.entity;

public class PostFaceDataSyncEntity {
    public int StartKeyId;
    public int PageSize;
}
