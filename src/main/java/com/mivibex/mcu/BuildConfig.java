package com.mivibex.mcu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivibex.mcu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "common";
  public static final int VERSION_CODE = 290;
  public static final String VERSION_NAME = "NA20261201_290_64bit";
  public static final boolean EXTRA_FUNCTION_VERSION = true;
  public static final Boolean Launcher = false;
}
