package com.mivibex.bv28181.sdk;

class DataImpl implements IData {
    @Override
    public int inputVideoData(byte[] data, int size, long timestamp, int width, int height) {
        return SDKImpl.inputVideoData(data, size, timestamp, width, height);
    }

    @Override
    public int inputAudioData(byte[] data, int size, long timestamp) {
        return SDKImpl.inputAudioData(data, size, timestamp);
    }

    @Override
    public int inputFileVideoData(int handler, byte[] data, int size, long timestamp, int width, int height, boolean isKeyFrame, boolean isEnd) {
        return SDKImpl.inputFileVideoData(handler, data, size, timestamp, width, height, isKeyFrame, isEnd);
    }

    @Override
    public int inputFileAudioData(int handler, byte[] data, int size, long timestamp) {
        return SDKImpl.inputFileAudioData(handler, data, size, timestamp);
    }

    @Override
    public int setPttState(boolean pttState, boolean valid) {
        return SDKImpl.setPttState(pttState, valid);
    }
}
