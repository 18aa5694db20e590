/*
 * Carries one face-processing state event: its FaceStateType, a version number and an optional
 * payload object.
 */
package com.mivibex.libbvface.common;

public class FaceStateEntity {
    public FaceStateType enumStateType;
    public int version;
    public Object object;

    /**
     * Defaults version to 1 and leaves object null.
     */
    public FaceStateEntity(FaceStateType enumStateType) {
        this.enumStateType = enumStateType;
        this.version = 1;
    }

    public FaceStateEntity(FaceStateType enumStateType, int version) {
        this.enumStateType = enumStateType;
        this.version = version;
    }

    public FaceStateEntity(FaceStateType enumStateType, int version, Object object) {
        this.enumStateType = enumStateType;
        this.object = object;
        this.version = version;
    }

}
