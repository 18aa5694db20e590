package com.mivibex.libbvface.entity;

import com.arcsoft.face.FaceInfo;

import java.util.List;

/**
 * 自动模式下等待比对、保存的一帧预览数据（NV21）及其检测到的人脸
 */
public class FacePrepareSaveEntity
{
    private byte[] data;
    private List<FaceInfo> faceInfoList;

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public List<FaceInfo> getFaceInfoList()
    {
        return faceInfoList;
    }

    public void setFaceInfoList(List<FaceInfo> faceInfoList)
    {
        this.faceInfoList = faceInfoList;
    }
}
