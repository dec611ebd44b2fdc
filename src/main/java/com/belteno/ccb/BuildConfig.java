package com.belteno.ccb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.belteno.ccb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ccb";
  public static final int VERSION_CODE = 94;
  public static final String VERSION_NAME = "2.7.4";
  // Field from flavor: ccb
  public static final String appId = "YOUR_APP_ID";
  public static final String baseUrl = "http://api.shop.example";
  public static final String phone = "4000000000";
}
