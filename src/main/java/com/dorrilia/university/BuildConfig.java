package com.dorrilia.university;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrilia.university";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20210615;
  public static final String VERSION_NAME = "3.1.210615";
}
