package com.mivibex.libbvface.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆注册信息（新接口，来自服务器同步的sqlite库vehicles表）
 */
public class CarRegisterInfoV2
{
    private String carID;                   // 车辆ID
    private String carUID;                  // 车辆唯一ID
    private String plateNumber;             // 车牌号
    private String plateClass;              // 号牌种类
    private int plateColor;                 // 车牌颜色
    private String plateDescribe;           // 车牌描述
    private String vehicleClass;            // 车辆类型
    private String vehicleBrand;            // 品牌
    private String vehicleModel;            // 型号
    private int vehicleLength;              // 车长
    private int vehicleWidth;               // 车宽
    private int vehicleHeight;              // 车高
    private int vehicleColor;               // 车身颜色
    private String vehicleColorDepth;       // 颜色深浅
    private List<LabelInfo> labelInfos = new ArrayList<>();     // 标签

    public String getCarID()
    {
        return carID;
    }

    public void setCarID(String carID)
    {
        this.carID = carID;
    }

    public String getCarUID()
    {
        return carUID;
    }

    public void setCarUID(String carUID)
    {
        this.carUID = carUID;
    }

    public String getPlateNumber()
    {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber)
    {
        this.plateNumber = plateNumber;
    }

    public String getPlateClass()
    {
        return plateClass;
    }

    public void setPlateClass(String plateClass)
    {
        this.plateClass = plateClass;
    }

    public int getPlateColor()
    {
        return plateColor;
    }

    public void setPlateColor(int plateColor)
    {
        this.plateColor = plateColor;
    }

    public String getPlateDescribe()
    {
        return plateDescribe;
    }

    public void setPlateDescribe(String plateDescribe)
    {
        this.plateDescribe = plateDescribe;
    }

    public String getVehicleClass()
    {
        return vehicleClass;
    }

    public void setVehicleClass(String vehicleClass)
    {
        this.vehicleClass = vehicleClass;
    }

    public String getVehicleBrand()
    {
        return vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand)
    {
        this.vehicleBrand = vehicleBrand;
    }

    public String getVehicleModel()
    {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel)
    {
        this.vehicleModel = vehicleModel;
    }

    public int getVehicleLength()
    {
        return vehicleLength;
    }

    public void setVehicleLength(int vehicleLength)
    {
        this.vehicleLength = vehicleLength;
    }

    public int getVehicleWidth()
    {
        return vehicleWidth;
    }

    public void setVehicleWidth(int vehicleWidth)
    {
        this.vehicleWidth = vehicleWidth;
    }

    public int getVehicleHeight()
    {
        return vehicleHeight;
    }

    public void setVehicleHeight(int vehicleHeight)
    {
        this.vehicleHeight = vehicleHeight;
    }

    public int getVehicleColor()
    {
        return vehicleColor;
    }

    public void setVehicleColor(int vehicleColor)
    {
        this.vehicleColor = vehicleColor;
    }

    public String getVehicleColorDepth()
    {
        return vehicleColorDepth;
    }

    public void setVehicleColorDepth(String vehicleColorDepth)
    {
        this.vehicleColorDepth = vehicleColorDepth;
    }

    public List<LabelInfo> getLabelInfos()
    {
        return labelInfos;
    }

    public void setLabelInfos(List<LabelInfo> labelInfos)
    {
        this.labelInfos = labelInfos;
    }
}
