package top.torlemex.ydcy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "top.torlemex.ydcy";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "1.0.0";
  public static final String UTSVersion = "30384338453735";
  public static final String OAK = "YOUR_OAK_KEY";
}
