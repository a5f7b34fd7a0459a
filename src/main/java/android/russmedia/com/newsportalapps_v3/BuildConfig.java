package android.russmedia.com.newsportalapps_v3;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "at.vienna.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "radioAt_vienna";
  public static final int VERSION_CODE = 188;
  public static final String VERSION_NAME = "3.127";
  public static final String FLAVOR_feature = "radio";
  public static final String FLAVOR_version = "at_vienna";
}
