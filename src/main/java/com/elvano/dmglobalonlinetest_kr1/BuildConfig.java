package com.elvano.dmglobalonlinetest_kr1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.gtarcade.xdmbj.kr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "gtarcade_google_aab";
    public static final int VERSION_CODE = 304272135;
    public static final String VERSION_NAME = "1.21.304272135";
}
