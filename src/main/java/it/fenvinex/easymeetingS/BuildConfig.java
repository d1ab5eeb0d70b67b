package it.fenvinex.easymeetingS;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = AutoConfig.DEBUG_VERSION;
  public static final String APPLICATION_ID = "it.fenvinex.easymeetingS";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "easymeeting";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "3.8.8";
  // Fields from build type: release
  // Fields from default config.
    public static final String BUILD_DATE = AutoConfig.BUILD_DATE;
    public static final boolean DEBUG_VERSION = AutoConfig.DEBUG_VERSION;
    public static final String HUSHMEETING_SERVER = AutoConfig.HUSHMEETING_SERVER;
    public final static String HUSHMEETING_FS_SERVER = AutoConfig.HUSHMEETING_FS_SERVER;
    public static final boolean HUSHMEETING_VERSION = AutoConfig.HUSHMEETING_VERSION;
    public static final String PACKET_DATE = AutoConfig.PACKET_VERSION;
}
