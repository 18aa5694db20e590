/*
 * Stateless IData implementation: each method forwards its arguments unchanged, by position, to
 * the matching CoreSDK static method and returns its int result.
 */
package com.mivibex.sdk;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.coresdk.CoreSDK;

class DataImpl implements IData {

    @Override
    public int inputVideoData(byte[] data, int iHeader, long lTimeStamp, int width, int height) {
        return CoreSDK.InputVideoData(data, iHeader, lTimeStamp, width, height);
    }

    @Override
    public int inputAudioData(byte[] data, int iHeader, long lTimeStamp){
        // The second argument is named iHeader here, but IData documents it as the data length; it
        // passes through as given.
        return CoreSDK.InputAudioData(data, iHeader, lTimeStamp);
    }

    @Override
    public int inputGPSData(BVCU_PUCFG_GPSData data, boolean isFFA){
        // The boolean that IData calls enable arrives here as isFFA and is passed on unchanged.
        return CoreSDK.InputGPSData(data, isFFA);
    }

    @Override
    public int inputTSPData(byte[] data, int iHeader) {
        return CoreSDK.InputTSPData(data, iHeader);
    }

    @Override
    public int inputEncodeVideoData(int iChannelID, byte[] data, int iHeader, long lTimeStamp, int frameType) {
        return CoreSDK.InputEncodeVideoData(iChannelID, data, iHeader, lTimeStamp, frameType);
    }

    @Override
    public int inputVideoChannelData(int iChannelID, byte[] data, int iHeader, long lTimeStamp, int width, int height) {
        return CoreSDK.InputVideoChannelData(iChannelID, data, iHeader, lTimeStamp, width, height);
    }

    @Override
    public int inputEncodeVideoChannelData(int iChannelID, byte[] data, int iHeader, long lTimeStamp, int frameType) {
        // The names of the third and fifth parameters are swapped compared with IData, but values
        // pass by position, so CoreSDK receives them in the caller's order.
        return CoreSDK.inputEncodeVideoChannelData(iChannelID, data, iHeader, lTimeStamp, frameType);
    }
}
