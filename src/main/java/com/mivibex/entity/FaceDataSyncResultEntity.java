/*
 * Holds a paged sync response: a code, a message and a Response with a count, a page size and a
 * list of DataList entries. Each entry pairs a method code and name with a SyncKeyId and a
 * Payload. The Payload can carry person fields, a nested PersonInfo, and vehicle plate and label
 * data.
 */
package com.mivibex.entity;

import java.util.ArrayList;

public class FaceDataSyncResultEntity {
    /**
     * A non-static inner class, so creating an instance needs an enclosing
     * FaceDataSyncResultEntity object.
     */
    public class Payload {
        public int KeyID;
        public String Feature;
        public String IDType;
        public String IDNumber;
        public String Name;
        public ArrayList<String> LabelNameList;
        public String ImageID;
        public String PersonID;
        public int GenderCode;
        public PersonInfo PersonInfo;
        public String CarID;
        public String PlateNo;
        public String PlateDescribe;
        public int PlateColor;
        public String VehicleClass;
        public int VehicleColor;
        public String VehicleColorDepth;
        public String VehicleBrand;
        public String PlateClass;
        public String VehicleModel;
        public int VehicleLength;
        public int VehicleWidth;
        public int VehicleHeight;
        public ArrayList<CarLabel> CarLabelList;
    }

    public class PersonInfo {
        public String IDType;
        public String IDNumber;
        public String Name;
        public int GenderCode;
        public String PersonID;
    }

    public class CarLabel {
        public String LabelID;
        public String Name;
    }

    public class DataList {
        public int method;
        public String method_name;
        public Payload payload;
        public int SyncKeyId;
    }

    public class Response {
        public int Count;
        public int PageSize;
        public ArrayList<DataList> DataList;
    }

    public int code;
    public Response response;
    public String msg;
}
