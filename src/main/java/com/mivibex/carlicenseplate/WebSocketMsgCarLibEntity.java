/*
 * Gson target for a pushed car-library message; deleteCarInfo reads payload CarID and PlateNo.
 */
package com.mivibex.carlicenseplate;

public class WebSocketMsgCarLibEntity {

    public int method;
    public Payload payload;

    public class Payload {

        public int KeyID;
        public String CarID;
        public String PlateNo;
    }
}
