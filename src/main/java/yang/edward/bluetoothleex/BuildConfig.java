package yang.edward.bluetoothleex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "yang.edward.bluetoothleex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "develop";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "YN600LII-2.2.0";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
}
