/*
 * Wraps one MediaCodec that encodes or decodes AAC, H.264 or H.265 as an XkCodec_Context
 * describes. open picks the MIME type, builds and applies the MediaFormat and starts the codec.
 * writeData then queues input packets, and loop, called repeatedly, drains at most one output
 * buffer per call and hands it to the context's callbacks. The context is shared: open writes the
 * color format and extra-data buffer into it, and loop writes back the output video size. close
 * stops and releases the codec.
 */
package com.mivibex.bigwheel.codec;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.mivibex.bigwheel.codec.bean.XkCodec_Context;
import com.mivibex.bigwheel.codec.bean.XkCodec_ID;
import com.mivibex.bigwheel.codec.bean.XkCodec_Packet;
import com.mivibex.bigwheel.codec.bean.Xk_Result;

import java.io.IOException;
import java.nio.ByteBuffer;

public class XkCodecTask {
    private static final String TAG = "XkCodecTask";
    MediaCodec m_mediaCodec;
    XkCodec_Context m_xkCodecContext;
    /**
     * Task-owned copy of the caller's extra data; open copies into it only when the size is 1 to
     * 512 bytes.
     */
    byte[] m_pExtraData = new byte[512];
    int m_iExtraDataSize;
    /**
     * Set after the first non-empty output buffer, so fOnExtraData fires at most once per task
     * object; neither open nor close clears it.
     */
    boolean m_once;
    /**
     * Wait for an output buffer in loop, in microseconds (10 ms).
     */
    long mTimeoutUs = 10000;

    public int open(XkCodec_Context codecContext) throws IOException {
        // Later steps read stVideoParam or stAudioParam according to iMediaType, so the matching
        // parameter object must be set.
        if (codecContext == null || (codecContext.stAudioParam == null && codecContext.stVideoParam == null)) {
            return Xk_Result.XK_RESULT_E_INVALIDARG;
        }
        this.m_xkCodecContext = codecContext;

        String szMimeType = null;
        // Both AAC variants share one MIME type; the ADTS variant differs only in loop, which
        // prefixes each encoded frame with an ADTS header.
        switch (m_xkCodecContext.iCodecID) {
            case XkCodec_ID.XK_CODEC_ID_AAC_ADTS:
            case XkCodec_ID.XK_CODEC_ID_AAC_LATM:
                szMimeType = "audio/mp4a-latm";
                break;
            case XkCodec_ID.XK_CODEC_ID_H264:
                szMimeType = "video/avc";
                break;
            case XkCodec_ID.XK_CODEC_ID_H265:
                szMimeType = "video/hevc";
                break;
            default:
                break;
        }

        if (szMimeType == null) {
            //编码格式不支持
            return Xk_Result.XK_RESULT_E_INVALIDARG;
        }

        Log.d(TAG, "AMediaCodec_createEncoderByType szMimeType=" + szMimeType);
        int configeFlag = 0;

        // Encoders need CONFIGURE_FLAG_ENCODE and decoders keep flag 0. An IOException from
        // creating an encoder is only printed and leads to the XK_RESULT_E_FAILED return below,
        // while one from creating a decoder propagates to the caller.
        if (m_xkCodecContext.bEncode) {
            //   编码
            configeFlag = MediaCodec.CONFIGURE_FLAG_ENCODE;
            try {
                m_mediaCodec = MediaCodec.createEncoderByType(szMimeType);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //   解码
            m_mediaCodec = MediaCodec.createDecoderByType(szMimeType);
        }
        if (m_mediaCodec != null) {
            Log.d(TAG, "AMediaCodec_createEncoderByType success");
        }
        else {
            Log.d(TAG, "AMediaCodec_createEncoderByType szMimeType = " + szMimeType + " failed");
            return Xk_Result.XK_RESULT_E_FAILED;
        }

        MediaFormat mediaFormat = null;
        if (m_xkCodecContext.iMediaType == XkCodec_Context.XK_MEDIA_AUDIO) {
            // The 8000 Hz mono values are replaced by KEY_SAMPLE_RATE and KEY_CHANNEL_COUNT from
            // stAudioParam further down.
            mediaFormat = MediaFormat.createAudioFormat(szMimeType, 8000, 1);

        } else {
            mediaFormat = MediaFormat.createVideoFormat(szMimeType, m_xkCodecContext.stVideoParam.iWidth,
                    m_xkCodecContext.stVideoParam.iHeight);
            // Probes the first AVC encoder regardless of szMimeType or encode/decode mode; code 1
            // selects semi-planar, both 0 and -1 fall back to planar, and the choice is written
            // into the shared context so the caller can lay out frames to match.
            int colorFormat = CodecUtil.findColorFormat();
            if(colorFormat == 1) {
                m_xkCodecContext.stVideoParam.iColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            }
            else{
                m_xkCodecContext.stVideoParam.iColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            }
        }
        mediaFormat.setString(MediaFormat.KEY_MIME, szMimeType);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_xkCodecContext.iBitrate);
        if (m_xkCodecContext.iMediaType == XkCodec_Context.XK_MEDIA_VIDEO) {
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, m_xkCodecContext.stVideoParam.iFramerate);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, m_xkCodecContext.stVideoParam.iColorFormat);
            mediaFormat.setInteger(MediaFormat.KEY_WIDTH, m_xkCodecContext.stVideoParam.iWidth);
            mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, m_xkCodecContext.stVideoParam.iHeight);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, m_xkCodecContext.stVideoParam.iWidth);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, m_xkCodecContext.stVideoParam.iHeight);
            // Requests one key frame per second.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mediaFormat.setInteger(MediaFormat.KEY_STRIDE, m_xkCodecContext.stVideoParam.iWidth);
            // Caps an input buffer at one 4:2:0 frame, width × height × 1.5 bytes; for 640×480
            // that is 640*480*3/2 = 460800.
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_xkCodecContext.stVideoParam.iWidth *
                    m_xkCodecContext.stVideoParam.iHeight * 3/2);
        }
        else {
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, m_xkCodecContext.stAudioParam.iSamplerate);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, m_xkCodecContext.stAudioParam.iChannelCount);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 640);
        }

        // A configure failure releases the codec and clears the field before rethrowing, so a
        // later close does nothing.
        try {
            m_mediaCodec.configure(mediaFormat, null, null, configeFlag);
        } catch (RuntimeException e) {
            m_mediaCodec.release();
            m_mediaCodec = null;
            throw e;
        }

        //   拷贝extraData
        if (m_xkCodecContext.iExtraDataSize > 0 && m_xkCodecContext.pExtraData != null
                && m_xkCodecContext.iExtraDataSize <= 512) {
            m_iExtraDataSize = m_xkCodecContext.iExtraDataSize;
            System.arraycopy(m_xkCodecContext.pExtraData, 0, m_pExtraData, 0, m_xkCodecContext.iExtraDataSize);
            m_xkCodecContext.pExtraData = m_pExtraData;
            m_xkCodecContext.iExtraDataSize = m_iExtraDataSize;
        }

        // A start failure is only printed; open still reports XK_RESULT_S_OK.
        try {
            m_mediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Xk_Result.XK_RESULT_S_OK;
    }

    /**
     * MediaCodec requires stop before release; afterwards m_mediaCodec is null, so a second close
     * does nothing and writeData or loop must not run until open succeeds again.
     */
    public void close() {
        if (m_mediaCodec != null) {
            m_mediaCodec.stop();
            m_mediaCodec.release();
        }
        m_mediaCodec = null;
    }

    /**
     * Requires a successful open. Waits up to 2000 µs for a free input buffer; when none is ready
     * the packet is not queued and XK_RESULT_S_OK is still returned. Copies iDataSize bytes from
     * index 0 of pData and queues them with iPts as the presentation time in microseconds and no
     * flags.
     */
    public int writeData(XkCodec_Packet packet) {
        int inputBufferId = 0;
        inputBufferId = m_mediaCodec.dequeueInputBuffer(2000);
        if (inputBufferId >= 0) {
            ByteBuffer inputBuffer = null;
            inputBuffer = m_mediaCodec.getInputBuffer(inputBufferId);
            if (inputBuffer != null) {
                inputBuffer.put(packet.pData, 0, packet.iDataSize);
                //    将一帧数据送入编解码器
                m_mediaCodec.queueInputBuffer(inputBufferId, 0, packet.iDataSize, packet.iPts, 0);
            }
        }
        return Xk_Result.XK_RESULT_S_OK;
    }

    /**
     * One scratch array reused by every loop call; for non-ADTS output the packet given to fOnData
     * points at this same array, so a callback must copy the bytes before the next loop call.
     */
    private byte[] mOutbuf = new byte[3110400];

    /**
     * Dequeues at most one output buffer, waiting up to mTimeoutUs, so a caller must call it
     * repeatedly to drain the codec; negative indices other than INFO_OUTPUT_FORMAT_CHANGED, such
     * as a timeout, return without doing anything.
     */
    public void loop() {
        Log.d(TAG, "loop start");
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        int outIndex = m_mediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUs);
        if(outIndex >= 0) {
            int outFlag = bufferInfo.flags;
            ByteBuffer outputBuffer = m_mediaCodec.getOutputBuffer(outIndex);
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.get(mOutbuf, 0, bufferInfo.size);
            if(bufferInfo.size > 0) {
                // The first non-empty buffer goes to fOnExtraData only when encoding video; it is
                // not held back, so it also reaches fOnData below. In other configurations the
                // flag is still set and nothing extra is sent.
                if(!m_once) {
                    if (m_xkCodecContext.fCb != null && m_xkCodecContext.bEncode) {
                        if (m_xkCodecContext.iMediaType == XkCodec_Context.XK_MEDIA_VIDEO) {
                            m_xkCodecContext.fCb.fOnExtraData(m_xkCodecContext.pUserData, mOutbuf,
                                    bufferInfo.size, bufferInfo.presentationTimeUs);
                        }
                    }
                    m_once = true;
                }

                byte[] pAvcData = mOutbuf;
                int iAvcDataSize = bufferInfo.size;

                // Drops the codec-config buffer an AAC ADTS encoder emits, since each ADTS header
                // carries the stream settings; every other non-empty buffer is forwarded when a
                // callback is set.
                if (m_xkCodecContext.fCb != null && !(m_xkCodecContext.iCodecID == XkCodec_ID.XK_CODEC_ID_AAC_ADTS
                        && m_xkCodecContext.bEncode && (outFlag & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)) {
                    if (m_xkCodecContext.iCodecID == XkCodec_ID.XK_CODEC_ID_AAC_ADTS && m_xkCodecContext.bEncode) {
                        // ADTS output gets a fresh array of 7 header bytes followed by the raw AAC
                        // frame, so a 100-byte frame becomes a 107-byte packet.
                        pAvcData = new byte[bufferInfo.size + 7];
                        addADTStoPacket(pAvcData, bufferInfo.size+7);
                        System.arraycopy(mOutbuf, 0, pAvcData, 7, bufferInfo.size);
                        iAvcDataSize = bufferInfo.size + 7;
                    }
                    XkCodec_Packet packet = new XkCodec_Packet();
                    packet.iDataSize = iAvcDataSize;
                    packet.pData = pAvcData;
                    packet.iPts = bufferInfo.presentationTimeUs;
                    // A zero timestamp becomes the wall clock minus two seconds, converted from
                    // milliseconds to microseconds; at 5000 ms that gives 1000 * 3000 = 3000000.
                    if(packet.iPts == 0) {
                        packet.iPts = 1000*(System.currentTimeMillis()-2000);
                    }
                    packet.iMediaType = m_xkCodecContext.iMediaType;
                    m_xkCodecContext.fCb.fOnData(m_xkCodecContext.pUserData, packet);
                }
            }
            // The buffer goes back to the codec unrendered even when no callback ran, so the codec
            // keeps free output buffers.
            m_mediaCodec.releaseOutputBuffer(outIndex, false);
        }
        else if(outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            if (m_xkCodecContext.iMediaType == XkCodec_Context.XK_MEDIA_VIDEO)
            {
                // Copies the codec's new video size into the shared context so the caller sees the
                // actual output dimensions.
                MediaFormat mediaFormat = m_mediaCodec.getOutputFormat();
                int iWidth = mediaFormat.getInteger("width");
                int iHeight = mediaFormat.getInteger("height");
                m_xkCodecContext.stVideoParam.iHeight = iHeight;
                m_xkCodecContext.stVideoParam.iWidth = iWidth;
            }
        }
    }

    /**
     * Writes a 7-byte ADTS header for mono AAC LC into packet[0..6]; packetLen is the whole frame
     * including the header. 0xFF and the top of 0xF1 form the 0xFFF sync word, and 0xF1 also marks
     * MPEG-4 with no CRC. The 13-bit length spans bytes 3 to 5: for 107, byte 3 = (1<<6)+0 = 64,
     * byte 4 = 107>>3 = 13, byte 5 = (3<<5)+0x1F = 127. The 0x1F and 0xFC tails encode buffer
     * fullness 0x7FF and one raw data block.
     */
    private void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC; //    AAC LC LOW COMPLEXCITY
        int freqIdx = 11; //   11,iSamplerate 8K
        int chanCfg = 1; //   Mono
        packet[0] = (byte)0xFF;
        packet[1] = (byte)0xF1;
        // profile-1 is the ADTS object type; AACObjectLC is 2, so this is (1<<6)+(11<<2)+(1>>2) =
        // 64+44+0 = 108.
        packet[2] = (byte)(((profile-1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte)(((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte)((packetLen & 0x7FF) >> 3);
        packet[5] = (byte)(((packetLen & 0x07) << 5) + 0x1f);
        packet[6] = (byte) 0xFC;
    }
}
