package com.dallelix.wztt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dallelix.wztt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stt_release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.3";
  public static final String API_HOST_H5 = "https://h5.appserver.example";
  public static final String API_HOST = "https://api.appserver.example";
}
