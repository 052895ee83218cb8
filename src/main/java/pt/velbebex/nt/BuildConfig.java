package pt.velbebex.nt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pt.velbebex.nt";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20261127;
  public static final String VERSION_NAME = "27.11.2026";
}
