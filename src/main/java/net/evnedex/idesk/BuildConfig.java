package net.evnedex.idesk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pro.idesk.ds";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "direct";
  public static final int VERSION_CODE = 2011100;
  public static final String VERSION_NAME = "2.1.11";

  public static final String IDESK_HOST = "https://api.player.example";
  public static final boolean OTA_ENABLED = true;
  public static final String CHANNEL = "direct";
}
