/*
 * Microphone whose lifecycle methods do nothing: open, record, close and loop are empty,
 * setCallback discards the callback, and getType returns 0.
 */
package com.mivibex.framework.dataio.mic;

public class PhoneMic extends IMic {
    @Override
    public int getType() {
        return 0;
    }

    @Override
    void setCallback(MicCallback cb) {

    }

    @Override
    public void open() {

    }

    @Override
    public void startRecord() {

    }

    @Override
    public void stopRecord() {

    }

    @Override
    public void close() {

    }

    @Override
    public void loop() {

    }
}
