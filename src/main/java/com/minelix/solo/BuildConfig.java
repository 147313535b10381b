package com.minelix.solo;

import java.util.Date;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "smart.gw.solo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "solo_normal";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "1.4.3";
  public static final boolean LOG_DEBUG = Boolean.parseBoolean(false ? "true" : "false");
  public static final Date buildTime = new Date(1570863094705L);
}
