package com.mivibex.sdk;

import com.mivibex.adapter.ONVIF_EncoderConfig;

public interface BVCU_ONVIF_EventCallback {
    /**
     * Bit flags: OnPtzControl's flag can combine them, for example START|MOVE = 0x05.
     */
    int PTZ_ACTION_START = 0x01;
    int PTZ_ACTION_STOP = 0x02;
    int PTZ_ACTION_MOVE = 0x04;
    int PTZ_ACTION_ZOOM = 0x08;

    /**
     * onvif设置编码配置
     * @param enc
     */
    void OnSetEncoderConfig(ONVIF_EncoderConfig enc);

    /**
     * onvif发送PTZ控制消息
     * @param flag
     * @param pan
     * @param tilt
     * @param zoom
     */
    void OnPtzControl(int flag, float pan, float tilt, float zoom);
}
