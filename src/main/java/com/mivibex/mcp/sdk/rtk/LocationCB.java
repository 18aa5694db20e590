/*
 * Callback through which BVRtk delivers each valid RMC update with the shared LocationEntity.
 */
package com.mivibex.mcp.sdk.rtk;

public interface LocationCB {
    void OnLocationUpdate(LocationEntity entity);
}
