package com.evmero.redgreen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evmero.redgreen";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.0.16.1";
  public static final int VERSION_CODE = 70;
}
