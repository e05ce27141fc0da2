package com.jaltarel.family;

public final class BuildConfig {
  public static final String API_BASE_URL = "https://app-server.example/api/";
  public static final String VERSION_NAME = "2.0.0-native";
  public static final int VERSION_CODE = 200;
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaltarel.family";
  public static final String BUILD_TYPE = "release";
}
