/*
 * Plain holder for one registered car, filled field by field from a server car record by
 * CarLicensePlateSettingHelper and then stored in the local database, in the shared in-memory list
 * and, by plate number, in the target list. It has no logic beyond getters and setters; the fields
 * mirror the server record's names, with the server's KeyID kept as ServerIndex.
 */
package com.mivibex.carlicenseplate;

import java.util.ArrayList;

/**
 * 车辆信息
 */
public class CarRegisterInfo {
    /**
     * Separate from ServerIndex; the download code in CarLicensePlateSettingHelper does not set
     * it.
     */
    private int id;
    private int ServerIndex = -1;  //(KeyID 作为本地服务器的唯一标识，方便删除更新等操作)
    /**
     * Used by deleteCarInfo both to delete the database row and, compared with String.equals, to
     * find the in-memory entry to remove.
     */
    private String CarID;
    private String PlateClass;
    private int PlateColor;
    /**
     * Key of this car in DrawHelper's target list: added on download and removed by plate on
     * delete or prune.
     */
    private String PlateNo;
    private String PlateDescribe;
    private String VehicleClass;
    private String VehicleBrand;
    private String VehicleModel;
    private int VehicleLength;
    private int VehicleWidth;
    private int VehicleHeight;
    private int VehicleColor;
    private String VehicleColorDepth;
    /**
     * Built from the Name of each server CarLabel in order; the download sets an empty list rather
     * than null when a car has no labels.
     */
    private ArrayList<String> labelNameList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerIndex() {
        return ServerIndex;
    }

    /**
     * Must hold the server KeyID: updateCarInfo keeps or deletes the row by whether this value is
     * in the server's key ID list, and downloadServerCarInfo resumes after the largest one.
     */
    public void setServerIndex(int serverIndex) {
        ServerIndex = serverIndex;
    }

    public String getCarID() {
        return CarID;
    }

    public void setCarID(String carID) {
        CarID = carID;
    }

    public String getPlateClass() {
        return PlateClass;
    }

    public void setPlateClass(String plateClass) {
        PlateClass = plateClass;
    }

    public int getPlateColor() {
        return PlateColor;
    }

    public void setPlateColor(int plateColor) {
        PlateColor = plateColor;
    }

    public String getPlateNo() {
        return PlateNo;
    }

    public void setPlateNo(String plateNo) {
        PlateNo = plateNo;
    }

    public String getPlateDescribe() {
        return PlateDescribe;
    }

    public void setPlateDescribe(String plateDescribe) {
        PlateDescribe = plateDescribe;
    }

    public String getVehicleClass() {
        return VehicleClass;
    }

    public void setVehicleClass(String vehicleClass) {
        VehicleClass = vehicleClass;
    }

    public String getVehicleBrand() {
        return VehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        VehicleBrand = vehicleBrand;
    }

    public String getVehicleModel() {
        return VehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        VehicleModel = vehicleModel;
    }

    public int getVehicleLength() {
        return VehicleLength;
    }

    public void setVehicleLength(int vehicleLength) {
        VehicleLength = vehicleLength;
    }

    public int getVehicleWidth() {
        return VehicleWidth;
    }

    public void setVehicleWidth(int vehicleWidth) {
        VehicleWidth = vehicleWidth;
    }

    public int getVehicleHeight() {
        return VehicleHeight;
    }

    public void setVehicleHeight(int vehicleHeight) {
        VehicleHeight = vehicleHeight;
    }

    public int getVehicleColor() {
        return VehicleColor;
    }

    public void setVehicleColor(int vehicleColor) {
        VehicleColor = vehicleColor;
    }

    public String getVehicleColorDepth() {
        return VehicleColorDepth;
    }

    public void setVehicleColorDepth(String vehicleColorDepth) {
        VehicleColorDepth = vehicleColorDepth;
    }

    public ArrayList<String> getLabelNameList() {
        return labelNameList;
    }

    public void setLabelNameList(ArrayList<String> labelNameList) {
        this.labelNameList = labelNameList;
    }
}
