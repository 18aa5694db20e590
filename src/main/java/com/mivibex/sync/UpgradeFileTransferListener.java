package com.mivibex.sync;

import com.mivibex.adapter.BVCU_File_TransferInfos;
import com.mivibex.update.Filter;

/**
 * Told by FileSync2 about the progress and end of file transfers, for the remote upgrade package
 * download.
 */
public interface UpgradeFileTransferListener {

    void onTransferInfo(BVCU_File_TransferInfos infos);

    /**
     * @return the transfers to report, or null for all of them
     */
    Filter getFilter();
}
