package com.belnofen.m1.world;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belnofen.m1.world";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String VERSION_NAME = "2.4.8";
  public static final int VERSION_CODE = 248;
}
