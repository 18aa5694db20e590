/*
 * Receives file info that StorageImpl parses from native "storage.file.info" messages.
 */
package com.mivibex.pu.storage;

import com.mivibex.adapter.BVDB_StorageFileInfo;

public interface StorageCallback {
    void OnUpdateFileInfo(BVDB_StorageFileInfo info);
}
