package com.mivibex.service;

import com.mivibex.adapter.BVCU_EntityInfo;
import com.mivibex.adapter.BVCU_MediaDir;
import com.mivibex.adapter.BVCU_PUCFG_ChannelInfo;
import com.mivibex.adapter.BVCU_PUCFG_DeviceInfo;
import com.mivibex.adapter.BVPU_ServerParam;

/**
 * This device as a platform unit: the media directions open right now (BVCU_MediaDir bits, 0 when
 * no stream is open), and the entity info a UA login reports.
 */
public class PUDeviceInfo {
    private int mediaDir;

    public int getMediaDir() {
        return mediaDir;
    }

    public void setMediaDir(int mediaDir) {
        this.mediaDir = mediaDir;
    }

    /**
     * Fills the entity info with this device and its one channel, taken from the PU login
     * parameters. A null puParam leaves an empty device with no channel.
     */
    public static void initPUEntityInfo(BVCU_EntityInfo entityInfo, BVPU_ServerParam puParam) {
        BVCU_PUCFG_DeviceInfo deviceInfo = new BVCU_PUCFG_DeviceInfo();
        entityInfo.pPUInfo = deviceInfo;
        if (puParam == null) {
            entityInfo.pChannelList = new BVCU_PUCFG_ChannelInfo[0];
            entityInfo.iChannelCount = 0;
            return;
        }
        deviceInfo.szID = puParam.szDeviceID;
        deviceInfo.szName = puParam.szDeviceName;
        deviceInfo.szManufacturer = puParam.szManufacturer;
        deviceInfo.szProductName = puParam.szDeviceType;
        deviceInfo.szSoftwareVersion = puParam.szVersionName;
        deviceInfo.iChannelCount = 1;
        deviceInfo.iVideoInCount = (puParam.iMediaDir & BVCU_MediaDir.BVCU_MEDIADIR_VIDEOSEND) != 0 ? 1 : 0;
        deviceInfo.iAudioInCount = (puParam.iMediaDir & BVCU_MediaDir.BVCU_MEDIADIR_AUDIOSEND) != 0 ? 1 : 0;
        deviceInfo.iAudioOutCount = (puParam.iMediaDir & BVCU_MediaDir.BVCU_MEDIADIR_AUDIORECV) != 0 ? 1 : 0;
        deviceInfo.iGPSCount = puParam.bGPSEnable != 0 ? 1 : 0;
        deviceInfo.iSerialPortCount = puParam.iSerialPortCount;
        deviceInfo.iLatitude = puParam.iLatitude;
        deviceInfo.iLongitude = puParam.iLongitude;

        BVCU_PUCFG_ChannelInfo channelInfo = new BVCU_PUCFG_ChannelInfo();
        channelInfo.szName = puParam.szChannelName;
        channelInfo.iChannelIndex = 0;
        channelInfo.iPTZIndex = 0;
        channelInfo.iMediaDir = puParam.iMediaDir;
        entityInfo.pChannelList = new BVCU_PUCFG_ChannelInfo[]{channelInfo};
        entityInfo.iChannelCount = 1;
        entityInfo.iOnlineThrough = puParam.iOnlineThrough;
        entityInfo.iStreamPathWay = puParam.iStreamPathWay;
        entityInfo.iBootDuration = puParam.iBootDuration;
    }
}
