/*
 * One detected vehicle in a file upload: plate colour, number and reliabilities, and its own
 * sub-image list typed like the file's.
 */
package com.mivibex.libbvface.entity;

import java.util.List;

public class PostFileMotorVehicleListEntity
{
    public int PlateColor;//车牌颜色
    public String PlateNo;//车牌
    public int PlateReliability;//车牌可信度
    public String PlateCharReliability;//车牌字符可信度
    public List<PostFileSubInfoEntity> SubImageList;//子图像列表
}
