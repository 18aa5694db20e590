/*
 * Adapts ftp4j transfer callbacks to a TransferListener, folding the completed, aborted and failed
 * events into a single completed call that carries a result code.
 */
package com.mivibex.ftp4j;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

public class TransferListenerAdapter implements FTPDataTransferListener {

    private TransferListener mTransferListener;

    /**
     * The listener may be null, in which case every callback is silently ignored.
     */
    public TransferListenerAdapter(TransferListener listener){
        mTransferListener = listener;
    }

    @Override
    public void started() {
        if (mTransferListener != null) {
            mTransferListener.started();
        }
    }

    @Override
    public void transferred(int length) {
        if (mTransferListener != null) {
            // length is the size of this chunk only, not a running total.
            mTransferListener.transferred(length);
        }
    }

    // 结果码: 0 完成, 1 失败, 2 中止
    @Override
    public void completed() {
        if (mTransferListener != null) {
            mTransferListener.completed(0);
        }
    }

    @Override
    public void aborted() {
        if (mTransferListener != null) {
            // An abort is reported as its own code, separate from failure, so callers can tell a
            // requested stop from an error.
            mTransferListener.completed(2);
        }
    }

    @Override
    public void failed() {
        if (mTransferListener != null) {
            mTransferListener.completed(1);
        }
    }
}
