/*
 * Bundles a picture for upload: base64 image text, a place string, latitude and longitude as
 * strings, and a device id, with plain getters and setters.
 */
package com.mivibex.entity;

public class UploadPictureEntity {
    /**
     * Stores the image already encoded as base64 text; the class itself encodes nothing.
     */
    private String imageInfoBase64;
    private String facereadplace;
    /**
     * Coordinates are kept as strings, so no numeric parsing or range check happens here.
     */
    private String lat;
    private String lng;
    private String devid;

    public String getImageInfoBase64() {
        return imageInfoBase64;
    }

    public String getFacereadplace() {
        return facereadplace;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDevid() {
        return devid;
    }

    /**
     * Includes the full base64 string, so the output can be as long as the image data.
     */
    @Override
    public String toString() {
        return "UploadPictureEntity{" +
                "imageInfoBase64='" + imageInfoBase64 + '\'' +
                ", facereadplace='" + facereadplace + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", devid='" + devid + '\'' +
                '}';
    }

    public void setImageInfoBase64(String imageInfoBase64) {
        this.imageInfoBase64 = imageInfoBase64;
    }

    public void setFacereadplace(String facereadplace) {
        this.facereadplace = facereadplace;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }
}
