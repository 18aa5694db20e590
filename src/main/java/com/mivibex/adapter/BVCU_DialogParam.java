/*
 * Describes a media dialog to open: session handle, stream way and direction, source, target list,
 * call ID, codecs, TCP flag, an untyped user-data value, and encode and file-target settings. Gson
 * serializes pUserData through the nested UserDataAdapter, which writes numbers and booleans as
 * JSON primitives, null as null and any other object as its String.valueOf text. When reading, it
 * returns only scalars.
 */
package com.mivibex.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BVCU_DialogParam {
    public Object hSession;
    public int iSize;                                       //本结构的字节计数
    public int iAVStreamWay;					            //见：BVCU_AV_STREAM 定义
    public int iAVStreamDir;						        //见：BVCU_AV_STREAM 定义
    public String szSourceID;					            //要打开会话的源 ID
    public int iSourceApplierID;
    /**
     * Number of entries in pTarget that are filled.
     */
    public int iTargetCount;  				            //其它目标 ID列表对应的项数，仅对大于1个的多个终端生效
    public BVCU_DialogTarget[] pTarget;
    public String szCallID;						            //对应一次呼叫的CallID，如果本字段为空串（szNULL）则表示无关
    public String szPassword;
    public BVCU_AudioCodec szMyselfAudio;		            //自身的本地音频所使用的编码类型，取值：BVCU_CODEC_UNKNOWN=无音频；其它取值详见BVCU_CODEC示例
    public BVCU_VideoCodec szMyselfVideo;		            //自身的本地视频所使用的编码类型，取值：BVCU_VIDEO_CODEC_UNKNOWN=无视频；其它取值详见：BVCU_VIDEO_CODEC
    public int bOverTCP;						            //如果本值为TRUE，则本次音视频会话采用TCP进行传播
    public BVCU_AudioCodec szTargetAudio;	// [OUT]远端用于回放的音频所使用的编码类型，取值：BVCU_CODEC_UNKNOWN=无音频；其它取值详见BVCU_CODEC示例
    public BVCU_VideoCodec szTargetVideo;	// [OUT]远端用于回放的视频所使用的编码类型，取值：BVCU_VIDEO_CODEC_UNKNOWN=无视频；其它取值详见：BVCU_VIDEO_CODEC

    //指定媒体流发送大小，建议不超过 BVCU_DialogParam 结构大小减 8
    //如果为非结构 BVCU_DialogParam，则传入的匿名变量按Json格式传输（例如：{"Size":20}），接收者只要有序按照每个节点的类型解析参数即可
    @JsonAdapter(UserDataAdapter.class)
    public Object pUserData;

    /**
     * A round trip does not keep arbitrary objects: write turns them into strings, and read
     * returns only String, Long, Double, Boolean or null.
     */
    public static class UserDataAdapter extends TypeAdapter<Object> {
        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else if (value instanceof Number) {
                out.value((Number) value);
            } else if (value instanceof Boolean) {
                out.value((Boolean) value);
            } else {
                // Any non-number, non-boolean value is written as its toString text, so it reads
                // back as a String.
                out.value(String.valueOf(value));
            }
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                // Numbers are read as text so that integers keep full precision: "20" parses as
                // Long 20, while "2.5" fails parseLong and becomes Double 2.5.
                case NUMBER:
                    String aStr = in.nextString();
                    try{
                        return Long.parseLong(aStr);
                    }catch(NumberFormatException e){
                        return Double.parseDouble(aStr);
                    }
                case STRING:
                    return in.nextString();
                // Objects and arrays are skipped as a whole and yield null, which leaves the
                // reader positioned after them.
                default:
                    in.skipValue();
                    break;
            }
            return null;
        }
    }

    public BVCU_VideoControl_Encode stEncode; //[IN]编码控制，本结构仅在开始会话时有效（且 pTarget 和 iTargetIndex 都不空），在中途无效
    //仅在以下情况下才自动作为编码参数设置：
    //（1）本次会话是摄像头视频<->本地存档；
    //（2）本次会话是摄像头视频<->远程窗口显示；
    public BVCU_FileTarget stFileTarget; // [IN]文件目的端参数
}
