/*
 * Holds the config, storage and update directory paths.
 */
package com.mivibex.adapter;

/**
 * system path config
 */
public class BVUSB_PUCFG_PathParam {

    public String szZFYConfigPath;
    public String szZFYStoragePath;
    public String szZFYUpdatePath;

}
