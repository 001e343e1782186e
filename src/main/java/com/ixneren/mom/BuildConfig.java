package com.ixneren.mom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.bitlworks.app.studygymparent";
  public static final String FLAVOR = "mom";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "2.1.3";
  public static final String HOME_URL = "https://app.learnhub.example/mom";
  public static final String INSTID = "0";
  public static final String PREFIX = "studygymparent";
}
