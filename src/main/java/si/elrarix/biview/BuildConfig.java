package si.elrarix.biview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "si.biview.result.biview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "biview";
  public static final int VERSION_CODE = 21000003;
  public static final String VERSION_NAME = "2.10.0";
  public static final boolean FIXED_LOGIN = false;
}
