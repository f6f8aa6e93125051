package com.solroren.sw.logback;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean IS_RELEASE = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.solroren.sw.logback";
  public static final String BUILD_TYPE = "release";
  public static final int CACHE_SIZE = 50;
}
