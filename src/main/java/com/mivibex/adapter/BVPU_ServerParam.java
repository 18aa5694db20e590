/*
 * Gathers what a device reports to and needs from its server: identity and version, the server
 * address and port, protocol and stream options, GPS position and the video encode settings.
 * toString prints only part of it, for logging.
 */
package com.mivibex.adapter;

public class BVPU_ServerParam {

    public String szDeviceID;
    public String szChannelName;
    public int iBootDuration;
    public int iVersionCode;
    public String szVersionName;
    public String szDeviceType;
    public String szManufacturer;


    public int iPlatform;

    public String szServerAddr;
    public String szDeviceName;
    public int iServerPort;

    public int iDeviceID;
    public int iMediaDir;
    public int bGPSEnable;
    public int iCmdProtoType;
    public int iOnlineThrough;

    public int iSerialPortCount;

    public int iStreamPathWay;//StreamPathWay=0, StreamPathWay_Passive=1

    public String szDialogPassword;

    /**
     * Example: 116.4 degrees is stored as 1164000000, and even 180 degrees (1800000000) still fits
     * in an int.
     */
    public int iLongitude; //Longitude, unit: Degree x1e7
    public int iLatitude; //Latitude, unit: Degree x1e7

    public BVPU_VideoControl_Encode stVideoEncode;

    @Override
    public String toString()
    {
        // Leaves out szDeviceID, iBootDuration, the protocol and path fields, szDialogPassword,
        // the coordinates and stVideoEncode.
        return "szServerAddr=" + szServerAddr + ",szDeviceName=" + szDeviceName + ",szChannelName=" + szChannelName + ",iServerPort=" + iServerPort + ",iDeviceID=" + iDeviceID + ",iMediaDir=" + iMediaDir + ",bGPSEnable=" + bGPSEnable + ",iVersionCode=" + iVersionCode + ",szVersionName=" + szVersionName + ",szDeviceType=" + szDeviceType + ",szManufacturer=" + szManufacturer;
    }
}
