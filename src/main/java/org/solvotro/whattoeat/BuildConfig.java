package org.solvotro.whattoeat;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.solvotro.whattoeat";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3000;
  public static final String VERSION_NAME = "0.30.0";
}
