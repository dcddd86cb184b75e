package com.hw.houwang;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hw.houwang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google_play_7";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "2.2.2";
  public static final String VERSION = "020202";
  public static final String URL_SERVER = "https://api.example";
  public static final String URL_SERVER2 = "https://api.example/api/v2";
  public static final String AES_KEY = "YOUR_AES_KEY";
  public static final String AES_IV = "YOUR_AES_IV";
  public static final String MD5_KEY = "YOUR_MD5_KEY";
  public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
  public static final String ADMOB_UNIT_ID = "YOUR_ADMOB_UNIT_ID";
  public static final String ADMOB_UNIT_ID1 = "YOUR_ADMOB_UNIT_ID1";
  public static final String FB_BANNER_NATIVE = "YOUR_FB_NATIVE_PLACEMENT_ID";
  public static final String FB_BANNER_INTERSTITIAL = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
  public static final String FB_BANNER_REWARED = "YOUR_PLACEMENT_ID";
}
