package com.jalnetro.jalnetro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalnetro.takiikbenhavn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 437;
  public static final String VERSION_NAME = "5.9.2";
  public static final String MobilePay = "MOBILEPAY_MERCHANT_ID";
  public static final String ServerStartPoint = "https://api.orderservice.example/api/";
}
