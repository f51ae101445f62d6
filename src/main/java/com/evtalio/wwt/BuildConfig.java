package com.evtalio.wwt;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.evtalio.wwt";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "qh_360";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "1.0.0";
}
