package com.mivibex.update;

/**
 * Which file transfers an UpgradeFileTransferListener wants to hear about. A listener returning a
 * null filter is told about every transfer.
 */
public interface Filter {
}
