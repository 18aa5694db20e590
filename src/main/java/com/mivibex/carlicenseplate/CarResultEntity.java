/*
 * Gson target for one page of the server's car list: response carries paging numbers and CarList,
 * each entry a server car with its KeyID and labels. A null CarList is what ends the download loop
 * in CarLicensePlateSettingHelper.
 */
package com.mivibex.carlicenseplate;

import java.util.ArrayList;

public class CarResultEntity {

    public CarResultEntityResponse response;
    public int code;
    public String msg;

    public class CarResultEntityResponse {

        public int Page;
        public int PageSize;
        public int Count;
        public String ID;
        public ArrayList<CarResultEntityResponseCarList> CarList;
    }

    public class CarResultEntityResponseCarList {

        /**
         * Drives paging: the next request asks from the last KeyID received plus one.
         */
        public int KeyID;
        public String CarID;
        public String PlateClass;
        public int PlateColor;
        public String PlateNo;
        public String PlateDescribe;
        public String VehicleClass;
        public String VehicleBrand;
        public String VehicleModel;
        public int VehicleLength;
        public int VehicleWidth;
        public int VehicleHeight;
        public int VehicleColor;
        public String VehicleColorDepth;
        public ArrayList<CarLabel> CarLabelList;
    }

    public class CarLabel {

        public String LabelID;
        public String Name;
    }
}
