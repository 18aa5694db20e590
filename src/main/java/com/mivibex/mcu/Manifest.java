/*
 * Holds the app's map-receive permission name as a code constant.
 */
package com.mivibex.mcu;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.mivibex.mcu.permission.MAPS_RECEIVE";
    }
}
